/*
 * A POST JsonObjectRequest that keeps a reference to the client and declares its body as bare
 * application/json.
 */
package ir.normebex.mpl.pecpayment.network;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

final class TokenJsonRequest extends JsonObjectRequest {
    private PaymentRequestClient client;

    TokenJsonRequest(PaymentRequestClient client, String url, JSONObject jsonRequest, SuccessResponseListener listener, ErrorResponseListener errorListener) {
        super(Request.Method.POST, url, jsonRequest, listener, errorListener);
        this.client = client;
    }

    /**
     * Replaces Volley's default JSON content type, which carries a charset parameter, so the
     * header is exactly application/json.
     */
    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
