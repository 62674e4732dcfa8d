/*
 * Gives the JS engine the V8 library path by asking WindVane's UC core on every call. Setting up
 * the core is triggered only while that path is still empty.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.taobao.windvane.extra.core.WVCore;
import android.text.TextUtils;

import com.alipay.mobile.jsengine.Delegate;

/**
 * Tells the JS engine where the UC web core's V8 library is; it comes with the WindVane UC core.
 */
public class TriverV8Delegate implements Delegate {

    @Override
    public String getWebViewCoreSoPath() {
        return WVCore.getInstance().getV8Path();
    }

    /**
     * The library is extracted when the UC core is set up, so the core is set up if it is not there yet.
     */
    @Override
    public void unzipWebViewCoreSo() {
        // TextUtils.isEmpty covers both a null path and an empty one, so either starts the core
        // setup.
        if (TextUtils.isEmpty(getWebViewCoreSoPath())) {
            WVCore.getInstance().initUCCore();
        }
    }
}
