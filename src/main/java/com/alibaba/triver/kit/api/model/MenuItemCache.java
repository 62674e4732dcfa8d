/*
 * String-keyed store of arbitrary values that callers can replace whole, fill one entry at a time,
 * and read back by key.
 */
package com.alibaba.triver.kit.api.model;

import java.util.HashMap;
import java.util.Map;

public class MenuItemCache {

    private Map<String, Object> mData = new HashMap<>();

    public void setData(Map<String, Object> data) {
        this.mData = data;
    }

    public Object getData(String key) {
        // A map nulled by setData reads as empty, so any key gives null here.
        if(mData == null) {
            return null;
        }
        return mData.get(key);
    }

    public void add(String key, Object object) {
        if(mData == null) {
            mData = new HashMap<>();
        }
        mData.put(key, object);
    }

}
