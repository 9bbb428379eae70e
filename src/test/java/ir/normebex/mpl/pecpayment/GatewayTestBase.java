package ir.normebex.mpl.pecpayment;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import gateway.GatewayStub;

import ir.normebex.mpl.pecpayment.network.PaymentManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the gateway stand-in on a free loopback port and points the library at it.
 */
public abstract class GatewayTestBase {
    protected GatewayStub gateway;

    /** The library runs on touch screens: focus stays where the user or the code puts it. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    protected void startGateway(int servedBanks) throws Exception {
        gateway = new GatewayStub(0, servedBanks);
        PaymentManager.gatewayUrl = "http://127.0.0.1:" + gateway.port() + "/";
    }

    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop();
        }
    }

    /** Runs the main looper, as the gateway's answers arrive, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            looper.poll(20);
            looper.idleFor(Duration.ofMillis(20));
        }
    }

    /** Clicks the row of the field's drop-down once it shows. */
    protected static void pickRow(AutoCompleteTextView field, int position) throws Exception {
        waitUntil(field::isPopupShowing);
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(field)).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
    }
}
