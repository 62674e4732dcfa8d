package com.alibaba.ariver.commonability.device.jsapi.system;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

// Stand-in for the kernel's getSystemInfo JSAPI: the device, screen, window, language, storage and
// battery as android reports them (sizes of the window in dp, of the screen in px).
public class SystemInfoBridgeExtension implements BridgeExtension {

    public void getSystemInfo(ApiContext apiContext, App app, BridgeCallback callback, boolean needCache) {
        Context context = apiContext != null && apiContext.getActivity() != null ? apiContext.getActivity()
                : apiContext != null ? apiContext.getAppContext() : null;
        if (context == null) {
            RVEnvironmentService env = RVProxy.get(RVEnvironmentService.class);
            context = env == null ? null : env.getApplicationContext();
        }
        JSONObject info = new JSONObject();
        info.put("platform", "Android");
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("system", Build.VERSION.RELEASE);
        Locale locale = Locale.getDefault();
        info.put("language", locale.getLanguage() + (locale.getCountry().length() > 0 ? "-" + locale.getCountry() : ""));
        RVEnvironmentService env = RVProxy.get(RVEnvironmentService.class);
        if (env != null) {
            info.put("app", env.getAppName());
            info.put("version", env.getProductVersion());
        }
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density <= 0 ? 1 : dm.density;
            int statusBar = dimen(context.getResources(), "status_bar_height");
            info.put("pixelRatio", density);
            info.put("screenWidth", dm.widthPixels);
            info.put("screenHeight", dm.heightPixels);
            info.put("windowWidth", Math.round(dm.widthPixels / density));
            info.put("windowHeight", Math.round((dm.heightPixels - statusBar) / density));
            info.put("statusBarHeight", Math.round(statusBar / density));
            info.put("titleBarHeight", 48);
            info.put("fontSizeSetting", Math.round(16 * context.getResources().getConfiguration().fontScale));
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (level >= 0 && scale > 0) {
                    info.put("currentBattery", (level * 100 / scale) + "%");
                }
            }
        }
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            info.put("storage", (stat.getTotalBytes() >> 20) + " MB");
        } catch (RuntimeException e) {
            // storage size unknown
        }
        callback.sendJSONResponse(info);
    }

    private static int dimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public Permission permit() {
        return null;
    }
}
