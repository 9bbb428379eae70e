package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment of the inquired transfer. The card id is set only for a saved source card.
 */
public final class PaymentRequest {
    private String cardId;
    private String token;
    private boolean tsp;
    private String encryptedData;

    public final void setCardId(String value) {
        cardId = value;
    }

    public final void setToken(String value) {
        token = value;
    }

    public final void setTsp(boolean value) {
        tsp = value;
    }

    public final void setEncryptedData(String value) {
        encryptedData = value;
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("Token", token).put("CardId", cardId).put("Tsp", tsp)
                .put("EncryptedData", encryptedData);
    }
}
