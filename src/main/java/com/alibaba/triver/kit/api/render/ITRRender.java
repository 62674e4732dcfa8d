/*
 * A minimal contract that lets callers run a script string in a page's render.
 */
package com.alibaba.triver.kit.api.render;

/**
 * A Triver page render that runs script in its page.
 */
public interface ITRRender {
    void evaluateJavascript(String js);
}
