package ir.normebex.mpl.pecpayment.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The gateway's verdict on a payment: status 0 is paid, any other status is refused. A refused
 * payment has no reference and no receipt lines.
 */
public final class PaymentResponse {
    private int status;
    private String message;
    private String reference;
    private ArrayList<ResponseItem> responses = new ArrayList<>();

    public PaymentResponse(JSONObject json) throws JSONException {
        status = json.getInt("Status");
        message = json.optString("Message");
        reference = json.optString("Reference", null);
        JSONArray items = json.optJSONArray("Responses");
        for (int i = 0; items != null && i < items.length(); i++) {
            responses.add(new ResponseItem(items.getJSONObject(i)));
        }
    }

    public final int getStatus() {
        return status;
    }

    public final String getMessage() {
        return message;
    }

    public final String getReference() {
        return reference;
    }

    public final ArrayList<ResponseItem> getResponses() {
        return responses;
    }
}
