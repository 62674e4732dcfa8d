/*
 * PrefetchManager hands this callback to each task it builds; onPreload takes a TYPE_HIT or
 * TYPE_MISS type and an untyped payload.
 */
package com.alibaba.triver.open.prefetch;

import java.io.Serializable;

/**
 *
 * 预加载接口
 */
public interface PrefectchCallback extends Serializable {

    enum PrefetchCallbackType {
        TYPE_HIT,
        TYPE_MISS
    }

    void onPreload(PrefetchCallbackType type, Object params);
}
