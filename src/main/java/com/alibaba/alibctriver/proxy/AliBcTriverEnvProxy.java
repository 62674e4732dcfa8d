/*
 * Overrides two environment values, the user agent and the app version, using the SDK's fixed
 * version, and defers every other key to EnvProxyImpl.
 */
package com.alibaba.alibctriver.proxy;

import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.triver.open.impl.EnvProxyImpl;

public class AliBcTriverEnvProxy extends EnvProxyImpl {

    @Override
    public String getEnvValue(String key) {
        if (TextUtils.equals(key, "userAgent")) {
            return String.format("AliBaichuan(%s/%s)", AlibcTradeCommon.ttid, "5.0.1.0");
        } else if (TextUtils.equals(key, "appVersion")){
            return "5.0.1.0";
        } else {
            return super.getEnvValue(key);
        }
    }
}
