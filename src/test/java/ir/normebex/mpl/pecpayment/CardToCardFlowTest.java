package ir.normebex.mpl.pecpayment;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardToCardFlowTest extends GatewayTestBase {

    private CardToCardInitiator activity;

    private CardToCardDialog start(String token) {
        activity = Robolectric.buildActivity(CardToCardInitiator.class,
                new Intent().putExtra("Token", token).putExtra("OrderID", 7)).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CardToCardDialog || activity.isFinishing());
        return (CardToCardDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsBanksAndSavedCards() throws Exception {
        startGateway(8);
        CardToCardDialog dialog = start("t1");
        waitUntil(() -> dialog.findViewById(R.id.c1_pan) != null);
        AutoCompleteTextView source = dialog.findViewById(R.id.c1_pan);
        assertEquals(2, source.getAdapter().getCount());
        RecyclerView banks = dialog.findViewById(R.id.recycler_view_ctc_banks);
        assertEquals(Integer.MAX_VALUE, banks.getAdapter().getItemCount());
    }
}
