/*
 * Runs a network request either synchronously, returning a ResponseDO, or asynchronously,
 * delivering the response to a RequestListener.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;

public interface INetworkProxy extends Proxiable {
    /**
     * Both callbacks receive a ResponseDO, so a failure still carries a response object.
     */
    interface RequestListener {
        void onSuccess(ResponseDO response);
        void onFailure(ResponseDO response);
    }

    public ResponseDO execute(RequestParams requestParams);

    void executeAsync(RequestParams requestParams, RequestListener listener);
}
