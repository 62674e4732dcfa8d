package com.alibaba.triver.prefetch.core;

/**
 * 标识发起预加载
 */
public class PrefetchMarker {
}
