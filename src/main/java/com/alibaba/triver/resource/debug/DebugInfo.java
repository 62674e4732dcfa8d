/*
 * Serializable holder for a package download URL, which MockAppInfoInterceptor reads from the
 * scene params under the key debugInfo.
 */
package com.alibaba.triver.resource.debug;

import java.io.Serializable;

public class DebugInfo implements Serializable {
    private String mDownloadUrl;

    public DebugInfo(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }
}
