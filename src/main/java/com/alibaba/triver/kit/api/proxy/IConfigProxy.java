/*
 * Reads remote configuration by group in three ways: one key with a default value, the whole group
 * as a map, or a custom group string. It also lets callers subscribe to, and unsubscribe from,
 * changes in a group.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

@DefaultImpl("com.alibaba.triver.kit.alibaba.proxy.ConfigProxy")
public interface IConfigProxy extends Proxiable {
    String getConfigsByGroupAndName(String group, String key, String defaultValue);

    Map<String, String> getConfigsByGroup(String group);

    String getCustomConfigsByGroup(String group);

    void registerListener(String group, ConfigListener listener);

    void unregisterListener(String group, ConfigListener listener);

    /**
     * Listener registered for one group; an update delivers the changed key/value pairs.
     */
    interface ConfigListener {
        void onConfigUpdate(Map<String, String> updateInfo);
    }
}
