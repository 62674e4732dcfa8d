/*
 * Pairs a context with a target JsValue and forwards resolve and alias checks to the target's
 * unwrap and isAlias overrides, so plain values resolve to themselves while JsNativeString targets
 * ask the native side.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.ReferenceRegistry;

/**
 *  JsValue 的引用
 */
public class JsReference implements Releasable {
    private JsContext context;
    private JsValue target;

    JsReference(JsContext ctx, JsValue target, boolean doRegister) {
        this.context = ctx;
        this.target = target;
        if (doRegister) {
            // Only references built with doRegister are tracked by ReferenceRegistry; release
            // still unregisters unconditionally and then releases the target.
            ReferenceRegistry.register(ctx, this);
        }
    }

    public JsValue resolve(JsContext ctx) {
        if (target != null) {
            return target.unwrap(ctx);
        }
        return null;
    }

    // 检查引用目标是否可以释放，无目标时返回true
    public boolean isTargetAlias(JsContext ctx) {
        if (target != null) {
            return target.isAlias(ctx);
        }
        return true;
    }

    @Override
    public void release() {
        ReferenceRegistry.unregister(this.context, this);
        if (target != null) {
            target.release();
        }
    }
}
