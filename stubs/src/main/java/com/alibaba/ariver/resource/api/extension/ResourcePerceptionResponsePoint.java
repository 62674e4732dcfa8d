package com.alibaba.ariver.resource.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

import java.util.Map;

// Stand-in for the mini-app kernel's ResourcePerceptionResponsePoint: told of each resource response a page gets.
public interface ResourcePerceptionResponsePoint extends Extension {
    void onResourceResponse(String url, int statusCode, String mimeType, Map<String, String> headers,
                            long timestamp, int referenceCode);
}
