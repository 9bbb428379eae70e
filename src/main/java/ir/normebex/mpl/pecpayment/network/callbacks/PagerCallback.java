package ir.normebex.mpl.pecpayment.network.callbacks;

import android.view.View;

/**
 * Sets up each page of the card to card pager when it is created.
 */
public interface PagerCallback {
    void initSourceCardView(View view);

    void initDestCardView(View view);

    void initPaymentView(View view);

    void initResultView(View view);
}
