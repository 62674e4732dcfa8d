package com.alibaba.ariver.kernel.api.extension.bridge;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.security.Permission;

// Stand-in for the mini-app kernel's BridgeExtension: a holder of @ActionFilter JSAPI methods. Registered
// in ExtensionManager under BridgeExtension.class; the engine's BridgeDispatcher calls its methods by action name.
public interface BridgeExtension extends Extension {
    Permission permit();
}
