package ir.normebex.mpl.pecpayment.view;

import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.Toast;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.BankListItem;
import ir.normebex.mpl.pecpayment.model.CardToCardSession;
import ir.normebex.mpl.pecpayment.network.callback.PaymentCallback;
import ir.normebex.mpl.pecpayment.view.adapters.PaymentCardListAdapter;

import java.util.ArrayList;

/**
 * The purchase card form of a session: the card field with its bank logo and keypad, and the
 * session's saved cards on its drop-down. The keypad scrolls scrollContainer.
 */
public final class CardFormState implements PaymentCallback {
    public static ScrollView scrollContainer;

    private PaymentInitiator activity;
    private AutoCompleteTextView cardField;
    private ArrayList<BankListItem> cards;
    private String token;

    public CardFormState(PaymentInitiator activity, CardToCardSession session, String token) {
        this.activity = activity;
        this.token = token;
        cards = session.getSourceCards();
        activity.setContentView(R.layout.card_form);
        scrollContainer = activity.findViewById(R.id.scroll_container);
        cardField = activity.findViewById(R.id.card_pan);
        cardField.addTextChangedListener(new PaymentCardNumberWatcher(cardField, activity.findViewById(R.id.card_bank_logo),
                false, new ArrayList<>(session.getBankNames().keySet()), activity.findViewById(R.id.card_keyboard),
                activity.findViewById(R.id.card_layout)));
        cardField.setAdapter(new PaymentCardListAdapter(activity, R.layout.dropdown_item, cards, token, this));
    }

    /**
     * The gateway deleted the saved card at this position: the drop-down no longer lists it.
     */
    @Override
    public void onResult(int position) {
        cards.remove(position);
        cardField.setAdapter(new PaymentCardListAdapter(activity, R.layout.dropdown_item, cards, token, this));
    }

    /**
     * The card was not deleted: it stays listed.
     */
    @Override
    public void onError() {
        Toast.makeText(activity, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
    }
}
