/*
 * Declares the storage the app info layer calls through the proxy mechanism. It offers a readiness
 * check, raw SQL execution and a single-row write. Three queries each return their own table's
 * rows, as a map keyed by appId, a list or a set.
 */
package com.alibaba.triver.appinfo.storage;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The store of app and plugin info (the tables of {@link AppInfoDBHelper}).
 */
@DefaultImpl("com.alibaba.triver.inside.impl.DefDBProxy")
public interface TriverDBProxy extends Proxiable {
    /**
     * Whether the store can be used yet.
     */
    boolean isReady();

    /**
     * Runs a statement that returns no rows; the boolean tells whether it succeeded.
     */
    boolean execSQL(String sql);

    /** Writes the app info row of appInfoDao.appId, replacing any earlier one. */
    boolean insertOrUpdate(AppInfoDao appInfoDao);

    /** The rows of a query on the app info table, by appId; null when the query fails. */
    Map<String, AppInfoDao> querySQL(String sqlQuery);

    /** The rows of a query on the plugin info table; null when the query fails. */
    List<PluginInfoDao> queryPluginSQL(String sqlQuery);

    /** The appIds of a query on the plugin subscription table; null when the query fails. */
    Set<String> queryPluginSubscriptionSQL(String sqlQuery);
}
