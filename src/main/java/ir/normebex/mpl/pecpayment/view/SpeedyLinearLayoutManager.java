/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with a custom
 * per-pixel speed. Layout and the three constructors are passed straight to the parent. A new
 * scroller is built on every call, aimed at the requested position, and handed to
 * startSmoothScroll.
 */
package ir.normebex.mpl.pecpayment.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // Crear una instancia del smoothscroller
        final LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            // This only delegates to the parent, so the direction toward an off-screen target is
            // worked out as usual.
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The return value is milliseconds per pixel, scaled by screen density. At 480 dpi
                // it is about 1.04 ms per pixel, so a 1000 px scroll takes about a second. A
                // larger numerator slows the scroll.
                return 500f / displayMetrics.densityDpi; // Velocidad de desplazamiento
            }
        };

        // The target has to be set before startSmoothScroll, since the scroller uses it to pick
        // its direction and stopping point.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
