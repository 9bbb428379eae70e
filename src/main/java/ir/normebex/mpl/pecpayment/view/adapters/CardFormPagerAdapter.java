/*
 * Builds the pages of a ViewPager from an array of layout resource ids and hands each new page
 * view to the dialog so it can fill that page in. The pager calls instantiateItem and destroyItem
 * as pages come and go. The page position picks the dialog's init method: 0 for the source card, 1
 * for the destination, 2 for payment and 3 for the result. The inflated view is itself the key
 * object the pager keeps.
 */
package ir.normebex.mpl.pecpayment.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;

public final class CardFormPagerAdapter extends PagerAdapter {

    private int[] pageLayouts;
    private View currentPage;
    private LayoutInflater inflater;
    private CardToCardInitiator initiator;
    private CardToCardDialog listener;

    public CardFormPagerAdapter(CardToCardInitiator initiator, int[] layoutPages, CardToCardDialog listener) {
        this.initiator = initiator;
        this.pageLayouts = layoutPages;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pageLayouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity check is enough.
        return (view == object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        inflater = (LayoutInflater) initiator.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false and then calling addView below attaches the page to
        // the container exactly once.
        final View layout = inflater.inflate(pageLayouts[position], container, false);

        container.addView(layout);
        // Only the most recently instantiated page is kept here, and it is overwritten on every
        // call.
        currentPage = layout;
        // Positions above 3 are inflated and added with no init call. For example, with a
        // five-layout array, page 4 shows its bare layout.
        if (position == 0)
            listener.initSourceCardView(currentPage);
        else if (position == 1)
            listener.initDestCardView(currentPage);
        else if (position == 2)
            listener.initPaymentView(currentPage);
        else if (position == 3)
            listener.initResultView(currentPage);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Reverses the addView in instantiateItem; the object is the page view returned there.
        container.removeView((View) object);
    }
}
