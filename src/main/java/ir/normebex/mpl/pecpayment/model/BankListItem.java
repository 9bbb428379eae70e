package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved source card of the session. The card number is whole; the display number is the
 * number as the gateway shows it.
 */
public final class BankListItem {
    private String id;
    private String cardNumber;
    private String displayNumber;
    private String expMonth;
    private String expYear;

    public BankListItem(JSONObject json) throws JSONException {
        id = json.getString("Id");
        cardNumber = json.getString("CardNumber");
        displayNumber = json.getString("DisplayNumber");
        expMonth = json.optString("ExpMonth", null);
        expYear = json.optString("ExpYear", null);
    }

    public final String getId() {
        return id;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final String getDisplayNumber() {
        return displayNumber;
    }

    /**
     * Null when the gateway keeps no expiry for the card, and the month and year are then asked.
     */
    public final String getExpMonth() {
        return expMonth;
    }

    public final String getExpYear() {
        return expYear;
    }

    /**
     * What a drop-down that picks this card puts in its field.
     */
    @Override
    public String toString() {
        return displayNumber;
    }
}
