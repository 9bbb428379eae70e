/*
 * Feeds a RecyclerView an endless row of bank icons by reporting Integer.MAX_VALUE items and
 * mapping each position back onto the icon list with a modulo.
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

public final class BankCarouselAdapter extends RecyclerView.Adapter<BankCarouselAdapter.BankViewHolder> {
    /**
     * Drawable ids, one per icon; an empty list makes the modulo in onBindViewHolder divide by
     * zero and throw.
     */
    private ArrayList<Integer> bankIcons;

    public BankCarouselAdapter(ArrayList<Integer> icons) {
        this.bankIcons = icons;
    }

    @Override
    public int getItemCount() {
        // Return a large value to enable infinite scrolling
        return Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {
        // Use modulus to cycle through the icons
        int iconIndex = position % bankIcons.size();
        // With five icons, position 12 shows index 12 % 5 = 2, the third icon.
        holder.logoView.setImageResource(bankIcons.get(iconIndex));
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctc_banklist_item, parent, false);
        return new BankViewHolder(view);
    }

    public final class BankViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.bankImg);
        }
    }
}
