/*
 * Parses the gateway's inquiry answer into four strings; PaymentManager builds one only when the
 * Status is 0.
 */
package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The destination of an inquired transfer, as the gateway found it, and the amount.
 */
public final class InquiryResult {
    private String pan;
    private String bankName;
    private String name;
    private String amount;

    /**
     * Each key is required: a missing one throws JSONException, which PaymentManager reports to
     * the listener as a failed call with code -1.
     */
    public InquiryResult(JSONObject json) throws JSONException {
        pan = json.getString("Pan");
        bankName = json.getString("BankName");
        name = json.getString("Name");
        amount = json.getString("Amount");
    }

    public final String getPan() {
        return pan;
    }

    public final String getBankName() {
        return bankName;
    }

    public final String getName() {
        return name;
    }

    public final String getAmount() {
        return amount;
    }
}
