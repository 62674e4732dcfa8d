package com.taobao.android.pissarro.adaptive.image;

import android.widget.ImageView;

// Stand-in for the Pissarro image picker's pluggable image loader.
public interface ImageLoader {
    void display(String url, ImageOptions options, ImageView imageView);

    void display(String url, ImageOptions options, ImageLoaderListener listener);
}
