/*
 * Contract for starting a prefetch and for loading its result through a PrefetchCallback.
 */
package com.alibaba.triver.prefetch.core;

public interface PrefetchLoader {
    void prefetch(PrefetchOption prefetch, PrefetchCallback callback);

    void load(PrefetchOption option, PrefetchCallback callback);
}
