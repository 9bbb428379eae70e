/*
 * Holds one key and value pair of a receipt, read by PaymentResponse from its Responses array.
 */
package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the receipt.
 */
public final class ResponseItem {
    private String key;
    private String value;

    /**
     * A missing Key or Value throws, which fails the parse of the whole payment answer.
     */
    public ResponseItem(JSONObject json) throws JSONException {
        key = json.getString("Key");
        value = json.getString("Value");
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
