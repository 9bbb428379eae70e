/*
 * Binds saved cards to list rows and wires each row's delete icon to a confirmation dialog that
 * asks PaymentManager to delete the card. getView inflates or reuses a row, fills in the masked
 * number and a logo chosen by the card's first six digits, and attaches a new DeleteCardListener
 * holding that card and its position. The listener shows the dialog on the icon click and sends a
 * DeleteCardRequest on the dialog click, using the token and the CardToCardDialog given to the
 * constructor.
 */
package ir.normebex.mpl.pecpayment.view.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.BankListItem;
import ir.normebex.mpl.pecpayment.model.DeleteCardRequest;
import ir.normebex.mpl.pecpayment.network.PaymentManager;
import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists saved cards with a masked number and bank logo. Each row's delete icon asks for
 * confirmation before sending a delete request for that card.
 */
public final class SavedCardAdapter extends ArrayAdapter<BankListItem> {


    /**
     * Shallow copy of the constructor's list; later changes to the caller's list, or to the list
     * ArrayAdapter holds, do not show in the rows.
     */
    private final ArrayList<BankListItem> cards;
    /**
     * Serves as the superclass Context, the LayoutInflater source, the dialog context and
     * PaymentManager's argument.
     */
    private final CardToCardInitiator initiator;

    private final int layoutResId;
    /**
     * This is the same six-digit-prefix to logo table as in PaymentCardNumberWatcher, so keep both
     * in step when adding a prefix.
     */
    private final HashMap<String, Integer> bankLogos = new HashMap<>();
    /**
     * Copied into every DeleteCardRequest sent from this adapter.
     */
    private String token;
    /**
     * Passed with each delete request to PaymentManager.deleteSourceCard.
     */
    private CardToCardDialog listener;

    public SavedCardAdapter(CardToCardInitiator context, int resource, ArrayList<BankListItem> cardList, String token, CardToCardDialog listener) {
        // The superclass gets the original list, but the overridden getCount, getItem and getView
        // read cards instead.
        super(context, resource, cardList);
        this.initiator = context;
        this.layoutResId = resource;
        this.cards = new ArrayList<>(cardList);
        this.token = token;
        this.listener = listener;

        // Keys are six-digit prefixes; several keys map to the same drawable, so one logo can
        // cover more than one prefix.
        bankLogos.put("603799", R.drawable.bank_meli_iran_pec);
        bankLogos.put("589210", R.drawable.bank_sepah_pec);
        bankLogos.put("627648", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put("207177", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put("627961", R.drawable.bank_sanaat_o_maadan_pec);
        bankLogos.put("603770", R.drawable.bank_keshavarzi_pec);
        bankLogos.put("639217", R.drawable.bank_keshavarzi_pec);
        bankLogos.put("628023", R.drawable.bank_maskan_pec);
        bankLogos.put("627760", R.drawable.bank_post_nabk_pec);
        bankLogos.put("502908", R.drawable.bank_toose_taavon_pec);
        bankLogos.put("627412", R.drawable.bank_eghtesad_novin_pec);
        bankLogos.put("622106", R.drawable.bank_parsian_pec);
        bankLogos.put("627884", R.drawable.bank_parsian_pec);
        bankLogos.put("639194", R.drawable.bank_parsian_pec);
        bankLogos.put("639347", R.drawable.bank_pasargad_pec);
        bankLogos.put("502229", R.drawable.bank_pasargad_pec);
        bankLogos.put("627488", R.drawable.bank_karafarin_pec);
        bankLogos.put("502910", R.drawable.bank_karafarin_pec);
        bankLogos.put("621986", R.drawable.bank_saman_pec);
        bankLogos.put("639346", R.drawable.bank_sina_pec);
        bankLogos.put("639607", R.drawable.bank_sarmaye_pec);
        bankLogos.put("636214", R.drawable.bank_ayande_pec);
        bankLogos.put("502806", R.drawable.bank_shahr_pec);
        bankLogos.put("504706", R.drawable.bank_shahr_pec);
        bankLogos.put("502938", R.drawable.bank_dey_pec);
        bankLogos.put("603769", R.drawable.bank_saderat_pec);
        bankLogos.put("610433", R.drawable.bank_mellat_pec);
        bankLogos.put("991975", R.drawable.bank_mellat_pec);
        bankLogos.put("627353", R.drawable.bank_tejarat_pec);
        bankLogos.put("589463", R.drawable.bank_refah_pec);
        bankLogos.put("627381", R.drawable.bank_ansar_pec);
        bankLogos.put("505785", R.drawable.bank_iran_zamin_pec);
        bankLogos.put("585983", R.drawable.bank_tejarat_pec);
        bankLogos.put("636949", R.drawable.bank_hekmat_pec);
        bankLogos.put("505416", R.drawable.bank_gardeshgari_pec);
        bankLogos.put("606373", R.drawable.bank_gh_mehr);
        bankLogos.put("628157", R.drawable.bank_etebarie_tosee_pec);
        bankLogos.put("505801", R.drawable.bank_kosar_pec);
        bankLogos.put("639370", R.drawable.bank_mehr_pec);
        bankLogos.put("639599", R.drawable.bank_ghavamin_pec);
        bankLogos.put("170019", R.drawable.bank_meli_iran_pec);
        bankLogos.put("502937", R.drawable.bank_dey_pec);
        bankLogos.put("504172", R.drawable.bank_resalat_pec);
        bankLogos.put("505809", R.drawable.bank_khavar_pec);
        bankLogos.put("606256", R.drawable.bank_melal_pec);
        bankLogos.put("672041", R.drawable.bank_saman_pec);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public BankListItem getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row's position.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
         View view = convertView;
        try {
            // Only a missing convertView is inflated, with attachToRoot false since the list adds
            // the row itself; a recycled row keeps its views and gets new values.
            if (view == null) {
                LayoutInflater inflater = initiator.getLayoutInflater();
                view = inflater.inflate(layoutResId, parent, false);
            }

            BankListItem card = cards.get(position);

            TextView cardNumber = view.findViewById(R.id.crd_no);
            ImageView bankLogo = view.findViewById(R.id.bank_logo);
            ImageView deleteIcon = view.findViewById(R.id.delete_card_btn);

            cardNumber.setText(card.getDisplayNumber());
            // The key is the first six characters of the full card number, not the masked one. A
            // prefix missing from the map shows the default logo. A number shorter than six
            // characters throws and ends in the catch below before the delete listener is set,
            // and the row is still returned.
            String prefix = card.getCardNumber().substring(0, 6);
            bankLogo.setImageResource(bankLogos.containsKey(prefix) ? bankLogos.get(prefix) : R.drawable.default_bank_pec);


            // A fresh listener per bind ties this row's icon to this card and position.
            deleteIcon.setOnClickListener(new DeleteCardListener(this, card, position));
        }catch (Exception e){
            // Any exception while filling the row is printed, and the row is returned as it
            // stands.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * One object handles both the icon click and the dialog button, so the confirm action reads
     * the same card and position captured at bind time.
     */
    final class DeleteCardListener implements DialogInterface.OnClickListener, View.OnClickListener {

        private SavedCardAdapter adapter;
        private BankListItem card;
        private int position;


        DeleteCardListener(SavedCardAdapter adapter, BankListItem card, int position) {
            this.adapter = adapter;
            this.card = card;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The dialog uses the initiator as its context and shows the card's display number
            // under the message. The positive button's handler is empty, so it only closes the
            // dialog; the negative button is given this listener, which sends the request.
            new AlertDialog.Builder(adapter.initiator, R.style.AppCompatAlertDialogStyle)
                    .setTitle("هشدار")
                    .setMessage("آیا مایل به حذف کارت به شماره زیر از تمامی درگاه های نمونه هستید؟\n\n" + card.getDisplayNumber())
                    .setPositiveButton("انصراف", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("ادامه", this).show();

        }


        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs only after the user confirms. The request carries the full card number, the
            // adapter's token and the bind-time position, and adapter.listener is passed along
            // with it.
            DeleteCardRequest request = new DeleteCardRequest();
            request.setSourcePan(card.getCardNumber());


            request.setToken(adapter.token);
            request.setPosition(position);
            // Nothing here removes the card from cards or calls notifyDataSetChanged.
            PaymentManager.getInstance(adapter.initiator).deleteSourceCard(request, adapter.listener);

        }
    }
}
