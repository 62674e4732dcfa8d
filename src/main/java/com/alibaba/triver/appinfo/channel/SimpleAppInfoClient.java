/*
 * Builds a TriverAppModel by cloning a template app model and filling it from query parameters of
 * the request URL. request first checks a config switch, the URL, the required parameters and a
 * template-id whitelist. It then looks up the template in config, then in RVAppInfoManager, then
 * in a preset provider, and writes app id, vhost, app key, name, logo, seller and biz types onto
 * the clone. A successful result holds exactly one model and sets needCache to false on the
 * request params. The ChannelModel stored by setChannelModel is used only to answer
 * getGuardConfig.
 */
package com.alibaba.triver.appinfo.channel;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.ariver.resource.api.models.TemplateExtModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.appinfo.config.AppInfoConfigHelper;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAppInfoClient implements AppInfoChannel2 {

    /**
     * Used only by getGuardConfig; request does not read it.
     */
    private RouterConfigModel.ChannelModel channelModel;

    /**
     * URL query-parameter names, except SELLER_INFO_KEY, which is the extendInfos key under which
     * the seller id is nested.
     */
    private static final String EXT_OBJ_KEY = "extObj";
    private static final String TEMPLATE_ID_KEY = "templateId";
    private static final String APP_KEY_KEY = "appKey";
    private static final String BIZ_TYPE_KEY = "bizType";
    private static final String SUB_BIZ_TYPE_KEY = "subBizType";
    private static final String NAME_KEY = "name";
    private static final String LOGO_KEY = "logo";
    private static final String SELLER_ID_KEY = "sellerId";
    private static final String SELLER_INFO_KEY = "sellerInfo";

    /**
     * Used when the URL has no logo or name parameter, or has an empty one.
     */
    private static final String DEFAULT_LOGO_URL = "https://cdn.example/miniapp/img/default-logo.png";
    private static final String DEFAULT_APP_NAME = "旗舰店";

    private static final String LOG_TAG = "AppInfoSimpleRequestClient";
    private static final String ASSEMBLE_ERROR_KEY = "ASSEMBLE_APPINFO_ERROR";


    /**
     * 拼接轻量级appInfo
     */
    @Override
    public CommonResponse<List<TriverAppModel>, JSONObject> request(AppRequestParams sendRequestModel) {
        // Each early return leaves success false; only the final assembled path sets it to true.
        String url = sendRequestModel.oriUrl;
        CommonResponse<List<TriverAppModel>, JSONObject> returnObject = new CommonResponse<>();
        returnObject.success = false;
        // When the config switch is on, the method returns failure with no error code or message
        // set.
        if (AppInfoConfigHelper.isCloseAssembleAppInfo()) {
            RVLogger.e(LOG_TAG, "simple request closed");
            return returnObject;
        }
        if (TextUtils.isEmpty(url)) {
            RVLogger.e(LOG_TAG, "url is empty");
            returnObject.errorCode = "EMPTY_URL";
            returnObject.errorMsg = "url is empty";
            return returnObject;
        }
        Uri uri = Uri.parse(url);

        String appId = null;
        if (sendRequestModel.mainRequest != null) {
            appId = sendRequestModel.mainRequest.first;
        }
        String appKey = uri.getQueryParameter(APP_KEY_KEY);
        String templateId = uri.getQueryParameter(TEMPLATE_ID_KEY);
        String extObj = uri.getQueryParameter(EXT_OBJ_KEY);
        String bizType = uri.getQueryParameter(BIZ_TYPE_KEY);
        String subBizType = uri.getQueryParameter(SUB_BIZ_TYPE_KEY);
        String name = uri.getQueryParameter(NAME_KEY);
        String logo = uri.getQueryParameter(LOGO_KEY);
        String sellerId = uri.getQueryParameter(SELLER_ID_KEY);
        // The app id is taken from mainRequest and not from the URL, so a URL holding every
        // configured parameter still fails when mainRequest or its first element is missing.
        if (!hasRequiredParams(uri) || TextUtils.isEmpty(appId)) {
            RVLogger.e(LOG_TAG, "necessary url params lacked");
            returnObject.errorCode = "NECESSARY_URL_PARAMS_LACKED";
            returnObject.errorMsg = "necessary url params lacked";
            return returnObject;
        }

        // The template id must appear in the configured whitelist before any lookup is done.
        if (!AppInfoConfigHelper.isTemplateIdInWhiteList(templateId)) {
            RVLogger.e(LOG_TAG, "invalid templateId");
            returnObject.errorCode = "INVALID_TEMPLATEID";
            returnObject.errorMsg = "templateId isn't in white list";
            return returnObject;
        }

        //复制模版AppModel
        AppModel templateAppModel = null;
        // The lookup order is config first, then RVAppInfoManager, then the preset proxy, and the
        // first non-null model wins.
        try {
            //先从配置中获取模版信息
            templateAppModel = AppInfoConfigHelper.getTemplateInfo(templateId);
            //配置中没有,从RVAppInfoManager获取
            if (templateAppModel == null) {
                templateAppModel = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery(templateId));
                //本地订制的模版信息判断
                if (templateAppModel == null) {
                    // The preset proxy is only asked when the registered RVResourcePresetProxy
                    // also implements PresetTemplateProvider.
                    RVResourcePresetProxy rvResourcePresetProxy = RVProxy.get(RVResourcePresetProxy.class);
                    if (rvResourcePresetProxy instanceof PresetTemplateProvider) {
                        templateAppModel = ((PresetTemplateProvider) rvResourcePresetProxy).getPresetTemplateAppInfo(templateId);
                    }
                    if (templateAppModel == null) {
                        RVLogger.e(LOG_TAG, "templateInfo not exists");
                        returnObject.errorCode = "TEMPLATEINFO_NOT_EXISTS";
                        returnObject.errorMsg = "templateId's templateInfo isn't exist";
                        return returnObject;
                    }
                }
            }

            //克隆一个model
            TriverAppModel appModel = JSON.parseObject(JSONObject.toJSONString(templateAppModel), TriverAppModel.class);
            // The JSON round trip above yields a fresh object graph, so the edits below do not
            // touch the template model it came from.
            AppInfoModel appInfoModel = appModel.getAppInfoModel();
            // A template with no AppInfoModel returns failure with no error code.
            if (appInfoModel == null) {
                return returnObject;
            }

            TemplateConfigModel templateConfigModel = appInfoModel.getTemplateConfig();
            // The cached template must declare the same id that was asked for; for example, a
            // request for "T1" that finds a template declaring "T2" fails with
            // INVALID_TEMPLATEINFO.
            if (templateConfigModel == null || TextUtils.isEmpty(templateConfigModel.getTemplateId()) || !templateConfigModel.getTemplateId().equals(templateId)) {
                RVLogger.e(LOG_TAG, "invalid templateInfo");
                returnObject.errorCode = "INVALID_TEMPLATEINFO";
                returnObject.errorMsg = "templateId don't match with cached templateInfo";
                return returnObject;
            }

            TemplateExtModel templateExtModel = templateConfigModel.getExtModel();
            // Extension is always enabled on the clone; a malformed extObj string makes
            // parseObject throw, which the catch below turns into a failure.
            templateExtModel.setExtEnable(true);
            if (!TextUtils.isEmpty(extObj)) {
                JSONObject extJsonObject = JSON.parseObject(extObj);
                templateExtModel.setExtObj(extJsonObject);
            }
            JSONObject extendInfos = appModel.getExtendInfos();

            // The seller id is nested as {sellerId: value} under the sellerInfo key.
            if (!TextUtils.isEmpty(sellerId)) {
                Map<String, Object> sellerIdObject = new HashMap<>();
                sellerIdObject.put(SELLER_ID_KEY, sellerId);
                extendInfos.put(SELLER_INFO_KEY, sellerIdObject);
            }

            // Only all-digit values are stored, as Integer: "12" becomes 12 and "1a" is skipped; a
            // digit string too large for an int throws and ends in the catch.
            if (!TextUtils.isEmpty(bizType) && TextUtils.isDigitsOnly(bizType)) {
                extendInfos.put(BIZ_TYPE_KEY, Integer.valueOf(bizType));
            }
            if (!TextUtils.isEmpty(subBizType) && TextUtils.isDigitsOnly(subBizType)) {
                extendInfos.put(SUB_BIZ_TYPE_KEY, Integer.valueOf(subBizType));
            }
            //这里替换vhost信息
            String vhost = appInfoModel.getVhost();
            // Every occurrence of the template id in the vhost is replaced, so "T1-pkg" with app
            // id "A9" becomes "A9-pkg".
            if (vhost.contains(templateId)) {
                vhost = vhost.replace(templateId, appId);
                appInfoModel.setVhost(vhost);
            }
            //设置appId
            appInfoModel.setAppId(appId);
            // The template's appKey is kept unless the URL supplies one.
            if (!TextUtils.isEmpty(appKey)) {
                appInfoModel.setAppKey(appKey);
            }

            //设置name和logo
            name = TextUtils.isEmpty(name) ? DEFAULT_APP_NAME : name;
            // Empty or missing name and logo fall back to DEFAULT_APP_NAME and DEFAULT_LOGO_URL.
            logo = TextUtils.isEmpty(logo) ? DEFAULT_LOGO_URL : logo;
            appInfoModel.setName(name);
            appInfoModel.setLogo(logo);

            appInfoModel.setTemplateConfig(templateConfigModel);
            appModel.setAppInfoModel(appInfoModel);

            List<TriverAppModel> returnList = new ArrayList<>();
            // The assembled model is marked successful and returned as the only element of the
            // list.
            appModel.success = true;
            returnList.add(appModel);

            returnObject.success = true;
            returnObject.successData = returnList;
            //拼装的本地包不存到缓存上
            sendRequestModel.needCache = false;
            return returnObject;
        } catch (Exception e) {
            // errorCode and errorMsg both carry the exception message, which may be null.
            RVLogger.e(LOG_TAG, "get AppModel error", e);
            returnObject.errorCode = e.getMessage();
            returnObject.errorMsg = e.getMessage();
        }
        return returnObject;
    }

    /**
     * 检查必要参数的是否完备
     */
    private boolean hasRequiredParams(Uri uri) {
        // Every configured parameter must be present and non-empty, and bizType or subBizType must
        // also be all digits; for example, bizType=3x fails, and an empty list of required
        // parameters passes.
        List<String> necessaryParams = AppInfoConfigHelper.getNecessaryParams();
        for (String necessaryParam : necessaryParams) {
            String value = uri.getQueryParameter(necessaryParam);
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            //如果有bizType字段或者subBizType字段相关，需要是数字
            if ((BIZ_TYPE_KEY.equals(necessaryParam) || SUB_BIZ_TYPE_KEY.equals(necessaryParam)) && !TextUtils.isDigitsOnly(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the channel; in this class it only feeds getGuardConfig.
     */
    @Override
    public void setChannelModel(RouterConfigModel.ChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    /**
     * Returns null while no channel has been set.
     */
    @Override
    public RouterConfigModel.GuardConfig getGuardConfig() {
        if (channelModel != null) {
            return channelModel.guardConfig;
        }
        return null;
    }
}
