package android.taobao.windvane;

import android.content.Context;

// Stand-in for WindVane's SDK entry: initialised when init is called; no web core is loaded.
public class WindVaneSDK {
    private static volatile boolean sInitialized;

    public static void init(Context context) {
        sInitialized = context != null;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
