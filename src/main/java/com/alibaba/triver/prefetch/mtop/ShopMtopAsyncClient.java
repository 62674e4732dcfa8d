/*
 * Async mtop client for shop fetch requests that turns raw success and failure bodies into plain
 * strings for its listener. Both bodies decode the same way, with the platform default charset,
 * and a null or empty body becomes the empty string.
 */
package com.alibaba.triver.prefetch.mtop;

import com.alibaba.triver.kit.api.network.AsyncRequestClient;
import com.alibaba.triver.kit.api.network.CommonListener;

public class ShopMtopAsyncClient extends AsyncRequestClient {

    public ShopMtopAsyncClient(ShopMtopRequestParam params, CommonListener<String, String> listener) {
        super(params, listener);
    }

    protected String parseSuccessBody(byte[] responseBytes) {
        String result = "";
        if (responseBytes == null) {
            return result;
        }
        if (responseBytes.length > 0) {
            result = new String(responseBytes);
        }
        return result;
    }

    protected String parseFailureBody(byte[] responseBytes) {
        String result = "";
        if (responseBytes == null) {
            return result;
        }
        if (responseBytes.length > 0) {
            result = new String(responseBytes);
        }
        return result;
    }

    @Override
    protected Object configFailureResponse(byte[] responseBytes) {
        return parseFailureBody(responseBytes);
    }

    @Override
    protected Object configSuccessResponse(byte[] responseBytes) {
        return parseSuccessBody(responseBytes);
    }
}
