package ir.normebex.mpl.pecpayment.network.listener;

import ir.normebex.mpl.pecpayment.network.callbacks.FinishListener;

/**
 * The activity that ends the flow with finishWithResult.
 */
public interface ErrorListener extends FinishListener {
}
