package com.alibaba.ariver.app.api.service;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the kernel's proxy that tells whether a mini-app is one of the platform's own.
public interface TinyAppInnerProxy extends Proxiable {
    boolean isInner(App app);

    boolean isEmbedWebViewInnerAppBlack(com.alibaba.ariver.app.api.Page page);
}
