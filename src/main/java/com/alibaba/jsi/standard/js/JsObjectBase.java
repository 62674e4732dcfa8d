/*
 * Reads and writes object properties through bridge commands, by string name or by integer index,
 * checking first that the object is not released.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// js对象的基类：按名称或下标读写属性
public class JsObjectBase extends JsValue {
    JsObjectBase(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }

    @Override
    public JsObjectBase toObject() {
        return this;
    }

    public boolean set(JsContext ctx, String name, JsValue v) {
        checkNotReleased();
        // Success means the bridge answered with something non-null; a null answer reads as false.
        return Bridge.cmd(ctx, 300, nativeRef, new Object[]{name, v}) != null;
    }

    public boolean set(JsContext ctx, int index, JsValue v) {
        checkNotReleased();
        return Bridge.cmd(ctx, 300, nativeRef, new Object[]{index, v}) != null;
    }

    // 返回新的值，调用方负责释放
    public JsValue get(JsContext ctx, JsValue key) {
        // The key is first turned into its JS string, so a JsNumber key 1 looks up the name "1"
        // and never takes the index path.
        return get(ctx, key.toJsStringValue(ctx));
    }

    public JsValue get(JsContext ctx, String name) {
        checkNotReleased();
        Object o = Bridge.cmd(ctx, 301, nativeRef, new Object[]{name});
        // Null when the engine answers with anything other than a JsValue.
        return o instanceof JsValue ? (JsValue) o : null;
    }

    public JsValue get(JsContext ctx, int index) {
        checkNotReleased();
        Object o = Bridge.cmd(ctx, 301, nativeRef, new Object[]{index});
        return o instanceof JsValue ? (JsValue) o : null;
    }

    // 自身可枚举属性名组成的数组
    public JsArray getPropertyNames(JsContext ctx) {
        checkNotReleased();
        Object o = Bridge.cmd(ctx, 305, nativeRef);
        // Null when the engine answer is not a JsArray.
        return o instanceof JsArray ? (JsArray) o : null;
    }
}
