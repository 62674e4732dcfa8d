/*
 * Keeps a replaceable string-keyed map of arbitrary values that callers read back whole or extend
 * one entry at a time.
 */
package com.alibaba.triver.kit.api.model;

import java.util.HashMap;
import java.util.Map;

public class ActionSheetCache {

    private Map<String, Object> mData = new HashMap<>();

    public void setData(Map<String, Object> data) {
        this.mData = data;
    }

    public Map<String, Object> getData() {
        return mData;
    }

    public void add(String key, Object object) {
        // setData may have stored null, so add starts a fresh map before putting the entry.
        if(mData == null) {
            mData = new HashMap<>();
        }
        mData.put(key, object);
    }

}
