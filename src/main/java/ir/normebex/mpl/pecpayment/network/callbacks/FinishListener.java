package ir.normebex.mpl.pecpayment.network.callbacks;

/**
 * The activity that started the payment, which hands the outcome back to the host.
 */
public interface FinishListener {
    void finishWithResult(String encryptedData, String message, int state);
}
