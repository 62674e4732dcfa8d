/*
 * Extension point given a preload type, a timeout timestamp and the prefetch task list, and
 * returning a boolean.
 */
package com.alibaba.triver.point;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface DataPreloadPoint extends Extension {
    boolean onPreload(String preloadType, long timeoutAt, List<JSONObject> prefetchTasks);
}
