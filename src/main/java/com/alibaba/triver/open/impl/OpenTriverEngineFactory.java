/*
 * Makes every default engine a UcWebViewEngine built from the requested engine type and parent
 * node, in place of the inherited choice.
 */
package com.alibaba.triver.open.impl;

import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.triver.impl.TriverEngineFactory;

public class OpenTriverEngineFactory extends TriverEngineFactory {

    @Override
    public RVEngine createDefaultEngine(Node parentNode, String engineType) {
        return new UcWebViewEngine(engineType, parentNode);
    }
}
