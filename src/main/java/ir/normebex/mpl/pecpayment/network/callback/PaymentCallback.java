package ir.normebex.mpl.pecpayment.network.callback;

/**
 * Answers a token request with the position of the card it was made for, or with onError when
 * the request failed or was refused.
 */
public interface PaymentCallback {
    void onResult(int result);

    void onError();
}
