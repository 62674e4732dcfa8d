/*
 * Declares one callback that receives the outcome of loading a canvas image.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;

/**
 * Told the result of loading an image for a canvas.
 */
public interface ImageLoadCallback {
    void onLoadComplete(TinyImageLoadResult result);
}
