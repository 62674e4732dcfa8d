package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

/**
 * Static and dynamic prefetch results are added through separate calls, both as raw strings.
 */
public interface IPrefetchResultProxy extends Proxiable {
    /**
     * Add result for static prefetch
     * @param app
     * @param prefetchResult
     */
    void addStaticPrefetchResult(App app, String prefetchResult);

    /**
     * Add result for dynamic prefetch
     * @param app
     * @param prefetchResult
     */
    void addDynamicPrefetchResult(App app, String prefetchResult);
}
