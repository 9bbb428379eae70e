package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved destination card of the session. The account number is the card number the money goes
 * to; the display forms are the number as the gateway shows it.
 */
public final class BankAccountItem {
    private String id;
    private String cardNumber;
    private String displayNumber;
    private String ownerName;

    public BankAccountItem(JSONObject json) throws JSONException {
        id = json.getString("Id");
        cardNumber = json.getString("CardNumber");
        displayNumber = json.getString("DisplayNumber");
        ownerName = json.getString("OwnerName");
    }

    public final String getId() {
        return id;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final String getAccountNumber() {
        return cardNumber;
    }

    public final String getDisplayText() {
        return displayNumber;
    }

    public final String getDisplayNumber() {
        return displayNumber;
    }

    public final String getOwnerName() {
        return ownerName;
    }
}
