package com.alibaba.mobile.tinycanvas.plugin;

import android.graphics.Bitmap;

// Stand-in for the tiny canvas's image load result: the image of a path, or a failure.
public class TinyImageLoadResult {
    public String path;
    public String id;
    public Bitmap bitmap;
    public int width;
    public int height;
    public boolean success;

    public TinyImageLoadResult(String path) {
        this.path = path;
        this.id = path;
    }

    public TinyImageLoadResult(String path, Bitmap bitmap) {
        this(path);
        this.bitmap = bitmap;
        this.success = bitmap != null;
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
    }
}
