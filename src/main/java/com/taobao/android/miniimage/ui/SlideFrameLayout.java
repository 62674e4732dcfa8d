/*
 * Lets the frame's content be dragged vertically once a gesture qualifies. onInterceptTouchEvent
 * records the press point and takes over a mostly vertical, single-finger move that the
 * SlideHandler accepts. onTouchEvent then moves every child with the finger through slideTo. On
 * release or cancel it tells the handler and animates the children back through reset. Subclasses
 * override onScaleChanged to follow the scale.
 */
package com.taobao.android.miniimage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that can be dragged vertically (slide to dismiss): once its SlideHandler agrees to a
 * slide, the content follows the finger, shrinks with the distance when scaling is on, and
 * springs back when released.
 */
public class SlideFrameLayout extends FrameLayout {
    /** Drag distance at which the content has shrunk to its smallest. */
    private static final float FULL_SLIDE_PX = 400f;
    /**
     * Lower bound of the child scale; with FULL_SLIDE_PX at 400, it is reached after 360 px of
     * vertical drag.
     */
    private static final float MIN_SCALE = 0.1f;

    private SlideHandler slideHandler;
    private boolean scaleEnabled;
    private boolean upSlideEnabled;
    /**
     * True from the move that starts a slide until the next up or cancel; a new press always
     * clears it.
     */
    private boolean sliding;
    private float downX;
    private float downY;
    /**
     * The system touch slop, passed on to the handler's end and cancel callbacks.
     */
    private final int pressSlop;

    public interface SlideHandler {
        boolean shouldStartSlide(float distanceX, float distanceY);

        void onSlideCancel(float x, float y, int pressSlop);

        void onSlideEnd(float x, float y, int pressSlop);

        void onSliding(float progress);
    }

    public SlideFrameLayout(Context context) {
        this(context, null);
    }

    public SlideFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pressSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideHandler(SlideHandler handler) {
        this.slideHandler = handler;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** Whether the content may also be dragged upwards (downwards always can). */
    public void setUpSlideEnabled(boolean enabled) {
        this.upSlideEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates; all later distances are measured from this press.
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Multi-finger moves never start a slide, which leaves pinches to the children.
                if (ev.getPointerCount() == 1 && !sliding && slideHandler != null) {
                    float dx = ev.getRawX() - downX;
                    float dy = ev.getRawY() - downY;
                    // Downward moves always qualify, and upward ones only when up-sliding is on.
                    // The move must also be more vertical than horizontal: dx 10 with dy 30
                    // qualifies, but dx 30 with dy 10 does not. The handler decides last.
                    if ((dy > 0 || upSlideEnabled) && Math.abs(dy) > Math.abs(dx)
                            && slideHandler.shouldStartSlide(dx, dy)) {
                        sliding = true;
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the children, which receive a cancel, and sends
        // the rest of it to onTouchEvent.
        return sliding || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getRawY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                slideTo(ev.getRawX() - downX, dy);
                break;
            case MotionEvent.ACTION_UP:
                sliding = false;
                if (slideHandler != null) {
                    slideHandler.onSlideEnd(ev.getRawX(), ev.getRawY(), pressSlop);
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                if (slideHandler != null) {
                    slideHandler.onSlideCancel(ev.getRawX(), ev.getRawY(), pressSlop);
                }
                reset();
                break;
            default:
                break;
        }
        return true;
    }

    private void slideTo(float dx, float dy) {
        // Scale falls linearly with vertical distance in either direction: dy 200 gives 0.5, and
        // dy -100 gives 0.75.
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(dy) / FULL_SLIDE_PX);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(dx);
            getChildAt(i).setTranslationY(dy);
            if (scaleEnabled) {
                getChildAt(i).setScaleX(scale);
                getChildAt(i).setScaleY(scale);
            }
        }
        if (slideHandler != null) {
            // The raw vertical distance is passed as the progress, not a fraction from 0 to 1.
            slideHandler.onSliding(dy);
        }
        onScaleChanged(scale, dy);
    }

    private void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child springs back over 200 ms to no offset and full size, even when scaling
            // was off.
            getChildAt(i).animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
        }
        // Reports the rest state at once, while the children are still animating back.
        onScaleChanged(1f, 0);
    }

    /** Called as the content shrinks while sliding; progress is the vertical drag distance. */
    public void onScaleChanged(float scale, float progress) {
    }
}
