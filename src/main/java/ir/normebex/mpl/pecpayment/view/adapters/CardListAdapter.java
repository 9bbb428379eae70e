/*
 * Lists saved destination cards in a ListView, showing each card's display number, owner name, a
 * bank logo chosen by the first six digits of the card number, and a delete button. The adapter
 * keeps its own copy of the items, and getCount and getItem read that copy. Tapping delete opens
 * an alert. Choosing its negative button builds a DeleteCardRequest with the full card number, the
 * token and the row position, and sends it through PaymentManager with the dialog as the result
 * listener. Nothing in this adapter removes the row itself.
 */
package ir.normebex.mpl.pecpayment.view.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.BankAccountItem;
import ir.normebex.mpl.pecpayment.model.DeleteCardRequest;
import ir.normebex.mpl.pecpayment.network.PaymentManager;
import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;

import java.util.ArrayList;
import java.util.HashMap;

public final class CardListAdapter extends ArrayAdapter<BankAccountItem> {

    private final int itemLayout;
    /**
     * Copied in the constructor, so adds and removes made through the ArrayAdapter base do not
     * change this list, and changes here do not reach the base.
     */
    private final ArrayList<BankAccountItem> cards;
    private final HashMap<String, Integer> bankLogos = new HashMap<String, Integer>();
    private final CardToCardInitiator initiator;
    /**
     * Sent unchanged with every delete request built by this adapter's listeners.
     */
    private String token;
    private CardToCardDialog listener;

    /**
     * objects is a raw list, and getView reads its elements as BankAccountItem.
     */
    public CardListAdapter(CardToCardInitiator context, int resource, ArrayList objects, String token, CardToCardDialog listener) {
        super(context, resource, objects);

        this.initiator = context;
        this.itemLayout = resource;
        this.cards = new ArrayList<>(objects);
        this.token = token;
        this.listener = listener;
        Log.d("!!!!!!!!!", cards.size()+"");
        // Keys are six-digit card prefixes and several prefixes share one drawable. A prefix not
        // listed here shows the default logo.
        bankLogos.put("603799", R.drawable.bank_meli_iran_pec);// 603799 meli
        bankLogos.put("589210", R.drawable.bank_sepah_pec);// 589210 sepah
        bankLogos.put("627648", R.drawable.bank_tosee_saderat_pec);// 627648 saderat
        bankLogos.put("207177", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put("627961", R.drawable.bank_sanaat_o_maadan_pec);// 627961 sanat_men
        bankLogos.put("603770", R.drawable.bank_keshavarzi_pec);// 603770 keshavarzi
        bankLogos.put("639217", R.drawable.bank_keshavarzi_pec);// 639217 keshavarzi
        bankLogos.put("628023", R.drawable.bank_maskan_pec);// 628023 maskan
        bankLogos.put("627760", R.drawable.bank_post_nabk_pec);// 627760 post
        bankLogos.put("502908", R.drawable.bank_toose_taavon_pec);// 502908 tosee_taavon
        bankLogos.put("627412", R.drawable.bank_eghtesad_novin_pec);
        bankLogos.put("622106", R.drawable.bank_parsian_pec);
        bankLogos.put("627884", R.drawable.bank_parsian_pec);
        bankLogos.put("639194", R.drawable.bank_parsian_pec);
        bankLogos.put("639347", R.drawable.bank_pasargad_pec);
        bankLogos.put("502229", R.drawable.bank_pasargad_pec);
        bankLogos.put("627488", R.drawable.bank_karafarin_pec);// 627488 karafarin
        bankLogos.put("502910", R.drawable.bank_karafarin_pec);
        bankLogos.put("621986", R.drawable.bank_saman_pec);// 621986 saman
        bankLogos.put("639346", R.drawable.bank_sina_pec);// 639346 sina
        bankLogos.put("639607", R.drawable.bank_sarmaye_pec);// 639607 sarmaye
        bankLogos.put("636214", R.drawable.bank_ayande_pec);// 636214 ayande
        bankLogos.put("502806", R.drawable.bank_shahr_pec);// 502806 shahr
        bankLogos.put("504706", R.drawable.bank_shahr_pec);
        bankLogos.put("502938", R.drawable.bank_dey_pec);// 502938 dey
        bankLogos.put("603769", R.drawable.bank_saderat_pec);// 603769 saderat
        bankLogos.put("610433", R.drawable.bank_mellat_pec);// 610433 mellat
        bankLogos.put("991975", R.drawable.bank_mellat_pec);
        bankLogos.put("627353", R.drawable.bank_tejarat_pec);// 627353 tejarat
        bankLogos.put("589463", R.drawable.bank_refah_pec);// 589463 refah
        bankLogos.put("627381", R.drawable.bank_ansar_pec);// 627381 ansar
        bankLogos.put("505785", R.drawable.bank_iran_zamin_pec);// 505785
        bankLogos.put("585983", R.drawable.bank_tejarat_pec);// 585983
        bankLogos.put("636949", R.drawable.bank_hekmat_pec); //636949
        bankLogos.put("505416", R.drawable.bank_gardeshgari_pec); //505416
        bankLogos.put("606373", R.drawable.bank_gh_mehr); //606373
        bankLogos.put("628157", R.drawable.bank_etebarie_tosee_pec); //628157
        bankLogos.put("505801", R.drawable.bank_kosar_pec); //505801
        bankLogos.put("639370", R.drawable.bank_mehr_pec); //639370
        bankLogos.put("639599", R.drawable.bank_ghavamin_pec); //639599
        bankLogos.put("170019", R.drawable.bank_meli_iran_pec); //170019
        bankLogos.put("502937", R.drawable.bank_dey_pec); //502937
        bankLogos.put("504172", R.drawable.bank_resalat_pec); //504172
        bankLogos.put("505809", R.drawable.bank_khavar_pec); //505809
        bankLogos.put("606256", R.drawable.bank_melal_pec); //606256
        bankLogos.put("672041", R.drawable.bank_saman_pec); //672041
    }


    /**
     * Overridden so the count comes from the private copy rather than the base storage.
     */
    public int getCount() {
        return cards.size();
    }

    public BankAccountItem getItem(int position) {
        return cards.get(position);
    }

    /**
     * The id is the position, so ids change when rows shift.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // row stays null only if inflation itself throws, and then null is returned.
        View row = null;

        try {
            // A recycled row has its number, logo, owner name and delete listener overwritten
            // below, so nothing from its earlier item remains once binding succeeds.
            if (convertView == null) {
                row = initiator.getLayoutInflater().inflate(itemLayout, parent, false);
            } else {
                row = convertView;
            }

            BankAccountItem cardItem = cards.get(position);
            TextView number = row.findViewById(R.id.crd_no);
            ImageView logo = row.findViewById(R.id.bank_logo);
            TextView ownerName = row.findViewById(R.id.owner_name);
            ImageView deleteButton = row.findViewById(R.id.delete_card_btn);

            number.setText(cardItem.getDisplayNumber());
            // substring(0, 6) of a 16-digit number keeps its first six digits; an unknown prefix
            // shows the default logo. A number shorter than six characters throws, and the owner
            // name and delete listener below are then not set for this bind.
            String prefix = cardItem.getCardNumber().substring(0, 6);
            // The containsKey check comes before get, so an unknown prefix never unboxes a null.
            // For example, a number beginning 603799 uses the drawable stored under that key, and
            // one beginning 123456 uses the default.
            logo.setImageResource(bankLogos.containsKey(prefix) ? bankLogos.get(prefix) : R.drawable.default_bank_pec);
            ownerName.setText(cardItem.getOwnerName());

            // A fresh listener is made on every bind, so a recycled row acts on the card and
            // position it currently shows.
            deleteButton.setOnClickListener(new CardDeleteListener(this, cardItem, position));
        } catch (Exception e) {
            // Any binding failure is only printed, and the row is still returned, possibly partly
            // filled.
            e.printStackTrace();
        }

        return row;
    }

    /**
     * One object serves both as the button's click handler and as the alert's button handler,
     * which carries the card and position from the tap through to the request.
     */
    final class CardDeleteListener implements DialogInterface.OnClickListener, View.OnClickListener {

        /**
         * The position at bind time travels in the request so that whoever handles the result can
         * tell which row it concerns.
         */
        private int position;
        private BankAccountItem card;
        private CardListAdapter adapter;

        CardDeleteListener(CardListAdapter adapter, BankAccountItem card, int position) {
            this.adapter = adapter;
            this.card = card;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This runs only for the alert's negative button, the only button given this listener.
            DeleteCardRequest request = new DeleteCardRequest();
            // The request uses the full card number, while the alert shows the display number.
            request.setCardNumber(card.getCardNumber());
            request.setToken(adapter.token);
            request.setPosition(position);

            // The singleton is looked up with the initiator on each deletion, and the outcome goes
            // to the dialog passed in as listener.
            PaymentManager.getInstance(adapter.initiator).deleteDestCard(request, adapter.listener);
        }

        @Override
        public void onClick(View view) {
            // The message ends with two line breaks and the card's display number. The positive
            // button's listener is empty, so it only closes the alert.
            new AlertDialog.Builder(adapter.initiator, R.style.AppCompatAlertDialogStyle)
                    .setTitle("هشدار")
                    .setMessage("آیا مایل به حذف کارت به شماره زیر از لیست مخاطبین خود هستید؟\n\n" + this.card.getDisplayNumber())
                    .setPositiveButton("انصراف", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("ادامه", this)
                    .show();
        }
    }
}
