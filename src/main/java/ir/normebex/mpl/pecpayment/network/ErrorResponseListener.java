/*
 * Turns any failed request into an error notification on the client; the -1 result goes unused
 * because the error flag sends every listener to onError.
 */
package ir.normebex.mpl.pecpayment.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorResponseListener implements Response.ErrorListener {
    private PaymentRequestClient client;

    ErrorResponseListener(PaymentRequestClient client) {
        this.client = client;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        client.notifyListeners(-1, true);
    }
}
