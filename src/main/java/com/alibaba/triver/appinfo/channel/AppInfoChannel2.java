/*
 * Contract for an app-info channel: request turns AppRequestParams into a CommonResponse of
 * TriverAppModel, and a router ChannelModel configures it and supplies its GuardConfig.
 */
package com.alibaba.triver.appinfo.channel;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.List;

public interface AppInfoChannel2 extends AppInfoRequestClient {
    CommonResponse<List<TriverAppModel>,JSONObject> request(AppRequestParams sendRequestModel);

    void setChannelModel(RouterConfigModel.ChannelModel channelModel);

    RouterConfigModel.GuardConfig getGuardConfig();
}
