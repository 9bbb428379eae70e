/*
 * An activity that starts a card-to-card payment. It reads a token and order id from the launching
 * intent, sends a session request with device details through PaymentManager, and shows a blocking
 * progress dialog while it waits. PaymentManager answers through onPaymentResult. That method
 * either finishes with result code 3 on an error, or runs a rooted-device check, encrypts the
 * session payload and opens CardToCardDialog. The dialog reports back through finishWithResult,
 * which finishes with result code 1 or 2. The static fields token, orderId, instance and
 * paymentDialog carry state between these callbacks, and each onCreate overwrites instance.
 */
package ir.normebex.mpl.pecpayment.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.CardToCardSession;
import ir.normebex.mpl.pecpayment.model.SessionRequest;
import ir.normebex.mpl.pecpayment.network.PaymentManager;
import ir.normebex.mpl.pecpayment.network.callbacks.FinishListener;
import ir.normebex.mpl.pecpayment.network.listener.ResultListener;
import ir.normebex.mpl.pecpayment.network.util.AmountWatcher;
import ir.normebex.mpl.pecpayment.network.util.RsaEncryptor;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Activity that initiates a card to card payment.
 */

public class CardToCardInitiator extends Activity implements ResultListener, FinishListener {
    /**
     * Filled in onCreate from the "OrderID" extra; it falls back to 0 when the extra is missing.
     */
    public static Integer orderId;

    private static CardToCardDialog paymentDialog;
    public static String token;
    /**
     * Set to the most recently created activity. It serves as the context for PaymentManager and
     * the dialogs, and onDestroy compares it with this.
     */
    static CardToCardInitiator instance;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up first so that the token key recorded below is attached to any
        // later report.
        Fabric.with(this, new Crashlytics());

        instance = this;
        PaymentManager.getInstance(instance);
        // The themed ProgressDialog constructor needs API 11, so older devices get the plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        else
            progressDialog = new ProgressDialog(this);

        final Intent intent = getIntent();
        try {
            token = intent.getStringExtra("Token");
            Crashlytics.setString("token", token);
            orderId = intent.getIntExtra("OrderID", 0);

            SessionRequest request = new SessionRequest();
            request.setToken(token);
            // The request also carries the device id, OS release and model. The IP address may be
            // "" when getLocalIpAddress finds no IPv4 address.
            request.setDeviceId(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
            request.setOsVersion("Android-" + Build.VERSION.RELEASE);
            request.setDeviceModel(Build.MANUFACTURER + "" + Build.MODEL);
            request.setIpAddress(getLocalIpAddress());

            progressDialog.setMessage("در حال اتصال به درگاه ، لطفا منتظر بمانید ...");
            // The dialog cannot be cancelled, so back does not close it. The only way out while
            // connecting is the negative button set below.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بی خیال", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // This cancels the pending request, then finishes with result code 3,
                    // errorType 201 and state 2. Here 201 is the same state value that
                    // finishWithResult maps to result code 2.
                    PaymentManager.getInstance(instance).cancel();
                    Intent data = new Intent();
                    data.putExtra("errorType", 201);
                    data.putExtra("OrderID", orderId);
                    data.putExtra("state", 2);
                    setResult(3, data);
                    finish();
                }
            });
            progressDialog.show();
            // The request is sent only after the dialog is showing, and its answer arrives in
            // onPaymentResult.
            PaymentManager.getInstance(instance).requestSession(request);
        } catch (Exception e) {
            // Any exception above only shows a toast. The activity stays open, and the progress
            // dialog stays up if it was already shown.
            Toast.makeText(instance, "خطایی رخ داده", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the payment dialog as non-cancellable, then widens its window to four fifths of the
     * display width with wrapped height. For example, a 1080 px wide display gives 864 px. Below
     * API 13 the size is never read, so x stays 0.
     */
    public final void showPaymentDialog(String token, int orderId, CardToCardSession session) {
        paymentDialog = new CardToCardDialog(instance, this, session, token, orderId, this);
        paymentDialog.show();
        paymentDialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = paymentDialog.getWindow();
        // Copying the current attributes first keeps the dialog's other window settings, so only
        // the width and height change.
        lp.copyFrom(window.getAttributes());
        Point size = new Point();
        Display display = ((WindowManager) instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }
        lp.width = size.x * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Log.d("HHHHHHHHHHHHHHHeight", lp.height + "");
        window.setAttributes(lp);
    }

    @Override
    public final void finishWithResult(String encryptedData, String message, int state) {
        Log.d("DDDDDWWWW", "    " + state);
        Intent data = new Intent();
        data.putExtra("enData", encryptedData);
        data.putExtra("message", message);
        data.putExtra("status", state);
        // A state of 201 maps to result code 2 and any other state to 1. For example, state 0
        // gives 1.
        int code = state != 201 ? 1 : 2;
        setResult(code, data);
        finish();
    }

    @Override
    public final void onPaymentResult(final CardToCardSession session, final int errorCode) {

        Log.d("DDDDDWWWW", "1");

        // The progress dialog is dismissed before branching, so every outcome below starts with it
        // closed.
        progressDialog.dismiss();
        Log.d("DDDDDWWWW", "2");

        // A nonzero error finishes right away with result code 3, the error and the order id, and
        // the dialog is not shown.
        if (errorCode != 0) {
            Intent intent = new Intent();
            intent.putExtra("errorType", errorCode);
            intent.putExtra("OrderID", orderId);
            setResult(3, intent);
            finish();
        } else {
            // On a rooted device, a saved "rooted" = "yes" preference from an earlier acceptance
            // skips the warning.
            if (AmountWatcher.isRooted()) {
                String rootedAccepted = getSharedPreferences("pec.root.satate", Context.MODE_PRIVATE).getString("rooted", "no");
                if (rootedAccepted.equals("yes")) {
                    RsaEncryptor.encrypt(session.getPayload());
                    showPaymentDialog(token, orderId, session);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The positive button gives up with result code 3. The negative button goes on
                    // to the payment and saves the acceptance so later runs skip this dialog.
                    new AlertDialog.Builder(instance, R.style.AppCompatAlertDialogStyle).setTitle("هشدار").setMessage(R.string.rooted)
                            .setPositiveButton("انصراف", (dialog, which) -> {
                                Intent intent = new Intent();
                                // This branch only runs when errorCode is 0, so the errorType sent
                                // back here is 0.
                                intent.putExtra("errorType", errorCode);
                                intent.putExtra("OrderID", orderId);
                                setResult(3, intent);
                                finish();
                            })
                            .setNegativeButton("ادامه", (dialog, which) -> {
                                RsaEncryptor.encrypt(session.getPayload());
                                showPaymentDialog(token, orderId, session);
                                SharedPreferences.Editor prefs = getSharedPreferences("pec.root.satate", Context.MODE_PRIVATE).edit();
                                prefs.putString("rooted", "yes");
                                // apply() writes in the background; the payment dialog is already shown by
                                // then.
                                prefs.apply();
                            })
                            .show();
                } else {
                    // Below API 11 a rooted device with no saved acceptance gets only a toast, and
                    // the activity finishes with result code 3 and errorType 0.
                    Toast.makeText(instance, R.string.root_string, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("errorType", errorCode);
                    intent.putExtra("OrderID", orderId);
                    setResult(3, intent);
                    finish();
                }
            } else {
                // A device that is not rooted goes straight to the payment dialog.
                RsaEncryptor.encrypt(session.getPayload());
                showPaymentDialog(token, orderId, session);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the progress and payment dialogs before the activity is destroyed avoids a
        // leaked-window error. The payment dialog belongs to the most recently created activity.
        progressDialog.dismiss();
        // Clearing the static field here stops a later screenshot request from reusing a dismissed
        // dialog.
        if (paymentDialog != null && instance == this) {
            paymentDialog.dismiss();
            paymentDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 shares a screenshot of the open dialog, and only when the first
            // permission is granted. It expects showPaymentDialog to have run already.
            case 1: {
                // grantResults can be empty when the permission request is interrupted, so its
                // length is checked before index 0 is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CardToCardDialog.shareScreenshot(this, paymentDialog.sharingLayout);
                }
            }
        }
    }

    private static String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // The text form of an IPv6 address always contains ':', so an address
                        // without one is treated as IPv4.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;


                        if (isIPv4)
                            return sAddr;

                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
