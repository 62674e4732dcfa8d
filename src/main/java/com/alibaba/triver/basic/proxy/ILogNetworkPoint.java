/*
 * Declares a proxiable hook that reports, per API and app, MTOP and HTTP cache hits and request
 * time in milliseconds.
 */
package com.alibaba.triver.basic.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface ILogNetworkPoint extends Proxiable {
    void onMtopCacheHit(String api, App app, boolean hit);
    void onMtopRequestCost(String api, App app, long costMs);
    void onHttpCacheHit(String api, App app, boolean hit);
    void onHttpRequestCost(String api, App app, long costMs);
}
