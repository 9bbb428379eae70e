/*
 * A mutable holder for the data of one payment: a list of bank items, a raw list of records, a
 * boxed success flag, a retry count and several string identifiers. Each field is written and read
 * only through its own setter and getter, with no checks or conversion. The one exception is the
 * item list, which is created empty and grows through addItem.
 */
package ir.normebex.mpl.pecpayment.model;

import java.util.ArrayList;

public final class PaymentData {
    /**
     * Starts as an empty list, so it is never null. getItems hands back this same list, so items
     * added through the returned list show up in later calls as well.
     */
    private ArrayList<BankListItem> items = new ArrayList<>();
    public final ArrayList<BankListItem> getItems() {
        return items;
    }

    public final void addItem(BankListItem newItem) {
        items.add(newItem);
    }

    /**
     * Raw list with no element type; it stays null until setRecords is called.
     */
    private ArrayList records;
    public final void setRecords(ArrayList value) {
        records = value;
    }

    public final ArrayList getRecords() {
        return records;
    }

    /**
     * Boxed Boolean that is null until setSuccess runs. Unboxing getSuccess() in a condition
     * before then throws NullPointerException.
     */
    private Boolean success;
    public final Boolean getSuccess() {
        return success;
    }

    public final void setSuccess(Boolean value) {
        success = value;
    }

    private String trackingCode;
    public final void setTrackingCode(String value) {
        trackingCode = value;
    }

    private int retryCount;
    public final int getRetryCount() {
        return retryCount;
    }

    public final void setRetryCount(int value) {
        retryCount = value;
    }

    private String description;
    public final String getDescription() {
        return description;
    }

    public final void setDescription(String value) {
        description = value;
    }

    private String orderNumber;
    public final String getOrderNumber() {
        return orderNumber;
    }

    public final void setOrderNumber(String value) {
        orderNumber = value;
    }

    private String referenceCode;
    public final void setReferenceCode(String value) {
        referenceCode = value;
    }

    public final String getReferenceCode() {
        return referenceCode;
    }

    private String merchantId;
    public final void setMerchantId(String value) {
        merchantId = value;
    }

    public final String getMerchantId() {
        return merchantId;
    }

    private String cardNumber;
    public final void setCardNumber(String value) {
        cardNumber = value;
    }

    public final String getCardNumber() {
        return cardNumber;
    }
}
