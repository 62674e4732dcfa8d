package com.alibaba.triver.prefetch.core;

/**
 * 预加载数据，持有一次预加载请求所需的内容
 */
public interface PrefetchData {
    /**
     * MtopPrefetchData returns its RequestHolder here.
     */
    Object getPayload();
}
