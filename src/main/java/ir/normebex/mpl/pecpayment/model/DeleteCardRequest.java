/*
 * Holds the fields of a saved-card deletion for PaymentManager, which posts toJson() and then
 * reads getPosition() to tell its listener which list row the answer is about.
 */
package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to delete a saved card. The position of the card in its list comes back with the
 * answer.
 */
public final class DeleteCardRequest {
    private String token;
    private String cardNumber;
    private String sourcePan;
    /**
     * Never serialized: PaymentManager hands it to the listener together with the gateway's code.
     */
    private int position;

    public final void setToken(String value) {
        token = value;
    }

    public final String getToken() {
        return token;
    }

    public final void setPosition(int value) {
        position = value;
    }

    public final int getPosition() {
        return position;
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
        // org.json drops a key put with a null value, so a field that was never set is left out of
        // the body rather than sent as null.
        return new JSONObject().put("Token", token).put("CardNumber", cardNumber).put("SourcePan", sourcePan);
    }
}
