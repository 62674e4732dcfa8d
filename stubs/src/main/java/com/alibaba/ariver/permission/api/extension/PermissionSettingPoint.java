package com.alibaba.ariver.permission.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's PermissionSettingPoint: the user's permission setting of an API.
public interface PermissionSettingPoint extends Extension {
    JSONObject getSetting(String api);
}
