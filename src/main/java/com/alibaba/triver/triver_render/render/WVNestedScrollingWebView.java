/*
 * Makes the render web view a nested-scrolling child so a parent can take part of each vertical
 * drag. Touch events are copied and shifted by the offset built up from window movement. On each
 * move, the drag is offered to the parent before and after the web view handles it. The parent's
 * consumption and the view's movement are folded back into lastTouchY, totalOffsetY and the event.
 * The NestedScrollingChild methods forward to a NestedScrollingChildHelper.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.view.MotionEvent;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.uc.webview.export.extension.UCExtension;

public class WVNestedScrollingWebView extends WMLTRWebView implements NestedScrollingChild {
    private NestedScrollingChildHelper childHelper;
    /**
     * These arrays are reused on every move; the vertical values are read at index 1.
     */
    private final int[] nestedOffset;
    private final int[] nestedConsumed;
    /**
     * Sum of window shifts during one gesture. It is reset on DOWN and added to each copied event,
     * so the web view sees coordinates that ignore the movement.
     */
    public int totalOffsetY;
    public int lastTouchY;

    public WVNestedScrollingWebView(Context context, Page page) {
        super(context, page);
        this.nestedOffset = new int[2];
        this.nestedConsumed = new int[2];
        // The helper must exist before the setNestedScrollingEnabled call below, which forwards to
        // it.
        this.childHelper = new NestedScrollingChildHelper(this);
        this.setNestedScrollingEnabled(true);
    }

    @Override
    public boolean coreDispatchTouchEvent(MotionEvent ev) {
        // Parent interception is blocked while the UC extension reports ignored touches and
        // allowed otherwise; without an extension the setting is left unchanged.
        UCExtension ext = getUCExtension();
        if(ext != null) {
            if (ext.ignoreTouchEvent()) {
                this.requestDisallowInterceptTouchEvent(true);
            } else {
                this.requestDisallowInterceptTouchEvent(false);
            }
        }

        boolean returnValue = false;
        // Offsets are applied to a copy so the caller's event stays unchanged.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = MotionEventCompat.getActionMasked(event);
        // Actions 0, 1, 2 and 3 are the MotionEvent DOWN, UP, MOVE and CANCEL codes.
        if (action == 0) {
            this.totalOffsetY = 0;
        }

        // The Y value is read before shifting, so lastTouchY follows the raw coordinate.
        int eventY = (int)event.getY();
        event.offsetLocation(0.0F, (float)this.totalOffsetY);
        RVLogger.d("xyz", "coreDispatchTouchEvent: " + this.totalOffsetY + " " + this.lastTouchY);
        switch(action) {
            case 0:
                returnValue = super.coreDispatchTouchEvent(event);
                this.lastTouchY = eventY;
                // Axis value 2 is the vertical axis.
                this.startNestedScroll(2);
                break;
            case 1:
            case 3:
                returnValue = super.coreDispatchTouchEvent(event);
                this.stopNestedScroll();
                break;
            case 2:
                // Positive when the finger moves up. Example: lastTouchY 500 and eventY 480 give
                // 20. If the parent consumes 12 and the view moves up 12 (an offset of -12),
                // deltaY becomes 8, lastTouchY becomes 492, the event shifts down 12 and
                // totalOffsetY drops by 12.
                int deltaY = this.lastTouchY - eventY;
                if (this.dispatchNestedPreScroll(0, deltaY, this.nestedConsumed, this.nestedOffset)) {
                    deltaY -= this.nestedConsumed[1];
                    this.lastTouchY = eventY - this.nestedOffset[1];
                    event.offsetLocation(0.0F, (float)(-this.nestedOffset[1]));
                    this.totalOffsetY += this.nestedOffset[1];
                }

                returnValue = super.coreDispatchTouchEvent(event);
                // The remaining deltaY is passed as unconsumed. If the parent reacts, its shift is
                // applied to the event, totalOffsetY and lastTouchY.
                if (this.dispatchNestedScroll(0, this.nestedOffset[1], 0, deltaY, this.nestedOffset)) {
                    event.offsetLocation(0.0F, (float)this.nestedOffset[1]);
                    this.totalOffsetY += this.nestedOffset[1];
                    this.lastTouchY -= this.nestedOffset[1];
                }
                break;
            default:
                break;
        }
        return returnValue;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        this.childHelper.setNestedScrollingEnabled(enabled);
    }

    public boolean isNestedScrollingEnabled() {
        return this.childHelper.isNestedScrollingEnabled();
    }

    public boolean startNestedScroll(int axes) {
        return this.childHelper.startNestedScroll(axes);
    }

    public void stopNestedScroll() {
        this.childHelper.stopNestedScroll();
    }

    public boolean hasNestedScrollingParent() {
        return this.childHelper.hasNestedScrollingParent();
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
