/*
 * Shows a list of drawable resource ids as images in a RecyclerView, one row per id, each row
 * inflated from the bank list item layout and bound by setting its image from the id at that
 * position.
 */
package ir.normebex.mpl.pecpayment.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.normebex.mpl.pecpayment.R;

import java.util.ArrayList;

public final class BankLogoAdapter extends RecyclerView.Adapter<BankLogoAdapter.BankLogoViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in the next
     * getItemCount and bind.
     */
    private ArrayList<Integer> logoIds;

    public BankLogoAdapter(ArrayList<Integer> logoIds) {
        this.logoIds = logoIds;
    }

    @NonNull
    @Override
    public BankLogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctc_banklist_item, parent, false);
        return new BankLogoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankLogoViewHolder holder, int position) {
        // Each entry must be a valid drawable resource id; position runs from 0 to size minus one.
        holder.logoView.setImageResource(logoIds.get(position));
    }

    @Override
    public int getItemCount() {
        return logoIds.size();
    }

    public final class BankLogoViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoView;
        private BankLogoAdapter owner;

        public BankLogoViewHolder(View view) {
            super(view);
            this.owner = BankLogoAdapter.this;
            // The image view is looked up once per holder, so each bind only calls
            // setImageResource.
            this.logoView = view.findViewById(R.id.bankImg);
        }
    }
}
