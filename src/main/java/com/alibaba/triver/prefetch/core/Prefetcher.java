/*
 * Starts and cancels a preload for given data, reporting to the given callback.
 */
package com.alibaba.triver.prefetch.core;

/**
 * 发起预加载的执行者
 */
public interface Prefetcher {
    void prefetch(PrefetchData prefetchData, PrefetchCallback callback);

    void cancel(PrefetchData prefetchData, PrefetchCallback callback);
}
