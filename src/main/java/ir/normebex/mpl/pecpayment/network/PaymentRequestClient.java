/*
 * Holds one process-wide client that posts a JSON body built from a DeleteCardRequest through a
 * Volley request queue and passes the outcome to registered callbacks. requestToken builds the
 * body from the request's token and card number and sends it with a 35-second timeout and no
 * retries. The success and error listeners then call notifyListeners. The endpoint string comes
 * from a static decode helper that maps codes through a lookup table.
 */
package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import ir.normebex.mpl.pecpayment.model.DeleteCardRequest;
import ir.normebex.mpl.pecpayment.network.callback.PaymentCallback;
import ir.normebex.mpl.pecpayment.view.CardFormState;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentRequestClient {
    /**
     * A HashSet, so each callback is notified at most once per call, in no fixed order.
     */
    private HashSet<PaymentCallback>   listeners = new HashSet<>();
    private Context                    context;
    private RequestQueue               requestQueue;
    private StringTable                strings;
    private static PaymentRequestClient instance;
    private static char[]              charTable = new char[]{};
    private static int                 shift = 151;
    private static boolean             useCharInput = true;
    private static boolean             useByteInput = true;

    /**
     * The set holds PaymentCallback, so this compiles only because CardFormState is a
     * PaymentCallback subtype.
     */
    public final void addListener(CardFormState listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Static and acts on the current singleton; it does nothing before getInstance or initialize
     * has created one.
     */
    public static void removeListener(PaymentCallback listener) {
        if (instance != null) {
            instance.listeners.remove(listener);
        }
    }

    /**
     * With paymentError true, every listener gets onError and result is ignored; otherwise
     * onResult receives result, such as the request position on success.
     */
    public final void notifyListeners(int result, boolean paymentError) {
        if (listeners != null) {
            for (PaymentCallback listener : listeners) {
                if (paymentError) {
                    listener.onError();
                } else if (listener != null) {
                    listener.onResult(result);
                }
            }
        }
    }

    /**
     * Keeps the application context so the queue does not hold a shorter-lived context;
     * Volley.newRequestQueue creates and starts the queue.
     */
    private PaymentRequestClient(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.context);
        this.strings = new StringTable();
    }

    /**
     * Creates the singleton on the first call only; after that ctx is ignored.
     */
    public static PaymentRequestClient getInstance(Context ctx) {
        if (instance == null) {
            instance = new PaymentRequestClient(ctx);
        }
        return instance;
    }

    /**
     * Unlike getInstance, this always builds a new client with an empty listener set and a new
     * queue, and later static calls act on it.
     */
    public static void initialize(Context context) {
        instance = new PaymentRequestClient(context);
    }

    /**
     * A JSONException from put is only printed, and the request is still sent with whatever fields
     * were added.
     */
    public final void requestToken(DeleteCardRequest request) {
        final JSONObject server = new JSONObject();
        try {
            server.put("Token", request.getToken());
            server.put("CardNumber", request.getCardNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final TokenJsonRequest     tokenJsonRequest = new TokenJsonRequest(this, decode("", null, null, 127).intern(), server, new SuccessResponseListener(this, request), new ErrorResponseListener(this));
        // 35000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow server
        // produces a single error callback.
        tokenJsonRequest.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0F));
        requestQueue.add(tokenJsonRequest);
    }

    // Reads the encoded input back to front and maps each code through the lookup table.
    private static String decode(String bytesSource, String charsSource, int[] codes, int offset) {
        // The static flags pick the input: byte string first, then chars, then the int codes. The
        // offset is added to byte codes but subtracted from char and int codes, and shift is
        // subtracted from each table entry. Any exception, such as a null source for the chosen
        // path or an index outside charTable, goes to rethrow.
        try {
            char[] chars = charsSource != null ? charsSource.toCharArray() : null;
            byte[] bytes = bytesSource != null ? bytesSource.getBytes("ISO-8859-1") : null;
            char[] table = charTable;
            int base = shift;
            if (useByteInput) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    // ISO-8859-1 bytes are signed in Java, so byte 0xFF reads as -1 and with
                    // offset 127 looks up table[126].
                    result[i] = (char) (table[bytes[length - 1 - i] + offset] - base);
                }
                return new String(result);
            }
            if (useCharInput) {
                int length = chars.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (table[chars[length - 1 - i] - offset] - base);
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[codes[length - 1 - i] - offset] - base);
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
