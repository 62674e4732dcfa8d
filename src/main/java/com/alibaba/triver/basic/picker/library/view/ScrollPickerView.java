/*
 * Measures itself to exactly getVisibleCount() rows of the first child's height. When a scroll
 * settles, it scrolls the row nearest the selection slot until its top meets the slot, then tells
 * the adapter which child gained and lost focus. All settings come from the adapter when it
 * implements ScrollPickerConfig. With any other adapter there is no resizing, snapping, focus or
 * lines. onLayout and the idle scroll state both feed updateFocus, which reports only a change of
 * slot child.
 */
package com.alibaba.triver.basic.picker.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.triver.basic.picker.library.ScrollPickerConfig;
import com.alibaba.triver.basic.picker.library.display.DisplayUtil;

/**
 * A vertical list that shows getVisibleCount() rows of its adapter, snaps a row into the slot
 * getPaddingCount() rows from the top after each scroll and reports that row to the adapter as
 * focused (the adapter pads its items with nulls so every real item can reach that slot).
 */
public class ScrollPickerView extends RecyclerView {
    /**
     * Draws the two selection lines, 1dp thick.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tbPicker;
    /**
     * Height of one row, taken from the first child during measure. Every slot position derives
     * from it, and while it is 0 there is no snapping, focus or lines.
     */
    private int itemHeight;
    /**
     * Last child reported as focused; it may since have been recycled or detached, which
     * updateFocus checks through getParent.
     */
    private View focusedView;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(DisplayUtil.dpToPx(1));
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Without this a RecyclerView skips onDraw and the selection lines would never appear.
        setWillNotDraw(false);
    }

    /** The Taobao style marks the selected row by its background (set by its listener), not by lines. */
    public void setTbPicker(boolean tbPicker) {
        this.tbPicker = tbPicker;
        invalidate();
    }

    private ScrollPickerConfig getConfig() {
        Adapter adapter = getAdapter();
        return adapter instanceof ScrollPickerConfig ? (ScrollPickerConfig) adapter : null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        ScrollPickerConfig config = getConfig();
        if (config == null || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // Only child 0 is measured, so all rows are taken to share its height. For example, 40px
        // rows with a visible count of 5 make the view 200px tall.
        measureChild(child, widthSpec, heightSpec);
        itemHeight = child.getMeasuredHeight();
        if (itemHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), itemHeight * config.getVisibleCount());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateFocus();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View nearest = findSlotChild();
            if (nearest != null) {
                // Example: a padding count of 2 and 40px rows put the slot top at 80. A child
                // resting at top 95 gives dy 15, and the view scrolls up by 15. The next idle
                // state finds dy 0 and updates focus.
                int dy = nearest.getTop() - slotTop();
                if (dy != 0) {
                    smoothScrollBy(0, dy);
                    // Focus is left for the idle state that follows the snap scroll.
                    return;
                }
            }
            updateFocus();
        }
    }

    private int slotTop() {
        ScrollPickerConfig config = getConfig();
        return config == null ? 0 : config.getPaddingCount() * itemHeight;
    }

    /** The child whose centre is closest to the centre of the selection slot. */
    private View findSlotChild() {
        // Nothing has been measured yet, so there is no slot to match.
        if (itemHeight <= 0) {
            return null;
        }
        int slotCentre = slotTop() + itemHeight / 2;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centres are compared, so a row partly past the slot still wins if its centre is
            // nearest.
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - slotCentre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private void updateFocus() {
        ScrollPickerConfig config = getConfig();
        View slotChild = findSlotChild();
        // An unchanged slot child is not reported again, so the adapter sees each change once.
        if (config == null || slotChild == null || slotChild == focusedView) {
            return;
        }
        // A recycled or detached old view is not told it lost focus; only one still attached is.
        if (focusedView != null && focusedView.getParent() == this) {
            config.onFocusChanged(focusedView, false);
        }
        focusedView = slotChild;
        config.onFocusChanged(slotChild, true);
    }

    @Override
    public void onDraw(@NonNull Canvas c) {
        super.onDraw(c);
        ScrollPickerConfig config = getConfig();
        if (tbPicker || config == null || itemHeight <= 0) {
            return;
        }
        // A selected colour of 0 falls back to gray.
        linePaint.setColor(config.getSelectedColor() != 0 ? config.getSelectedColor() : Color.GRAY);
        int top = slotTop();
        // The lines mark the slot's top and bottom edges, one row apart.
        c.drawLine(0, top, getWidth(), top, linePaint);
        c.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Forced vertical, since all the slot math uses child tops and row height.
        if (layout instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layout).setOrientation(LinearLayoutManager.VERTICAL);
        }
    }
}
