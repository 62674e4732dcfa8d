package com.taobao.android.pissarro.adaptive.image;

// Stand-in for the Pissarro image picker's image load listener.
public interface ImageLoaderListener {
    void onSuccess(ImageResult result);

    void onFailure();
}
