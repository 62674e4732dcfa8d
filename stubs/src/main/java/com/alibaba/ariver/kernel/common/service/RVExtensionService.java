package com.alibaba.ariver.kernel.common.service;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's RVExtensionService: gives the extension registry.
@DefaultImpl("com.alibaba.ariver.kernel.common.service.DefaultExtensionServiceImpl")
public interface RVExtensionService extends Proxiable {
    ExtensionManager getExtensionManager();
}
