package com.alibaba.ariver.v8worker;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alipay.mobile.jsengine.Delegate;

// Stand-in for the kernel's V8Proxy: what the host supplies to the JS engine (its delegate, web core
// paths, worker limits, dispatch handlers).
public interface V8Proxy extends Proxiable {
    Delegate generateDelegate();

    String getWebViewCoreSoPath();

    boolean unzipWebViewCoreSo();

    boolean removeWebViewCore();

    int quickVerifyWebViewCoreSo(String path);

    void addAssociatedThread(String threadName);

    boolean hasSyncApiPermission(String apiName);

    int getAllowCreatedWorkerMaxCount();

    String getSessionId(Render render);

    String getPackageName();

    Handler getDispatchHandler(String workerId);

    String[] getV8PluginNameList(String appId, Bundle startParams);
}
