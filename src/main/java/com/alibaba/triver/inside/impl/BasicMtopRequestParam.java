/*
 * Request parameters whose map form is a copy of the caller's string map, taken when the object is
 * built; a null map yields an empty one.
 */
package com.alibaba.triver.inside.impl;

import android.os.Bundle;

import com.alibaba.triver.kit.api.model.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class BasicMtopRequestParam extends RequestParams {

    Map<String, Object> mapData = null;

    public BasicMtopRequestParam(String appId, Bundle bundle, Map<String, String> map) {
        super(appId, bundle);
        mapData = new HashMap<>();
        if (map != null) {
            mapData.putAll(map);
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // Hands back the internal map itself, not a copy.
        return mapData;
    }
}
