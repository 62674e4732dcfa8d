/*
 * Implements V8Proxy around one lazily created TriverV8Delegate, which answers the WebView core
 * .so queries. The other hooks return fixed values: sync API permission is always granted, the max
 * worker count is 0, and the session id is empty. The dispatch handler is captured each time
 * generateDelegate runs and is handed out for every worker id, so it stays null until
 * generateDelegate has been called.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.v8worker.V8Proxy;
import com.alipay.mobile.jsengine.Delegate;

/**
 * proxy for triver delegate
 */
public class TriverJSIProxy implements V8Proxy {
    Delegate mDelegate;
    private Handler dispatchHandler;

    @Override
    public Delegate generateDelegate() {
        if (mDelegate == null) {
            mDelegate = new TriverV8Delegate();
        }
        dispatchHandler = com.alibaba.ariver.a.a();
        return mDelegate;
    }

    @Override
    public String getWebViewCoreSoPath() {
        if (mDelegate == null) {
            generateDelegate();
        }
        return mDelegate.getWebViewCoreSoPath();
    }

    @Override
    public boolean unzipWebViewCoreSo() {
        if (mDelegate == null) {
            generateDelegate();
        }
        mDelegate.unzipWebViewCoreSo();
        // Reports success whatever the delegate's unzip does.
        return true;
    }

    @Override
    public boolean removeWebViewCore() {
        return true;
    }

    @Override
    public int quickVerifyWebViewCoreSo(String s) {
        return 1;
    }

    @Override
    public void addAssociatedThread(String s) {

    }

    @Override
    public boolean hasSyncApiPermission(String s) {
        return true;
    }

    @Override
    public int getAllowCreatedWorkerMaxCount() {
        return 0;
    }

    @Override
    public String getSessionId(Render render) {
        return "";
    }

    @Override
    public String getPackageName() {
        return "Alibaba";
    }

    @Override
    public Handler getDispatchHandler(String workerId) {
        return dispatchHandler;
    }

    @Override
    public String[] getV8PluginNameList(String s, Bundle bundle) {
        return null;
    }
}
