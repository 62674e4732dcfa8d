/*
 * Launches an app or a page from a brand zone through openApp. openBrandZoneApp fills
 * appAdditionData with process, channel and loading settings, may write a referrerInfo param into
 * appInfoObj, and hands over to openBrandZoneAppInternal, which builds the URI with buildAppUri
 * and the launch bundle with buildLaunchParams. openBrandZonePage builds its URI and bundle inline
 * for a target app and page. When loading info is given, its image and logo are sent to the app
 * process before the launch.
 */
package com.alibaba.triver.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.container.AppProcessManager;
import com.alibaba.triver.kit.api.orange.TROrangeController;

public class BrandZoneUtils {

    /**
     * Returns null when appId, referAppId, options or context is missing; otherwise a URI on a
     * fixed launch base with _ariver_appid, optional spm_ori, optional package version parameters
     * and the optional query.
     */
    public static Uri buildAppUri(Context context, String referAppId, Bundle nbParams, Bundle options, JSONObject appInfoObj, String appId, String query) {
        if (TextUtils.isEmpty(appId) || options == null || context == null || TextUtils.isEmpty(referAppId)) {
            return null;
        }

        Uri.Builder uriBuilder = Uri.parse("https://m.launch.example").buildUpon();

        uriBuilder.appendQueryParameter("_ariver_appid", appId);

        if (nbParams != null && nbParams.containsKey("spm_ori")) {
            uriBuilder.appendQueryParameter("spm_ori", nbParams.getString("spm_ori", ""));
        }

        // nbsn, nbsource and nbsv are appended only when envVersion is non-empty and options has
        // deleteFileWhenExit set to true, because the local flag holds the negated option.
        if (appInfoObj != null && !appInfoObj.isEmpty()) {
            String envVersion = appInfoObj.getString("envVersion"); //小程序包版本类型
            if (!TextUtils.isEmpty(envVersion)) {
                boolean deleteFileWhenExit = !options.getBoolean("deleteFileWhenExit", false); //是否暂存小程序包
                if (!deleteFileWhenExit) {
                    // develop maps to DEBUG, trial to TRIAL, examine to REVIEW and anything else
                    // to ONLINE; nbsource is online only for ONLINE, e.g. trial gives nbsn TRIAL
                    // and nbsource debug.
                    String nbsn = "ONLINE";
                    if ("develop".equals(envVersion)) {
                        nbsn = "DEBUG";
                    } else if ("trial".equals(envVersion)) {
                        nbsn = "TRIAL";
                    } else if ("examine".equals(envVersion)) {
                        nbsn = "REVIEW";
                    }

                    String nbsource = "ONLINE".equals(nbsn) ? "online" : "debug";
                    String nbPrepareVersion = appInfoObj.getString("version"); //小程序包的版本

                    uriBuilder.appendQueryParameter("nbsn", nbsn);
                    uriBuilder.appendQueryParameter("nbsource", nbsource);
                    uriBuilder.appendQueryParameter("nbsv", nbPrepareVersion);
                }
            }

        }

        Uri uri = uriBuilder.build();

        //uri携带的小程序内部的路由query
        if (!TextUtils.isEmpty(query)) {
            // query is appended as raw text, so any & or = inside it splits into separate URI
            // parameters; the leading & works because _ariver_appid has already started the query.
            uri = Uri.parse(uri.toString() + "&query=" + query);
        }

        return uri;

    }

    /**
     * Layers the bundle: brandZoneInfo's param object first, then page, referAppId, referToken,
     * transition and superSplash over it, then appAdditionData last, so its keys win over both
     * earlier layers.
     */
    public static Bundle buildLaunchParams(JSONObject brandZoneInfo, String referAppId, long referToken, String page, String transition, String superSplash, Bundle appAdditionData) {
        Bundle launchParams = new Bundle();

        if (brandZoneInfo != null && !brandZoneInfo.isEmpty() && brandZoneInfo.containsKey("param")) {
            JSONObject paramsData = brandZoneInfo.getJSONObject("param");
            launchParams.putAll(JSONUtils.toBundle(paramsData)); //品牌专区配置的启动参数
        }

        launchParams.putString("page", page);
        launchParams.putString("referAppId", referAppId);
        launchParams.putLong("referToken", referToken);
        launchParams.putString("transition", transition);
        launchParams.putString("superSplash", superSplash);

        if (appAdditionData != null) {
            launchParams.putAll(appAdditionData);
        }

        return launchParams;
    }

    private static boolean openBrandZoneAppInternal(Context context, String referAppId, long referToken, Bundle nbParams, Bundle options,
                                                    JSONObject appInfoObj, String appId, String page, String openAppQuery, String transition, String superSplash, String openAppInternalQuery,
                                                    Bundle appAdditionData) {
        // When buildAppUri returns null, nothing is launched and false is returned.
        Uri uri = buildAppUri(context, referAppId, nbParams, options, appInfoObj, appId, openAppQuery);
        if (uri == null) {
            return false;
        }
        Bundle launchParams = buildLaunchParams(appInfoObj, referAppId, referToken, page, transition, superSplash, appAdditionData);

        // nbParams must be non-null on this path; its triverOverParams bundle, possibly null, is
        // always put into the launch params.
        Bundle triverOverParams = nbParams.getBundle("triverOverParams");
        launchParams.putBundle("triverOverParams", triverOverParams);

        if (!TextUtils.isEmpty(openAppInternalQuery)) {
            // The internal query is appended raw after any query that buildAppUri already added.
            uri = Uri.parse(uri.toString() + "&" + openAppInternalQuery);
        }

        // Returns true once openApp is called; the outcome of openApp is not reported.
        Triver.openApp(context, uri, launchParams);
        return true;
    }

    public static boolean openBrandZoneApp(Context context, String referAppId, long referToken, Bundle nbParams, Bundle options,
                                           JSONObject appInfoObj, String appId, String page, String openAppQuery, String transition, JSONObject loadingInfo, String superSplash, String openAppInternalQuery, Bundle appAdditionData) {
        // A null appAdditionData is replaced so the flags below always have a bundle to go into.
        if (appAdditionData == null) {
            appAdditionData = new Bundle();
        }

        // An empty superSplash defaults to YES.
        if (TextUtils.isEmpty(superSplash)) {
            superSplash = "YES";
        }

        // _sub_process is set to true unless TROrangeController.brandZoneInMainProcess returns
        // true.
        boolean subProcess = !TROrangeController.brandZoneInMainProcess();
        if (subProcess) {
            appAdditionData.putString("_sub_process", "true");
        }

        appAdditionData.putString("chInfo", "brandzone_private");
        if (loadingInfo != null && !loadingInfo.isEmpty()) {
            String loadingImage = loadingInfo.getString("loadingImage");
            String loadingLogo = loadingInfo.getString("loadingLogo");

            Bundle updateLoadingView = new Bundle();
            updateLoadingView.putString("loadingImage", loadingImage);
            updateLoadingView.putString("loadingLogo", loadingLogo);
            // The image and logo go to the app process before openApp, and the whole loadingInfo
            // is also passed on as loadingParams.
            AppProcessManager.getInstance().sendMessageToProcess(context, updateLoadingView);

            appAdditionData.putString("loadingParams", loadingInfo.toJSONString());
        }

        // appInfoObj must be non-null here. With extraData present, a param object {referrerInfo:
        // {extraData, appId: referAppId}} replaces any existing param, and buildLaunchParams later
        // spreads it into the launch bundle.
        JSONObject extraDataObj = appInfoObj.getJSONObject("extraData");
        if (extraDataObj != null) {
            JSONObject paramObj = new JSONObject();
            JSONObject referrerInfoObj = new JSONObject();
            referrerInfoObj.put("extraData", extraDataObj);
            referrerInfoObj.put("appId", referAppId);
            paramObj.put("referrerInfo", referrerInfoObj);
            appInfoObj.put("param", paramObj);
        }

        return openBrandZoneAppInternal(context, referAppId, referToken, nbParams, options, appInfoObj, appId, page, openAppQuery, transition, superSplash, openAppInternalQuery, appAdditionData);
    }

    public static boolean openBrandZonePage(Context context, String targetAppId, String pageName, String query, String transition, JSONObject loadingInfo,
                                            String superSplash, String openAppInternalQuery, Bundle appAdditionData) {

        // Returns false only for an empty targetAppId or a null context; otherwise openApp is
        // called and true is returned.
        if (TextUtils.isEmpty(targetAppId) || context == null) {
            return false;
        }

        if (appAdditionData == null) {
            appAdditionData = new Bundle();
        }

        Uri.Builder uriBuilder = Uri.parse("https://m.launch.example").buildUpon();
        uriBuilder.appendQueryParameter("_ariver_appid", targetAppId);
        if (!TextUtils.isEmpty(query)) {
            // Unlike buildAppUri, query goes through appendQueryParameter here, so it is encoded
            // as one value.
            uriBuilder.appendQueryParameter("query", query);
        }

        Bundle launchParam = new Bundle();
        launchParam.putString("page", pageName);
        // Defaults are transition drop and superSplash YES.
        launchParam.putString("transition", TextUtils.isEmpty(transition) ? "drop" : transition);
        launchParam.putString("superSplash", TextUtils.isEmpty(superSplash) ? "YES" : superSplash);
        launchParam.putString("chInfo", "brandzone_private");

        if (!TROrangeController.brandZoneInMainProcess()) {
            launchParam.putString("_sub_process", "true");
        }

        if (loadingInfo != null && !loadingInfo.isEmpty()) {
            String loadingImage = loadingInfo.getString("loadingImage");
            String loadingLogo = loadingInfo.getString("loadingLogo");

            Bundle updateLoadingView = new Bundle();
            updateLoadingView.putString("loadingImage", loadingImage);
            updateLoadingView.putString("loadingLogo", loadingLogo);
            AppProcessManager.getInstance().sendMessageToProcess(context, updateLoadingView);

            appAdditionData.putString("loadingParams", loadingInfo.toJSONString());
        }
        // appAdditionData is merged last, so its keys override page, transition, superSplash,
        // chInfo and _sub_process set above.
        launchParam.putAll(appAdditionData);

        Uri uri = uriBuilder.build();
        if (!TextUtils.isEmpty(openAppInternalQuery)) {
            uri = Uri.parse(uri.toString() + "&" + openAppInternalQuery);
        }

        Triver.openApp(context, uri, launchParam);
        return true;
    }
}
