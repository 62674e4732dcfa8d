/*
 * Fetches app info through a channel chosen from the router config, with fallbacks. A routed
 * channel is used only for a single online request in the main process with a non-empty app id,
 * the router not closed, and no mtopDefault start flag; otherwise the default client is used. A
 * guard channel is tried when a routed response succeeds but carries a failure for the main app
 * whose error code the client's guard config lists. The default client is tried when the routed
 * request fails, unless CDN downgrade is closed. If nothing succeeds, an error model for the main
 * app id is returned, or null.
 */
package com.alibaba.triver.appinfo;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoChannel;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.appinfo.channel.AppInfoMtopRequestClient;
import com.alibaba.triver.appinfo.channel.AppInfoRequestClient;
import com.alibaba.triver.appinfo.channel.AppInfoResult;
import com.alibaba.triver.appinfo.channel.HttpAppInfoClient;
import com.alibaba.triver.appinfo.channel.RouterConfigModel;
import com.alibaba.triver.appinfo.channel.SimpleAppInfoClient;
import com.alibaba.triver.appinfo.channel.TriverAppModel;
import com.alibaba.triver.appinfo.core.AppInfoClient;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TriverAppInfoRequestEngine implements AppInfoClient {

    private static final String LOG_TAG = "AppInfoCenter";

    @Override
    public AppInfoResult requestAppInfo(AppRequestParams params) {
        String oriUrl = params.oriUrl;

        String appId = null;
        if (params.mainRequest != null) {
            appId = (String) params.mainRequest.first;

        }
        RouterConfigModel.ChannelModel channelModel = null;
        AppInfoRequestClient requestClient;
        String channel = "default";
        // Any one of these conditions failing leaves channelModel null, and the request goes
        // straight to the default client.
        if (!TextUtils.isEmpty(appId) && !params.notOnline &&
                !CommonUtils.closeAppInfoRouter() && ProcessUtils.isMainProcess() && !hasMultipleRequests(params) && !isMtopDefault(params)) {
            channelModel = AppInfoChannel.getInstance().matchChannel(appId, oriUrl);
        }
        CommonResponse response;
        if (channelModel != null) {
            requestClient = createRequestClient(channelModel);
            // From here on, results carry the routed channel name, even when a guard or default
            // client produced them.
            channel = channelModel.name;
            RVLogger.d(LOG_TAG, appId + " channel " + channel + " start request.");
            response = requestClient.request(params);
            if (response.success) {
                // A successful response can still contain a failed entry for the main app; its
                // error code decides whether the guard channel is tried.
                String errorCode = findFailedErrorCode(appId , (List<TriverAppModel>) response.successData);
                if (TextUtils.isEmpty(errorCode)) {
                    return new AppInfoResult(channel, (List<TriverAppModel>) response.successData);
                }
                // Without a guard config or guard codes, the routed result is returned as is,
                // failed entry included.
                if (requestClient.getGuardConfig() == null || requestClient.getGuardConfig().errorCode == null) {
                    return new AppInfoResult(channel, (List<TriverAppModel>) response.successData);
                }
                RouterConfigModel.ChannelModel guardChannelModel = null;
                for (String guardErrorCode : requestClient.getGuardConfig().errorCode) {
                    if (TextUtils.equals(guardErrorCode , errorCode)) {
                        // The first matching guard code picks the channel the guard config names.
                        // If no code matches or that channel is not found, the routed result is
                        // returned.
                        guardChannelModel = AppInfoChannel.getInstance().getChannel(requestClient.getGuardConfig().channel);
                        break;
                    }
                }
                if (guardChannelModel == null) {
                    return new AppInfoResult(channel, (List<TriverAppModel>) response.successData);
                }
                requestClient = createRequestClient(guardChannelModel);
                RVLogger.d(LOG_TAG, appId + " channel " + channel + " request fail, guardChannel " + guardChannelModel.name + " request start.");
                // If the guard request fails, the code falls through and the error model is built
                // from the guard response.
                response = requestClient.request(params);
                if (response.success) {
                    return new AppInfoResult(channel, (List<TriverAppModel>) response.successData);
                }
            } else {
                // When the CDN downgrade switch is closed, a failed routed request goes straight
                // to the error model.
                if(!TROrangeController.closeCdnRequestDowngrade()){
                    RVLogger.d(LOG_TAG, appId + channel + " request downgrade to default, start request.");
                    requestClient = new AppInfoDefaultRequestClient();
                    response = requestClient.request(params);
                    if (response.success) {
                        return new AppInfoResult(channel, (List<TriverAppModel>) response.successData);
                    }
                }
            }
        }else{
            RVLogger.d(LOG_TAG, appId + " channel " + channel + " start request.");
            requestClient = new AppInfoDefaultRequestClient();
            response = requestClient.request(params);
            if (response.success) {
                return new AppInfoResult(channel, (List<TriverAppModel>) response.successData);
            }
        }

        // At this point response holds whatever the last client tried returned.
        RVLogger.d(LOG_TAG, appId + " channel " + channel + " request fail.");
        if (params.mainRequest == null) {
            return null;
        }
        if (!TextUtils.isEmpty((String) params.mainRequest.first)) {
            List<TriverAppModel> result = new ArrayList<>();
            TriverAppModel error = new TriverAppModel();
            error.success = false;
            error.errorCode = response.errorCode;
            error.errorMsg = response.errorMsg;
            error.extInfo = (JSONObject)response.errorData;
            AppInfoModel appInfoModel = new AppInfoModel();
            appInfoModel.setAppId((String)params.mainRequest.first);
            error.setAppInfoModel(appInfoModel);
            result.add(error);
            return new AppInfoResult(channel, result);
        }
        return null;
    }

    @Override
    public boolean needCache(AppRequestParams params){
        if(params == null){
            // Null params count as needing the cache; otherwise the params' own flag decides.
            return true;
        }
        return params.needCache;
    }
    private boolean hasMultipleRequests(AppRequestParams params) {
        if (params == null) {
            return false;
        }
        JSONArray requests = params.getRequests();
        // More than one request entry disables routing, so batch requests always use the default
        // client.
        if (requests != null && requests.size() > 1) {
            return true;
        }
        return false;
    }

    private boolean isMtopDefault(AppRequestParams params) {
        if (params == null) {
            return false;
        }
        Bundle startParams = params.startParams;
        if (startParams == null) {
            return false;
        }
        // Bundle.getBoolean returns false for a missing key, so routing is skipped only when
        // mtopDefault is explicitly true.
        return startParams.getBoolean("mtopDefault");
    }


    private AppInfoRequestClient createRequestClient(RouterConfigModel.ChannelModel model) {
        AppInfoRequestClient requestClient;
        // The channel type picks the client. An unknown type gets a default client with no channel
        // model attached.
        if (TextUtils.equals("mtop", model.type)) {
            requestClient = new AppInfoMtopRequestClient();
            requestClient.setChannelModel(model);
        } else if (TextUtils.equals("http", model.type)) {
            requestClient = new HttpAppInfoClient();
            requestClient.setChannelModel(model);
        } else if (TextUtils.equals("simple", model.type)) {
            requestClient = new SimpleAppInfoClient();
            requestClient.setChannelModel(model);
        } else {
            requestClient = new AppInfoDefaultRequestClient();
        }
        return requestClient;
    }

    private String findFailedErrorCode(String appId, List<TriverAppModel> list) {
        // The first failed entry for the given app id wins. Entries for other app ids are ignored,
        // and null is returned when there is no failure.
        for (TriverAppModel model : list) {
            if (!model.success && TextUtils.equals(model.getAppId(), appId)) {
                return model.errorCode;
            }
        }
        return null;
    }

}
