/*
 * Robolectric tests of the purchase card form that PaymentInitiator starts against the test
 * gateway of GatewayTestBase. They cover card number grouping, the bank logo, the keypad's CVV2
 * fields and scrolling, picking and deleting saved cards, and unhooking the form on destroy. start
 * must run first, because it fills the activity and field members that the other helpers and tests
 * use.
 */
package ir.normebex.mpl.pecpayment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.network.PaymentRequestClient;
import ir.normebex.mpl.pecpayment.view.CardFormState;
import ir.normebex.mpl.pecpayment.view.KeyboardView;
import ir.normebex.mpl.pecpayment.view.PaymentInitiator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on a 320 by 240 dp screen, the size at which the form's scroll offset is checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class CardFormTest extends GatewayTestBase {

    private ActivityController<PaymentInitiator> controller;
    private PaymentInitiator activity;
    private AutoCompleteTextView field;

    private void start() throws Exception {
        startGateway(8);
        controller = Robolectric.buildActivity(PaymentInitiator.class, new Intent().putExtra("Token", "t2")).setup();
        activity = controller.get();
        // The card field exists only once the session answer has built the form, so the test polls
        // for it instead of reading it right after setup.
        waitUntil(() -> activity.findViewById(R.id.card_pan) != null);
        field = activity.findViewById(R.id.card_pan);
    }

    /**
     * Appending one character at a time makes each digit a separate insert at the end of the text,
     * like a key press, so the grouping logic sees every step.
     */
    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void cardNumberGroupsShowsItsBankAndTheKeypadScrollsTheForm() throws Exception {
        start();
        KeyboardView keypad = activity.findViewById(R.id.card_keyboard);
        ImageView logo = activity.findViewById(R.id.card_bank_logo);
        // "1234561" becomes "1234-561". At length 7 the prefix 123456 is looked up and is not a
        // known bank, so the default logo shows and the CVV2 fields stay hidden.
        type("1234561");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_layout).getVisibility());
        assertEquals(R.drawable.default_bank_pec, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertFalse(keypad.isCvv2Visible());

        field.setText("");
        // Sixteen digits gain a dash after the 4th, 8th and 12th digit, giving 19 characters;
        // prefix 603799 picks the logo and shows the CVV2 fields.
        type("6037991111111111");
        assertEquals("6037-9911-1111-1111", field.getText().toString());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(R.drawable.bank_meli_iran_pec, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertTrue(keypad.isCvv2Visible());
        waitUntil(() -> CardFormState.scrollContainer.getScrollY() > 0);

        field.setText("");
        type("603799");
        // Robolectric's activity window reports itself gone, so the drop-down that the typed
        // prefix opens on a phone is opened here by hand.
        field.showDropDown();
        pickRow(field, 0);
        // Picking a saved card replaces the typed prefix with the card's masked display number.
        assertEquals("6037-99**-****-1111", field.getText().toString());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(R.drawable.bank_meli_iran_pec, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletingASavedCardSendsTheTokenRequest() throws Exception {
        start();
        // The session served by the test gateway holds two saved cards.
        assertEquals(2, field.getAdapter().getCount());
        View row = field.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("6037-99**-****-1111", ((TextView) row.findViewById(R.id.crd_no)).getText().toString());
        row.findViewById(R.id.delete_card_btn).performClick();
        // The negative button is the one that confirms the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The token request goes to the address the code hides, which comes out empty: it ends in
        // the error listener, the form shows the failure, and the card stays listed.
        waitUntil(() -> "مشکلی پیش آمده است".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, field.getAdapter().getCount());

        // once the form is destroyed, the client no longer holds it: a late answer finds no one
        controller.destroy();
        PaymentRequestClient.getInstance(activity).notifyListeners(-1, true);
        // The single toast is the failure shown above; the late call adds no second one.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
