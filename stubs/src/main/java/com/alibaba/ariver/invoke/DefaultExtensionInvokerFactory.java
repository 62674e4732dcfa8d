package com.alibaba.ariver.invoke;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.invoke.ExtensionInvoker;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's DefaultExtensionInvokerFactory: makes the invoker through which ExtensionPoint calls the
// extensions of a point for a node. A host replaces it through RVProxy.
public class DefaultExtensionInvokerFactory implements Proxiable {
    public ExtensionInvoker createAwareExtensionInvoker(Node node, ExtensionInvoker.InvokeCallback callback, Class<? extends Extension> extensionClass) {
        return new ExtensionInvoker(node, callback, extensionClass);
    }
}
