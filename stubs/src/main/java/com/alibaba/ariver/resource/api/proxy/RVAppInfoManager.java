package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.util.List;

// Stand-in for the mini-app kernel's RVAppInfoManager: the local store of app infos.
public interface RVAppInfoManager extends Proxiable {
    void saveAppModelList(List<AppModel> appList);

    AppModel getAppModel(AppInfoQuery query);

    AppInfoModel getAppInfoModel(AppInfoQuery query);

    void refreshUpdateTime(String appId, long time);

    long getLastUpdateTime(String appId);

    String findUrlMappedAppId(String url);
}
