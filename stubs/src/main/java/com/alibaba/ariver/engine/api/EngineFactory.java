package com.alibaba.ariver.engine.api;

import com.alibaba.ariver.kernel.api.node.Node;

// Stand-in for the mini-app kernel's EngineFactory: makes the engine for a page url.
public interface EngineFactory {
    String getEngineType(String pageURL);

    RVEngine createEngine(String pageURL, Node parentNode, String token);
}
