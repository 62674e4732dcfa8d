package com.alibaba.alibcprotocol.manager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

// Stand-in for the Baichuan protocol's AlibcSdkManager: which optional SDKs are present. Sign-in and app link are (as
// signed-out / no-client stand-ins, see AlibcProxy); the ad SDK is not.
public class AlibcSdkManager {
    private static final AlibcSdkManager INSTANCE = new AlibcSdkManager();
    private final Set<String> sdks = new HashSet<>(Arrays.asList("login_sdk", "applink_sdk"));

    public static AlibcSdkManager getInstance() {
        return INSTANCE;
    }

    public boolean verifySdkExist(String sdkName) {
        return sdks.contains(sdkName);
    }
}
