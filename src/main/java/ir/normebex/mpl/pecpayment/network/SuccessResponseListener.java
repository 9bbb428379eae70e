/*
 * Maps a server JSON reply to a client notification: a Status of 0 reports the original request's
 * position as success, and any other status, a missing Status, or any exception reports an error.
 */
package ir.normebex.mpl.pecpayment.network;

import com.android.volley.Response;

import ir.normebex.mpl.pecpayment.model.DeleteCardRequest;

import org.json.JSONObject;

final class SuccessResponseListener implements Response.Listener<JSONObject> {
    private PaymentRequestClient client;
    private DeleteCardRequest    request;

    SuccessResponseListener(PaymentRequestClient client, DeleteCardRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // getInt throws JSONException when Status is absent or not numeric, and the catch
            // below turns that into an error notification.
            if (response.getInt("Status") == 0) {
                client.notifyListeners(request.getPosition(), false);
                // Returning here keeps the success path from also sending the error notification
                // below.
                return;
            }
            client.notifyListeners(-1, true);
        } catch (Exception e) {
            e.printStackTrace();
            client.notifyListeners(-1, true);
        }
    }
}
