/*
 * Config lookups that report nothing. Each group query returns a new empty map, and the named and
 * custom lookups return null whatever defValue is. Registering or removing a listener has no
 * effect.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.HashMap;
import java.util.Map;

public class InsideConfigProxy implements IConfigProxy {
    @Override
    public Map<String, String> getConfigsByGroup(String groupName) {
        return new HashMap<String, String>();
    }

    @Override
    public String getConfigsByGroupAndName(String groupName, String name, String defValue) {
        return null;
    }

    @Override
    public String getCustomConfigsByGroup(String groupName) {
        return null;
    }

    @Override
    public void registerListener(String group, ConfigListener listener) {

    }

    @Override
    public void unregisterListener(String group, ConfigListener listener) {

    }
}
