/*
 * Typed carrier of prefetch parameters, read through get().
 */
package com.alibaba.triver.prefetch.core;

//标识预加载参数类
public interface PrefetchOption<T> {
    T get();
}
