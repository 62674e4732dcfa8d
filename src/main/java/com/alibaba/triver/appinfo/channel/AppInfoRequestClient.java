/*
 * Contract for a client of one app info channel. request fetches a batch and reports success or an
 * error code, and setChannelModel supplies the channel whose guard config getGuardConfig returns.
 */
package com.alibaba.triver.appinfo.channel;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.List;

/**
 * A client that fetches app infos for one request.
 */
public interface AppInfoRequestClient {
    CommonResponse<List<TriverAppModel>, JSONObject> request(AppRequestParams params);

    void setChannelModel(RouterConfigModel.ChannelModel channelModel);

    RouterConfigModel.GuardConfig getGuardConfig();
}
