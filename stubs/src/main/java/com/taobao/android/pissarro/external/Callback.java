package com.taobao.android.pissarro.external;

import java.util.List;

// Stand-in for the Pissarro image picker's result callback.
public interface Callback {
    void onComplete(List<Image> images);

    void onCancel();
}
