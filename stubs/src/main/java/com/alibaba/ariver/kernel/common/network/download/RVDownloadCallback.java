package com.alibaba.ariver.kernel.common.network.download;

// Stand-in for the mini-app kernel's RVDownloadCallback: the progress and outcome of a download.
public interface RVDownloadCallback {
    void onPrepare(String url);

    void onProgress(String url, int progress);

    void onCancel(String url);

    void onFinish(String savePath);

    void onFailed(String url, int errorCode, String errorMsg);
}
