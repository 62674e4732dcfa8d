/*
 * Stores and reads cached mini-app and plugin records in a local SQLite database opened through
 * AppInfoDBHelper. Writes go through execSQL as literal SQL text, with app info serialized to JSON
 * and passed through the security component's dynamic encryption when it is available. Reads run
 * caller-supplied queries and map each row back into AppInfoDao or PluginInfoDao objects,
 * decrypting app info on the way. Every public method is synchronized on the instance, so calls
 * take turns with the one helper, and each operation closes the helper when it ends.
 */
package com.alibaba.triver.inside.impl;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.storage.AppInfoDBHelper;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.PluginInfoDao;
import com.alibaba.triver.appinfo.storage.TriverDBProxy;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefDBProxy implements TriverDBProxy {
    /**
     * Shared by all methods and used only under the instance lock that every public method holds.
     */
    private AppInfoDBHelper dbHelper;
    private static final String LOG_TAG = "AriverTriver:AppInfoCenter";
    public DefDBProxy() {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        dbHelper = new AppInfoDBHelper(environmentService.getApplicationContext());
    }

    @Override
    public synchronized boolean isReady() {
        // Opening the writable database is the readiness check itself, and this method leaves the
        // helper open afterwards.
        return dbHelper.getWritableDatabase() != null;
    }

    @Override
    public synchronized boolean execSQL(String sql) {
        // The null check opens the database, and the second getWritableDatabase call inside the
        // try gets the connection the helper already holds.
        if (dbHelper.getWritableDatabase() != null) {
            try {
                dbHelper.getWritableDatabase().execSQL(sql);
                return true;
            } catch (Exception e) {
                RVLogger.e("Triver:AppInfoCenter","DefDBProxy execSQL error", e);
            } finally {
                // Closing in finally runs on success and failure alike, so a failed statement
                // still releases the connection and shows up to the caller only as false.
                dbHelper.close();
            }
        }
        return false;
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public synchronized boolean insertOrUpdate(AppInfoDao appInfoDao) {
        // Starts as plain JSON. If the security manager or its encrypt component is missing, or
        // encryption throws, the unencrypted JSON is what gets stored.
        String appInfoEncrypt = JSON.toJSONString(appInfoDao.appInfo);
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if (securityGuardManager != null) {
                IDynamicDataEncryptComponent dataencrypt = securityGuardManager.getDynamicDataEncryptComp();
                if (dataencrypt != null) {
                    appInfoEncrypt = dataencrypt.dynamicEncryptDDp(appInfoEncrypt);
                }
            }
        } catch (Exception e) {
            RVLogger.e("CacheUtils", "put security cache exception", e);
        }
        // Null text fields become empty strings, so the row stores '' rather than the four-letter
        // text null that concatenating a null would produce.
        String version = appInfoDao.version == null ? "" : appInfoDao.version;
        String type = appInfoDao.type == null ? "" : appInfoDao.type;
        String extra = appInfoDao.extra == null ? "" : appInfoDao.extra;
        // REPLACE lets one call both insert and update: a row that conflicts on a unique key of
        // cached_app_info2 is replaced. Timestamps go in as bare numeric literals and text values
        // are escaped; an appId of a'b is written as 'a''b'. Calling execSQL from here re-enters
        // the same instance lock, which Java allows.
        return execSQL("REPLACE INTO cached_app_info2(appId, lastUsedTimeStamp, lastRequestTimeStamp, version, appInfo" +
                ", type, extra) VALUES('"
                + escapeSql(appInfoDao.appId) + "', " + appInfoDao.lastUsedTimeStamp + "," + " " + appInfoDao.lastRequestTimeStamp + "," +
                " '" + escapeSql(version) + "', '" + escapeSql(appInfoEncrypt) + "', '" + escapeSql(type) + "', '" + escapeSql(extra) + "')");
    }

    @Override
    public synchronized Map<String, AppInfoDao> querySQL(String sqlQuery) {
        if (dbHelper.getReadableDatabase() != null) {
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().rawQuery(sqlQuery, null);
                Map<String, AppInfoDao> appInfoDaoMap = new HashMap<>();
                AppInfoDao appInfoDao = null;
                while (cursor.moveToNext()) {
                    appInfoDao = new AppInfoDao();
                    // move(0) is a relative move of zero rows, so the cursor stays on the row that
                    // moveToNext just reached.
                    cursor.move(0);
                    appInfoDao.appId = cursor.getString(cursor.getColumnIndex("appId"));
                    appInfoDao.lastUsedTimeStamp = cursor.getLong(cursor.getColumnIndex("lastUsedTimeStamp"));
                    appInfoDao.lastRequestTimeStamp = cursor.getLong(cursor.getColumnIndex("lastRequestTimeStamp"));
                    appInfoDao.version = cursor.getString(cursor.getColumnIndex("version"));
                    String content = cursor.getString(cursor.getColumnIndex("appInfo"));
                    // An empty or null appInfo column leaves appInfo null instead of parsing.
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                            if (securityGuardManager != null) {
                                IDynamicDataEncryptComponent dataEncrypt = securityGuardManager.getDynamicDataEncryptComp();
                                if (dataEncrypt != null) {
                                    String decrypt = dataEncrypt.dynamicDecryptDDp(content);
                                    content = decrypt;
                                }
                            }
                        } catch (Exception e) {
                            RVLogger.e("CacheUtils", "put security cache exception", e);
                        }
                        // Malformed JSON makes fastjson throw, which reaches the outer catch and
                        // turns the whole query result into null.
                        appInfoDao.appInfo = JSONObject.parseObject(content, AppModel.class);
                    }
                    appInfoDao.type = cursor.getString(cursor.getColumnIndex("type"));
                    appInfoDao.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    appInfoDaoMap.put(appInfoDao.appId, appInfoDao);
                }
                return appInfoDaoMap;
            } catch (Exception e) {
                RVLogger.e(LOG_TAG,"DefDBProxy querySQL error", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }
        return null;
    }

    @Override
    public synchronized List<PluginInfoDao> queryPluginSQL(String sqlQuery) {
        if (dbHelper.getReadableDatabase() != null) {
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().rawQuery(sqlQuery, null);
                List<PluginInfoDao> pluginInfoDaos = new ArrayList<>();
                PluginInfoDao pluginInfoDao = null;
                while (cursor.moveToNext()) {
                    pluginInfoDao = new PluginInfoDao();
                    cursor.move(0);
                    pluginInfoDao.id = cursor.getLong(cursor.getColumnIndex("id"));
                    pluginInfoDao.pluginId = cursor.getString(cursor.getColumnIndex("pluginId"));
                    pluginInfoDao.lastUsedTimeStamp = cursor.getLong(cursor.getColumnIndex("lastUsedTimeStamp"));
                    pluginInfoDao.lastRequestTimeStamp = cursor.getLong(cursor.getColumnIndex("lastRequestTimeStamp"));
                    pluginInfoDao.version = cursor.getString(cursor.getColumnIndex("version"));
                    String content = cursor.getString(cursor.getColumnIndex("pluginInfo"));
                    if (!TextUtils.isEmpty(content)) {
                        pluginInfoDao.pluginInfo = JSONObject.parseObject(content, PluginModel.class);
                    }
                    pluginInfoDao.type = cursor.getString(cursor.getColumnIndex("type"));
                    pluginInfoDao.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    pluginInfoDaos.add(pluginInfoDao);
                }
                return pluginInfoDaos;
            } catch (Exception e) {
                RVLogger.e(LOG_TAG,"DefDBProxy querySQL error", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }
        return null;
    }

    @Override
    public synchronized Set<String> queryPluginSubscriptionSQL(String sqlQuery) {
        if (dbHelper.getReadableDatabase() != null) {
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().rawQuery(sqlQuery, null);
                Set<String> subscriptions = new HashSet<>();
                while (cursor.moveToNext()) {
                    cursor.move(0);
                    subscriptions.add(cursor.getString(cursor.getColumnIndex("appId")));
                }
                return subscriptions;
            } catch (Exception e) {
                RVLogger.e(LOG_TAG,"DefDBProxy querySQL error", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }
        return null;
    }
}
