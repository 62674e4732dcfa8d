/*
 * One row of the plugin info table, mapped to and from columns by PluginInfoStorage.
 */
package com.alibaba.triver.appinfo.storage;

import com.alibaba.ariver.resource.api.models.PluginModel;

/**
 * One stored plugin info: the plugin at one (developer) version, when it was last fetched and last used.
 */
public class PluginInfoDao {
    /**
     * The row id SQLite assigns; query fills it and savePluginInfo never writes it.
     */
    public long id;
    public String pluginId;
    public String version;
    public PluginModel pluginInfo;
    public long lastRequestTimeStamp;
    public long lastUsedTimeStamp;
    public String type;
    public String extra;
}
