package ir.normebex.mpl.pecpayment.network.callbacks;

import ir.normebex.mpl.pecpayment.model.PaymentResponse;

/**
 * Answers a payment: the gateway's verdict with code 0, or null with a non-zero code when the
 * call failed.
 */
public interface PaymentListener {
    void onPaymentResult(PaymentResponse response, int resultCode);
}
