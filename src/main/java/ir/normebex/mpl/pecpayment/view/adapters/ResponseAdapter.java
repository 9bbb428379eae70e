/*
 * Backs a ListView with rows of key and value text taken from a list of ResponseItem objects,
 * reusing a recycled row view when the list passes one.
 */
package ir.normebex.mpl.pecpayment.view.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.ResponseItem;

import java.util.ArrayList;

public final class ResponseAdapter extends BaseAdapter {
    private Activity ownerActivity;
    private View lastConvertView;
    private ArrayList responses;
    private Activity layoutContext;

    public ResponseAdapter(Activity ownerActivity, Activity layoutInflaterContext, ArrayList itemResponse) {
        this.ownerActivity = ownerActivity;
        this.responses = itemResponse;
        this.layoutContext = layoutInflaterContext;
    }

    @Override
    public int getCount() {
        return responses.size();
    }

    @Override
    public Object getItem(int i) {
        // Elements are cast to ResponseItem, so any other element type throws ClassCastException
        // here or in getView.
        return (ResponseItem) responses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        this.lastConvertView = convertView;
        // A row is inflated only when no recycled view is given; otherwise the old row's two text
        // views are simply overwritten.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(layoutContext);
            convertView = inflater.inflate(R.layout.item_list_final_response, null);
        }

        TextView key = convertView.findViewById(R.id.ResponseKey);
        TextView value = convertView.findViewById(R.id.ResponseValue);

        key.setText(((ResponseItem) responses.get(i)).getKey());
        value.setText(((ResponseItem) responses.get(i)).getValue());

        return convertView;
    }
}
