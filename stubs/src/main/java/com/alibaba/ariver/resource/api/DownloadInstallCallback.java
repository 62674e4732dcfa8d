package com.alibaba.ariver.resource.api;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;

// Stand-in for the mini-app kernel's DownloadInstallCallback: once an app's package is downloaded, installs it (when asked)
// and reports the install to the given callback; a failed download is reported as not installed.
public class DownloadInstallCallback implements PackageDownloadCallback {
    private final AppModel appModel;
    private final boolean needInstall;
    private final boolean reportResult;
    private final PackageInstallCallback callback;

    public DownloadInstallCallback(AppModel appModel, boolean needInstall, boolean reportResult, PackageInstallCallback callback) {
        this.appModel = appModel;
        this.needInstall = needInstall;
        this.reportResult = reportResult;
        this.callback = callback;
    }

    @Override
    public void onFinish(String installPath) {
        if (needInstall) {
            RVProxy.get(RVResourceManager.class).installApp(appModel, reportResult ? callback : null);
        } else if (reportResult && callback != null) {
            callback.onResult(true, installPath);
        }
    }

    @Override
    public void onFailed(String url, int errorCode, String errorMsg) {
        if (reportResult && callback != null) {
            callback.onResult(false, errorCode + "|" + errorMsg);
        }
    }
}
