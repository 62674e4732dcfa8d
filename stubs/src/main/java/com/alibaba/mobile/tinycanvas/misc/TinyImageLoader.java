package com.alibaba.mobile.tinycanvas.misc;

import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;

import java.util.List;

// Stand-in for the tiny canvas's image loader: its batch callback.
public class TinyImageLoader {
    public interface ImageBatchLoadCallback {
        void a(List<TinyImageLoadResult> results);
    }
}
