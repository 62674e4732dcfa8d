/*
 * Holds a raw native handle number for a JsValue; a non-zero handle is registered with
 * ReferenceRegistry when constructed and unregistered once release frees it.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.ReferenceRegistry;

/**
 * JsValue 的句柄
 */
public class JsHandle implements Releasable {
    long handle;

    JsHandle(Long handle) {
        this.handle = handle;
        // A zero handle stands for none and is never registered, so release on it does nothing.
        if (this.handle != 0) {
            ReferenceRegistry.registerHandle(this);
        }
    }

    /**
     * 释放句柄
     */
    @Override
    public void release() {
        if (handle != 0) {
            Bridge.cmd(null, 752, handle);
            handle = 0;
            ReferenceRegistry.unregisterHandle(this);
        }
    }

    /**
     * 获取句柄所对应的js值
     */
    public JsValue toValue(JsContext ctx) {
        Object o;
        if ((o = Bridge.cmd(ctx, 751, handle)) != null && o instanceof JsValue) {
            return (JsValue) o;
        }
        return null;
    }
}
