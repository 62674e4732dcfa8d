/*
 * Maps package urls to install directories in the app's private files area. Each url gets its own
 * directory, named by the url's MD5, under the apps or plugins root. The install-path helpers
 * resolve that root with the application context taken from RVProxy; getAppDir, getPluginDir and
 * deleteAppPackage use the context they are given.
 */
package com.alibaba.triver.utils;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Where downloaded app and plugin packages live: files/triver/apps and files/triver/plugins, one directory per package url.
 */
public class ZCachePackageUtils {

    public static String getAppDir(Context context) {
        return new File(baseDir(context), "apps").getAbsolutePath();
    }

    public static String getPluginDir(Context context) {
        return new File(baseDir(context), "plugins").getAbsolutePath();
    }

    /**
     * The directory name of a package url: the MD5 of the url.
     */
    public static String getPackageDirName(String packageUrl) {
        // Null is hashed as an empty string, so all null urls share one directory name.
        return FileUtils.getMD5(packageUrl == null ? "" : packageUrl);
    }

    public static String getAppInstallPath(String packageUrl) {
        // For example, <filesDir>/triver/apps/<MD5 of the url>, as an absolute path.
        return new File(getAppDir(appContext()), getPackageDirName(packageUrl)).getAbsolutePath();
    }

    public static String getPluginInstallPath(String packageUrl) {
        return new File(getPluginDir(appContext()), getPackageDirName(packageUrl)).getAbsolutePath();
    }

    public static void deleteAppPackage(Context context, String packageUrl) {
        // The url must be the one the package was installed under, because the directory name is
        // derived from it.
        FileUtils.delete(new File(getAppDir(context), getPackageDirName(packageUrl)));
    }

    /**
     * The ZCache entries of the app's package, by key. No ZCache is present here, so there are none.
     */
    public static HashMap<String, JSONObject> collectZCacheInfo(AppModel appModel) {
        return new HashMap<>();
    }

    private static Context appContext() {
        // The install-path helpers take their context from here rather than from a caller.
        return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
    }

    private static File baseDir(Context context) {
        // Shared root of both package kinds, inside the app's private files directory.
        return new File(context.getFilesDir(), "triver");
    }
}
