package com.alibaba.baichuan.trade.common;

import android.content.Context;

// Stand-in for the Baichuan trade SDK's AlibcTradeCommon: what the trade SDK's own init records (context, ttid, app key).
// That init is not part of this project, so none is recorded: no app key.
public class AlibcTradeCommon {
    public static Context context;
    public static String ttid;
    private static String appKey;

    public static String getAppKey() {
        return appKey;
    }
}
