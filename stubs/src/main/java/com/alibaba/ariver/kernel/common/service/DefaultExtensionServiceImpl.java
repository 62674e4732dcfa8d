package com.alibaba.ariver.kernel.common.service;

import com.alibaba.ariver.kernel.api.extension.ExtensionManager;

// Stand-in for the mini-app kernel's default RVExtensionService: the one ExtensionManager.
public class DefaultExtensionServiceImpl implements RVExtensionService {
    private final ExtensionManager mManager = new ExtensionManager();

    @Override
    public ExtensionManager getExtensionManager() {
        return mManager;
    }
}
