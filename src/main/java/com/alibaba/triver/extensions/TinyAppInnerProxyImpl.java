/*
 * Reports an app as inner when its AppModel extend info has an appChannel of 5; the embedded web
 * view blacklist check always answers false.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.service.TinyAppInnerProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

public class TinyAppInnerProxyImpl implements TinyAppInnerProxy {
    /**
     * 小程序来自内部渠道则返回true，否则返回false。
     */
    @Override
    public boolean isInner(App app) {
        AppModel appData = app.getData(AppModel.class);
        if (appData != null) {
            JSONObject extendInfo = appData.getExtendInfos();
            if (extendInfo != null) {
                // getIntValue yields 0 for a missing key, so an absent appChannel gives false, as
                // does a missing AppModel or extend info.
                return 5 == extendInfo.getIntValue("appChannel");
            }
        }
        return false;
    }

    @Override
    public boolean isEmbedWebViewInnerAppBlack(Page page) {
        return false;
    }
}
