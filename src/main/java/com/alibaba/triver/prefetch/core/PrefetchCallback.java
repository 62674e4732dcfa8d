/*
 * Result channel for a prefetch load: data on success, nothing on failure.
 */
package com.alibaba.triver.prefetch.core;

public interface PrefetchCallback {
    /**
     * 回传数据给业务方
     */
    void onSuccess(Object data);

    /**
     * 失败回调
     */
    void onFailure();
}
