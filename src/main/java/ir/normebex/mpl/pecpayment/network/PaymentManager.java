/*
 * Sends each request as a JSON POST to gatewayUrl plus a path through one Volley queue, and passes
 * every outcome through an Answer that turns the body into a model for the caller's listener. The
 * single instance is bound to one Context, and replacing that context stops the old queue. Every
 * request is tagged with the manager, so cancel() drops them together.
 */
package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ir.normebex.mpl.pecpayment.model.CardToCardSession;
import ir.normebex.mpl.pecpayment.model.InquiryResult;
import ir.normebex.mpl.pecpayment.model.SessionRequest;
import ir.normebex.mpl.pecpayment.model.PaymentRequest;
import ir.normebex.mpl.pecpayment.model.PaymentResponse;
import ir.normebex.mpl.pecpayment.model.DeleteCardRequest;
import ir.normebex.mpl.pecpayment.model.InquiryRequest;
import ir.normebex.mpl.pecpayment.network.callbacks.BankListListener;
import ir.normebex.mpl.pecpayment.network.callbacks.InquiryListener;
import ir.normebex.mpl.pecpayment.network.callbacks.PaymentListener;
import ir.normebex.mpl.pecpayment.network.listener.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the payment gateway. A refusal reaches the listener as the gateway's non-zero Status
 * with its Message, a failed call as -1 with a message of its own. A payment the gateway answered
 * is code 0 whatever its verdict, which the PaymentResponse carries.
 */
public final class PaymentManager {
    /**
     * The gateway's base address; a host app may point it elsewhere before starting a payment.
     */
    public static String gatewayUrl = "http://127.0.0.1:8585/";

    private static PaymentManager instance;
    private Context context;
    private RequestQueue requestQueue;

    /**
     * Receives the parsed body, its Status and its Message; a JSONException thrown here, for
     * example by a model constructor, is reported as a failure with -1.
     */
    private interface Answer {
        void onAnswer(JSONObject json, int code, String message) throws JSONException;
    }

    /**
     * Lets each model's toJson serve as the body through a method reference.
     */
    private interface Body {
        JSONObject toJson() throws JSONException;
    }

    private PaymentManager(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Binds the calling activity: a new one gets a new manager, and the old one's queue stops.
     */
    public static PaymentManager getInstance(Context ctx) {
        // Contexts are compared by identity, so a different activity gets a new manager.
        if (instance == null || instance.context != ctx) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new PaymentManager(ctx);
        }
        return instance;
    }

    public final void requestSession(SessionRequest request) {
        // The bound context must implement ResultListener; otherwise this cast throws
        // ClassCastException before anything is sent.
        final ResultListener listener = (ResultListener) context;
        post("Session", request::toJson, (json, code, message) ->
                listener.onPaymentResult(code == 0 ? new CardToCardSession(json) : null, code));
    }

    public final void inquire(InquiryRequest request, final InquiryListener listener) {
        post("Inquiry", request::toJson, (json, code, message) ->
                listener.onInquiryResult(code == 0 ? new InquiryResult(json) : null, code, message));
    }

    public final void pay(PaymentRequest request, final PaymentListener listener) {
        // A null body means the call failed, and its -1 is passed on; any answered body gives 0,
        // even one with a non-zero Status.
        post("Payment", request::toJson, (json, code, message) ->
                listener.onPaymentResult(json == null ? null : new PaymentResponse(json), json == null ? code : 0));
    }

    public final void deleteSourceCard(final DeleteCardRequest request, final BankListListener listener) {
        // The gateway's answer is not parsed; the position comes from the request itself.
        post("DeleteSourceCard", request::toJson, (json, code, message) ->
                listener.onSourceListChanged(code, request.getPosition()));
    }

    public final void deleteDestCard(final DeleteCardRequest request, final BankListListener listener) {
        post("DeleteDestCard", request::toJson, (json, code, message) ->
                listener.onDestListChanged(code, request.getPosition()));
    }

    /**
     * Cancels every request still pending; none of them answers.
     */
    public final void cancel() {
        requestQueue.cancelAll(this);
    }

    private void post(String path, Body body, final Answer answer) {
        JsonObjectRequest request;
        try {
            // The path is appended as it is, so gatewayUrl must end with a slash.
            request = new JsonObjectRequest(Request.Method.POST, gatewayUrl + path, body.toJson(), json -> {
                try {
                    // A body without Status throws here and is handled like a network error.
                    answer.onAnswer(json, json.getInt("Status"), json.optString("Message"));
                } catch (JSONException e) {
                    failed(answer);
                }
            }, error -> failed(answer));
        } catch (JSONException e) {
            // A body that cannot be built is reported at once, on the calling thread, and nothing
            // is queued.
            failed(answer);
            return;
        }
        // A single 35-second timeout with no retries, so the queue does not resend a POST.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0F));
        // Matches the tag that cancel() passes to cancelAll.
        request.setTag(this);
        requestQueue.add(request);
    }

    private static void failed(Answer answer) {
        try {
            // Code -1 with a fixed message; the answers receive a null body.
            answer.onAnswer(null, -1, "مشکلی پیش آمده است");
        } catch (JSONException ignored) {
        }
    }
}
