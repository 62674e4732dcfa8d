/*
 * Holds a static list of eight JSAPI names and answers whether a given API name is on it.
 */
package com.alibaba.triver.permission;

import android.text.TextUtils;

import com.alibaba.triver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * jsapi 白名单
 */
public class ApiWhiteList {
    private static List<String> whiteList;

    static {
        whiteList = new ArrayList<>();
        whiteList.add("sendMtop");
        whiteList.add("remoteLog");
        whiteList.add("tyroRequest");
        whiteList.add("showRemoteDebugPanel");//真机调试使用
        whiteList.add("showRemoteDebugMask");
        whiteList.add("needShowAuthSettingEntry");//设置页面开启授权入口
        whiteList.add("reportCicadaStatus");
        whiteList.add("getPrefetchData");
    }

    /**
     * Asking about remoteLog while CommonUtils.closeRemoteLogWhite() is true removes it from the
     * list for good. Nothing adds it back, so later checks stay false even if that switch turns
     * off. Matching is exact and case-sensitive.
     */
    public static boolean isInWhiteList(String api) {
        if (TextUtils.equals(api, "remoteLog") && whiteList.contains("remoteLog") && CommonUtils.closeRemoteLogWhite()) {
            whiteList.remove("remoteLog");
        }
        return whiteList.contains(api);
    }
}
