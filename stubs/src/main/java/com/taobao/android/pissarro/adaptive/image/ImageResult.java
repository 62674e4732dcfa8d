package com.taobao.android.pissarro.adaptive.image;

import android.graphics.drawable.Drawable;

// Stand-in for the Pissarro image picker's loaded image.
public class ImageResult {
    private Drawable drawable;
    private String url;

    public Drawable getDrawable() { return drawable; }
    public void setDrawable(Drawable drawable) { this.drawable = drawable; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
