package ir.normebex.mpl.pecpayment.network.callbacks;

import ir.normebex.mpl.pecpayment.model.InquiryResult;

/**
 * Answers an inquiry: the result with code 0, or null with a non-zero code and the message.
 */
public interface InquiryListener {
    void onInquiryResult(InquiryResult result, int resultCode, String message);
}
