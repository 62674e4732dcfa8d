/*
 * Holds a JavaScript string purely on the Java side: it keeps no native reference, so copy builds
 * a new JsString and equality compares the text.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// Java和JavaScript中String数据结构相互转换
public class JsString extends JsHandleBase {
    private String value;

    public JsString(String v) {
        // Passes no context and a zero reference, because the value lives only in the Java field.
        super(null, 0);
        this.value = v;
    }

    @Override
    public boolean isStringValue() {
        return true;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toJsStringValue(JsContext ctx) {
        return value;
    }

    @Override
    public JsValue copy(JsContext ctx) {
        return new JsString(this.value);
    }

    @Override
    public boolean isEqual(JsValue v) {
        if (!v.isStringValue()) {
            return false;
        }
        return value.equals(((JsString)v).value);
    }
}
