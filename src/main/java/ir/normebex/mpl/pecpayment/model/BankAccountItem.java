package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved destination card of the session. The card number is the one the money goes to; the
 * display number is the number as the gateway shows it.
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

    public final String getDisplayNumber() {
        return displayNumber;
    }

    public final String getOwnerName() {
        return ownerName;
    }
}
