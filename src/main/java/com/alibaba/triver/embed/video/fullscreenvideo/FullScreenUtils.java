/*
 * Static helpers for full-screen playback: a Wi-Fi check, a walk from any context down to its
 * Activity, and an orientation request that does nothing when no Activity is found.
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and orientation helpers for the full-screen video.
 */
public class FullScreenUtils {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Returns false when there is no connectivity service, no active network, or the active
        // network is not a connected Wi-Fi one.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The activity behind a (possibly wrapped) context, or null. */
    public static Activity scanForActivity(Context context) {
        // Unwraps ContextWrapper layers one at a time. A context that is not a wrapper ends the
        // loop and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void setRequestedOrientation(Context context, int orientation) {
        Activity activity = scanForActivity(context);
        // Without an Activity there is nothing to rotate, so the request is dropped.
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
