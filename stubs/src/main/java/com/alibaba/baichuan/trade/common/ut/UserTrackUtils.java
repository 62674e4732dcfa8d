package com.alibaba.baichuan.trade.common.ut;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;

// Stand-in for the Baichuan trade SDK's UserTrackUtils (analytics): events go to the log.
public class UserTrackUtils {
    public static void sendApplinkUserTrack(Map<String, String> args, boolean success, int code, String linkType, int requestCode) {
        RVLogger.d("UserTrackUtils", "applink " + success + " " + code + " " + linkType + " " + requestCode + " " + args);
    }
}
