/*
 * Adjusts outgoing mtop parameters for one fixed page id before they are sent. For that page it
 * fills a missing refpid from the session's triverOverParams. When a prefetched suite extension
 * response is in MtopRequestCache, it also copies the page's default custom fields into
 * variableMap as JSON text. Any exception is logged and leaves the parameters as modified so far.
 */
package com.alibaba.alibctriver.proxy;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.triver.open.proxy.IMtopParamProxy;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;

import java.util.HashMap;
import java.util.Map;

public class AlibcMtopParamProxy implements IMtopParamProxy {
    @Override
    public void parseMtopParam(JSONObject mtopParamInOut, Bundle sessionBundle,
                               String pageId, AppModel appModel) {
        try {
            // Every other pageId leaves the parameters untouched, and putting the literal first
            // keeps a null pageId from throwing here.
            if ("3000000003738161".equals(pageId)) {
                Object refpid = mtopParamInOut.get("refpid");
                // An existing refpid is never overwritten.
                if (null == refpid) {
                    Bundle triverOverParams = (Bundle) sessionBundle.get("triverOverParams");
                    if (null != triverOverParams) {
                        String pidFrom = String.valueOf(triverOverParams.get("pid"));
                        if (!TextUtils.isEmpty(pidFrom)) {
                            mtopParamInOut.put("refpid", pidFrom);
                        }
                    }
                }

                // 读取已缓存的套件扩展配置，取出当前页面的默认自定义字段
                Map<String, String> params = new HashMap<String, String>();
                params.put("hostAppId", appModel.getAppId());
                // The lookup uses the API name, version 1.0 and a hostAppId map, the same data
                // field that SuiteTemplateDataPreload sends; a miss skips the rest.
                String s = MtopRequestCache.getCachedResponse("mtop.baichuan.suite.app.ext.get", "1.0", params);
                if (!TextUtils.isEmpty(s)) {
                    // OrderedField keeps the JSON key order, so the serialized default fields keep
                    // the order they had in the cached response.
                    JSONObject object = JSON.parseObject(s, Feature.OrderedField);
                    // The page list sits under data.data in the cached body; a missing level
                    // throws and is caught below.
                    AppExtDataHolder dataHolder = new AppExtDataHolder(object.getJSONObject("data").getJSONObject("data"));
                    JSONArray pages = dataHolder.data.getJSONArray("pages");
                    if (null != pages && pages.size() > 0) {
                        for (Object item : pages) {
                            // The loop does not stop on a match, so if several pages share the id,
                            // the last one with non-empty defaults sets variableMap.
                            if (pageId.equals(((JSONObject) item).getString("pageId"))) {
                                JSONObject customFields = ((JSONObject) item).getJSONObject("customFields");
                                if (null != customFields) {
                                    JSONObject defaultFields = customFields.getJSONObject("$default$");
                                    String defaultFieldsStr = null != defaultFields ? defaultFields.toJSONString() : "";
                                    if (!TextUtils.isEmpty(defaultFieldsStr)) {
                                        mtopParamInOut.put("variableMap", defaultFieldsStr);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            RVLogger.e(e.getMessage());
        }
    }

    private static class AppExtDataHolder {
        /**
         * Inner data object of the cached response, which holds the pages array.
         */
        JSONObject data;

        private AppExtDataHolder(JSONObject data) {
            this.data = data;
        }
    }
}
