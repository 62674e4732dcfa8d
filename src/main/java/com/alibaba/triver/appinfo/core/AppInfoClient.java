/*
 * Proxy that performs app-info fetches and says whether a given request's results should be
 * cached.
 */
package com.alibaba.triver.appinfo.core;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.appinfo.channel.AppInfoResult;

public interface AppInfoClient extends Proxiable {
    public AppInfoResult requestAppInfo(AppRequestParams requestParams);
    public boolean needCache(AppRequestParams params);
}
