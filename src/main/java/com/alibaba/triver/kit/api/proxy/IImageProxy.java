/*
 * Loads an image by URL, either straight into an ImageView or into a Drawable handed to an
 * ImageListener. An ImageStrategy describes sharpening, corner rounding, blur and size limits.
 */
package com.alibaba.triver.kit.api.proxy;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IImageProxy extends Proxiable {
    void setImageUrl(final ImageView imageView, String imageUrl, ImageStrategy imageStrategy);

    void loadImage(final String imageUrl, ImageStrategy imageStrategy, ImageListener imageListener);

    /**
     * Mutable options object whose fields keep Java defaults when unset: false, 0 and null.
     */
    class ImageStrategy {
        public boolean isSharpen;
        public int roundCornerRadius;
        public int blurRadius;
        public String sizeLimitType;
    }

    public interface ImageListener {
        public void onImageFinish(Drawable drawable);
    }

}
