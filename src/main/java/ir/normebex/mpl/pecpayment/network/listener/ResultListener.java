package ir.normebex.mpl.pecpayment.network.listener;

import ir.normebex.mpl.pecpayment.model.CardToCardSession;

/**
 * Answers the session request: the session with code 0, or null with a non-zero code.
 */
public interface ResultListener {
    void onPaymentResult(CardToCardSession session, int errorCode);
}
