package com.alibaba.ariver.kernel.common.network;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;

// Stand-in for the mini-app kernel's RVTransportService: sends an HTTP request and gives back the response.
@DefaultImpl("com.alibaba.ariver.kernel.common.network.DefaultTransportServiceImpl")
public interface RVTransportService extends Proxiable {
    RVHttpResponse httpRequest(RVHttpRequest request);

    void addDownload(RVDownloadRequest request, RVDownloadCallback callback);
}
