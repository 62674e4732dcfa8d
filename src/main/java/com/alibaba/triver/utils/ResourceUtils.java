/*
 * Resource helpers: classify a url as internal, online or base64, read an app model or a stream
 * from assets, and make sure an app package is installed. ensureAppInstalled looks up the app
 * model and, when none is found, forces a synchronous update through an app updater. With a model
 * in hand, downloadAppIfUnavailable either reports the install path or starts a download whose
 * callback reports the result. onResult receives a success flag and either a path or an error
 * message.
 */
package com.alibaba.triver.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.ImageUtil;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.DownloadInstallCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ResourceUtils {
    /**
     * 资源类型
     */
    public enum ResourceType {
        /**
         * 在线资源
         */
        ONLINE,

        /**
         * BASE_64图片
         */
        BASE64,

        /**
         * 内部资源
         */
        INTERNAL
    }

    /**
     * Checks run in order: internalScheme prefix, then http or https, then base64, and anything
     * else such as a relative path also counts as internal; internalScheme must be non-null
     * because startsWith rejects null.
     */
    public static ResourceType getResourceType(@NonNull String url, String internalScheme) {
        if (url.startsWith(internalScheme)) {
            return ResourceType.INTERNAL;
        } else if (url.startsWith("https:") || url.startsWith("http:")) {
            return ResourceType.ONLINE;
        } else if (ImageUtil.isBase64Url(url)) {
            return ResourceType.BASE64;
        } else {
            return ResourceType.INTERNAL;
        }
    }

    public static AppModel parseAppModelFromAsset(Context context, String assetName) {
        String jsonString = IOUtils.readAsset(context.getResources(), assetName);
        return JSONObject.parseObject(jsonString, AppModel.class);
    }

    public static InputStream openAsset(Context context, String assetName) throws IOException {
        return context.getAssets().open(assetName);
    }

    public static void ensureAppInstalled(final String appId, final String version, boolean useLoc, Bundle extras, final PackageInstallCallback callback) {
        RVAppInfoManager appInfoManager = RVProxy.get(RVAppInfoManager.class);
        // useLoc true allows a cached model, while false adds disableCache; both ask for the given
        // version.
        AppModel availableInfo = appInfoManager.getAppModel(
                useLoc
                ? AppInfoQuery.make(appId).version(version)
                : AppInfoQuery.make(appId).version(version).disableCache()
        );
        if (availableInfo == null) {
            // The update asks for version * rather than the requested version, with force and
            // SYNC_FORCE mode and the caller's extras.
            UpdateAppParam updateAppParam = new UpdateAppParam(appId, "*");
            updateAppParam.setForce(true);
            updateAppParam.setExtras(extras);
            updateAppParam.setUpdateMode(UpdateMode.SYNC_FORCE);
            IAppUpdater appUpdater = AppUpdaterFactory.createUpdater(appId, (Bundle) null);
            // With no updater, failure is reported at once with a null message when a callback
            // exists.
            if (appUpdater == null) {
                RVLogger.e("AriverRes:ResourceUtils", "cannot find app updater for " + appId + "!!!");
                if (callback != null) {
                    callback.onResult(false, null);
                }
            } else {
                appUpdater.updateApp(updateAppParam, new UpdateAppCallback() {
                    @Override
                    public void onSuccess(List<AppModel> appList) {
                        AppModel appModel = null;
                        if (appList != null) {
                            // Only the model whose app id equals appId is used, and no match fails
                            // with "update no appInfo!"; the callback is called here without a
                            // null check, so this path needs one.
                            for (AppModel appInfo : appList) {
                                if (TextUtils.equals(appId, appInfo.getAppId())) {
                                    appModel = appInfo;
                                    break;
                                }
                            }
                        }
                        if (appModel == null) {
                            callback.onResult(false, "update no appInfo!");
                            return;
                        }
                        downloadAppIfUnavailable(callback, appModel);
                    }

                    @Override
                    public void onError(UpdateAppException exception) {
                        // Update errors pass the exception message straight to the callback.
                        callback.onResult(false, exception.getMessage());
                    }
                });
            }
        } else {
            downloadAppIfUnavailable(callback, availableInfo);
        }
    }

    /**
     * An available model reports success with its install path; otherwise downloadApp starts with
     * a DownloadInstallCallback that wraps the caller's callback.
     */
    private static void downloadAppIfUnavailable(PackageInstallCallback callback, AppModel appModel) {
        RVResourceManager resourceManager = RVProxy.get(RVResourceManager.class);
        if (!resourceManager.isAvailable(appModel)) {
            resourceManager.downloadApp(appModel, true, new DownloadInstallCallback(appModel, true, true, callback));
        } else if (callback != null) {
            callback.onResult(true, resourceManager.getInstallPath(appModel));
        }
    }
}
