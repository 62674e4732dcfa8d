/*
 * Makes every pager scroll take the same time. Both startScroll overloads pass the stored duration
 * to Scroller, so neither the distance nor any duration a caller asks for affects it. setDuration
 * changes the time for later scrolls.
 */
package com.taobao.android.miniimage.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A pager scroller whose page changes take a set duration instead of one based on distance.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * In milliseconds; stays 250 until setDuration is called.
     */
    private int duration = 250;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        // The duration argument is replaced by the stored one.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
