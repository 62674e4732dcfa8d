/*
 * Declares the proxy that the host registers to start live support during SDK post-init.
 */
package com.alibaba.alibctriver.api;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface AlibcTriverLiveProxy extends Proxiable {
    void initTbLive();
}
