/*
 * Wraps an engine ArrayBuffer backed by a direct ByteBuffer, either one the caller passes in or a
 * fresh one of the given capacity.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

import java.nio.ByteBuffer;

// js中的ArrayBuffer，内容为一块direct ByteBuffer
public class JsArrayBuffer extends JsObjectBase {
    public JsArrayBuffer(JsContext ctx, int flags, ByteBuffer directBuffer) {
        super(ctx, Bridge.createNative(ctx, 11, flags, 0.0, new Object[]{directBuffer}));
    }

    public JsArrayBuffer(JsContext ctx, int flags, int capacity) {
        // allocateDirect throws for a negative capacity.
        this(ctx, flags, ByteBuffer.allocateDirect(capacity));
    }

    JsArrayBuffer(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }

    @Override
    public boolean isArrayBuffer() {
        return true;
    }

    public ByteBuffer getBuffer(JsContext ctx) {
        checkNotReleased();
        Object o = Bridge.cmd(ctx, 320, nativeRef);
        // Returns null when the engine answers with anything other than a ByteBuffer.
        return o instanceof ByteBuffer ? (ByteBuffer) o : null;
    }
}
