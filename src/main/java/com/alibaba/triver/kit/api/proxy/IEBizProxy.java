/*
 * Extension point for commerce actions: SKU selection, chat, cart, order confirmation and address
 * picking. Each action reports its outcome through IEBizCallback.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.Page;

import java.util.Map;

public interface IEBizProxy extends Extension {

    void openSKU(Context context, Map<String, Object> params, IEBizCallback callback);

    void hideSKU(Context context, IEBizCallback callback);

    void openChat(Context context, Page page, Map<String, Object> params, IEBizCallback callback);

    void openCart(Context context, Page page, Map<String, Object> params, IEBizCallback callback);

    /**
     * Unlike the other actions, this one takes its parameters as a single string rather than a
     * map.
     */
    void confirmOrder(Context context, Page page, String params, IEBizCallback callback);

    void chooseAddress(Context context, Page page, IEBizCallback callback);

    /**
     * onSuccess returns a JSON data object; onFail returns an error code and message along with a
     * data object.
     */
    interface IEBizCallback {
        void onSuccess(JSONObject data);

        void onFail(String errorCode, String errorMsg, JSONObject data);
    }
}
