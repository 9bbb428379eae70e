/*
 * Builds an on-screen numeric keypad inside a FrameLayout and routes its key presses into one of
 * four text fields: a password field, a CVV2 field, and month and year fields. Per-field focus and
 * click handlers record the target field in activeField, highlight it, show the keypad and can
 * post a scroll of the shared CardFormState.scrollContainer. onClick then appends to, deletes from
 * or clears that target. Once a field is long enough, onClick moves focus on from password to
 * CVV2, then to month, then to year. Callers read the entered values through the getters and
 * toggle the keypad and the card-detail fields with the show and hide methods.
 */
package ir.normebex.mpl.pecpayment.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;

import java.util.ArrayList;

/**
 * Acts as its own key listener: init registers this instance for all twelve keypad keys (ten
 * digits, clear and backspace), so onClick is the single entry point for key input.
 */
public class KeyboardView extends FrameLayout implements View.OnClickListener {
    private TableLayout keyboard;
    private EditText passwordField;
    private LinearLayout contentLayout;
    private int keyboardHeight = 700;
    /**
     * When true, each focus or click handler posts a scroll of CardFormState.scrollContainer;
     * setKeyboardForCTC turns it off, and nothing in this class turns it back on.
     */
    private boolean scrollOnFocus = true;
    private EditText cvv2Field;
    private EditText yearField;
    private EditText monthField;
    /**
     * Digit values in key order; init fills it with 0 through 9, and each key's label and the
     * digit it types come from the same index, so key t9_key_3 shows and appends digits.get(3).
     */
    private ArrayList<Integer> digits = new ArrayList<Integer>();
    /**
     * Hidden and shown together with the CVV2, month and year fields by hideFields and showFields.
     */
    private TextView separator;
    // 1 = password, 2 = cvv2, 3 = year, 4 = month; 0 = none
    private int activeField = 0;

    /**
     * Each constructor inflates R.layout.keyboard into this view before calling init, because init
     * looks up child views by id and they exist only after inflation.
     */
    public KeyboardView(Context context) {
        super(context);
        inflate(this.getContext(), R.layout.keyboard, this);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(this.getContext(), R.layout.keyboard, this);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(this.getContext(), R.layout.keyboard, this);
        init();
    }

    /**
     * Turns off the scroll that the field handlers post on focus or click; a scroll already posted
     * still runs, since run does not check the flag.
     */
    public void setKeyboardForCTC() {
        scrollOnFocus = false;
    }

    /**
     * Must run after inflation: it fills digits in order, binds the field and keypad views,
     * attaches a focus handler and a click handler to each of the four fields, and labels and
     * wires every key.
     */
    private void init() {
        digits.add(0);
        digits.add(1);
        digits.add(2);
        digits.add(3);
        digits.add(4);
        digits.add(5);
        digits.add(6);
        digits.add(7);
        digits.add(8);
        digits.add(9);
        // findViewById returns null for an id the inflated layout lacks, so the layout must
        // contain every id used here before the listener calls below can succeed.
        passwordField = findViewById(R.id.password_field);
        keyboard = findViewById(R.id.keyboard);
        cvv2Field = findViewById(R.id.cvv2_field);
        yearField = findViewById(R.id.year_field);
        monthField = findViewById(R.id.month_field);
        separator = findViewById(R.id.seprator);

        contentLayout= findViewById(R.id.content);

        // Each field gets a focus handler and a click handler doing the same work; the focus one
        // acts only on gaining focus and the click one on each tap, so the field becomes the
        // target whichever event arrives.
        passwordField.setOnFocusChangeListener(new PasswordFocusHandler(this));
        passwordField.setOnClickListener(new PasswordClickHandler(this));

        cvv2Field.setOnFocusChangeListener(new Cvv2FocusHandler(this));
        cvv2Field.setOnClickListener(new Cvv2ClickHandler(this));

        yearField.setOnFocusChangeListener(new YearFocusHandler(this));
        yearField.setOnClickListener(new YearClickHandler(this));

        monthField.setOnFocusChangeListener(new MonthFocusHandler(this));
        monthField.setOnClickListener(new MonthClickHandler(this));

        // The label is set from digits rather than left to the layout, keeping the shown digit
        // equal to the one onClick appends for this key.
        findViewById(R.id.t9_key_0).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_0)).setText(digits.get(0).toString());
        findViewById(R.id.t9_key_1).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_1)).setText(digits.get(1).toString());
        findViewById(R.id.t9_key_2).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_2)).setText(digits.get(2).toString());
        findViewById(R.id.t9_key_3).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_3)).setText(digits.get(3).toString());
        findViewById(R.id.t9_key_4).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_4)).setText(digits.get(4).toString());
        findViewById(R.id.t9_key_5).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_5)).setText(digits.get(5).toString());
        findViewById(R.id.t9_key_6).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_6)).setText(digits.get(6).toString());
        findViewById(R.id.t9_key_7).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_7)).setText(digits.get(7).toString());
        findViewById(R.id.t9_key_8).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_8)).setText(digits.get(8).toString());
        findViewById(R.id.t9_key_9).setOnClickListener(this);
        ((TextView) findViewById(R.id.t9_key_9)).setText(digits.get(9).toString());

        // Clear and backspace get no label; onClick tells them apart by id alone.
        findViewById(R.id.t9_key_clear).setOnClickListener(this);
        findViewById(R.id.t9_key_backspace).setOnClickListener(this);
    }

    /**
     * Dispatches on activeField, not on which view has focus; while it is still 0, before any
     * field handler has run, every key press is ignored because no case matches. Each case appends
     * the key's digit, empties the field on clear, or removes the last character on backspace,
     * then may move focus to the next field.
     */
    @Override
    public void onClick(View view) {
        Editable editable;
        int length, id;
        switch (activeField) {
            case 1:
                // A digit key matches one branch here and neither the clear nor the backspace
                // check below, while clear and backspace match none here, so each press makes one
                // edit.
                id = view.getId();
                if (id == R.id.t9_key_0) {
                    passwordField.append(digits.get(0).toString());
                } else if (id == R.id.t9_key_1) {
                    passwordField.append(digits.get(1).toString());
                } else if (id == R.id.t9_key_2) {
                    passwordField.append(digits.get(2).toString());
                } else if (id == R.id.t9_key_3) {
                    passwordField.append(digits.get(3).toString());
                } else if (id == R.id.t9_key_4) {
                    passwordField.append(digits.get(4).toString());
                } else if (id == R.id.t9_key_5) {
                    passwordField.append(digits.get(5).toString());
                } else if (id == R.id.t9_key_6) {
                    passwordField.append(digits.get(6).toString());
                } else if (id == R.id.t9_key_7) {
                    passwordField.append(digits.get(7).toString());
                } else if (id == R.id.t9_key_8) {
                    passwordField.append(digits.get(8).toString());
                } else if (id == R.id.t9_key_9) {
                    passwordField.append(digits.get(9).toString());
                }

                // setText(null) leaves the field empty, the same as setting an empty string.
                if (id == R.id.t9_key_clear) {
                    passwordField.setText(null);
                } else if (id == R.id.t9_key_backspace) {
                    // Backspace edits the field's Editable in place, removing the last character:
                    // for "123" the length is 3 and delete(2, 3) leaves "12". On an empty field
                    // nothing is deleted.
                    editable = passwordField.getText();
                    length = editable.length();

                    if (length > 0) {
                        editable.delete(length - 1, length);
                    }
                }
                // Auto-advance is checked only after a digit press, so backspacing or clearing
                // never moves focus away.
                if (id != R.id.t9_key_backspace && id != R.id.t9_key_clear) {
                    // Advances once the password reaches 13 characters: after the 13th digit the
                    // length is 13 > 12 and focus moves to CVV2, whose focus handler sets
                    // activeField to 2. A field hidden by hideFields cannot take focus, so then
                    // activeField stays 1 and further digits keep going into the password.
                    if (passwordField.getText().length() > 12) {
                        cvv2Field.requestFocus();
                    }
                }
                break;
            // Same edit steps as the password case, aimed at the CVV2 field.
            case 2:
                id = view.getId();
                if (id == R.id.t9_key_0) {
                    cvv2Field.append(digits.get(0).toString());
                } else if (id == R.id.t9_key_1) {
                    cvv2Field.append(digits.get(1).toString());
                } else if (id == R.id.t9_key_2) {
                    cvv2Field.append(digits.get(2).toString());
                } else if (id == R.id.t9_key_3) {
                    cvv2Field.append(digits.get(3).toString());
                } else if (id == R.id.t9_key_4) {
                    cvv2Field.append(digits.get(4).toString());
                } else if (id == R.id.t9_key_5) {
                    cvv2Field.append(digits.get(5).toString());
                } else if (id == R.id.t9_key_6) {
                    cvv2Field.append(digits.get(6).toString());
                } else if (id == R.id.t9_key_7) {
                    cvv2Field.append(digits.get(7).toString());
                } else if (id == R.id.t9_key_8) {
                    cvv2Field.append(digits.get(8).toString());
                } else if (id == R.id.t9_key_9) {
                    cvv2Field.append(digits.get(9).toString());
                }

                if (id == R.id.t9_key_clear) {
                    cvv2Field.setText(null);
                } else if (id == R.id.t9_key_backspace) {
                    editable = cvv2Field.getText();
                    length = editable.length();

                    if (length > 0) {
                        editable.delete(length - 1, length);
                    }
                }
                if (id != R.id.t9_key_backspace && id != R.id.t9_key_clear) {
                    // The fourth digit gives length 4 > 3 and sends focus to the month field, not
                    // the year field, so entry runs CVV2, then month, then year.
                    if (cvv2Field.getText().length() > 3) {
                        monthField.requestFocus();
                    }
                }
                break;
            // Year case: same edits but no auto-advance, so focus stays here however many digits
            // are typed; it is the last field in the chain.
            case 3:
                id = view.getId();
                if (id == R.id.t9_key_0) {
                    yearField.append(digits.get(0).toString());
                } else if (id == R.id.t9_key_1) {
                    yearField.append(digits.get(1).toString());
                } else if (id == R.id.t9_key_2) {
                    yearField.append(digits.get(2).toString());
                } else if (id == R.id.t9_key_3) {
                    yearField.append(digits.get(3).toString());
                } else if (id == R.id.t9_key_4) {
                    yearField.append(digits.get(4).toString());
                } else if (id == R.id.t9_key_5) {
                    yearField.append(digits.get(5).toString());
                } else if (id == R.id.t9_key_6) {
                    yearField.append(digits.get(6).toString());
                } else if (id == R.id.t9_key_7) {
                    yearField.append(digits.get(7).toString());
                } else if (id == R.id.t9_key_8) {
                    yearField.append(digits.get(8).toString());
                } else if (id == R.id.t9_key_9) {
                    yearField.append(digits.get(9).toString());
                }

                if (id == R.id.t9_key_clear) {
                    yearField.setText(null);
                } else if (id == R.id.t9_key_backspace) {
                    editable = yearField.getText();
                    length = editable.length();

                    if (length > 0) {
                        editable.delete(length - 1, length);
                    }
                }
                break;
            // Month case: same edits, aimed at the month field.
            case 4:
                id = view.getId();
                if (id == R.id.t9_key_0) {
                    monthField.append(digits.get(0).toString());
                } else if (id == R.id.t9_key_1) {
                    monthField.append(digits.get(1).toString());
                } else if (id == R.id.t9_key_2) {
                    monthField.append(digits.get(2).toString());
                } else if (id == R.id.t9_key_3) {
                    monthField.append(digits.get(3).toString());
                } else if (id == R.id.t9_key_4) {
                    monthField.append(digits.get(4).toString());
                } else if (id == R.id.t9_key_5) {
                    monthField.append(digits.get(5).toString());
                } else if (id == R.id.t9_key_6) {
                    monthField.append(digits.get(6).toString());
                } else if (id == R.id.t9_key_7) {
                    monthField.append(digits.get(7).toString());
                } else if (id == R.id.t9_key_8) {
                    monthField.append(digits.get(8).toString());
                } else if (id == R.id.t9_key_9) {
                    monthField.append(digits.get(9).toString());
                }

                if (id == R.id.t9_key_clear) {
                    monthField.setText(null);
                } else if (id == R.id.t9_key_backspace) {
                    editable = monthField.getText();
                    length = editable.length();

                    if (length > 0) {
                        editable.delete(length - 1, length);
                    }
                }
                if (id != R.id.t9_key_backspace && id != R.id.t9_key_clear) {
                    // The second digit gives length 2 > 1 and moves focus to the year field, whose
                    // focus handler then sets activeField to 3.
                    if (monthField.getText().length() > 1) {
                        yearField.requestFocus();
                    }
                }
                break;
        }
    }

    /**
     * The getters return the field's current text as typed, with no trimming or validation.
     */
    public final String getPassword() {
        return passwordField.getText().toString();
    }

    public final String getCvv2() {
        return cvv2Field.getText().toString();
    }

    public final String getYear() {
        return yearField.getText().toString();
    }

    public final String getMonth() {
        return monthField.getText().toString();
    }

    /**
     * Sets the year text directly; auto-advance lives only in onClick, so this never moves focus
     * or changes activeField.
     */
    public void setYear(String year) {
        yearField.setText(year);
    }

    /**
     * Same as setYear, for the month field.
     */
    public void setMonth(String month) {
        monthField.setText(month);
    }

    /**
     * Hides the keypad and re-enables all four fields, the reverse of showKeyboard. activeField
     * keeps its value, so once the keypad reappears, keys go to the last active field until a
     * handler changes it.
     */
    public final void hideKeyboard() {
        keyboard.setVisibility(View.GONE);
        passwordField.setEnabled(true);
        cvv2Field.setEnabled(true);
        yearField.setEnabled(true);
        monthField.setEnabled(true);
    }


    /**
     * Empties the password field; activeField and focus are left as they are.
     */
    public final void clearPassword() {
        passwordField.setText("");
    }

    /**
     * Hides the CVV2, year and month fields together with the separator, leaving the password
     * field as the only one of the four still shown; focus and activeField are not changed here.
     */
    public final void hideFields() {
        cvv2Field.setVisibility(View.GONE);
        yearField.setVisibility(View.GONE);
        monthField.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
    }
    /**
     * Restores the four views hidden by hideFields.
     */
    public final void showFields() {
        cvv2Field.setVisibility(View.VISIBLE);
        yearField.setVisibility(View.VISIBLE);
        monthField.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
    }

    /**
     * Reports only the CVV2 field's visibility; after hideFields or showFields it also matches the
     * year, month and separator views, since those methods change all four together. The boxed
     * Boolean returned is never null.
     */
    public final Boolean isCvv2Visible() {
        return cvv2Field.getVisibility() == View.VISIBLE;
    }

    public final void clearPasswordAnimation() {
        passwordField.clearAnimation();
    }

    /**
     * Shows the keypad and disables all four fields, unlike the field handlers, which disable only
     * the active field. activeField is not changed, so keys type into the last active field, or
     * nowhere while it is still 0.
     */
    public final void showKeyboard() {
        keyboard.setVisibility(View.VISIBLE);
        passwordField.setEnabled(false);
        cvv2Field.setEnabled(false);
        yearField.setEnabled(false);
        monthField.setEnabled(false);
    }

    /**
     * Activates the password field when it gains focus; its run method is the Runnable that
     * onFocusChange posts to scroll the container.
     */
    final class PasswordFocusHandler implements OnFocusChangeListener, Runnable {
        private KeyboardView owner;

        PasswordFocusHandler(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            // Losing focus does nothing here; the handler of the field gaining focus restyles this
            // one and sets activeField.
            if (!hasFocus) {
                return;
            }
            // Highlights the password field in #039BE5 and sets the other three to #616161, both
            // text and hint, so only the active field stands out.
            this.owner.keyboard.setVisibility(View.VISIBLE);
            this.owner.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setHintTextColor(Color.parseColor("#616161"));

            this.owner.cvv2Field.setTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setTextColor(Color.parseColor("#616161"));

            this.owner.passwordField.setHintTextColor(Color.parseColor("#039BE5"));
            this.owner.passwordField.setTextColor(Color.parseColor("#039BE5"));

            // From here on, onClick sends digits to the password field.
            this.owner.activeField = 1;
            // The scroll is posted rather than run now, so it runs on the UI thread after this
            // handler returns and after the keypad visibility change above.
            // CardFormState.scrollContainer must already reference the container whenever
            // scrollOnFocus is true.
            if (this.owner.scrollOnFocus) {
                CardFormState.scrollContainer.post(this);
            }

            // The active field is disabled and the other three enabled. The keypad still writes
            // into the disabled field through append and setText, and the enabled ones can be
            // tapped to switch target.
            this.owner.passwordField.setEnabled(false);
            this.owner.cvv2Field.setEnabled(true);
            this.owner.yearField.setEnabled(true);
            this.owner.monthField.setEnabled(true);
        }

        /**
         * Resets the horizontal offset to 0 and scrolls vertically to the container's own bottom
         * edge as getBottom reports it, a position in its parent's coordinates.
         */
        @Override
        public final void run() {
            CardFormState.scrollContainer.scrollTo(0, CardFormState.scrollContainer.getBottom());
        }
    }

    /**
     * Does the same work as PasswordFocusHandler on each tap, with no focus check, so the field is
     * re-selected even when its focus does not change.
     */
    final class PasswordClickHandler implements OnClickListener, Runnable {
        private KeyboardView owner;

        PasswordClickHandler(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            this.owner.keyboard.setVisibility(View.VISIBLE);
            this.owner.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setHintTextColor(Color.parseColor("#616161"));

            this.owner.cvv2Field.setTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setTextColor(Color.parseColor("#616161"));

            this.owner.passwordField.setHintTextColor(Color.parseColor("#039BE5"));
            this.owner.passwordField.setTextColor(Color.parseColor("#039BE5"));

            this.owner.activeField = 1;

            if (this.owner.scrollOnFocus) {
                CardFormState.scrollContainer.post(this);
            }

            this.owner.passwordField.setEnabled(false);
            this.owner.cvv2Field.setEnabled(true);
            this.owner.yearField.setEnabled(true);
            this.owner.monthField.setEnabled(true);
        }

        @Override
        public final void run() {
            CardFormState.scrollContainer.scrollTo(0, CardFormState.scrollContainer.getBottom());
        }
    }

    /**
     * Same as PasswordFocusHandler for the CVV2 field: it sets activeField to 2, highlights CVV2,
     * disables it and enables the rest. Also reached when the password case of onClick calls
     * requestFocus.
     */
    final class Cvv2FocusHandler implements OnFocusChangeListener, Runnable {
        private KeyboardView owner;

        Cvv2FocusHandler(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            this.owner.keyboard.setVisibility(View.VISIBLE);
            this.owner.passwordField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setHintTextColor(Color.parseColor("#616161"));

            this.owner.passwordField.setTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setTextColor(Color.parseColor("#616161"));

            this.owner.cvv2Field.setHintTextColor(Color.parseColor("#039BE5"));
            this.owner.cvv2Field.setTextColor(Color.parseColor("#039BE5"));

            this.owner.activeField = 2;
            if (this.owner.scrollOnFocus) {
                CardFormState.scrollContainer.post(this);
            }

            this.owner.cvv2Field.setEnabled(false);
            this.owner.passwordField.setEnabled(true);
            this.owner.yearField.setEnabled(true);
            this.owner.monthField.setEnabled(true);
        }

        @Override
        public final void run() {
            CardFormState.scrollContainer.scrollTo(0, CardFormState.scrollContainer.getBottom());
        }
    }

    /**
     * Tap counterpart of Cvv2FocusHandler, with the same effects.
     */
    final class Cvv2ClickHandler implements OnClickListener, Runnable {
        private KeyboardView owner;

        Cvv2ClickHandler(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            this.owner.keyboard.setVisibility(View.VISIBLE);
            this.owner.passwordField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setHintTextColor(Color.parseColor("#616161"));

            this.owner.passwordField.setTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setTextColor(Color.parseColor("#616161"));

            this.owner.cvv2Field.setHintTextColor(Color.parseColor("#039BE5"));
            this.owner.cvv2Field.setTextColor(Color.parseColor("#039BE5"));

            this.owner.activeField = 2;
            if (this.owner.scrollOnFocus) {
                CardFormState.scrollContainer.post(this);
            }

            this.owner.cvv2Field.setEnabled(false);
            this.owner.passwordField.setEnabled(true);
            this.owner.yearField.setEnabled(true);
            this.owner.monthField.setEnabled(true);
        }

        @Override
        public final void run() {
            CardFormState.scrollContainer.scrollTo(0, CardFormState.scrollContainer.getBottom());
        }
    }

    /**
     * Activates the year field with activeField 3; also reached through requestFocus when the
     * month field gets its second digit in onClick.
     */
    final class YearFocusHandler implements OnFocusChangeListener, Runnable {
        private KeyboardView owner;

        YearFocusHandler(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            this.owner.keyboard.setVisibility(View.VISIBLE);
            this.owner.passwordField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setHintTextColor(Color.parseColor("#616161"));

            this.owner.passwordField.setTextColor(Color.parseColor("#616161"));
            this.owner.cvv2Field.setTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setTextColor(Color.parseColor("#616161"));

            this.owner.yearField.setHintTextColor(Color.parseColor("#039BE5"));
            this.owner.yearField.setTextColor(Color.parseColor("#039BE5"));

            this.owner.activeField = 3;
            if (this.owner.scrollOnFocus) {
                CardFormState.scrollContainer.post(this);
            }

            this.owner.yearField.setEnabled(false);
            this.owner.cvv2Field.setEnabled(true);
            this.owner.passwordField.setEnabled(true);
            this.owner.monthField.setEnabled(true);
        }

        @Override
        public final void run() {
            CardFormState.scrollContainer.scrollTo(0, CardFormState.scrollContainer.getBottom());
        }
    }

    /**
     * Tap counterpart of YearFocusHandler, with the same effects.
     */
    final class YearClickHandler implements OnClickListener, Runnable {
        private KeyboardView owner;

        YearClickHandler(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            this.owner.keyboard.setVisibility(View.VISIBLE);
            this.owner.passwordField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.cvv2Field.setHintTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setHintTextColor(Color.parseColor("#616161"));

            this.owner.passwordField.setTextColor(Color.parseColor("#616161"));
            this.owner.cvv2Field.setTextColor(Color.parseColor("#616161"));
            this.owner.monthField.setTextColor(Color.parseColor("#616161"));

            this.owner.yearField.setHintTextColor(Color.parseColor("#039BE5"));
            this.owner.yearField.setTextColor(Color.parseColor("#039BE5"));

            this.owner.activeField = 3;
            if (this.owner.scrollOnFocus) {
                CardFormState.scrollContainer.post(this);
            }

            this.owner.yearField.setEnabled(false);
            this.owner.cvv2Field.setEnabled(true);
            this.owner.passwordField.setEnabled(true);
            this.owner.monthField.setEnabled(true);
        }

        @Override
        public final void run() {
            CardFormState.scrollContainer.scrollTo(0, CardFormState.scrollContainer.getBottom());
        }
    }

    /**
     * Activates the month field with activeField 4; also reached from onClick when the CVV2 field
     * gets its fourth digit.
     */
    final class MonthFocusHandler implements OnFocusChangeListener, Runnable {
        private KeyboardView owner;

        MonthFocusHandler(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            this.owner.keyboard.setVisibility(View.VISIBLE);
            this.owner.passwordField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.cvv2Field.setHintTextColor(Color.parseColor("#616161"));

            this.owner.passwordField.setTextColor(Color.parseColor("#616161"));
            this.owner.cvv2Field.setTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setTextColor(Color.parseColor("#616161"));

            this.owner.monthField.setHintTextColor(Color.parseColor("#039BE5"));
            this.owner.monthField.setTextColor(Color.parseColor("#039BE5"));

            this.owner.activeField = 4;
            if (this.owner.scrollOnFocus) {
                CardFormState.scrollContainer.post(this);
            }

            this.owner.monthField.setEnabled(false);
            this.owner.cvv2Field.setEnabled(true);
            this.owner.yearField.setEnabled(true);
            this.owner.passwordField.setEnabled(true);
        }

        @Override
        public final void run() {
            CardFormState.scrollContainer.scrollTo(0, CardFormState.scrollContainer.getBottom());
        }
    }

    /**
     * Tap counterpart of MonthFocusHandler. Styling and enable rules are repeated across all eight
     * handlers, so a change in one must be matched in the rest to keep a single field highlighted
     * and disabled at a time.
     */
    final class MonthClickHandler implements OnClickListener, Runnable {
        private KeyboardView owner;

        MonthClickHandler(KeyboardView owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            this.owner.keyboard.setVisibility(View.VISIBLE);
            this.owner.passwordField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setHintTextColor(Color.parseColor("#616161"));
            this.owner.cvv2Field.setHintTextColor(Color.parseColor("#616161"));

            this.owner.passwordField.setTextColor(Color.parseColor("#616161"));
            this.owner.yearField.setTextColor(Color.parseColor("#616161"));
            this.owner.cvv2Field.setTextColor(Color.parseColor("#616161"));

            this.owner.monthField.setHintTextColor(Color.parseColor("#039BE5"));
            this.owner.monthField.setTextColor(Color.parseColor("#039BE5"));

            this.owner.activeField = 4;

            if (this.owner.scrollOnFocus) {
                CardFormState.scrollContainer.post(this);
            }

            this.owner.monthField.setEnabled(false);
            this.owner.cvv2Field.setEnabled(true);
            this.owner.yearField.setEnabled(true);
            this.owner.passwordField.setEnabled(true);
        }

        @Override
        public final void run() {
            CardFormState.scrollContainer.scrollTo(0, CardFormState.scrollContainer.getBottom());
        }
    }
}
