/*
 * Pairs a value array with its context. count reads 0 for a null array, and get hands out copies.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// 一组js值及其所在上下文（如函数调用的参数）
public class Arguments {
    private final JsContext context;
    private final JsValue[] values;

    public Arguments(JsContext ctx, JsValue[] values) {
        this.context = ctx;
        this.values = values;
    }

    public int count() {
        return values == null ? 0 : values.length;
    }

    public JsContext getContext() {
        return context;
    }

    // 返回第index个值的副本，调用方负责释放
    public JsValue get(int index) {
        // index must be in 0..count()-1; a null slot returns null instead of a copy.
        JsValue v = values[index];
        return v == null ? null : v.copy(context);
    }
}
