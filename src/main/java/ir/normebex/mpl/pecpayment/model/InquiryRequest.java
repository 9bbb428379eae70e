package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inquiry of a card to card transfer. A saved card is named by its id, in place of its number.
 */
public final class InquiryRequest {
    private String token;
    private String encryptedData;
    private String sourceCardId;
    private String destCardId;

    public final void setToken(String value) {
        token = value;
    }

    public final void setEncryptedData(String value) {
        encryptedData = value;
    }

    public final void setSourceCardId(String value) {
        sourceCardId = value;
    }

    public final void setDestCardId(String value) {
        destCardId = value;
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("Token", token).put("EncryptedData", encryptedData)
                .put("SourceCardId", sourceCardId).put("DestCardId", destCardId);
    }
}
