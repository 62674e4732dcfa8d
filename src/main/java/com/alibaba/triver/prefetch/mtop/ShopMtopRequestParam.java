/*
 * Request params for the shop fetch mtop api, built from a map of page parameters. The constructor
 * fixes the api, requires login and picks the version. toMap turns the page parameters into the
 * six string fields the request sends, filling gaps with empty strings. When the shop-navi switch
 * is on and the page parameters lack a shop tab, the original url from the request bundle supplies
 * one.
 */
package com.alibaba.triver.prefetch.mtop;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 给mtop.taobao.wireless.shop.fetch接口提供的自定义RequestParam
 */
public class ShopMtopRequestParam extends RequestParams {
    private Map<String, String> paramData;

    private static final String ORI_URL_KEY = "ori_url";

    /**
     * Set only when the switch is on at construction and the bundle has an ori_url; otherwise
     * null.
     */
    private String originUrl;

    public ShopMtopRequestParam(String topkitKey, Bundle requestBundle, Map<String, String> paramData) {
        super(topkitKey, requestBundle);
        this.paramData = paramData;
        this.api = "mtop.taobao.wireless.shop.fetch";
        this.needLogin = true;
        this.version = getShopFetchVersion(paramData);
        if (TBShopOrangeController.enableShopFetchSendShopNavi()) {
            if (requestBundle != null) {
                originUrl = requestBundle.getString(ORI_URL_KEY);
            }
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        String shopId = paramData.get("shopId");
        String flagShip = paramData.get("flagShip");
        String sellerId = paramData.get("sellerId");
        String shopTabId = paramData.get("shop_navi");
        // This fallback also needs the switch to be on at call time.
        if (TBShopOrangeController.enableShopFetchSendShopNavi() && TextUtils.isEmpty(shopTabId)) {
            shopTabId = TRiverUrlUtils.getShopTabKey(originUrl);
        }
        String shopOrigin = paramData.get("shop_origin");
        String features = paramData.get("features");
        String shopSourceChannel = paramData.get("shopSourceChannel");

        // Only the exact text "false" turns flagShip off; null or any other value sends "true".
        if ("false".equals(flagShip)) {
            params.put("flagShip", "false");
        } else {
            params.put("flagShip", "true");
        }
        // Every value is a String, which MtopRequestCache.matchParams requires of cached values.
        params.put("shopId", shopId == null ? "" : shopId);
        params.put("sellerId", sellerId == null ? "" : sellerId);
        params.put("shopNavi", shopTabId == null ? "" : shopTabId);
        params.put("originUrl", shopOrigin == null ? "" : shopOrigin);
        params.put("features", features == null ? "" : features);
        params.put("shopSourceChannel", shopSourceChannel == null ? "" : shopSourceChannel);
        return params;
    }

    /**
     * Uses shopFetchVersion from the page parameters, or "3.0" when the map is null or the value
     * is absent or empty.
     */
    private String getShopFetchVersion(Map<String, String> paramData) {
        String defaultVersion = "3.0";
        String version = null;
        if (paramData != null) {
            version = paramData.get("shopFetchVersion");
        }
        if (TextUtils.isEmpty(version)) {
            return defaultVersion;
        } else {
            return version;
        }
    }
}
