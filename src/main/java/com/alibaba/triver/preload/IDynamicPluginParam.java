package com.alibaba.triver.preload;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONObject;

/**
 * Extension point through which other modules add extra preload params
 */
public interface IDynamicPluginParam extends Proxiable {

    /**
     * Get extra params to add
     */
    JSONObject addParam();
}
