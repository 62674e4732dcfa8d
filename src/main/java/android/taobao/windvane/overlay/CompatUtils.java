/*
 * Static helpers for accessibility quirks, chosen from Build fields. One reports whether the
 * device is a Samsung whose model name contains GT-I95 and that runs API 18. The other runs only
 * on API 17 and switches an enabled AccessibilityManager off by calling its setState with 0
 * through reflection.
 */
package android.taobao.windvane.overlay;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public class CompatUtils {

    /**
     * 是否为 Samsung GT-I95 系列且系统版本为 API 18 的设备
     */
    public static boolean isBuggyAccessibilityDevice() {
        boolean isBuggyModel = false;
        boolean isBuggySDK = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2;
        if (android.os.Build.MODEL != null && android.os.Build.MODEL.contains("GT-I95") && android.os.Build.MANUFACTURER != null && android.os.Build.MANUFACTURER.equals("samsung")) {
            isBuggyModel = true;
        }
        return isBuggyModel && isBuggySDK;
    }

    /**
     * API 17 上若辅助功能处于开启状态，通过反射调用 setState(0) 将其关闭
     */
    public static void resetAccessibilityState(Context context) {
        // On any other API level, or with a null context, the call does nothing.
        if (Build.VERSION.SDK_INT ==17 && context != null) {
            try {
                AccessibilityManager sdkAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (sdkAccessibilityManager.isEnabled()) {
                    // 禁用当前的辅助功能
                    Method method = sdkAccessibilityManager.getClass().getDeclaredMethod("setState", int.class);
                    // setAccessible lets the call through even if setState is not public. Any
                    // failure in lookup or invocation is swallowed by the empty catch, and the
                    // state stays as it was.
                    method.setAccessible(true);
                    method.invoke(sdkAccessibilityManager, 0);
                }
            } catch (Throwable t) {
            }
        }
    }
}
