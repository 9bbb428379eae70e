package ir.normebex.mpl.pecpayment.network.callback;

/**
 * Answers a token request with the position of the card it was made for.
 */
public interface PaymentCallback {
    void onResult(int result);
}
