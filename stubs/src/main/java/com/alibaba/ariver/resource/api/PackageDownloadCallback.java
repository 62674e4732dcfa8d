package com.alibaba.ariver.resource.api;

// Stand-in for the mini-app kernel's PackageDownloadCallback: the outcome of downloading an app package.
public interface PackageDownloadCallback {
    void onFinish(String installPath);

    void onFailed(String url, int errorCode, String errorMsg);
}
