package com.alibaba.ariver.kernel.api.node;

// Stand-in for the mini-app kernel's Node: an element of the app/page tree that extensions are scoped to.
public interface Node {
    long getNodeId();

    Node getParentNode();

    // This node or the nearest ancestor of the given type.
    default <T> T bubbleFindNode(Class<T> clazz) {
        for (Node n = this; n != null; n = n.getParentNode()) {
            if (clazz.isInstance(n)) {
                return clazz.cast(n);
            }
        }
        return null;
    }
}
