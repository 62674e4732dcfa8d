/*
 * Wraps a JavaScript array held on the native side. Every operation first checks that the wrapper
 * has not been released, then sends a numbered command through Bridge.cmd with nativeRef and turns
 * the raw reply into a Java result. Any non-null reply counts as success for add, remove and
 * contains, and a reply of the wrong type falls back to 0 or null.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// Java和JavaScript中Array数据结构相互转换
public class JsArray extends JsObjectBase {
    public JsArray(JsContext ctx) {
        // Creates a new native array through Bridge.createNative with kind code 10 and hands the
        // returned reference to the parent constructor.
        super(ctx, Bridge.createNative(ctx, 10));
    }

    JsArray(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }

    @Override
    public boolean isArrayValue() {
        return true;
    }

    // 获取数组的长度
    public int getLength(JsContext ctx) {
        checkNotReleased();
        Object o;
        // Only a Long reply is used, and it is narrowed with intValue; any other reply, including
        // null, gives a length of 0.
        if ((o = Bridge.cmd(ctx, 260, nativeRef)) != null && o instanceof Long) {
            return ((Long) o).intValue();
        }
        return 0;
    }

    // 清空数组
    public void clear(JsContext ctx) {
        checkNotReleased();
        Bridge.cmd(ctx, 261, nativeRef);
    }

    // 添加元素
    public boolean add(JsContext ctx, JsValue v) {
        checkNotReleased();
        if (Bridge.cmd(ctx, 262, nativeRef, new Object[]{v}) != null) {
            return true;
        }
        return false;
    }

    // 删除元素
    public boolean remove(JsContext ctx, JsValue v) {
        checkNotReleased();
        if (Bridge.cmd(ctx, 263, nativeRef, new Object[]{v}) != null) {
            return true;
        }
        return false;
    }

    // 判断数组中是否包含某个元素
    public boolean contains(JsContext ctx, JsValue v) {
        checkNotReleased();
        if (Bridge.cmd(ctx, 264, nativeRef, new Object[]{v}) != null) {
            return true;
        }
        return false;
    }

    public JsIterator getIterator(JsContext ctx) {
        checkNotReleased();
        Object o;
        if ((o = Bridge.cmd(ctx, 265, nativeRef)) != null && o instanceof JsIterator) {
            return (JsIterator) o;
        }
        return null;
    }
}
