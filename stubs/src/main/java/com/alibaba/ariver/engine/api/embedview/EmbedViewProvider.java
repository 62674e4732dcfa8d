package com.alibaba.ariver.engine.api.embedview;

import com.alibaba.ariver.kernel.api.node.Node;

// Stand-in for the mini-app kernel's EmbedViewProvider: makes the embed view of a type for a page.
public interface EmbedViewProvider {
    IEmbedView createEmbedView(String type, Node node);
}
