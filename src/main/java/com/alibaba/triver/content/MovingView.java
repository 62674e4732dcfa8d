/*
 * A floating view that the user drags with a finger once it has moved more than 20 pixels. On
 * release it animates to the nearer side edge, with its vertical position clamped between
 * suckedOffsetY and maxY. onLayout records the screen and view sizes that the drag and snap math
 * use. MovingViewListener receives the click, drag start, drag end, snap start and snapped-side
 * callbacks. The animating flag, set by snapTo's animator, makes a release during the 200 ms snap
 * do nothing.
 */
package com.alibaba.triver.content;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class MovingView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "MovingView";
    private MovingViewListener listener;
    private boolean moving = false;
    private float downRawX = 0;
    private float downRawY = 0;
    private float posX = 0;
    private float posY = 0;
    private float viewWidth;
    private float viewHeight;
    /**
     * Top bound for the snapped Y position; maxY is the matching bottom bound.
     */
    private int suckedOffsetY;
    private int screenWidth;
    private int screenHeight;
    private int halfScreenWidth;

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    /**
     * Side the view last snapped to. It is reported on clicks as well as after snaps.
     */
    private int direction;
    private int maxY;
    private boolean animating;

    public MovingView(@NonNull Context context) {
        super(context);
        setOnTouchListener(this);
        setOnClickListener(this);
    }

    /**
     * maxY is recomputed here only once layout has measured the sizes; before that, onLayout
     * computes it with the stored offset. For example, screen height 1920, offset 200 and view
     * height 100 give maxY 1620.
     */
    public void setSuckedOffsetY(int offsetY) {
        this.suckedOffsetY = offsetY;
        if (screenHeight > 0 && this.viewHeight > 0) {
            maxY = (int) (screenHeight - this.suckedOffsetY - this.viewHeight);
        }
    }

    public void setListener(MovingViewListener listener) {
        this.listener = listener;
    }

    public void setDefaultDirection(int direction) {
        this.direction = direction;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            // Screen size comes from the default display, falling back to the parent's measured
            // size. Any failure, such as a missing parent, is logged and leaves the remaining
            // values as they were.
            WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                screenWidth = wm.getDefaultDisplay().getWidth();
                screenHeight = wm.getDefaultDisplay().getHeight();
            } else {
                ViewGroup vg = (ViewGroup) getParent();
                screenWidth = vg.getMeasuredWidth();
                screenHeight = vg.getMeasuredHeight();
            }
            halfScreenWidth = screenWidth / 2;
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            maxY = (int) (screenHeight - this.suckedOffsetY - this.viewHeight);
        } catch (Exception e) {
            Log.e(TAG, "onLayout get screen width error", e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moving = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Dimmed as touch feedback; full opacity returns when a drag starts or the finger
                // lifts.
                setAlpha(0.8f);
                break;

            case MotionEvent.ACTION_MOVE:
                // isClick is true once the finger has moved more than 20 pixels on either axis
                // from the down point. Only then does a drag begin, and onDragStart fires once per
                // gesture.
                boolean isClick = Math.abs(event.getRawY() - downRawY) > 20
                        || Math.abs(event.getRawX() - downRawX) > 20;

                if (!moving && isClick) {
                    moving = true;
                    if (listener != null) {
                        listener.onDragStart(this);
                    }
                    setAlpha(1.0f);
                }
                break;

            case MotionEvent.ACTION_UP:
                setAlpha(1.0f);
                // A release while the snap animation runs is ignored, so it triggers neither a
                // click nor a second snap.
                if (animating) {
                    break;
                }

                // A release without dragging counts as a click. The listener gets onSnapped with
                // the current side first, then onClicked.
                if (!moving) {
                    if (listener != null) {
                        listener.onSnapped(MovingView.this, direction);
                        listener.onClicked(v);
                    }
                } else {
                    if (listener != null) {
                        listener.onDragEnd(MovingView.this);
                    }

                    float destX;
                    // Compares the view's left edge with mid-screen. With screen width 1080 and
                    // view width 100, posX 600 snaps right to x 980 and posX 400 snaps left to x
                    // 0.
                    if (posX > halfScreenWidth) {
                        destX = screenWidth - viewWidth;
                        direction = DIRECTION_RIGHT;
                    } else {
                        destX = 0;
                        direction = DIRECTION_LEFT;
                    }

                    float destY;
                    // With suckedOffsetY 200 and maxY 1620, posY 50 becomes 200, posY 1800 becomes
                    // 1620, and posY 900 stays 900.
                    if (posY < suckedOffsetY) {
                        destY = suckedOffsetY;
                    } else if (posY > maxY) {
                        destY = maxY;
                    } else {
                        destY = posY;
                    }

                    snapTo(direction, posX, destX, posY, destY);
                    // Cleared before the check below, so the up event neither moves the view to
                    // the release point nor gets consumed.
                    moving = false;
                }
                break;

            default:
                break;
        }

        if (moving) {
            // Centres the view under the finger, so raw x 500 with width 100 gives posX 450.
            // Returning true consumes events while dragging; false lets the view's own touch
            // handling run.
            posX = event.getRawX() - viewWidth / 2;
            posY = event.getRawY() - viewHeight / 2;
            setX(posX);
            setY(posY);
            return true;
        } else {
            return false;
        }
    }

    private void snapTo(final int direction, float toX0, float toX1, float toY0, float toY1) {

        // x and y animate together from the release point to the target over 200 ms. animating is
        // set when the set starts and cleared when it ends.
        ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", new float[]{toX0, toX1});
        ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", new float[]{toY0, toY1});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onSnapStart(MovingView.this);
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onSnapped(MovingView.this, direction);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setDuration(200);
        animatorSet.play(animX).with(animY);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * onSnapped is called both after a snap animation and on a click, always with DIRECTION_LEFT
     * or DIRECTION_RIGHT.
     */
    public interface MovingViewListener {
        void onSnapStart(View view);

        void onSnapped(View view, int direction);

        void onClicked(View view);

        void onDragStart(View view);

        void onDragEnd(View view);
    }
}
