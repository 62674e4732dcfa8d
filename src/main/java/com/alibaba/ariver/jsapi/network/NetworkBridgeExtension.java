/*
 * Answers the getNetworkType bridge call by reading the network type through the calling activity
 * and returning it as a JSON result; the other hooks are empty.
 */
package com.alibaba.ariver.jsapi.network;

import android.app.Activity;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.network.NetworkUtil;
import com.alibaba.fastjson.JSONObject;

public class NetworkBridgeExtension implements BridgeExtension {

    @ActionFilter
    @AutoCallback
    public JSONObject getNetworkType(@BindingApiContext ApiContext apiContext) {
        // NetworkUtil needs the activity; without one, the call returns the generic unknown-error
        // response.
        Activity transView = apiContext.getActivity();
        if (transView == null) {
            return BridgeResponse.UNKNOWN_ERROR.get();
        }

        String networkType = NetworkUtil.getSimpleNetworkType(transView);
        String errmsg = "network_type:" + networkType;

        JSONObject result = new JSONObject();
        result.put("err_msg", errmsg);
        result.put("networkType", networkType);
        result.put("networkInfo", NetworkUtil.getDetailNetworkType(transView));
        // Only the exact string fail counts as unavailable. With fail, networkAvailable is false
        // and err_msg reads network_type:fail; any other value, including null, gives true.
        result.put("networkAvailable", !("fail".equals(networkType)));

        return result;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }

}
