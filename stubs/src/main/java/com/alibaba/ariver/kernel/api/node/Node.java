package com.alibaba.ariver.kernel.api.node;

// Stand-in for the mini-app kernel's Node: an element of the app/page tree that extensions are scoped to.
public interface Node {
    long getNodeId();

    Node getParentNode();
}
