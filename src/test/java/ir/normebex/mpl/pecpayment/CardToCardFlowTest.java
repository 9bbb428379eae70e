/*
 * Robolectric tests that drive a card-to-card transfer from launch to result against the test
 * gateway of GatewayTestBase. launch starts CardToCardInitiator with an order id and an optional
 * token. start also waits for the CardToCardDialog and its views and stores the dialog for view
 * and the other helpers, so it must run before them. The dialog's pager moves from the entry form
 * (page 0) to the inquiry result (1), the keypad payment (2) and the outcome (3). The tests check
 * each step's views and toasts and the activity's result code and extras, polling with waitUntil
 * or idling the main looper because gateway work is asynchronous.
 */
package ir.normebex.mpl.pecpayment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import ir.normebex.mpl.pecpayment.model.CardToCardSession;
import ir.normebex.mpl.pecpayment.network.PaymentManager;
import ir.normebex.mpl.pecpayment.view.CTCViewPager;
import ir.normebex.mpl.pecpayment.view.CheckMarkView;
import ir.normebex.mpl.pecpayment.view.ErrorMarkView;
import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;
import ir.normebex.mpl.pecpayment.view.KeyboardView;
import ir.normebex.mpl.pecpayment.view.adapters.BankLogoAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class CardToCardFlowTest extends GatewayTestBase {

    private CardToCardInitiator activity;
    private CardToCardDialog dialog;

    /**
     * Every launch carries OrderID 7, and setup takes the activity through its start-up lifecycle
     * before the test continues.
     */
    private void launch(String token) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardToCardInitiator.class);
        // Without a token no extra is added; the session is then refused with errorType 101, as
        // refusedOrCancelledSessionFinishesWithResultThree shows.
        if (token != null) {
            intent.putExtra("Token", token);
        }
        activity = Robolectric.buildActivity(CardToCardInitiator.class, intent.putExtra("OrderID", 7)).setup().get();
    }

    private void start(int servedBanks) throws Exception {
        startGateway(servedBanks);
        launch("t1");
        // The dialog appears only after the session answer, and its form views appear later still,
        // so there are two separate waits.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CardToCardDialog);
        dialog = (CardToCardDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> dialog.findViewById(R.id.c1_pan) != null);
    }

    /**
     * Valid only after start has set dialog; views are looked up in the dialog, not in the
     * activity.
     */
    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Appending one character at a time makes each character its own edit at the end, so grouping
     * and formatting run once per keystroke.
     */
    private static void type(TextView field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Taps the field, then the row of its drop-down. */
    private void pick(int fieldId, int position) throws Exception {
        AutoCompleteTextView field = view(fieldId);
        field.performClick();
        pickRow(field, position);
    }

    /** Taps the field, unless it is 0, then the keys: digits, C for clear, < for backspace. */
    private void keys(int fieldId, String keys) {
        if (fieldId != 0) {
            view(fieldId).performClick();
        }
        // Digit keys are indexed by their value, so digits[key - '0'] finds a digit's key. For
        // example, "129<C1234" types 129, backspace leaves 12, clear empties the field, and then
        // 1234 is entered. Any character other than a digit, C or < falls outside this table.
        int[] digits = { R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
                R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9 };
        for (char key : keys.toCharArray()) {
            view(key == 'C' ? R.id.t9_key_clear : key == '<' ? R.id.t9_key_backspace : digits[key - '0']).performClick();
        }
    }

    /**
     * The pager's current item is the flow's page: 0 for the entry form, 1 for the inquiry result,
     * 2 for the keypad and 3 for the outcome.
     */
    private int page() {
        return ((CTCViewPager) view(R.id.view_pager)).getCurrentItem();
    }

    /**
     * Leaves the dialog on the keypad page 2, as keypadPaymentShowsTheReceiptAndFinishes asserts.
     */
    private void inquire(String source, String dest, String amount) {
        type(view(R.id.c1_pan), source);
        type(view(R.id.c2_pan), dest);
        type(view(R.id.amount_ctc), amount);
        view(R.id.InquiryBtn).performClick();
        waitUntil(() -> page() == 1);
        view(R.id.CTCPayBtn).performClick();
    }

    private void pay(String pin2, String cvv2, String month, String year) {
        keys(R.id.password_field, pin2);
        keys(R.id.cvv2_field, cvv2);
        keys(R.id.month_field, month);
        keys(R.id.year_field, year);
        view(R.id.Paybutton).performClick();
    }

    /**
     * Returns the drawable resource id the image was created from, which identifies the logo being
     * shown.
     */
    private static int logoOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Idling the main looper runs the work that the button click posts, before the test checks the
     * result.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In these dialogs the negative button is the one that goes ahead, as the rooted-device test
     * shows.
     */
    private static void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void startShowsBanksAndSavedCards() throws Exception {
        // Three served banks fill the bank list exactly; with more than five the list becomes the
        // endless carousel tested below.
        start(3);
        assertFalse(activity.progressDialog.isShowing());
        RecyclerView banks = view(R.id.recycler_view_ctc_banks);
        assertTrue(banks.getAdapter() instanceof BankLogoAdapter);
        assertEquals(3, banks.getAdapter().getItemCount());
        assertEquals(2, ((AutoCompleteTextView) view(R.id.c1_pan)).getAdapter().getCount());
        AutoCompleteTextView dest = view(R.id.c2_pan);
        View row = dest.getAdapter().getView(1, null, new FrameLayout(activity));
        assertEquals("6273-53**-****-4444", ((TextView) row.findViewById(R.id.crd_no)).getText().toString());
        assertEquals("سارا محمدی", ((TextView) row.findViewById(R.id.owner_name)).getText().toString());
        // The row's logo follows the card prefix 627353.
        assertEquals(R.drawable.bank_tejarat_pec, logoOf(row.findViewById(R.id.bank_logo)));
    }

    @Test
    public void refusedOrCancelledSessionFinishesWithResultThree() throws Exception {
        startGateway(8);
        launch(null);
        waitUntil(activity::isFinishing);
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(101, shadowOf(activity).getResultIntent().getIntExtra("errorType", 0));

        // The socket is bound but never answers, so the session request stays pending until the
        // user cancels the progress dialog; the socket is closed only after that click.
        try (ServerSocket silent = new ServerSocket(0)) {
            PaymentManager.gatewayUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            launch("t1");
            click(activity.progressDialog, DialogInterface.BUTTON_NEGATIVE);
        }
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, shadowOf(activity).getResultCode());
        // Cancelling gives errorType 201 and state 2, unlike the refused launch above.
        assertEquals(201, result.getIntExtra("errorType", 0));
        assertEquals(2, result.getIntExtra("state", 0));
    }

    @Test
    public void rootedDeviceContinuesOnlyWhenTheUserAccepts() throws Exception {
        // Build tags containing test-keys make the device count as rooted here, which brings up a
        // warning before the form.
        ShadowBuild.setTags("test-keys");
        startGateway(8);
        launch("t1");
        // Waits for the first alert that is not the progress dialog, which is the rooted warning.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.rooted),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CardToCardDialog);
        // Accepting stores the choice under "rooted" in the preferences file pec.root.satate.
        assertEquals("yes", activity.getSharedPreferences("pec.root.satate", 0).getString("rooted", "no"));
    }

    @Test
    public void cardFieldsGroupShowTheBankWarnAndMoveOn() throws Exception {
        start(8);
        TextView source = view(R.id.c1_pan);
        // The 17th digit would land at index 19, past a full 19-character number, so it is rolled
        // back and sixteen digits remain.
        type(source, "62741212345678901");
        assertEquals("6274-1212-3456-7890", source.getText().toString());
        assertEquals(R.drawable.bank_eghtesad_novin_pec, logoOf(view(R.id.bank_pic_source)));
        // The warning shows for prefix 627412 and is gone for 603799 below.
        assertEquals(View.VISIBLE, view(R.id.bad_bank_warning).getVisibility());
        // A complete source number moves focus on to the destination field.
        assertTrue(view(R.id.c2_pan).isFocused());

        view(R.id.clear).performClick();
        assertEquals("", source.getText().toString());
        type(source, "60379911");
        assertEquals(View.GONE, view(R.id.bad_bank_warning).getVisibility());
        assertEquals(R.drawable.bank_meli_iran_pec, logoOf(view(R.id.bank_pic_source)));
        type(source, "1234");
        // "60379911" then "1234" gives "6037-9911-1234-". Deleting that trailing dash also drops
        // the 4, leaving "6037-9911-123".
        source.getEditableText().delete(source.length() - 1, source.length());
        assertEquals("6037-9911-123", source.getText().toString());

        type(view(R.id.c2_pan), "1111111111111111");
        // Prefix 111111 has no logo, so the default shows, and a complete destination moves focus
        // on to the amount.
        assertEquals(R.drawable.default_bank_pec, logoOf(view(R.id.bank_pic_dest)));
        assertTrue(view(R.id.amount_ctc).isFocused());
        view(R.id.clear_dest).performClick();
        assertEquals("", ((TextView) view(R.id.c2_pan)).getText().toString());

        type(view(R.id.amount_ctc), "1500000");
        // The amount is grouped by thousands with commas as it is typed.
        assertEquals("1,500,000", ((TextView) view(R.id.amount_ctc)).getText().toString());
    }

    @Test
    public void inquiryChecksTheFormFirst() throws Exception {
        start(8);
        // With nothing entered only a toast appears; every refusal in this test leaves the pager
        // on page 0.
        view(R.id.InquiryBtn).performClick();
        assertEquals("لطفا اطلاعات را کامل وارد کنید", toast());
        type(view(R.id.c1_pan), "6037991111111111");
        type(view(R.id.c2_pan), "6104332222222222");
        type(view(R.id.amount_ctc), "123456789");
        view(R.id.InquiryBtn).performClick();
        // The amounts 123456789 and then 5000 each get their own toast.
        assertEquals("لطفا مبلغ وارد شده را تصحیح کنید", toast());
        ((TextView) view(R.id.amount_ctc)).setText("5000");
        view(R.id.InquiryBtn).performClick();
        assertEquals("مبلغ وارد شده کمتر از حد مجاز است", toast());

        // Picking the second saved source card fills in its masked number and the logo for prefix
        // 589210; with that card, 6000000 is refused with yet another toast.
        pick(R.id.c1_pan, 1);
        assertEquals("5892-10**-****-3333", ((TextView) view(R.id.c1_pan)).getText().toString());
        assertEquals(R.drawable.bank_sepah_pec, logoOf(view(R.id.bank_pic_source)));
        ((TextView) view(R.id.amount_ctc)).setText("6000000");
        view(R.id.InquiryBtn).performClick();
        assertEquals("مبلغ وارد شده بیش از حد مجاز است", toast());
        assertEquals(0, page());
    }

    @Test
    public void inquiryShowsTheDestinationOrTheGatewayRefusal() throws Exception {
        start(8);
        type(view(R.id.c1_pan), "6037991111111111");
        type(view(R.id.c2_pan), "6104339999999999");
        type(view(R.id.amount_ctc), "1500000");
        view(R.id.InquiryBtn).performClick();
        // The button stays disabled while the inquiry is in flight and is enabled again once it
        // ends, whether it succeeded or failed.
        assertFalse(view(R.id.InquiryBtn).isEnabled());
        waitUntil(() -> view(R.id.InquiryBtn).isEnabled());
        // The gateway does not know destination 6104339999999999, so the dialog stays on page 0.
        assertEquals("کارت مقصد یافت نشد", toast());
        assertEquals(0, page());

        view(R.id.clear_dest).performClick();
        type(view(R.id.c2_pan), "6104332222222222");
        view(R.id.InquiryBtn).performClick();
        waitUntil(() -> page() == 1);
        assertEquals("6104-33**-****-2222", ((TextView) view(R.id.destPanCTC_2)).getText().toString());
        assertEquals("ملت", ((TextView) view(R.id.destBankCTC)).getText().toString());
        assertEquals("مریم احمدی", ((TextView) view(R.id.destNameCTC)).getText().toString());
        // Page 1 shows the masked destination, its bank and owner, and the amount grouped as on
        // the form.
        assertEquals("1,500,000", ((TextView) view(R.id.amountCTC)).getText().toString());

        view(R.id.ctc_backBtn).performClick();
        // With the gateway stopped the inquiry call fails and the general failure toast appears.
        gateway.stop();
        view(R.id.InquiryBtn).performClick();
        assertFalse(view(R.id.InquiryBtn).isEnabled());
        waitUntil(() -> view(R.id.InquiryBtn).isEnabled());
        assertEquals("مشکلی پیش آمده است", toast());
    }

    @Test
    public void keypadPaymentShowsTheReceiptAndFinishes() throws Exception {
        start(8);
        inquire("6037991111111111", "6104332222222222", "1500000");
        assertEquals(2, page());
        // The expiry fields are shown for a typed source card, while
        // savedCardsPayWithTheirKnownExpiry sees them hidden for a saved one.
        assertEquals(View.VISIBLE, view(R.id.TSPLayout_ctc).getVisibility());
        // Paying with empty keypad fields gives the same incomplete-form toast as the inquiry.
        view(R.id.Paybutton).performClick();
        assertEquals("لطفا اطلاعات را کامل وارد کنید", toast());

        KeyboardView keypad = view(R.id.PassKey);
        keys(R.id.password_field, "129<C1234");
        assertEquals("1234", keypad.getPassword());
        keys(R.id.cvv2_field, "123");
        keys(R.id.month_field, "13");
        // After two month digits the keypad has already moved on to the year field, so field 0
        // keeps that focus.
        keys(0, "05");
        assertEquals("05", keypad.getYear());
        view(R.id.Paybutton).performClick();
        // Month 13 is refused; C then clears the month before 06 is entered.
        assertEquals("لطفا تاریخ انقضا کارت را صحیح وارد کنید", toast());
        keys(R.id.month_field, "C06");
        view(R.id.Paybutton).performClick();
        waitUntil(() -> page() == 3);

        assertEquals(View.VISIBLE, view(R.id.checkmarks).getVisibility());
        assertEquals("تراکنش با موفقیت انجام شد", ((TextView) view(R.id.resultMessage)).getText().toString());
        ListView receipt = view(R.id.FinalResponceLists);
        // There are five receipt rows: row 3 shows the raw amount, and row 4's value is returned
        // as enData.
        assertEquals(5, receipt.getAdapter().getCount());
        View amount = receipt.getAdapter().getView(3, null, receipt);
        assertEquals("1500000", ((TextView) amount.findViewById(R.id.ResponseValue)).getText().toString());
        View reference = receipt.getAdapter().getView(4, null, receipt);

        view(R.id.extbtt).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // Leaving after a success returns result code 1 with status 0 and the result message.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(0, result.getIntExtra("status", -1));
        assertEquals("تراکنش با موفقیت انجام شد", result.getStringExtra("message"));
        assertEquals(((TextView) reference.findViewById(R.id.ResponseValue)).getText().toString(),
                result.getStringExtra("enData"));
    }

    @Test
    public void savedCardsPayWithTheirKnownExpiry() throws Exception {
        start(8);
        pick(R.id.c1_pan, 0);
        pick(R.id.c2_pan, 0);
        assertEquals("6104-33**-****-2222", ((TextView) view(R.id.c2_pan)).getText().toString());
        assertEquals(R.drawable.bank_mellat_pec, logoOf(view(R.id.bank_pic_dest)));
        type(view(R.id.amount_ctc), "20000");
        view(R.id.InquiryBtn).performClick();
        waitUntil(() -> page() == 1);
        view(R.id.CTCPayBtn).performClick();
        // A saved source card carries its expiry, so the expiry fields are hidden and the keypad
        // already holds 06 and 05.
        assertEquals(View.GONE, view(R.id.TSPLayout_ctc).getVisibility());
        KeyboardView keypad = view(R.id.PassKey);
        assertEquals("06", keypad.getMonth());
        assertEquals("05", keypad.getYear());
        keys(R.id.password_field, "1234");
        keys(R.id.cvv2_field, "123");
        view(R.id.Paybutton).performClick();
        waitUntil(() -> page() == 3);
        assertEquals(View.VISIBLE, view(R.id.checkmarks).getVisibility());
    }

    @Test
    public void refusedPaymentShowsTheErrorMark() throws Exception {
        start(8);
        inquire("6037991111111111", "6104332222222222", "1500000");
        // The test gateway refuses PIN 9999.
        pay("9999", "123", "06", "05");
        waitUntil(() -> page() == 3);
        assertEquals(View.VISIBLE, view(R.id.errormarks).getVisibility());
        assertEquals(View.GONE, view(R.id.FinalResponceLists).getVisibility());
        assertEquals("رمز دوم نادرست است", ((TextView) view(R.id.resultMessage)).getText().toString());
        view(R.id.extbtt).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
        // A refused payment still returns result code 1, with the refusal code 124 as its status.
        assertEquals(124, shadowOf(activity).getResultIntent().getIntExtra("status", 0));
    }

    @Test
    public void failedPaymentCallShowsAToastAndKeepsTheKeypad() throws Exception {
        start(8);
        inquire("6037991111111111", "6104332222222222", "1500000");
        // Stopping the gateway after the inquiry makes only the payment call fail.
        gateway.stop();
        pay("1234", "123", "06", "05");
        assertFalse(view(R.id.PassKey).isEnabled());
        // The keypad is disabled while the call runs and enabled again after it fails, and the
        // pager stays on page 2.
        waitUntil(() -> view(R.id.PassKey).isEnabled());
        assertEquals("مشکلی پیش آمده است", toast());
        assertEquals(2, page());
    }

    @Test
    public void exitBeforePayingAndBackCancelling() throws Exception {
        start(8);
        inquire("6037991111111111", "6104332222222222", "1500000");
        keys(R.id.password_field, "1234");
        keys(R.id.cvv2_field, "123");
        keys(R.id.month_field, "06");
        keys(R.id.year_field, "05");
        // All four keypad fields are filled, so this click starts a real payment request.
        view(R.id.Paybutton).performClick();
        // Going back right after Pay returns to page 0 and hides the back button.
        view(R.id.ctc_backBtn).performClick();
        assertEquals(0, page());
        assertEquals(View.INVISIBLE, view(R.id.ctc_backBtn).getVisibility());
        long end = System.currentTimeMillis() + 1500;
        // Waits 1.5 s of wall-clock time so that a late payment answer has had time to move the
        // pager; the pager must still be on page 0.
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, page());

        ((View) view(R.id.CTCPayBtn).getParent()).findViewById(R.id.exitBtn).performClick();
        // The exit button is found beside CTCPayBtn, which picks the one on that page; exiting
        // returns code 2 with status 201.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(201, shadowOf(activity).getResultIntent().getIntExtra("status", 0));
    }

    @Test
    public void shareAsksForStorageThenOpensTheChooser() throws Exception {
        start(8);
        inquire("6037991111111111", "6104332222222222", "1500000");
        pay("1234", "123", "06", "05");
        waitUntil(() -> page() == 3);
        view(R.id.share_btn).performClick();
        // Without storage permission the share button only requests it, with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // Granting the permission and reporting the result opens the chooser at once; later taps
        // open it directly, wrapping an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        view(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void deletingSavedCardsDropsThemFromTheDropDowns() throws Exception {
        start(8);
        AutoCompleteTextView source = view(R.id.c1_pan);
        View row = source.getAdapter().getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.delete_card_btn).performClick();
        confirm();
        // The drop-down updates only after the gateway answers, so the test polls the count.
        waitUntil(() -> source.getAdapter().getCount() == 1);
        View left = source.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("5892-10**-****-3333", ((TextView) left.findViewById(R.id.crd_no)).getText().toString());

        AutoCompleteTextView dest = view(R.id.c2_pan);
        // Deleting the second destination card leaves the first card's owner at position 0.
        dest.getAdapter().getView(1, null, new FrameLayout(activity)).findViewById(R.id.delete_card_btn).performClick();
        confirm();
        waitUntil(() -> dest.getAdapter().getCount() == 1);
        View kept = dest.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("مریم احمدی", ((TextView) kept.findViewById(R.id.owner_name)).getText().toString());

        // The first row view, obtained before that card was deleted, is used again; this second
        // deletion fails with the failure toast and the list keeps its one card.
        row.findViewById(R.id.delete_card_btn).performClick();
        confirm();
        waitUntil(() -> "مشکلی پیش آمده است".equals(toast()));
        assertEquals(1, source.getAdapter().getCount());
    }

    @Test
    public void banksAndSavedCardsWithoutALogoOrLimits() throws Exception {
        start(8);
        // A fresh RSA key supplies a modulus, which goes into the XML key form that the session
        // reads together with the nonce.
        RSAPublicKey key = (RSAPublicKey) KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
        JSONObject json = new JSONObject().put("Nonce", "n1").put("PublicKey", "<RSAKeyValue><Modulus>"
                + Base64.getEncoder().encodeToString(key.getModulus().toByteArray()) + "</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>");
        JSONArray banks = new JSONArray();
        for (String prefix : new String[] { "603799", "610433", "589210", "627353", "622106", "888888" }) {
            banks.put(new JSONObject().put("Prefix", prefix).put("Name", "بانک").put("MinAmount", 10000).put("MaxAmount", 500000));
        }
        json.put("Banks", banks).put("SourceCards", new JSONArray()
                .put(new JSONObject().put("Id", "S1").put("CardNumber", "6037991111111111").put("DisplayNumber", "6037-99**-****-1111"))
                .put(new JSONObject().put("Id", "S9").put("CardNumber", "9999991111111111").put("DisplayNumber", "9999-99**-****-1111")));
        json.put("DestCards", new JSONArray()
                .put(new JSONObject().put("Id", "D1").put("CardNumber", "6104332222222222").put("DisplayNumber", "6104-33**-****-2222").put("OwnerName", "مریم احمدی"))
                .put(new JSONObject().put("Id", "D9").put("CardNumber", "9999992222222222").put("DisplayNumber", "9999-99**-****-2222").put("OwnerName", "نامشخص")));
        // six banks, five of them with a logo: the carousel
        activity.onPaymentResult(new CardToCardSession(json), 0);
        // onPaymentResult with code 0 builds a new dialog from this session, so the dialog and its
        // views are fetched again.
        dialog = (CardToCardDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> dialog.findViewById(R.id.c1_pan) != null);
        // Six banks are more than five, so the list reports Integer.MAX_VALUE items.
        assertEquals(Integer.MAX_VALUE, ((RecyclerView) view(R.id.recycler_view_ctc_banks)).getAdapter().getItemCount());

        // a row that showed a known card, bound again to a card of an unknown bank
        AutoCompleteTextView source = view(R.id.c1_pan);
        // Passing row 0's view as convertView makes the adapter rebind it, so the known logo must
        // be replaced by the default one.
        View row = source.getAdapter().getView(1, source.getAdapter().getView(0, null, new FrameLayout(activity)), new FrameLayout(activity));
        assertEquals(R.drawable.default_bank_pec, logoOf(row.findViewById(R.id.bank_logo)));
        row.findViewById(R.id.delete_card_btn).performClick();
        // The confirmation message ends with the display number of the card being deleted.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("9999-99**-****-1111"));
        AutoCompleteTextView dest = view(R.id.c2_pan);
        row = dest.getAdapter().getView(1, dest.getAdapter().getView(0, null, new FrameLayout(activity)), new FrameLayout(activity));
        // The destination row shows the owner name from the session exactly as given.
        assertEquals("نامشخص", ((TextView) row.findViewById(R.id.owner_name)).getText().toString());

        // a saved card of a bank the session does not serve takes the default limits
        pick(R.id.c1_pan, 1);
        assertEquals(R.drawable.default_bank_pec, logoOf(view(R.id.bank_pic_source)));
        type(view(R.id.c2_pan), "6104332222222222");
        type(view(R.id.amount_ctc), "40000000");
        view(R.id.InquiryBtn).performClick();
        assertEquals("مبلغ وارد شده بیش از حد مجاز است", toast());
    }

    @Test
    public void moreThanFiveBanksGiveAnAdvancingCarousel() throws Exception {
        start(8);
        RecyclerView banks = view(R.id.recycler_view_ctc_banks);
        // Eight served banks turn the bank list into the carousel.
        assertEquals(Integer.MAX_VALUE, banks.getAdapter().getItemCount());
        LinearLayoutManager layout = (LinearLayoutManager) banks.getLayoutManager();
        int first = layout.findFirstVisibleItemPosition();
        // Five seconds of idle looper time must advance the first visible position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(layout.findFirstVisibleItemPosition() > first);
    }

    @Test
    public void pagerIgnoresSwipesAndFitsItsTallestPage() throws Exception {
        start(8);
        CTCViewPager pager = view(R.id.view_pager);
        int tallest = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            tallest = Math.max(tallest, pager.getChildAt(i).getMeasuredHeight());
        }
        // The pager measures to its tallest page, not to its current one.
        assertEquals(tallest, pager.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 50, 0));
        // A leftward drag from x 300 to x 10, followed by a second of idling, must leave the pager
        // on page 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void marksRevealBeforeTheirCallback() {
        // No gateway is started here; the activity only supplies a context for the two views.
        launch("t1");
        boolean[] done = new boolean[2];
        CheckMarkView check = new CheckMarkView(activity);
        ErrorMarkView error = new ErrorMarkView(activity);
        check.layout(0, 0, 300, 100);
        error.layout(0, 0, 300, 100);
        check.playWithCallback(() -> done[0] = true);
        error.playWithCallback(() -> done[1] = true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // 700 ms is too short for either mark to finish; by 2.7 s both callbacks have run.
        assertFalse(done[0] || done[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(done[0] && done[1]);
    }
}
