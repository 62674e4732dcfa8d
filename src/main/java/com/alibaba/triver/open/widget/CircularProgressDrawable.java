/*
 * Draws a 90-degree round-capped arc inside its bounds and, while running, advances the start
 * angle with a frame runnable scheduled through the drawable's callback every 16 ms. start
 * schedules the first frame, each frame schedules the next while running is set, and stop clears
 * the flag and unschedules the runnable.
 */
package com.alibaba.triver.open.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning ring: a quarter arc of the ring colour that turns once a second while running.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final long TURN_MS = 1000;

    /**
     * The step per frame is 360 * 16 / 1000 = 5.76 degrees, so about 62.5 frames make one turn.
     */
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF arcBounds = new RectF();

    private float ringWidth;

    private float angle;

    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // The modulo keeps angle in [0, 360); 357.12 + 5.76 wraps to 2.88.
                angle = (angle + 360f * FRAME_MS / TURN_MS) % 360f;
                invalidateSelf();
                // Rescheduling only while running lets stop end the loop even if a frame is
                // already posted.
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }
    };

    public CircularProgressDrawable(int color, float ringWidth) {
        this.ringWidth = ringWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(ringWidth);
    }

    public void setRingColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setRingWidth(int width) {
        ringWidth = width;
        paint.setStrokeWidth(width);
        updateArcBounds(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateArcBounds(bounds);
    }

    /**
     * Insets by half the stroke because the stroke is centred on the path, which keeps it inside
     * the bounds; bounds 0..40 with width 4 give 2..38.
     */
    private void updateArcBounds(Rect bounds) {
        float inset = ringWidth / 2f;
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(arcBounds, angle, 90f, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard keeps a second start from posting a second frame chain that would double the
        // speed.
        if (!running) {
            running = true;
            scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
