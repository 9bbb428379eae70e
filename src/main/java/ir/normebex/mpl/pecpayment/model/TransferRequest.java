package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to delete a saved card. The title is the session token, and the position of the card in
 * its list comes back as the request code.
 */
public final class TransferRequest {
    private String token;
    private String cardNumber;
    private String sourcePan;
    private int requestCode;

    public final void setTitle(String title) {
        token = title;
    }

    public final String getToken() {
        return token;
    }

    public final void setPosition(int position) {
        requestCode = position;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    public final void setCardNumber(String value) {
        cardNumber = value;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final void setSourcePan(String value) {
        sourcePan = value;
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("Token", token).put("CardNumber", cardNumber).put("SourcePan", sourcePan);
    }
}
