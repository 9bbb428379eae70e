/*
 * A view that wipes in a centered error bitmap from left to right, then runs an optional callback.
 * A white rectangle hides the part not yet shown. playWithCallback stores the callback and calls
 * restart after 500 ms. restart zeroes progress and begins advanceFrame, which adds step to
 * progress every 10 ms until it reaches 1. One Handler, bound to the thread that built the view,
 * drives every delay.
 */
package ir.normebex.mpl.pecpayment.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import ir.normebex.mpl.pecpayment.R;

public class ErrorMarkView extends View {
    private Paint paint;
    /**
     * Built without a looper argument, so it posts to the thread that constructed the view.
     */
    private Handler handler = new Handler();
    private Bitmap errorBitmap;
    private Runnable callback;

    private float progress = 0.0f;
    private float step = 0.0f;

    public ErrorMarkView(Context context) {
        super(context);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_pec);
        paint = new Paint();
    }

    public ErrorMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_pec);
        paint = new Paint();
    }

    public ErrorMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_pec);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = (canvas.getWidth() - errorBitmap.getWidth()) / 2;
        int y = (canvas.getHeight() - errorBitmap.getHeight()) / 2;

        canvas.drawBitmap(errorBitmap, x, y, paint);

        paint.setColor(Color.WHITE);

        // The white block covers from progress times the width to the right edge. At progress 0.25
        // the left quarter of the bitmap shows, and at 1 or more nothing is covered.
        canvas.drawRect((int) (progress * canvas.getWidth()), 0.0f, canvas.getWidth(), canvas.getHeight(), paint);
    }

    public final void restart() {
        progress = 0.0f;
        Resources r = Resources.getSystem();
        // The step works out to 5 dp of width per frame. A 200 dp wide view gets a step of 0.025,
        // or 40 frames of 10 ms plus delivery time. If the width is under 1 dp, the integer
        // divisor is 0, step is infinity, and the wipe finishes on its first frame.
        step = 5.0f / (int) (getWidth() / r.getDisplayMetrics().density);
        advanceFrame();
    }

    public final void playWithCallback(Runnable callback) {
        this.callback = callback;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                restart();
            }
        }, 500);
    }

    private void advanceFrame() {
        // Reaching 1 ends the chain. The callback, if one was set, is posted rather than called,
        // so it runs after the current message.
        if (progress >= 1) {
            if (callback != null) {
                handler.post(callback);
            }
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The redraw is requested before progress grows, and then the next frame is queued
                // 10 ms out.
                invalidate();
                progress += step;
                advanceFrame();
            }
        }, 10);
    }
}
