/*
 * Base for every Java wrapper of a JavaScript value: it owns an optional native reference,
 * registers it with ReferenceRegistry while live, and answers type questions through is-methods
 * that subclasses override to return true. Native-backed operations send numbered commands through
 * Bridge.cmd and accept only a reply of the expected Java type, falling back to null or false.
 * After release the value is marked released, and methods that call checkNotReleased throw from
 * then on, while toJsStringValue and copy instead test nativeRef for zero.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.ReferenceRegistry;

/**
 * Java和JavaScript对象实例基类
 * 用作数据类型转换
 */
public class JsValue implements Releasable {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_OBJECT = 1;
    public static final int TYPE_FUNCTION = 2;
    public static final int TYPE_ARRAY = 4;

    public static final int STATE_OPEN = 0;
    public static final int STATE_CLOSED = 1;

    JsContext context;
    /**
     * Zero means there is no native object; a non-zero value is registered with ReferenceRegistry
     * in the two-argument constructor.
     */
    long nativeRef;
    /**
     * Set by release even when nativeRef is already zero, so a pure Java value also becomes
     * unusable through checkNotReleased.
     */
    private boolean released = false;

    JsValue(JsContext ctx) {
        this.context = null;
        this.nativeRef = 0;
    }

    JsValue(JsContext ctx, long nRef) {
        this.context = ctx;
        this.nativeRef = nRef;
        if (this.nativeRef != 0) {
            ReferenceRegistry.register(this.context, this);
        }
    }

    @Override
    public void release() {
        // 检查当前是否存活，对实例进行引用释放
        if (nativeRef != 0 && !released) {
            // The native object is freed first, then nativeRef is cleared so a repeated call skips
            // this block, and finally the registry entry and the context are dropped.
            Bridge.nativeDelete(nativeRef, 1);
            nativeRef = 0;
            ReferenceRegistry.unregister(this.context, this);
            this.context = null;
        }
        released = true;
    }

    // 已释放时抛出异常
    final void checkNotReleased() {
        if (released) {
            throw new RuntimeException("JSValue has been deleted: " + this);
        }
    }

    // 以下方法可用于判断数据类型，数据类型转换时作参考

    public boolean isNullish() {
        return false;
    }

    public boolean isNumber() {
        return false;
    }

    public boolean isInteger() {
        return false;
    }

    public boolean isBigInt() {
        return false;
    }

    public boolean isStringValue() {
        return false;
    }

    public boolean isNativeStringValue() {
        return false;
    }

    public boolean isVoid() {
        return false;
    }

    public boolean isArrayBuffer() {
        return false;
    }

    public boolean isDate() {
        return false;
    }

    public boolean isBoolean() {
        return false;
    }

    public boolean isError() {
        return false;
    }

    public boolean isSymbol() {
        return false;
    }

    public boolean isMap() {
        return false;
    }

    public boolean isArrayValue() {
        return false;
    }

    public boolean isBufferValue() {
        return false;
    }

    public boolean isNull() {
        return false;
    }

    public boolean isNameValue() {
        return false;
    }

    public boolean isFunctionValue() {
        return false;
    }

    // 转化为JSObject
    public JsObjectBase toObject() {
        return null;
    }

    // 用作Java对象转JS string 字符串
    public String toJsStringValue(JsContext ctx) {
        Object o;
        if (nativeRef != 0 && (o = Bridge.cmd(ctx, 50, nativeRef)) != null && o instanceof String) {
            return (String) o;
        }
        return null;
    }

    // 用做Java对象复制
    public JsValue copy(JsContext ctx) {
        Object o;
        if (nativeRef != 0 && (o = Bridge.cmd(ctx, 51, nativeRef)) != null && o instanceof JsValue) {
            return (JsValue) o;
        }
        return null;
    }


    // 不推荐使用的旧方法
    @Deprecated
    public JsHandle getLegacyHandle() {
        return getHandle(this.context);
    }

    // 获取当前值的句柄
    public JsHandle getHandle(JsContext ctx) {
        checkNotReleased();
        Object o;
        // The native side answers with a Long handle, and JsHandle registers it only when it is
        // non-zero.
        if ((o = Bridge.cmd(ctx, 750, nativeRef)) != null && o instanceof Long) {
            return new JsHandle((Long) o);
        }
        return null;
    }

    // 判断当前JsValue是否等于其他JsValue
    public boolean isEqual(JsValue other) {
        // Values without a native reference, such as pure Java ones, never compare equal here;
        // JsString and JsVoid override this with their own checks.
        if (nativeRef == 0 || other.nativeRef == 0) {
            return false;
        }
        if (Bridge.cmd(null, 52, nativeRef, other.nativeRef) != null) {
            return true;
        }
        return false;
    }

    // 将当前JsValue包装成引用
    public JsReference toReference(JsContext ctx) {
        // The reference is not registered, and releasing it releases this value.
        return new JsReference(ctx, this, false);
    }

    // 返回JsValue自己
    JsValue unwrap(JsContext ctx) {
        return this;
    }

    /**
     * Plain values report false; JsNativeString overrides this with the native isReleasable check.
     */
    boolean isAlias(JsContext ctx) {
        return false;
    }

    final JsReference wrapInRef(JsContext ctx) {
        checkNotReleased();
        Object o;
        // The native side supplies the target, and the resulting JsReference is registered, unlike
        // the one from toReference.
        if (nativeRef != 0 && (o = Bridge.cmd(ctx, 53, nativeRef)) != null && o instanceof JsValue) {
            return new JsReference(ctx, (JsValue) o, true);
        }
        return null;
    }

    // 获取对应引用实例
    final JsValue getRefTarget(JsContext ctx) {
        checkNotReleased();
        Object o;
        if (nativeRef != 0 && (o = Bridge.cmd(ctx, 54, nativeRef)) != null && o instanceof JsValue) {
            return (JsValue) o;
        }
        return null;
    }

    // 判断当前是否可以释放
    final boolean isReleasable(JsContext ctx) {
        checkNotReleased();
        if (nativeRef != 0) {
            if (Bridge.cmd(ctx, 55, nativeRef) != null) {
                return true;
            }
            return false;
        }
        // A value without a native object counts as releasable.
        return true;
    }
}
