/*
 * Adapts the platform ImageService, looked up through ServiceLocator on each call, to the
 * image-loading interface the chooser library expects. The ImageView overload hands the url
 * straight to the service's display. The listener overload loads a Drawable and reports it as an
 * ImageResult carrying that url, or calls onFailure when the drawable is null. With no
 * ImageService registered both methods only log and return, so the view stays as it is and the
 * listener gets no call.
 */
package com.taobao.android.miniimage;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.taobao.android.pissarro.adaptive.image.ImageLoader;
import com.taobao.android.pissarro.adaptive.image.ImageLoaderListener;
import com.taobao.android.pissarro.adaptive.image.ImageOptions;
import com.taobao.android.pissarro.adaptive.image.ImageResult;

public class WindmillImageLoader implements ImageLoader {
    private static final String LOG_TAG = "BasicImageLoader";
    @Override
    public void display(String url, ImageOptions options, ImageView imageView) {
        com.taobao.windmill.service.ImageService imageService = com.taobao.windmill.ServiceLocator.getService(com.taobao.windmill.service.ImageService.class);
        if (imageService == null) {
            Log.e(LOG_TAG, "Image service shouldn't be null");
            return;
        }
        imageService.display(imageView, url, null);
    }

    @Override
    public void display(final String url, ImageOptions options, final ImageLoaderListener listener) {
        com.taobao.windmill.service.ImageService imageService = com.taobao.windmill.ServiceLocator.getService(com.taobao.windmill.service.ImageService.class);
        if (imageService == null) {
            Log.e(LOG_TAG, "Image service shouldn't be null");
            return;
        }
        // The url is captured by the callback so the result reports the same url that was
        // requested.
        imageService.load(url, null, new com.taobao.windmill.service.ImageService.ImageCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                if (drawable != null) {
                    ImageResult imageResult = new ImageResult();
                    imageResult.setDrawable(drawable);
                    imageResult.setUrl(url);
                    listener.onSuccess(imageResult);
                } else {
                    listener.onFailure();
                }
            }
        });
    }
}
