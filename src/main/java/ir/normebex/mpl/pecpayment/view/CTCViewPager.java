/*
 * A ViewPager that ignores user swipes, sets its height to that of its tallest page and slides
 * between pages in a fixed 350 ms. Both touch handlers return false, so pages change only when
 * code selects them. Both constructors call initScroller, which uses reflection to swap the
 * pager's private scroller for a FixedScroller. If the reflection fails, the exception is
 * swallowed and the default scroll timing stays in place.
 */
package ir.normebex.mpl.pecpayment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CTCViewPager extends ViewPager {
    public CTCViewPager(Context context) {
        super(context);
        initScroller();
    }

    public CTCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * Returning false here and in onTouchEvent means the pager never claims a gesture. Children
     * still receive touches, but dragging does not turn the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with unbounded height and the largest result is kept. For
        // example, pages of 200 and 340 px make the pager exactly 340 px tall. With no children,
        // or only zero-height ones, the incoming height spec is passed on unchanged.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }

        if (height != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initScroller() {
        try {
            // This depends on ViewPager declaring a field named "mScroller". If the lookup or
            // assignment throws, the catch below leaves the pager with its default scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedScroller(getContext()));
        } catch (Exception ignored) {

        }
    }

    public final class FixedScroller extends Scroller {
        private CTCViewPager viewPager;

        public FixedScroller(Context context) {
            super(context, new DecelerateInterpolator());
            viewPager = CTCViewPager.this;
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration the caller passed is dropped, so every page change animates over 350
            // ms.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
}
