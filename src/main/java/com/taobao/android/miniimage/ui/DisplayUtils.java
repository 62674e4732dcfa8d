/*
 * Static helpers that convert dp to pixels and read the status bar height from the system
 * resources.
 */
package com.taobao.android.miniimage.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size helpers for the preview screen.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Truncated, not rounded: 10 dp at density 2.75 is 27.5 px and gives 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The system status bar height in px, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for a name it cannot find, so only a positive id is read.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
