/*
 * Keeps the boolean on the Java side, so reads and copies never go through the engine.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// Java和JavaScript中boolean值相互转换
public class JsBoolean extends JsPrimitiveBase {
    private final boolean value;

    public JsBoolean(boolean v) {
        this.value = v;
    }

    @Override
    public boolean isBoolean() {
        return true;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public String toJsStringValue(JsContext ctx) {
        // The JS text form is "true" or "false".
        return String.valueOf(value);
    }

    @Override
    public JsValue copy(JsContext ctx) {
        // A copy is simply a new Java object, and the context argument is ignored.
        return new JsBoolean(value);
    }
}
