/*
 * Reformats a card-number field as the user types, so digits sit in groups of four separated by
 * dashes, up to the 19-character form "dddd-dddd-dddd-dddd". It also shows the card layout, the
 * bank logo and keyboard fields depending on the field's length. onTextChanged picks one pending
 * action, and afterTextChanged carries it out with setText. That setText runs the watcher again
 * inside the call, and the ignoreChange flag, together with clearing each action flag before
 * setText, keeps that nested pass from acting again. beforeTextChanged only saves the old text for
 * edits at index 19 or later.
 */
package ir.normebex.mpl.pecpayment.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;

import java.util.HashMap;
import java.util.List;

/**
 * Formats the card number as dash-separated groups of four digits and shows the
 * issuing bank's logo once the first six digits are entered.
 */
public final class PaymentCardNumberWatcher implements TextWatcher {

    private LinearLayout cardLayout;
    /**
     * Set just before this watcher calls setText and cleared by the nested afterTextChanged pass
     * that call triggers, so the nested onTextChanged skips the insertion branch.
     */
    private boolean ignoreChange = false;
    /**
     * Pending actions chosen in onTextChanged and carried out, at most one per pass, in
     * afterTextChanged.
     */
    private boolean insertDash = false;
    private boolean restoreText = false;
    private boolean removeLastChar = false;
    /**
     * Text saved for edits starting at index 19 or later, put back when such an edit adds
     * characters.
     */
    private String textBeforeChange;
    private String textSnapshot;
    private AutoCompleteTextView cardField;
    private ImageView bankLogo;
    /**
     * When true, shortening the number below seven characters leaves keyboard.hideFields()
     * uncalled.
     */
    private boolean keepKeyboardOpen;
    private List<String> knownBins;
    private KeyboardView keyboard;
    /**
     * Maps six-digit card prefixes to logo drawable ids; a prefix not in it makes get return null.
     */
    private final HashMap<String, Integer> bankLogos = new HashMap<>();


    public PaymentCardNumberWatcher(AutoCompleteTextView editText, ImageView bankLogo, boolean keepKeyboardOpen, List<String> knownBins, KeyboardView keyboard, LinearLayout cardLayout) {
        cardField = editText;
        this.bankLogo = bankLogo;
        this.keepKeyboardOpen = keepKeyboardOpen;
        this.knownBins = knownBins;
        this.keyboard = keyboard;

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

        this.cardLayout = cardLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only edits at or past the end of a full 19-character number need the earlier text for
        // restoring.
        if (start < 19) return;
        textBeforeChange = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (cardField.getText().toString().length() == 1) {
            cardLayout.setVisibility(View.VISIBLE);
        }

        // Seven characters means four digits, a dash and two more, e.g. "1234-56", so stripping
        // dashes gives the six-digit prefix "123456" used for both lookups.
        if (cardField.getText().toString().length() == 7) {
            bankLogo.setVisibility(View.VISIBLE);
            if (knownBins.contains(cardField.getText().toString().replace("-", ""))) {
                keyboard.showFields();
            }
            // For a prefix missing from bankLogos, get returns null and unboxing it to int throws,
            // so the catch shows the default logo.
            try {
                bankLogo.setImageResource(bankLogos.get(cardField.getText().toString().replace("-", "")));
                Log.d("BOOOOOOO", "here");
            } catch (Exception e) {
                Log.d("BOOOOOOO", "here2");
                bankLogo.setImageResource(R.drawable.default_bank_pec);
            }
        } else if (cardField.getText().toString().length() < 7) {
            bankLogo.setVisibility(View.INVISIBLE);
            if (!keepKeyboardOpen) {
                keyboard.hideFields();
            }
        }
        // Deletions and nested passes come here. Start 4, 9 and 14 are the dash indices, so
        // deleting a dash, e.g. "1234-" to "1234", also drops the digit before it, giving "123".
        if (before >= count || ignoreChange) {
            if (start == 4 || start == 9 || start == 14) {
                textSnapshot = s.toString();
                removeLastChar = true;
            }
        } else {
            // Typing the fourth digit of a group lands at index 3, 8 or 13, e.g. "123" plus "4"
            // gives "1234", which afterTextChanged extends to "1234-".
            if (start == 3 || start == 8 || start == 13) {
                textSnapshot = s.toString();
                insertDash = true;

            } else if (start >= 19) {
                textSnapshot = s.toString();
                restoreText = true;

            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (insertDash) {
            // ignoreChange is set and the flag cleared before setText, because setText calls this
            // watcher again at once.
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
            // Reached on plain edits and in the nested pass after each setText; moving the cursor
            // to the end keeps typing at the end, so the start indices above match dash positions.
            ignoreChange = false;
            cardField.setSelection(cardField.getText().length());
        }
        // A full number, 16 digits and three dashes, moves focus to the keyboard view.
        if (cardField.getText().length() == 19) {
            keyboard.requestFocus();
        }
    }


}
