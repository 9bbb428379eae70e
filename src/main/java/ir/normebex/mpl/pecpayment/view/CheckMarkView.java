/*
 * A view that reveals a centered check bitmap from left to right, then runs an optional callback.
 * It does this by painting a white rectangle over the part not yet revealed. playWithCallback
 * waits 500 ms and then calls restart, which resets progress and starts advanceFrame. Every 10 ms
 * advanceFrame redraws and adds step to progress until progress reaches 1. All timing goes through
 * one Handler tied to the thread that created the view.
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

public class CheckMarkView extends View {
    private Paint paint;
    /**
     * A Handler made with no arguments uses the looper of the constructing thread, so all posts
     * below run on that thread.
     */
    private Handler handler = new Handler();
    private Bitmap checkBitmap;
    private Runnable callback;

    private float progress = 0.0f;
    private float step = 0.0f;

    public CheckMarkView(Context context) {
        super(context);
        checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_pec);
        paint = new Paint();
    }

    public CheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_pec);
        paint = new Paint();
    }

    public CheckMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_pec);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = (canvas.getWidth() - checkBitmap.getWidth()) / 2;
        int y = (canvas.getHeight() - checkBitmap.getHeight()) / 2;

        canvas.drawBitmap(checkBitmap, x, y, paint);

        paint.setColor(Color.WHITE);


        // The cover runs from progress times the width to the right edge. At 0 it hides the whole
        // view, at 0.5 it hides the right half, and from 1 on it has zero width.
        canvas.drawRect((int) (progress * canvas.getWidth()), 0.0f,
                canvas.getWidth(), canvas.getHeight(), paint);
    }

    public final void restart() {
        progress = 0.0f;
        Resources r = Resources.getSystem();
        // The step is 5 divided by the width in dp, so each frame reveals about 5 dp. A 300 dp
        // wide view gets a step of about 0.0167, or roughly 60 frames. If the view has no width
        // yet, the divisor is 0, step becomes infinity, and the first frame ends the reveal.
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
        // Once progress reaches 1, the callback is posted to the handler instead of being run
        // directly, and no further frames are scheduled.
        if (progress >= 1) {
            if (callback != null) {
                handler.post(callback);
            }
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Each frame asks for a redraw and advances progress, then schedules the next
                // frame 10 ms later.
                invalidate();
                progress += step;
                advanceFrame();
            }
        }, 10);
    }
}
