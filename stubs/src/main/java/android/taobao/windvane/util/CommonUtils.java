package android.taobao.windvane.util;

import android.app.Application;
import android.os.Process;
import android.taobao.windvane.config.GlobalConfig;

// Stand-in for WindVane's CommonUtils: the current process's name, and whether it is the app's main one.
public class CommonUtils {
    public static String getProcessName() {
        String name = Application.getProcessName();
        return name != null ? name : String.valueOf(Process.myPid());
    }

    public static boolean isMainProcess() {
        return GlobalConfig.context == null || GlobalConfig.context.getPackageName().equals(getProcessName());
    }
}
