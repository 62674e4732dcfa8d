package com.alibaba.alibcprotocol.callback;

import android.view.View;

// Stand-in for the Baichuan protocol's AlibcComponentReRenderCallback: the result of rendering a component in place.
public interface AlibcComponentReRenderCallback {
    void onSuccess(View view);

    void onFailure(String code, String msg);
}
