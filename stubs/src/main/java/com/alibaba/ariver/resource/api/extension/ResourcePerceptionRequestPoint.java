package com.alibaba.ariver.resource.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

import java.util.Map;

// Stand-in for the mini-app kernel's ResourcePerceptionRequestPoint: told of each resource a page requests.
public interface ResourcePerceptionRequestPoint extends Extension {
    void onResourceRequest(String url, String method, Map<String, String> headers, long timestamp);
}
