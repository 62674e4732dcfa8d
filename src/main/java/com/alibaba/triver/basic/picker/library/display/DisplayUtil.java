/*
 * Converts between dp, sp and pixel units and reports screen size, using the system display
 * metrics read once when the class loads. Every method reads that single cached snapshot.
 */
package com.alibaba.triver.basic.picker.library.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {
    private static DisplayMetrics displayMetrics;

    static {
        displayMetrics = Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static float getScreenDensity() {
        return displayMetrics.density;
    }

    public static int dpToPx(int dipValue) {
        return dpToPx((float) dipValue);
    }

    public static int dpToPx(float dpValue) {

        // applyDimension scales by density and the int cast truncates: at density 2.0, 1.5 dp
        // gives 3 px but 0.7 dp gives 1 px (1.4 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
    }

    public static int spToPx(float spValue) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, displayMetrics);
    }


    public static int pxToDp(int pixelValue) {
        // Rounds rather than truncates: 3 px at density 2.0 is 1.5, which rounds to 2 dp.
        return Math.round(pixelValue / getScreenDensity());
    }

}
