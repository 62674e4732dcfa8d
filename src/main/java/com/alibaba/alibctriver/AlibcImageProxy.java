/*
 * Fetches an image URL on the IO executor, decodes it into a bitmap drawable, and always delivers
 * the result through finish on the main thread. setImageUrl sits on top of loadImage and sets the
 * view only when a drawable comes back.
 */
package com.alibaba.alibctriver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.proxy.IImageProxy;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images by URL off the main thread and hands them over on the main thread; a failed load gives a null drawable.
 */
public class AlibcImageProxy implements IImageProxy {
    private static final String TAG = "AlibcImageProxy";

    @Override
    public void setImageUrl(final ImageView imageView, String imageUrl, ImageStrategy imageStrategy) {
        // With no view there is nothing to set, so no load is started.
        if (null == imageView) {
            return;
        }
        loadImage(imageUrl, imageStrategy, new ImageListener() {
            @Override
            public void onImageFinish(Drawable drawable) {
                // A failed load leaves whatever the view showed before.
                if (null != drawable) {
                    imageView.setImageDrawable(drawable);
                }
            }
        });
    }

    @Override
    public void loadImage(final String imageUrl, ImageStrategy imageStrategy, final ImageListener imageListener) {
        // An empty or null URL skips the network but still reports null, so every path calls the
        // listener exactly once.
        if (TextUtils.isEmpty(imageUrl)) {
            finish(imageListener, null);
            return;
        }
        ExecutorUtils.execute(ExecutorType.IO, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    // A URL starting with "//" gets "https:" in front; every other URL is used as
                    // given.
                    String url = imageUrl.startsWith("//") ? "https:" + imageUrl : imageUrl;
                    InputStream in = new URL(url).openStream();
                    try {
                        // decodeStream returns null for data it cannot decode, and the drawable
                        // then stays null.
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (null != bitmap) {
                            drawable = new BitmapDrawable(bitmap);
                        }
                    } finally {
                        // Closing in finally releases the stream even when decoding throws.
                        in.close();
                    }
                } catch (Exception e) {
                    // Any failure, from a malformed URL to a network error, is logged and reported
                    // as a null drawable.
                    RVLogger.e(TAG, "load image fail: " + imageUrl, e);
                }
                finish(imageListener, drawable);
            }
        });
    }

    private static void finish(final ImageListener listener, final Drawable drawable) {
        if (null == listener) {
            return;
        }
        // Posting to the main thread lets the listener touch views directly.
        ExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onImageFinish(drawable);
            }
        });
    }
}
