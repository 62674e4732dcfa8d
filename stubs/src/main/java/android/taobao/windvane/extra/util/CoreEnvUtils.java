package android.taobao.windvane.extra.util;

import android.content.Context;
import android.os.Build;

// Stand-in for WindVane's core environment helpers: the device's ABI and where a bundled UC core would be.
public class CoreEnvUtils {
    public static boolean is64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isCpuAbi(String abi) {
        for (String supported : Build.SUPPORTED_ABIS) {
            if (supported != null && supported.startsWith(abi)) {
                return true;
            }
        }
        return false;
    }

    public static String getCore7zPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir + "/libkernelu4_7z_uc.so";
    }
}
