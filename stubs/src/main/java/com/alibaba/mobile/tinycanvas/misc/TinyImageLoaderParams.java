package com.alibaba.mobile.tinycanvas.misc;

import android.os.Handler;

// Stand-in for the tiny canvas's image loader params.
public class TinyImageLoaderParams {
    public boolean enableCache;
    public String traceDomId;
    public Handler threadHandler;
    public String traceAppId;
    public boolean cube;
}
