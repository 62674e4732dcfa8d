/*
 * Passes the context and native reference straight to JsValue; subclasses add the typed reads.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// 由引擎句柄持有的值（字符串等）的基类
public class JsHandleBase extends JsValue {
    JsHandleBase(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }
}
