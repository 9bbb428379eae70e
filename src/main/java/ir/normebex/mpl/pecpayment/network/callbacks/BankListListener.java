package ir.normebex.mpl.pecpayment.network.callbacks;

/**
 * Answers the deletion of a saved card: result code 0 when deleted, and the card's position.
 */
public interface BankListListener {
    void onSourceListChanged(int resultCode, int resultIndex);

    void onDestListChanged(int resultCode, int resultIndex);
}
