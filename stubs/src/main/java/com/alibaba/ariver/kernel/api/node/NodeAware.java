package com.alibaba.ariver.kernel.api.node;

import java.lang.ref.WeakReference;

// Stand-in for the mini-app kernel's NodeAware: an extension told the node (of its type) it is called for.
public interface NodeAware<T extends Node> {
    void setNode(WeakReference<T> node);

    Class<T> getNodeType();
}
