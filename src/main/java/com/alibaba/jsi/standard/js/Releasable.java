/*
 * A one-method contract for values whose engine side must be freed explicitly.
 */
package com.alibaba.jsi.standard.js;

// 可释放的js值或引用
public interface Releasable {
    void release();
}
