/*
 * Asks the payment gateway for a session using the host's token when the activity is created. The
 * answer either ends the activity with an error result or builds the card form from the session.
 * The form is created only on a successful answer, and it is unhooked from the request client when
 * the activity is destroyed.
 */
package ir.normebex.mpl.pecpayment.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ir.normebex.mpl.pecpayment.model.CardToCardSession;
import ir.normebex.mpl.pecpayment.model.SessionRequest;
import ir.normebex.mpl.pecpayment.network.PaymentManager;
import ir.normebex.mpl.pecpayment.network.PaymentRequestClient;
import ir.normebex.mpl.pecpayment.network.listener.ResultListener;

/**
 * Activity that shows the purchase card form. The host starts it with the extra "Token"; a refused
 * session finishes with result code 3 and errorType.
 */
public class PaymentInitiator extends Activity implements ResultListener {
    private String token;
    private CardFormState form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = getIntent().getStringExtra("Token");
        SessionRequest request = new SessionRequest();
        request.setToken(token);
        PaymentManager.getInstance(this).requestSession(request);
    }

    @Override
    public void onPaymentResult(CardToCardSession session, int errorCode) {
        if (errorCode != 0) {
            Intent intent = new Intent();
            intent.putExtra("errorType", errorCode);
            setResult(3, intent);
            finish();
        } else {
            // The form is kept in a field so that onDestroy can unregister it.
            form = new CardFormState(this, session, token);
        }
    }

    @Override
    protected void onDestroy() {
        // Unhooks the form so that a response arriving after destruction no longer reaches it;
        // CardFormTest checks this with a late notifyListeners call.
        PaymentRequestClient.removeListener(form);
        super.onDestroy();
    }
}
