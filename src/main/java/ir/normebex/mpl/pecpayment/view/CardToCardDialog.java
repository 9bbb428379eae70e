/*
 * Runs a four-slide card-to-card transfer dialog. The user picks or types a source card, a
 * destination card and an amount, confirms the inquiry result, enters card secrets on a custom
 * keyboard, and then sees the payment result. Data moves forward through the pager: onClick
 * encrypts the card numbers and amount and sends an inquiry, onInquiryResult fills the
 * confirmation slide and advances, the pay button encrypts the secrets and calls pay, and
 * onPaymentResult fills the result slide and advances. Selection state (the two selected flags,
 * card ids, saved expiry and amount limits) is shared by the item-click handlers, the clear
 * listeners and both requests. Each init*View method must run before any callback that reads the
 * view fields it assigns.
 */
package ir.normebex.mpl.pecpayment.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.network.PaymentManager;
import ir.normebex.mpl.pecpayment.network.callbacks.BankListListener;
import ir.normebex.mpl.pecpayment.network.callbacks.InquiryListener;
import ir.normebex.mpl.pecpayment.network.callbacks.PagerCallback;
import ir.normebex.mpl.pecpayment.network.callbacks.PaymentListener;
import ir.normebex.mpl.pecpayment.network.util.AmountWatcher;
import ir.normebex.mpl.pecpayment.network.util.RsaEncryptor;
import ir.normebex.mpl.pecpayment.model.CardToCardSession;
import ir.normebex.mpl.pecpayment.model.InquiryResult;
import ir.normebex.mpl.pecpayment.model.LocalCardStore;
import ir.normebex.mpl.pecpayment.model.PaymentRequest;
import ir.normebex.mpl.pecpayment.model.PaymentResponse;
import ir.normebex.mpl.pecpayment.model.InquiryRequest;
import ir.normebex.mpl.pecpayment.view.adapters.BankCarouselAdapter;
import ir.normebex.mpl.pecpayment.view.adapters.SavedCardAdapter;
import ir.normebex.mpl.pecpayment.view.adapters.CardListAdapter;
import ir.normebex.mpl.pecpayment.view.adapters.BankLogoAdapter;
import ir.normebex.mpl.pecpayment.view.adapters.CardFormPagerAdapter;
import ir.normebex.mpl.pecpayment.view.adapters.ResponseAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own listener for page changes, the inquiry button, source-card picks and both
 * network callbacks. It is also the Runnable that scrolls the bank carousel, which is why it
 * implements so many interfaces.
 */
public final class  CardToCardDialog extends Dialog implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, PaymentListener, PagerCallback,
        InquiryListener, BankListListener, Runnable
{
    /**
     * Used as the Context for views, toasts, resources and PaymentManager, and told to finish
     * through finishWithResult; every exit path before a payment result passes null, null and 201.
     */
    public CardToCardInitiator initiator;
    private ProgressBar progressBar;
    private ImageView backButton;
    private RecyclerView banksRecycler;
    private SavedCardAdapter sourceCardAdapter;
    private CardListAdapter destCardAdapter;
    private AutoCompleteTextView sourcePanInput;
    private AutoCompleteTextView destPanInput;
    private ImageView sourceBankPic;
    private ImageView destBankPic;
    private Button inquiryButton;
    private EditText amountInput;
    private LinearLayout badBankWarning;
    private ImageButton clearSourceButton;
    private ImageButton clearDestButton;
    private TextView destPanText;
    private TextView destBankText;
    private TextView destNameText;
    private TextView amountText;
    private KeyboardView passKeyboard;
    private EditText panDisplay;
    private Button payButton;
    private ImageView payBankPic;
    private CheckBox tspCheckBox;
    private LinearLayout tspLayout;
    private ListView finalResponseList;
    private Button shareButton;
    private Button exitButton;
    private TextView resultMessage;
    private CheckMarkView checkMarks;
    private ErrorMarkView errorMarks;
    public LinearLayout sharingLayout;

    private BankCarouselAdapter bankCarouselAdapter;
    private BankLogoAdapter bankLogoAdapter;
    private ArrayList<Integer> bankLogoIds = new ArrayList<>();
    /**
     * Receives the storage permission request and starts the share chooser from the result slide.
     */
    private CardToCardInitiator hostActivity;
    private CTCViewPager viewPager;
    private CardFormPagerAdapter slidesAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] slideLayouts;
    /**
     * Supplies bank names, the saved source and destination cards, per-prefix amount limits, the
     * nonce and the public key; card removals also change its lists.
     */
    private CardToCardSession session;
    private InquiryResult inquiryResult;
    private HashMap<String,Integer> bankLogoByPrefix = new HashMap<>();
    private HashMap<String,String> bankNameByPrefix = new HashMap<>();
    /**
     * Set to true only by a dropdown pick, which also fills the matching card id (and, for the
     * source, its limits and expiry); either clear listener sets it back to false.
     */
    private boolean sourceSelected = false;
    private boolean destSelected = false;
    /**
     * Stays empty until a card is picked; it is put on a request only while the matching selected
     * flag is true.
     */
    private String sourceCardId = "";
    private String destCardId = "";

    /**
     * An empty month means no saved expiry is known, and the pay slide's prefill tests only the
     * month.
     */
    private String sourceExpMonth = "";
    private String sourceExpYear = "";
    /**
     * Filled by onItemClick and read by onClick only while sourceSelected is true; typed cards
     * look their limits up again at inquiry time.
     */
    private int sourceMinAmount;
    private int sourceMaxAmount;
    private String authToken;
    private int orderId;
    /**
     * Only its progressDialog is used, and it is dismissed when this dialog is created.
     */
    private CardToCardInitiator progressOwner;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so each
     * carousel tick runs on that thread.
     */
    private Handler scrollHandler = new Handler();
    /**
     * Aliases this dialog; posting and removing through the same reference matters because
     * removeCallbacks matches the Runnable by identity.
     */
    private CardToCardDialog scrollRunnable = this;
    /**
     * The carousel layout starts at position 1000 while this counter starts at 1005; run
     * increments before scrolling, so the first tick scrolls toward 1006.
     */
    private int scrollPosition = 1005;
    private CardToCardDialog pageChangeListener = this;

    /**
     * Builds the two prefix lookup tables and makes the window background transparent. No view
     * exists yet, because onCreate is what loads the layout.
     */
    public CardToCardDialog(
            CardToCardInitiator activity, CardToCardInitiator hostActivity,
            CardToCardSession session, String authToken, int orderId,CardToCardInitiator progressOwner)
    {
        super(activity);
        initiator = activity;
        this.hostActivity = hostActivity;
        this.session = session;
        this.authToken = authToken;
        this.orderId = orderId;
        this.progressOwner = progressOwner;




        // Keys are the first six digits of a card number, and several prefixes share one drawable.
        // A lookup of an unknown prefix returns null, which throws when unboxed for
        // setImageResource, so callers wrap it in a try and fall back to the default logo.
        bankLogoByPrefix.put("603799",R.drawable.bank_meli_iran_pec);
        bankLogoByPrefix.put("589210",R.drawable.bank_sepah_pec);
        bankLogoByPrefix.put("627648",R.drawable.bank_tosee_saderat_pec);
        bankLogoByPrefix.put("207177",R.drawable.bank_tosee_saderat_pec);
        bankLogoByPrefix.put("627961",R.drawable.bank_sanaat_o_maadan_pec);
        bankLogoByPrefix.put("603770",R.drawable.bank_keshavarzi_pec);
        bankLogoByPrefix.put("639217",R.drawable.bank_keshavarzi_pec);
        bankLogoByPrefix.put("628023",R.drawable.bank_maskan_pec);
        bankLogoByPrefix.put("627760",R.drawable.bank_post_nabk_pec);
        bankLogoByPrefix.put("502908",R.drawable.bank_toose_taavon_pec);
        bankLogoByPrefix.put("627412",R.drawable.bank_eghtesad_novin_pec);
        bankLogoByPrefix.put("622106",R.drawable.bank_parsian_pec);
        bankLogoByPrefix.put("627884",R.drawable.bank_parsian_pec);
        bankLogoByPrefix.put("639194",R.drawable.bank_parsian_pec);
        bankLogoByPrefix.put("639347",R.drawable.bank_pasargad_pec);
        bankLogoByPrefix.put("502229",R.drawable.bank_pasargad_pec);
        bankLogoByPrefix.put("627488",R.drawable.bank_karafarin_pec);
        bankLogoByPrefix.put("502910",R.drawable.bank_karafarin_pec);
        bankLogoByPrefix.put("621986",R.drawable.bank_saman_pec);
        bankLogoByPrefix.put("639346",R.drawable.bank_sina_pec);
        bankLogoByPrefix.put("639607",R.drawable.bank_sarmaye_pec);
        bankLogoByPrefix.put("636214",R.drawable.bank_ayande_pec);
        bankLogoByPrefix.put("502806",R.drawable.bank_shahr_pec);
        bankLogoByPrefix.put("504706",R.drawable.bank_shahr_pec);
        bankLogoByPrefix.put("502938",R.drawable.bank_dey_pec);
        bankLogoByPrefix.put("603769",R.drawable.bank_saderat_pec);
        bankLogoByPrefix.put("610433",R.drawable.bank_mellat_pec);
        bankLogoByPrefix.put("991975",R.drawable.bank_mellat_pec);
        bankLogoByPrefix.put("627353",R.drawable.bank_tejarat_pec);
        bankLogoByPrefix.put("589463",R.drawable.bank_refah_pec);
        bankLogoByPrefix.put("627381",R.drawable.bank_ansar_pec);
        bankLogoByPrefix.put("505785",R.drawable.bank_iran_zamin_pec);
        bankLogoByPrefix.put("585983",R.drawable.bank_tejarat_pec);
        bankLogoByPrefix.put("636949",R.drawable.bank_hekmat_pec);
        bankLogoByPrefix.put("505416",R.drawable.bank_gardeshgari_pec);
        bankLogoByPrefix.put("606373",R.drawable.bank_gh_mehr);
        bankLogoByPrefix.put("628157",R.drawable.bank_etebarie_tosee_pec);
        bankLogoByPrefix.put("505801",R.drawable.bank_kosar_pec);
        bankLogoByPrefix.put("639370",R.drawable.bank_mehr_pec);
        bankLogoByPrefix.put("639599",R.drawable.bank_ghavamin_pec);
        bankLogoByPrefix.put("170019",R.drawable.bank_meli_iran_pec);
        bankLogoByPrefix.put("502937",R.drawable.bank_dey_pec);
        bankLogoByPrefix.put("504172",R.drawable.bank_resalat_pec);
        bankLogoByPrefix.put("505809",R.drawable.bank_khavar_pec);
        bankLogoByPrefix.put("606256",R.drawable.bank_melal_pec);
        bankLogoByPrefix.put("672041",R.drawable.bank_saman_pec);


        // The key 505801 is put twice in this table; HashMap keeps the later value, so the earlier
        // entry for it has no effect.
        bankNameByPrefix.put("603799","ملی");
        bankNameByPrefix.put("589210","سپه");
        bankNameByPrefix.put("585983","تجارت");
        bankNameByPrefix.put("627648","توسعه صادرات");
        bankNameByPrefix.put("207177","توسعه صادرات");
        bankNameByPrefix.put("627961","صنعت و معدن");
        bankNameByPrefix.put("603770","کشاورزی");
        bankNameByPrefix.put("639217","کشاورزی");
        bankNameByPrefix.put("628023","مسکن");
        bankNameByPrefix.put("627760","پست بانک");
        bankNameByPrefix.put("502908","توسعه تعاون");
        bankNameByPrefix.put("627412","اقتصاد نوین");
        bankNameByPrefix.put("622106","پارسیان");
        bankNameByPrefix.put("627884","پارسیان");
        bankNameByPrefix.put("639194","پارسیان");
        bankNameByPrefix.put("639347","پاسارگاد");
        bankNameByPrefix.put("502229","پاسارگاد");
        bankNameByPrefix.put("627488","کارآفرین");
        bankNameByPrefix.put("502910","کارآفرین");
        bankNameByPrefix.put("621986","سامان");
        bankNameByPrefix.put("639346","سینا");
        bankNameByPrefix.put("639607","سرمایه");
        bankNameByPrefix.put("636214","آینده");
        bankNameByPrefix.put("502806","بانک شهر");
        bankNameByPrefix.put("504706","بانک شهر");
        bankNameByPrefix.put("502938","دی");
        bankNameByPrefix.put("603769","صادرات");
        bankNameByPrefix.put("610433","ملت");
        bankNameByPrefix.put("991975","ملت");
        bankNameByPrefix.put("627353","تجارت");
        bankNameByPrefix.put("589463","رفاه");
        bankNameByPrefix.put("627381","انصار");
        bankNameByPrefix.put("505785","ایران زمین");
        bankNameByPrefix.put("636949","حکمت ایرانیان");
        bankNameByPrefix.put("505416","گردشگری");
        bankNameByPrefix.put("606373","قرض الحسنه مهر");
        bankNameByPrefix.put("628157","اعتباری توسعه");
        bankNameByPrefix.put("505801","کوثر");
        bankNameByPrefix.put("639370","اعتباری مهر");
        bankNameByPrefix.put("639599","قوامین");
        bankNameByPrefix.put("170019","ملی");
        bankNameByPrefix.put("502937","دی");
        bankNameByPrefix.put("504172","رسالت");
        bankNameByPrefix.put("505801","اعتباری کوثر");
        bankNameByPrefix.put("505809","خاورمیانه");
        bankNameByPrefix.put("606256","ملل");
        bankNameByPrefix.put("672041","سامان");
        // A transparent background stops the default dialog frame from drawing behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Dismisses the owner's loading dialog as soon as this one is created, which assumes that
        // field is non-null at this point.
        progressOwner.progressDialog.dismiss();
        try
        {
            // Any exception from setting the input mode is swallowed, so creation continues.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        catch (Exception ignored){}
        // Android only accepts window features before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing both flags lets the dialog window take focus and show the soft keyboard for its
        // text fields.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.card_to_card_view);
        progressBar = findViewById(R.id.payment_progress);
        backButton = findViewById(R.id.ctc_backBtn);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        // Back returns to the first slide, hides itself and cancels the pending request through
        // PaymentManager. It is made visible only after a successful inquiry and hidden again
        // after a payment result.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewPager.setCurrentItem(0);
                backButton.setVisibility(View.INVISIBLE);
                PaymentManager.getInstance(initiator).cancel();

            }
        });

        // Every step advances with getCurrentItem() + 1, so this array order is the order of the
        // flow, and its length sets the number of dots.
        slideLayouts = new int[] {
                R.layout.ctc_slide1,
                R.layout.ctc_slide2,
                R.layout.ctc_slide3,
                R.layout.ctc_slide4
        };
        // slideLayouts must be assigned before this call, because updateDots sizes its dot array
        // from it; page 0 starts active.
        updateDots(0);
        slidesAdapter = new CardFormPagerAdapter(initiator, slideLayouts, this);
        viewPager.setAdapter(slidesAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

    }


    /**
     * Wires the first slide. Some views are found through the dialog and others through the
     * slide's root view; all card, amount and carousel state used later by onClick is set up here.
     */
    public void initSourceCardView(View view)
    {
        banksRecycler = this.findViewById(R.id.recycler_view_ctc_banks);
        sourcePanInput  = this.findViewById(R.id.c1_pan);
        destPanInput = this.findViewById(R.id.c2_pan);
        inquiryButton = view.findViewById(R.id.InquiryBtn);
        sourceBankPic = view.findViewById(R.id.bank_pic_source);
        destBankPic = view.findViewById(R.id.bank_pic_dest);
        amountInput = view.findViewById(R.id.amount_ctc);
        badBankWarning = view.findViewById(R.id.bad_bank_warning);
        clearSourceButton = this.findViewById(R.id.clear);
        clearDestButton = this.findViewById(R.id.clear_dest);


        // With more than five banks, for example six names, the logos go in an auto-scrolling
        // carousel that starts at position 1000; with five or fewer they go in a static list.
        if (session.getBankNames().keySet().size() > 5)
        {
            bankCarouselAdapter = new BankCarouselAdapter(bankLogoIds);
            SpeedyLinearLayoutManager recyclerManager = new SpeedyLinearLayoutManager(initiator, LinearLayoutManager.HORIZONTAL, false);
            recyclerManager.scrollToPosition(1000);
            banksRecycler.setLayoutManager(recyclerManager);
            banksRecycler.setItemAnimator(new DefaultItemAnimator());
            banksRecycler.setAdapter(bankCarouselAdapter);
            // Must follow the adapter assignment, because refreshBankList repeats the
            // more-than-five test and notifies only the adapter chosen here.
            refreshBankList(session.getBankNames().keySet());
            // start the automatic carousel scrolling
            scrollHandler.removeCallbacks(scrollRunnable);
            // Removing any pending tick first keeps at most one scheduled carousel tick if this
            // method runs again.
            scrollHandler.postDelayed(scrollRunnable, 2000);
        }
        else
        {
            bankLogoAdapter = new BankLogoAdapter(bankLogoIds);
            SpeedyLinearLayoutManager recyclerManager = new SpeedyLinearLayoutManager(initiator, LinearLayoutManager.HORIZONTAL, false);
            banksRecycler.setLayoutManager(recyclerManager);
            banksRecycler.setItemAnimator(new DefaultItemAnimator());
            banksRecycler.setAdapter(bankLogoAdapter);
            refreshBankList(session.getBankNames().keySet());
        }

        // Both dropdown adapters are built from the session's card lists and receive the auth
        // token and this dialog.
        sourceCardAdapter = new SavedCardAdapter(initiator, R.layout.dropdown_item,
                session.getSourceCards(), authToken, this);
        sourcePanInput.setAdapter(sourceCardAdapter);
        destCardAdapter = new CardListAdapter(initiator,
                R.layout.destcard_dropdown_item, session.getDestCards(), authToken, this);
        destPanInput.setAdapter(destCardAdapter);


        // Tapping the source field clears the text, the saved selection and its expiry, and resets
        // the inquiry button's label and colour. It then posts itself so run opens the dropdown
        // 100 ms later.
        final class SourcePanClearListener implements View.OnClickListener, Runnable
        {
            private CardToCardDialog dialog;
            SourcePanClearListener(CardToCardDialog dialog)
            {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v)
            {
                sourcePanInput.setText("");
                dialog.sourceSelected = false;
                dialog.sourceExpYear = "";
                dialog.sourceExpMonth = "";

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inquiryButton.setText(R.string.inq_btn);
                inquiryButton.setBackgroundColor(Color.parseColor("#43A047"));

                Handler h = new Handler();
                h.postDelayed(this, 100);
            }

            @Override
            public void run()
            {
                sourcePanInput.showDropDown();
            }
        }
        // Picks from the source dropdown go to this dialog's onItemClick, which fills the limits
        // and expiry used later.
        sourcePanInput.setOnClickListener(new SourcePanClearListener(this));

        sourcePanInput.setOnItemClickListener(this);

        // Works like the source version, but only the destination flag is reset, since no expiry
        // or limits are kept for the destination.
        final class DestPanClearListener implements View.OnClickListener, Runnable
        {
            private CardToCardDialog dialog;
            DestPanClearListener(CardToCardDialog dialog)
            {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v)
            {
                destPanInput.setText("");
                dialog.destSelected = false;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inquiryButton.setText(R.string.inq_btn);
                inquiryButton.setBackgroundColor(Color.parseColor("#43A047"));

                Handler h = new Handler();
                h.postDelayed(this, 100);
            }

            @Override
            public void run()
            {
                destPanInput.showDropDown();
            }
        }
        destPanInput.setOnClickListener(new DestPanClearListener(this));

        // Stores the picked destination's id and flag and shows its display number. The logo comes
        // from the first six digits of its card number; an unknown prefix or a short number throws
        // and shows the default logo.
        destPanInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                destCardId = session.getDestCards().get(position).getId();
                destSelected = true;
                destPanInput.setText(session.getDestCards().get(position).getDisplayNumber());
                destBankPic.setVisibility(View.VISIBLE);
                try
                {
                    destBankPic.setImageResource(
                            bankLogoByPrefix.get(session
                                    .getDestCards().get(position)
                                    .getCardNumber().substring(0, 6)));
                }
                catch (Exception ex)
                {
                    destBankPic.setImageResource(R.drawable.default_bank_pec);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });
        // The source watcher gets the session's bank names, the warning layout and the destination
        // field. The destination watcher gets nulls for the first two and the amount field.
        sourcePanInput.addTextChangedListener(new CardNumberWatcher(sourcePanInput, sourceBankPic,
                session.getBankNames(), badBankWarning, destPanInput));
        destPanInput.addTextChangedListener(new CardNumberWatcher(destPanInput, destBankPic,
                null, null, amountInput));
        // onClick strips commas from the amount before parsing, so separators written into this
        // field do not affect validation.
        amountInput.addTextChangedListener(new AmountWatcher(amountInput));
        // The clear buttons reset the same fields as the field-tap listeners, but they neither
        // reopen the dropdown nor restyle the inquiry button.
        clearSourceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sourcePanInput.setText("");
                sourceSelected = false;
                sourceExpYear = "";
                sourceExpMonth = "";
            }
        });
        clearDestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                destPanInput.setText("");
                destSelected = false;
            }
        });



        Button exitBtn = view.findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The carousel is stopped before finishing so no tick is left posted on the
                // Handler.
                scrollHandler.removeCallbacks(scrollRunnable);
                Log.d("WWWWWWW","HRREE");
                initiator.finishWithResult(null,null,201);
            }
        });
        inquiryButton.setOnClickListener(this);
    }

    /**
     * Wires the confirmation slide. onInquiryResult writes into the four text views assigned here,
     * so this method must run before any inquiry answer arrives.
     */
    public void initDestCardView(View view)
    {
        destPanText = this.findViewById(R.id.destPanCTC_2);
        destBankText = this.findViewById(R.id.destBankCTC);
        destNameText = this.findViewById(R.id.destNameCTC);
        amountText= this.findViewById(R.id.amountCTC);
        Button exitBtn  = view.findViewById(R.id.exitBtn);
        Button payBtn  = view.findViewById(R.id.CTCPayBtn);

        exitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                initiator.finishWithResult(null,null,201);

            }
        });

        // This handler writes into views assigned by initPaymentView, so the payment slide must
        // already be built when it is tapped.
        payBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                panDisplay.setText(sourcePanInput.getText());
                // The TSP option is shown only for a typed source card; a saved card hides it.
                if (!sourceSelected)
                {
                    tspLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    tspLayout.setVisibility(View.GONE);
                }
                // A saved card with a known expiry fills the keyboard's month and year, so the
                // user does not enter them again.
                if (!sourceExpMonth.equals(""))
                {
                    passKeyboard.setMonth(sourceExpMonth);
                    passKeyboard.setYear(sourceExpYear);
                }
                payBankPic.setImageDrawable(sourceBankPic.getDrawable());
                // Advances exactly one slide, to the payment slide that follows in slideLayouts.
                int nextPage = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(nextPage);
            }
        });

    }

    /**
     * Wires the payment slide: the keyboard collects year, month, CVV2 and password, and the pay
     * button encrypts them with the source PAN.
     */
    public void initPaymentView(View view)
    {
        Log.d("AAAAA","eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");

        Button exitBtn  = view.findViewById(R.id.exitBtn);
        passKeyboard = view.findViewById(R.id.PassKey);

        passKeyboard.setKeyboardForCTC();
        panDisplay = view.findViewById(R.id.pan);
        payButton  = view.findViewById(R.id.Paybutton);
        payBankPic = view.findViewById(R.id.bank_pic);
        tspCheckBox = view.findViewById(R.id.user_tsp_ctc);
        tspLayout = view.findViewById(R.id.TSPLayout_ctc);


        exitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                initiator.finishWithResult(null,null,201);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All four keyboard values must be non-empty; otherwise a toast is shown and
                // nothing is sent.
                if (passKeyboard.getYear().equals("")  ||
                        passKeyboard.getMonth().equals("")  ||
                        passKeyboard.getCvv2().equals("")  ||
                        passKeyboard.getPassword().equals(""))
                {
                    Toast.makeText(initiator,"لطفا اطلاعات را کامل وارد کنید",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The month must lie in 1 to 12, so "13" or "00" is rejected with a toast. The
                // year is not range-checked here.
                if (
                        Integer.parseInt(passKeyboard.getMonth()) > 12 ||
                                Integer.parseInt(passKeyboard.getMonth()) <= 0 )
                {
                    Toast.makeText(initiator,"لطفا تاریخ انقضا کارت را صحیح وارد کنید",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    PaymentRequest paymentRequest = new PaymentRequest();
                    // The card id is added only for a saved card, while the PAN from the field
                    // (dashes removed) always goes inside the encrypted payload.
                    if (sourceSelected)
                    {
                        paymentRequest.setCardId(sourceCardId);
                    }
                    paymentRequest.setToken(authToken);
                    paymentRequest.setTsp(tspCheckBox.isChecked());
                    // The session nonce travels inside the encrypted JSON next to the card
                    // secrets; a JSONException is only printed, and encryption then runs on
                    // whatever was put so far.
                    JSONObject data = new JSONObject();
                    try
                    {
                        data.put("PAN", sourcePanInput.getText().toString().replace("-", ""));
                        LocalCardStore.getInstance().savePan(sourcePanInput.getText().toString().replace("-", ""));
                        data.put("PIN2", passKeyboard.getPassword());
                        data.put("N", session.getNonce());
                        data.put("CV", passKeyboard.getCvv2());
                        data.put("ExpY", passKeyboard.getYear());
                        data.put("ExpM", passKeyboard.getMonth());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // The session's public key is split into modulus and exponent, and the whole
                    // JSON string is encrypted in one call.
                    AbstractMap<String,String> keyParams = RsaEncryptor.getKeyParams(session.getPublicKey());
                    RsaEncryptor rsaEncryptor = new RsaEncryptor();
                    String encrypted = rsaEncryptor.encrypt(data.toString(),keyParams.get("Modulus"), keyParams.get("Exponent"));
                    paymentRequest.setEncryptedData(encrypted);


                    // The keyboard stays disabled and the button orange until onPaymentResult
                    // restores them on either branch.
                    passKeyboard.setEnabled(false);
                    payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                    progressBar.setVisibility(View.VISIBLE);
                    PaymentManager.getInstance(initiator).pay(paymentRequest, CardToCardDialog.this);
                }
            }
        });
    }

    /**
     * Wires the result slide and applies a font from the app assets to its message and buttons;
     * this must run before onPaymentResult, which uses every field set here.
     */
    public void initResultView(View view)
    {
        finalResponseList = view.findViewById(R.id.FinalResponceLists);
        shareButton = view.findViewById(R.id.share_btn);
        exitButton = view.findViewById(R.id.extbtt);
        resultMessage = view.findViewById(R.id.resultMessage);
        checkMarks = view.findViewById(R.id.checkmarks);
        errorMarks = view.findViewById(R.id.errormarks);
        sharingLayout = view.findViewById(R.id.sharing_layout);

        Typeface tf=Typeface.createFromAsset(initiator.getAssets(), "IRANSansMobile.ttf");
        resultMessage.setTypeface(tf);
        exitButton.setTypeface(tf);
        shareButton.setTypeface(tf);
    }

    /**
     * Rebuilds the logo id list in place, because both adapters were given this same list.
     * Prefixes with no known logo are skipped, so the list can be shorter than the set.
     */
    private void refreshBankList(Set<String> prefixes)
    {
        bankLogoIds.clear();
        for (String prefix: prefixes)
        {
            Log.d("ddddddd",prefix+"    "+bankLogoByPrefix.get(prefix));
            if (bankLogoByPrefix.get(prefix) != null)
            {
                bankLogoIds.add(bankLogoByPrefix.get(prefix));
            }
        }
        // Repeats the size test used in initSourceCardView, because only the adapter created there
        // is non-null.
        if (prefixes.size() > 5)
        {
            bankCarouselAdapter.notifyDataSetChanged();
        }
        else
        {
            bankLogoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Rebuilds every dot on each page change: one bullet per slide, all in the inactive colour for
     * the current page, then the current dot in the active colour. Both colour arrays are indexed
     * by page, so each needs at least as many entries as there are slides.
     */
    private void updateDots(int currentPage)
    {
        dotViews = new TextView[slideLayouts.length];

        int[] activeColors = initiator.getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = initiator.getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++)
        {
            dotViews[i] = new TextView(initiator);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(inactiveColors[currentPage]);
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0)
        {
            dotViews[currentPage].setTextColor(activeColors[currentPage]);
        }
    }

    public static void shareScreenshot(CardToCardInitiator activity, LinearLayout layout)
    {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Enables the drawing cache so getDrawingCache returns a bitmap of the layout as it is now
        // shown.
        layout.setDrawingCacheEnabled(true);
        Bitmap bitmap  = layout.getDrawingCache();
        // The same file at the external storage root is rewritten on every share.
        File file = new File(Environment.getExternalStorageDirectory()+"/"+"screenshot.png");

        try
        {
            OutputStream ostream = new FileOutputStream(file);
            // The bitmap is compressed as JPEG at quality 100 into that file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.flush();
            ostream.close();
        }
        catch (FileNotFoundException e) {
            // If the file cannot be written, the method returns without opening the chooser.
            e.printStackTrace();
            return;
        }
        catch(IOException e) {
            e.printStackTrace();
            return;
        }
        // The chooser gets the image as EXTRA_STREAM and also a subject and a body text.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        String shareBody = "رسید تراکنش مالی ";
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "رسید");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Inputs are re-enabled and the progress hidden on both outcomes, undoing what onClick
     * disabled before the request.
     */
    @Override
    public void onInquiryResult(InquiryResult result, int resultCode, String message)
    {
        inquiryButton.setEnabled(true);
        amountInput.setEnabled(true);
        sourcePanInput.setEnabled(true);
        destPanInput.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        inquiryButton.setBackgroundColor(Color.parseColor("#43A047"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A result code of 0 stores the result, fills the confirmation slide and advances; any
        // other code keeps the user on the first slide.
        if (resultCode == 0)
        {
            inquiryResult = result;
            destPanText.setText(result.getPan());
            destBankText.setText(result.getBankName());
            destNameText.setText(result.getName());
            // Existing commas are removed, then one is inserted every three digits from the right.
            // For example, "1234567" starts with pos 4 and gives "1234,567", then pos 1 gives
            // "1,234,567", and pos -2 ends the loop.
            String amount = result.getAmount().replaceAll(",","");
            // insert thousands separators
            int pos= amount.length()-3;
            while ((pos) > 0)
            {
                amount = amount.substring(0, pos) + "," + amount.substring(pos);
                pos -= 3;
            }

            amountText.setText(amount);
            backButton.setVisibility(View.VISIBLE);
            int nextPage = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(nextPage);
            // The carousel is on the first slide only, so it stops once the pager moves past it.
            scrollHandler.removeCallbacks(scrollRunnable);

        }
        else
        {
            // The failure text shown is the message supplied with the callback.
            Toast.makeText(initiator,message, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onPaymentResult(final PaymentResponse response, int resultCode)
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // resultCode tells whether a response arrived at all, while response.getStatus() is the
        // transaction's own outcome; only status 0 gets the share action and check marks.
        if (resultCode == 0)
        {
            passKeyboard.setEnabled(true);
            payButton.setBackgroundColor(Color.parseColor("#43A047"));

            progressBar.setVisibility(View.INVISIBLE);
            resultMessage.setText(response.getMessage());
            ResponseAdapter adapter = new ResponseAdapter(getOwnerActivity(), initiator, response.getResponses());
            finalResponseList.setAdapter(adapter);
            if (response.getStatus() == 0)
            {
                shareButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // From Android M onward, storage permission is checked at tap time. When
                        // it is missing, the request goes to hostActivity with request code 1 and
                        // nothing is shared, so the user has to tap again after granting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            int permissionCheck = initiator.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if ( permissionCheck != PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(
                                        hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                            else
                            {
                                shareScreenshot(hostActivity, sharingLayout);
                            }
                        }
                        else
                        {
                            shareScreenshot(hostActivity,sharingLayout);
                        }
                    }
                });
                // Success shows the animated check marks; the completion callback does nothing.
                errorMarks.setVisibility(View.GONE);
                checkMarks.setVisibility(View.VISIBLE);
                checkMarks.playWithCallback(new Runnable()
                {
                        @Override
                        public void run() {

                        }
                });
            }
            else
            {
                // A failed transaction hides the response list and the share button and plays the
                // error marks instead.
                finalResponseList.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                checkMarks.setVisibility(View.GONE);
                errorMarks.setVisibility(View.VISIBLE);
                errorMarks.playWithCallback(new Runnable()
                {
                    @Override
                    public void run() {

                    }
                });
            }
            // Exit returns the reference, message and status to the initiator, unlike earlier
            // exits, which pass null, null and 201.
            exitButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    initiator.finishWithResult(
                            response.getReference(),response.getMessage(),response.getStatus());
                }
            });
            // Back is hidden so the user cannot return from the result slide, and the pager
            // advances one slide to it.
            backButton.setVisibility(View.INVISIBLE);
            int nextPage = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(nextPage);
            scrollHandler.removeCallbacks(scrollRunnable);

        }
        else
        {
            // Without a response the user stays on the payment slide, with the button and keyboard
            // restored for another try.
            Toast.makeText(initiator, "مشکلی پیش آمده است",Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.INVISIBLE);
            payButton.setEnabled(true);
            passKeyboard.setEnabled(true);
            payButton.setBackgroundColor(Color.parseColor("#43A047"));
        }

    }

    /**
     * On success the card at resultIndex is removed from the session, and a new adapter is built
     * from the shortened list so the dropdown matches it.
     */
    @Override
    public void onDestListChanged(int resultCode, int resultIndex)
    {
        if (resultCode == 0)
        {
            Log.d("QQQQQQQ",Integer.toString(resultIndex));
            session.removeDestCard(resultIndex);
            destCardAdapter = new CardListAdapter(initiator,
                    R.layout.destcard_dropdown_item, session.getDestCards(), authToken, this);
            destPanInput.setAdapter(destCardAdapter);
            destCardAdapter.notifyDataSetChanged();
        }
        else
        {
            Toast.makeText(initiator, "مشکلی پیش آمده است",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors onDestListChanged for saved source cards.
     */
    @Override
    public void onSourceListChanged(int resultCode, int resultIndex)
    {
        if (resultCode == 0)
        {
            Log.d("QQQQQQQ",Integer.toString(resultIndex));
            session.removeSourceCard(resultIndex);
            sourceCardAdapter = new SavedCardAdapter(initiator, R.layout.dropdown_item,
                    session.getSourceCards(), authToken, this);
            sourcePanInput.setAdapter(sourceCardAdapter);
            sourceCardAdapter.notifyDataSetChanged();
        }
        else
        {
            Toast.makeText(initiator, "مشکلی پیش آمده است",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops carousel ticks when the dialog stops, so none keep running after it leaves the
        // screen.
        scrollHandler.removeCallbacks(scrollRunnable);
    }

    // advances the bank carousel one item every two seconds
    @Override
    public void run()
    {
        // Each tick moves one position forward and reposts itself 2000 ms later. The loop runs
        // until removeCallbacks, and it is only started in the carousel branch.
        scrollPosition += 1;
        Log.d("AAAAA", scrollPosition+"");
        banksRecycler.smoothScrollToPosition(scrollPosition);
        scrollHandler.postDelayed(scrollRunnable, 2000);
    }

    /**
     * Handles the inquiry button: it validates the cards and amount against limits, encrypts them,
     * locks the inputs, and sends the inquiry with this dialog as listener.
     */
    @Override
    public void onClick(View v)
    {
        String sourcePan = sourcePanInput.getText().toString().replace("-", "");
        String destPan = destPanInput.getText().toString().replace("-", "");
        String amount= amountInput.getText().toString().replace(",","");
        // Each card counts as given when either 16 digits remain after dashes are removed or a
        // saved card was picked; the amount field must also be non-empty.
        if (!(sourcePan.length() == 16 || sourceSelected ) || !(destPan.length() == 16 || destSelected) ||
                amountInput.getText().length() <= 0 )
        {
            Toast.makeText(initiator, "لطفا اطلاعات را کامل وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        // More than eight digits is rejected before parsing, so the largest accepted value,
        // 99,999,999, always fits in an int.
        if (amount.length() > 8)
       {
            Toast.makeText(initiator, "لطفا مبلغ وارد شده را تصحیح کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        int maxAmount;
        int minAmount;
        // A saved source uses the limits stored when it was picked; a typed source looks them up
        // by its first six digits.
        if (sourceSelected)
        {
            minAmount = sourceMinAmount;
            maxAmount = sourceMaxAmount;
        }
        else
        {
            try
            {
                // A prefix missing from either map returns null, and unboxing it throws, so the
                // catch applies the defaults of 10000 and 30000000.
                minAmount = session.getMinAmounts().get(sourcePan.substring(0, 6));
                maxAmount = session.getMaxAmounts().get(sourcePan.substring(0, 6));
            }
            catch (Exception ex)
            {
                minAmount = 10000;
                maxAmount = 30000000;
            }
        }
        // For example, "5,000" becomes 5000, which is below the default minimum of 10000 and is
        // rejected.
        if (Integer.parseInt(amount) < minAmount)
        {
            Toast.makeText(initiator, "مبلغ وارد شده کمتر از حد مجاز است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Integer.parseInt(amount) > maxAmount)
        {
            Toast.makeText(initiator, "مبلغ وارد شده بیش از حد مجاز است", Toast.LENGTH_SHORT).show();
            return;
        }
        // The inquiry payload carries the source PAN, destination PAN and amount, with the four
        // secret fields sent as empty strings; the payment step sends those secrets later.
        JSONObject cardData = new JSONObject();
        try
        {
            cardData.put("P", sourcePan);
            cardData.put("D", destPan);
            cardData.put("A", Integer.parseInt(amount));
            cardData.put("P2","");
            cardData.put("C", "");
            cardData.put("Y", "");
            cardData.put("M", "");
        }
        catch (Exception e) { e.printStackTrace(); }

        AbstractMap<String,String> keyParams = RsaEncryptor.getKeyParams(session.getPublicKey());
        RsaEncryptor rsaEncryptor = new RsaEncryptor();
        String encrypted = rsaEncryptor.encrypt(cardData.toString(),
                keyParams.get("Modulus"), keyParams.get("Exponent"));
        InquiryRequest inquiryRequest = new InquiryRequest();
        inquiryRequest.setToken(authToken);
        inquiryRequest.setEncryptedData(encrypted);
        // Card ids go on the request only for cards picked from the dropdowns; typed cards are
        // known only by the encrypted numbers.
        if (sourceSelected)
        {
            inquiryRequest.setSourceCardId(sourceCardId);
        }
        if (destSelected)
        {
            inquiryRequest.setDestCardId(destCardId);
        }

        // The inputs stay locked and the button orange until onInquiryResult re-enables them on
        // either outcome.
        inquiryButton.setEnabled(false);
        amountInput.setEnabled(false);
        sourcePanInput.setEnabled(false);
        destPanInput.setEnabled(false);
        inquiryButton.setBackgroundColor(Color.parseColor("#FB8C00"));
        progressBar.setVisibility(View.VISIBLE);
        PaymentManager.getInstance(initiator).inquire(inquiryRequest, CardToCardDialog.this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Redraws the dots so the selected slide's dot is the active one.
        updateDots(position);

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A saved source card's pick stores its id, and then its amount limits by card prefix,
        // falling back to 10000 and 30000000 when the prefix has no limits.
        sourceCardId = session.getSourceCards().get(position).getId();
        try
        {
            sourceMinAmount = session.getMinAmounts().get(session.getSourceCards().get(position).getCardNumber().substring(0, 6));
            sourceMaxAmount = session.getMaxAmounts().get(session.getSourceCards().get(position).getCardNumber().substring(0,6));
        }
        catch (Exception ex)
        {
            sourceMinAmount = 10000;
            sourceMaxAmount = 30000000;
        }

        // Expiry is copied only when the card has a month; the pay slide then pre-fills the
        // keyboard from these values.
        if (session.getSourceCards().get(position).getExpMonth() != null)
        {
            sourceExpMonth = session.getSourceCards().get(position).getExpMonth();
            sourceExpYear = session.getSourceCards().get(position).getExpYear();
        }
        sourceSelected = true;
        // The flag is set before the text, so the field shows the card's display number while the
        // real number stays in the session list.
        sourcePanInput.setText(session.getSourceCards().get(position).getDisplayNumber());
        sourceBankPic.setVisibility(View.VISIBLE);
        try
        {
            // An unknown or short card number throws here, and the catch shows the default bank
            // logo.
            sourceBankPic.setImageResource(
                    bankLogoByPrefix.get(session.getSourceCards().get(position).getCardNumber().substring(0, 6)));
            session.getBankNames().get(session.getSourceCards().get(position).getCardNumber().substring(0, 6));

        }
        catch (Exception ex)
        {
            sourceBankPic.setImageResource(R.drawable.default_bank_pec);
        }
        // The soft keyboard is hidden once a card has been picked from the dropdown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }
}
