/*
 * Keeps a card field in the form dddd-dddd-dddd-dddd through the three TextWatcher callbacks:
 * beforeTextChanged saves the old text, onTextChanged updates the logo and picks at most one
 * correction as a flag, and afterTextChanged applies that correction with setText. Each setText
 * re-enters the watcher with ignoreChange set, so the nested pass makes no new correction and only
 * moves the cursor to the end.
 */
package ir.normebex.mpl.pecpayment.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.normebex.mpl.pecpayment.R;

import java.util.HashMap;

/**
 * Formats a card field of the card to card form as dash-separated groups of four digits, shows the
 * issuing bank's logo from the first six digits and moves focus on once the number is whole. With
 * the session's bank names, it also warns when the bank is not among them.
 */
public final class CardNumberWatcher implements TextWatcher {

    /**
     * True from a programmatic setText until the nested afterTextChanged clears it; it sends that
     * pass into the deletion branch, where a whole-text replacement starting at 0 sets no flag.
     */
    private boolean ignoreChange = false;
    private boolean insertDash = false;
    private boolean restoreText = false;
    private boolean removeLastChar = false;
    /**
     * The text as it was before an edit at position 19 or later, used to roll that edit back.
     */
    private String textBeforeChange;
    /**
     * The text right after the edit, used by the dash insertion and the dash deletion corrections.
     */
    private String textSnapshot;
    private AutoCompleteTextView cardField;
    private ImageView bankLogo;
    private HashMap<String, String> bankNames;
    private LinearLayout badBankWarning;
    private View nextField;
    /**
     * Maps a six-digit card prefix to a logo drawable; several prefixes share one drawable.
     */
    private final HashMap<String, Integer> bankLogos = new HashMap<>();

    public CardNumberWatcher(AutoCompleteTextView editText, ImageView bankLogo, HashMap<String, String> bankNames,
                             LinearLayout badBankWarning, View nextField) {
        cardField = editText;
        this.bankLogo = bankLogo;
        this.bankNames = bankNames;
        this.badBankWarning = badBankWarning;
        this.nextField = nextField;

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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only edits past the 19-character form (16 digits and 3 dashes) need the old text.
        if (start < 19) return;
        textBeforeChange = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = cardField.getText().toString();
        // Seven characters are four digits, a dash and two digits, enough for the six-digit
        // prefix; for example "1234-56" gives "123456".
        if (text.length() >= 7) {
            String prefix = text.replace("-", "").substring(0, 6);
            bankLogo.setVisibility(View.VISIBLE);
            Integer logo = bankLogos.get(prefix);
            // An unknown prefix still shows a logo, the default one.
            bankLogo.setImageResource(logo != null ? logo : R.drawable.default_bank_pec);
            if (badBankWarning != null) {
                // bankNames must not be null whenever badBankWarning is given; a prefix missing
                // from the session's banks shows the warning.
                badBankWarning.setVisibility(bankNames.containsKey(prefix) ? View.GONE : View.VISIBLE);
            }
        } else {
            bankLogo.setVisibility(View.INVISIBLE);
            if (badBankWarning != null) {
                badBankWarning.setVisibility(View.GONE);
            }
        }
        // Deleting a dash at 4, 9 or 14 also drops the digit before it; typing the fourth digit of
        // a group adds a dash; typing past 19 characters is rolled back.
        if (before >= count || ignoreChange) {
            // Backspacing the dash of "1234-" removes index 4 and leaves "1234"; afterTextChanged
            // then cuts the snapshot to "123".
            if (start == 4 || start == 9 || start == 14) {
                textSnapshot = s.toString();
                removeLastChar = true;
            }
        } else if (start == 3 || start == 8 || start == 13) {
            textSnapshot = s.toString();
            insertDash = true;
        } else if (start >= 19) {
            restoreText = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // At most one correction runs per edit, and each sets ignoreChange before setText so the
        // re-entered onTextChanged does not take the new text for typing.
        if (insertDash) {
            ignoreChange = true;
            insertDash = false;
            cardField.setText(textSnapshot + "-");
        } else if (restoreText) {
            restoreText = false;
            ignoreChange = true;
            cardField.setText(textBeforeChange);
        } else if (removeLastChar) {
            removeLastChar = false;
            ignoreChange = true;
            textSnapshot = textSnapshot.substring(0, textSnapshot.length() - 1);
            cardField.setText(textSnapshot);
        } else {
            // Reached by the nested pass after each correction; it ends the ignore window and puts
            // the cursor after the last character so typing continues at the end.
            ignoreChange = false;
            cardField.setSelection(cardField.getText().length());
        }
        // Checked on every pass, the nested one included, so a full 19-character number moves
        // focus to nextField each time the text changes at that length.
        if (cardField.getText().length() == 19) {
            nextField.requestFocus();
        }
    }
}
