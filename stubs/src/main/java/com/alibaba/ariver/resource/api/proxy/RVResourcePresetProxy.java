package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.resource.PresetPackage;

import java.util.Map;

// Stand-in for the mini-app kernel's RVResourcePresetProxy: app infos and packages shipped with the host app.
public interface RVResourcePresetProxy extends Proxiable {
    Map<String, AppModel> getPresetAppInfos();

    Map<String, PresetPackage> getPresetPackage();
}
