package ir.normebex.mpl.pecpayment.network.util;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.File;

/**
 * Groups the amount's digits in thousands with commas as the user types.
 */
public final class AmountWatcher implements TextWatcher {
    private EditText amountField;

    public AmountWatcher(EditText amountField) {
        this.amountField = amountField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replace(",", "");
        StringBuilder grouped = new StringBuilder(digits);
        for (int pos = digits.length() - 3; pos > 0; pos -= 3) {
            grouped.insert(pos, ',');
        }
        if (!grouped.toString().equals(s.toString())) {
            amountField.removeTextChangedListener(this);
            amountField.setText(grouped);
            amountField.setSelection(grouped.length());
            amountField.addTextChangedListener(this);
        }
    }

    /**
     * A build signed with test keys, or an su binary in one of the usual places, marks the device
     * as rooted.
     */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su" }) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
