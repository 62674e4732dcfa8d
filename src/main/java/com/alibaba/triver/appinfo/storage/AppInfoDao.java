/*
 * One row of the app info table as a plain object; AppInfoStorage maps it to and from the columns.
 */
package com.alibaba.triver.appinfo.storage;

import com.alibaba.ariver.resource.api.models.AppModel;

/**
 * One stored app info: the app at one version, when it was last fetched and last used.
 */
public class AppInfoDao {
    public String appId;
    public String version;
    public AppModel appInfo;
    /**
     * Milliseconds; query lists rows newest first by this value.
     */
    public long lastRequestTimeStamp;
    /**
     * Milliseconds; clearUnusedAppInfos deletes rows whose value is older than its cutoff.
     */
    public long lastUsedTimeStamp;
    /** The scene (channel) the info was fetched for; empty fits every scene. */
    public String type;
    public String extra;
}
