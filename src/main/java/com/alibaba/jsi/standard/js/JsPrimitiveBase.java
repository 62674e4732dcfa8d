/*
 * Passes a null context up, because the value lives only in Java.
 */
package com.alibaba.jsi.standard.js;

// 值保存在Java侧、不占引擎句柄的原始值基类
public class JsPrimitiveBase extends JsValue {
    JsPrimitiveBase() {
        super(null);
    }
}
