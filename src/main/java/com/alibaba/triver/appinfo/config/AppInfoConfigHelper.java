/*
 * Reads remote switches for app-info loading from IConfigProxy groups and turns them into
 * booleans, lists and models. Whenever a group, key or parse result is missing, it falls back to
 * built-in defaults. Each lookup reads its group at call time, so a changed config takes effect on
 * the next call. The two static default error-code lists are shared by all callers and are merged
 * into any configured list when a lookup runs. The methods need no call order; each one stands
 * alone.
 */
package com.alibaba.triver.appinfo.config;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppInfoConfigHelper {

    /**
     * Codes that count as template errors even when no templateErrorCodes config exists; they are
     * appended to any configured list.
     */
    private static final List<String> defaultTemplateErrorCodes = new ArrayList<>();
    /**
     * Plugin counterpart of the template defaults; unlike that list it has no "101".
     */
    private static final List<String> defaultPluginErrorCodes = new ArrayList<>();

    static {
        defaultTemplateErrorCodes.add("ANDROID_SYS_NO_NETWORK");
        defaultTemplateErrorCodes.add("ANDROID_SYS_NETWORK_ERROR");
        defaultTemplateErrorCodes.add("ANDROID_SYS_MTOP_APICALL_ASYNC_TIMEOUT");
        defaultTemplateErrorCodes.add("ANDROID_SYS_JSONDATA_PARSE_ERROR");
        defaultTemplateErrorCodes.add("101");
        defaultPluginErrorCodes.add("ANDROID_SYS_NO_NETWORK");
        defaultPluginErrorCodes.add("ANDROID_SYS_NETWORK_ERROR");
        defaultPluginErrorCodes.add("ANDROID_SYS_MTOP_APICALL_ASYNC_TIMEOUT");
        defaultPluginErrorCodes.add("ANDROID_SYS_JSONDATA_PARSE_ERROR");
    }

    /**
     * 获取 AppInfo 数据库是否使用开发者版本
     */
    public static boolean isUseDeveloperVersionForDB() {
        // A missing group, a missing key or an empty value gives false. Boolean.parseBoolean
        // ignores case, so "TRUE" also enables this, unlike the exact "true" checks elsewhere.
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configs != null) {
            String useDeveloperVersion = configs.get("useDeveloperVersionForDB");
            if (!TextUtils.isEmpty(useDeveloperVersion)) {
                try {
                    return Boolean.parseBoolean(useDeveloperVersion);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "useDeveloperVersionForDB error", e);
                }
            }
        }
        return false;
    }

    /**
     * 是否关闭 AppInfoManager 的深拷贝
     */
    public static boolean isCloseAppInfoManagerDeepClone(){
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configs != null) {
            String closeDeepClone = configs.get("closeAppInfoManagerDeepClone");
            // The match is exact and case-sensitive, so "True" or "1" leave deep clone on.
            return "true".equals(closeDeepClone);
        }
        return false;
    }

    /**
     * 开启渲染预加载且未关闭开关时更换 vhost
     */
    public static void applyVHost(AppInfoModel appModel) {
        if (appModel != null) {
            String appId = appModel.getAppId();
            String uniqueId = null;
            if (appModel.getTemplateConfig() != null) {
                uniqueId = appModel.getTemplateConfig().getTemplateId();
            }
            // Render preload must be enabled for this app and template pair before the config is
            // read. templateId stays null when the model has no template config.
            if(!TROrangeController.enableRenderPreload(appId, uniqueId)){
                return;
            }
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (configs != null) {
                String closeChangeVHost = configs.get("closeChangeVHost");
                // The closeChangeVHost switch lets config veto the swap; a missing group does not
                // block it.
                if("true".equals(closeChangeVHost)){
                    return;
                }
            }
            // Mutates the passed model in place. With preload on and no veto, any existing vhost
            // is overwritten.
            appModel.setVhost("https://render-host.example");
        }
    }

    /**
     * 是否关闭离线打开
     */
    public static boolean isCloseOfflineOpen() {
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configs != null) {
            String closeOfflineOpen = configs.get("closeOfflineOpen");
            return "true".equals(closeOfflineOpen);
        }
        return false;
    }

    /**
     * 是否关闭 assembleAppInfo
     */
    public static boolean isCloseAssembleAppInfo() {
        // Read from triver_white_list_config, not the common group used by the switches above.
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
        if (configs != null) {
            String closeAssembleAppInfo = configs.get("closeAssembleAppInfo");
            if (!TextUtils.isEmpty(closeAssembleAppInfo)) {
                return "true".equals(closeAssembleAppInfo);
            }
        }
        return false;
    }

    /**
     * Expects templateInfo to be a JSON object keyed by template id, e.g. {"t1":{...}}. The entry
     * for templateId is bound to AppModel. Returns null when the group, key or entry is missing or
     * when parsing throws.
     */
    public static AppModel getTemplateInfo(String templateId) {
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configs == null) {
                return null;
            }
            String templateInfo = configs.get("templateInfo");
            if (TextUtils.isEmpty(templateInfo)) {
                return null;
            }
            JSONObject templateIdJO = JSON.parseObject(templateInfo);
            if (templateIdJO != null && templateIdJO.containsKey(templateId)) {
                // Re-serializing the generic parsed entry lets fastjson bind it to an AppModel.
                return JSONObject.parseObject(JSONObject.toJSONString(templateIdJO.get(templateId)), AppModel.class);
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "get templateInfo error", e);
        }
        return null;
    }

    /**
     * True when errorCode is in the configured templateErrorCodes JSON array or in the defaults.
     * If the config is absent, empty, unparsable or parses to null, only the defaults are checked.
     * Example: config ["E1"] with errorCode "101" builds ["E1", ...defaults including "101"] and
     * returns true.
     */
    public static boolean isTemplateErrorCode(String errorCode) {
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configs != null) {
                String errorCodesString = configs.get("templateErrorCodes");
                if (!TextUtils.isEmpty(errorCodesString)) {
                    List<String> errorCodes = JSON.parseObject(errorCodesString, new TypeReference<List<String>>() {
                    });
                    if (errorCodes != null) {
                        // Merges into the freshly parsed list, so the static defaults are left
                        // unchanged.
                        errorCodes.addAll(defaultTemplateErrorCodes);
                        return errorCodes.contains(errorCode);
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "get ErrorCodes failed", e);
        }
        return defaultTemplateErrorCodes.contains(errorCode);
    }

    /**
     * Returns true unless a templateIdWhiteList JSON array is configured, parses and lacks
     * templateId. A parse failure also yields true, so a malformed list lets every template
     * through.
     */
    public static boolean isTemplateIdInWhiteList(String templateId) {
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configs == null) {
                return true;
            }
            String templateIdWhiteList = configs.get("templateIdWhiteList");
            if (TextUtils.isEmpty(templateIdWhiteList)) {
                return true;
            }
            JSONArray templateIdWhiteListJA = JSON.parseArray(templateIdWhiteList);
            if (templateIdWhiteListJA == null) {
                return true;
            }
            return templateIdWhiteListJA.contains(templateId);
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "get templateIdWhiteList error", e);
        }
        return true;
    }


    /**
     * The result always includes "templateId". With necessaryParam set to ["appId"] the result is
     * ["appId", "templateId"]; if the config already lists templateId, it appears twice.
     */
    public static List<String> getNecessaryParams() {
        // Arrays.asList gives a fixed-size list, so callers that receive this fallback cannot add
        // to it.
        List<String> templateIdList = Arrays.asList("templateId");
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configs == null) {
                return templateIdList;
            }
            String necessaryParam = configs.get("necessaryParam");
            if (TextUtils.isEmpty(necessaryParam)) {
                return templateIdList;
            }
            List<String> necessaryParams = JSON.parseObject(necessaryParam, new TypeReference<List<String>>() {
            });
            if (necessaryParams == null) {
                return templateIdList;
            }
            necessaryParams.addAll(templateIdList);
            return necessaryParams;
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "get necessaryParam failed", e);
        }
        return templateIdList;
    }

    /**
     * Looks up pluginInfo, a JSON object mapping uniqueId to a PluginModel, and returns the entry
     * only on a version match. An empty requireVersion becomes "*", which accepts any entry.
     * Otherwise it must equal the entry's requireVersion exactly: "1.2.0" matches only "1.2.0".
     */
    public static PluginModel getPluginInfo(String uniqueId, String requireVersion) {
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configs == null) {
                return null;
            }
            String pluginInfo = configs.get("pluginInfo");
            if (TextUtils.isEmpty(pluginInfo)) {
                return null;
            }
            Map<String, PluginModel> pluginMap = JSON.parseObject(pluginInfo, new TypeReference<Map<String, PluginModel>>() {
            });
            if (pluginMap == null) {
                return null;
            }
            PluginModel pluginModel = pluginMap.get(uniqueId);
            if (pluginModel == null) {
                return null;
            }
            if (TextUtils.isEmpty(requireVersion)) {
                requireVersion = "*";
            }
            return "*".equals(requireVersion) || requireVersion.equals(pluginModel.getRequireVersion()) ? pluginModel : null;
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "get pluginInfo error", e);
        }
        return null;
    }

    /**
     * Same merge as isTemplateErrorCode, but using pluginInfoErrorCodes and the plugin defaults.
     */
    public static boolean isPluginInfoErrorCode(String errorCode) {
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configs != null) {
                String errorCodesString = configs.get("pluginInfoErrorCodes");
                if (!TextUtils.isEmpty(errorCodesString)) {
                    List<String> errorCodes = JSON.parseObject(errorCodesString, new TypeReference<List<String>>() {
                    });
                    if (errorCodes != null) {
                        errorCodes.addAll(defaultPluginErrorCodes);
                        return errorCodes.contains(errorCode);
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "get PluginInfo ErrorCodes failed", e);
        }
        return defaultPluginErrorCodes.contains(errorCode);
    }

    /**
     * 是否关闭插件信息兜底
     */
    public static boolean isClosePluginInfoBackUp() {
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
        if (configs != null) {
            String closePluginInfoBackUp = configs.get("closePluginInfoBackUp");
            if (!TextUtils.isEmpty(closePluginInfoBackUp)) {
                return "true".equals(closePluginInfoBackUp);
            }
        }
        return false;
    }

    /**
     * 降级开关，关闭对依赖插件 relation 的检查
     */
    public static boolean isDowngradePluginRelationCheck(){
        // Read from ariver_common_config, unlike the other white-list switches; only the exact
        // string "true" downgrades.
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (configs != null) {
            String closePluginRelationCheck = configs.get("downgradePluginRelationCheck");
            if (!TextUtils.isEmpty(closePluginRelationCheck)) {
                return "true".equals(closePluginRelationCheck);
            }
        }
        return false;
    }
}
