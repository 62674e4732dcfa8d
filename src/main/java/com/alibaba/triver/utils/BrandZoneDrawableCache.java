/*
 * Holds a preloaded drawable keyed by image url in a process-wide static cache for later reuse.
 * Both put and get are switched off when CommonUtils.closePreloadBrandZone returns true, and empty
 * urls are ignored.
 */
package com.alibaba.triver.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

public class BrandZoneDrawableCache {
    /**
     * An LruCache of size one keeps only the latest drawable; putting a second url evicts the
     * first.
     */
    private static LruCache<String, Drawable> drawableCache = new LruCache<>(1);

    public static void putPreloadDrawable(String imageUrl, Drawable drawable) {
        if (TextUtils.isEmpty(imageUrl) || drawable == null) {
            return;
        }
        if (CommonUtils.closePreloadBrandZone()) {
            return;
        }
        drawableCache.put(imageUrl, drawable);
    }

    public static Drawable getPreloadDrawable(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        if (CommonUtils.closePreloadBrandZone()) {
            return null;
        }
        return drawableCache.get(imageUrl);
    }
}
