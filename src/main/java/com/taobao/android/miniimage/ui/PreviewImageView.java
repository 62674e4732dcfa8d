/*
 * Zooms and pans a preview image with one matrix laid over its fit-centre placement. The scale
 * detector feeds zoomBy, and the gesture detector handles double tap, single tap and pan. zoomBy
 * clamps the total scale, and apply installs the matrix. Falling back to 1x resets both the matrix
 * and the scale type.
 */
package com.taobao.android.miniimage.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image of one preview page: pinch or double tap zooms (1x to 4x), a zoomed image pans with
 * the finger, and every touch is also handed to the long-click listener (which shows the save
 * sheet).
 */
public class PreviewImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    public interface ItemLongClickListener {
        void onTouch(android.view.View view, MotionEvent event);
    }

    private ItemLongClickListener longClickListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;

    public PreviewImageView(Context context) {
        this(context, null);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: any zoom returns to fit, otherwise the image doubles around
                // the tapped point.
                if (isZoomed()) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after a double tap is ruled out, so a double tap never also clicks.
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!isZoomed()) {
                    return false;
                }
                // GestureDetector's distances are the previous position minus the current one, so
                // negating them moves the image with the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    public void setOnPhotoViewLongClickLisenter(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public boolean isZoomed() {
        return scale > 1.01f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at scale 3 a factor of 2 is clamped to 4, so the matrix is scaled by only 4/3.
        // Pinching below 1x clamps to 1 and resets.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        if (scale <= 1.01f) {
            resetZoom();
            return;
        }
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    private void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Applies the zoom on top of the fit-centre placement the image had. */
    private void apply() {
        // Runs only on the first apply after a reset. The current fit-centre matrix is folded in
        // under the zoom, so switching to MATRIX does not make the image jump.
        if (getScaleType() != ScaleType.MATRIX) {
            Matrix base = new Matrix(getImageMatrix());
            base.postConcat(zoomMatrix);
            zoomMatrix.set(base);
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(zoomMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (longClickListener != null) {
            // Every event reaches the listener first, including ones the detectors then consume.
            longClickListener.onTouch(this, event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // Uses |= rather than ||, so the gesture detector sees every event even when the scale
        // detector handled it.
        handled |= gestureDetector.onTouchEvent(event);
        if (isZoomed() && getParent() != null) {
            // While zoomed, ancestors must not take the touches meant for panning.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }
}
