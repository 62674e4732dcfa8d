/*
 * Fetches app info through the default request client only, tags each returned model's extend
 * infos with an appChannel value of 4, and wraps the list in an AppInfoResult labelled "default".
 * When the request fails, it builds a single error model that carries the response's error code,
 * message and data under the main request's app id. It returns null instead when there is no main
 * request or its id is empty. needCache answers false for every request.
 */
package com.alibaba.triver.appinfo;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.appinfo.channel.AppInfoRequestClient;
import com.alibaba.triver.appinfo.channel.AppInfoResult;
import com.alibaba.triver.appinfo.channel.TriverAppModel;
import com.alibaba.triver.appinfo.core.AppInfoClient;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.ArrayList;
import java.util.List;

public class AppInfoRequestEngine implements AppInfoClient {

    private static final String LOG_TAG = "AppInfoCenter";

    @Override
    public AppInfoResult requestAppInfo(AppRequestParams params) {
        // The main request is read as a pair whose first element is the app id; here that id is
        // used only in log lines and in the failure result.
        String appId = null;
        if (params.mainRequest != null) {
            appId = (String) params.mainRequest.first;

        }
        AppInfoRequestClient requestClient;
        String channel = "default";
        RVLogger.d(LOG_TAG, appId + " channel " + channel + " start request.");
        requestClient = new AppInfoDefaultRequestClient();
        CommonResponse commonResponse = requestClient.request(params);
        // On success, successData is cast to a list of TriverAppModel. Null entries are skipped by
        // the loop but stay in the returned list.
        if (commonResponse.success) {
            List<TriverAppModel> result = (List<TriverAppModel>) commonResponse.successData;
            for (TriverAppModel triverAppModel : result) {
                if (triverAppModel != null) {
                    JSONObject extendInfos = triverAppModel.getExtendInfos();
                    // A missing extend info object is created and attached first, so that every
                    // non-null model ends up carrying the appChannel tag.
                    if (extendInfos == null) {
                        extendInfos = new JSONObject();
                        triverAppModel.setExtendInfos(extendInfos);
                    }
                    extendInfos.put("appChannel", Integer.valueOf(4));
                }
            }
            return new AppInfoResult(channel, result);
        }

        RVLogger.d(LOG_TAG, appId + " channel " + channel + " request fail.");
        // Without a main request there is no app id to attach an error to, so the failure is
        // reported as null.
        if (params.mainRequest == null) {
            return null;
        }
        if (!TextUtils.isEmpty((String) params.mainRequest.first)) {
            List<TriverAppModel> result = new ArrayList<>();
            TriverAppModel error = new TriverAppModel();
            error.success = false;
            error.errorCode = commonResponse.errorCode;
            error.errorMsg = commonResponse.errorMsg;
            // errorData is expected to be a JSONObject; any other type fails this cast.
            error.extInfo = (JSONObject)commonResponse.errorData;
            AppInfoModel appInfoModel = new AppInfoModel();
            appInfoModel.setAppId((String)params.mainRequest.first);
            error.setAppInfoModel(appInfoModel);
            result.add(error);
            return new AppInfoResult(channel, result);
        }
        return null;
    }

    @Override
    public boolean needCache(AppRequestParams params) {
        return false;
    }
}
