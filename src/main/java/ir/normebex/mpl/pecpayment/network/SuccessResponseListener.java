package ir.normebex.mpl.pecpayment.network;

import com.android.volley.Response;

import ir.normebex.mpl.pecpayment.model.TransferRequest;

import org.json.JSONObject;

final class SuccessResponseListener implements Response.Listener<JSONObject> {
    private PaymentRequestClient client;
    private TransferRequest      transfer;

    SuccessResponseListener(PaymentRequestClient obj, TransferRequest transfer) {
        this.client = obj;
        this.transfer = transfer;
    }

    @Override
    public final void onResponse(JSONObject jsObj) {
        try {
            switch ( jsObj.getInt("Status") == 0 ? '=' : 20 ) {
                default:
                    break;

                case 61:
                    client.notifyListeners(transfer.getPosition(), false);
                    return;

                case 20:
                    break;

            }
            client.notifyListeners(-1, true);
        } catch (Exception e) {
            e.printStackTrace();
            client.notifyListeners(-1, true);
        }
    }
}
