package ir.normebex.mpl.pecpayment.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The gateway's session for one token: the banks it serves by card prefix with their names and
 * amount limits, the saved source and destination cards, the nonce and the public key.
 */
public final class CardToCardSession {
    private HashMap<String, String> bankNames = new LinkedHashMap<>();
    private HashMap<String, Integer> minAmounts = new HashMap<>();
    private HashMap<String, Integer> maxAmounts = new HashMap<>();
    private ArrayList<BankListItem> sourceCards = new ArrayList<>();
    private ArrayList<BankAccountItem> destCards = new ArrayList<>();
    private String nonce;
    private String publicKey;

    public CardToCardSession(JSONObject json) throws JSONException {
        nonce = json.getString("Nonce");
        publicKey = json.getString("PublicKey");
        JSONArray banks = json.getJSONArray("Banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            bankNames.put(bank.getString("Prefix"), bank.getString("Name"));
            minAmounts.put(bank.getString("Prefix"), bank.getInt("MinAmount"));
            maxAmounts.put(bank.getString("Prefix"), bank.getInt("MaxAmount"));
        }
        JSONArray cards = json.getJSONArray("SourceCards");
        for (int i = 0; i < cards.length(); i++) {
            sourceCards.add(new BankListItem(cards.getJSONObject(i)));
        }
        cards = json.getJSONArray("DestCards");
        for (int i = 0; i < cards.length(); i++) {
            destCards.add(new BankAccountItem(cards.getJSONObject(i)));
        }
    }

    public final HashMap<String, String> getBankNames() {
        return bankNames;
    }

    public final HashMap<String, Integer> getMinAmounts() {
        return minAmounts;
    }

    public final HashMap<String, Integer> getMaxAmounts() {
        return maxAmounts;
    }

    public final ArrayList<BankListItem> getSourceCards() {
        return sourceCards;
    }

    public final ArrayList<BankAccountItem> getDestCards() {
        return destCards;
    }

    public final String getNonce() {
        return nonce;
    }

    /**
     * The .NET-style RSA public key that the card data is encrypted with.
     */
    public final String getPublicKey() {
        return publicKey;
    }

    /**
     * The public key followed by the nonce, the form that RsaEncryptor.encrypt(String) takes.
     */
    public final String getPayload() {
        return publicKey + nonce;
    }

    /**
     * The saved source card at this index was deleted.
     */
    public final void removeSourceCard(int index) {
        sourceCards.remove(index);
    }

    /**
     * The saved destination card at this index was deleted.
     */
    public final void removeDestCard(int index) {
        destCards.remove(index);
    }
}
