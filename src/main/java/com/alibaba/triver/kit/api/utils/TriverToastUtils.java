/*
 * Shows short or long toasts through one shared Toast instance, so a new message replaces the text
 * of the current toast instead of queueing another. The first call creates that Toast from the
 * application context, which keeps it from holding on to an activity, and later calls only change
 * its text and duration. Each show method does nothing for a null context or empty text. The
 * resource-id variants also catch lookup failures, such as an unknown id, and log a warning.
 * cancelToast hides the current toast and drops the instance, so the next call builds a fresh one.
 */
package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

public class TriverToastUtils {
    private static final String TAG = "TriverToastUtils";
    /**
     * The Toast is shared by all show methods and lives until cancelToast clears it.
     */
    private static Toast sToast;

    public static void showToast(Context ctx, CharSequence text) {
        if (!TextUtils.isEmpty(text) && ctx != null) {
            if (sToast == null) {
                sToast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                sToast.setText(text);
            }

            sToast.setDuration(Toast.LENGTH_SHORT);
            sToast.show();

        }
    }

    public static void showLongToast(Context ctx, CharSequence text) {
        if (!TextUtils.isEmpty(text) && ctx != null) {
            if (sToast == null) {
                // The toast is created with the short duration, but the setDuration call below
                // switches it to long before show.
                sToast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                sToast.setText(text);
            }

            sToast.setDuration(Toast.LENGTH_LONG);
            sToast.show();

        }
    }

    public static void showToast(Context ctx, @StringRes int resId) {
        if (ctx != null && ctx.getResources() != null) {
            try {
                String str = ctx.getResources().getString(resId);
                if (!TextUtils.isEmpty(str)) {
                    if (sToast == null) {
                        sToast = Toast.makeText(ctx.getApplicationContext(), str, Toast.LENGTH_SHORT);
                    } else {
                        sToast.setText(str);
                    }

                    sToast.setDuration(Toast.LENGTH_SHORT);
                    sToast.show();
                }
            } catch (Exception e) {
                RVLogger.w("TriverToastUtils", e.getMessage());
            }

        }
    }

    public static void showLongToast(Context ctx, @StringRes int resId) {
        if (ctx != null && ctx.getResources() != null) {
            try {
                String str = ctx.getResources().getString(resId);
                if (!TextUtils.isEmpty(str)) {
                    if (sToast == null) {
                        sToast = Toast.makeText(ctx.getApplicationContext(), str, Toast.LENGTH_SHORT);
                    } else {
                        sToast.setText(str);
                    }

                    sToast.setDuration(Toast.LENGTH_LONG);
                    sToast.show();
                }
            } catch (Exception e) {
                RVLogger.w("TriverToastUtils", e.getMessage());
            }

        }
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            // Clearing the field makes the next show call create a new Toast instead of reusing
            // the cancelled one.
            sToast = null;
        }

    }
}
