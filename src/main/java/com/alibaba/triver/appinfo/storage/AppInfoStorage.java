/*
 * Reads and writes the app info table, plus a name/value config table, through one SQLite helper,
 * with one instance per application context. Every public method is synchronized on the instance,
 * so calls from different threads run one at a time. App infos go in through toValues, which turns
 * null text into empty strings except for the JSON column. They come out through query, which
 * parses the JSON back into an AppModel and orders rows newest-fetched first. Because appId is the
 * table's key, each app keeps only the last saved version. The accelerator config is kept as one
 * JSON row under a fixed name.
 */
package com.alibaba.triver.appinfo.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.triver.appinfo.core.AcceleratorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists app infos (the latest fetched version of each app) and the accelerator config in SQLite.
 */
public class AppInfoStorage {

    private static final String LOG_TAG = "AppInfoCenter";
    private static final String ACCELERATOR_CONFIG = "acceleratorConfig";
    private static final String CONFIG_TABLE = "app_info_config";
    /**
     * Replaced whenever the application context differs from the one it was built for.
     */
    private static AppInfoStorage instance;

    private final Context context;
    private final AppInfoDBHelper dbHelper;

    private AppInfoStorage(Context context) {
        this.context = context;
        dbHelper = new AppInfoDBHelper(context);
        // The helper's onCreate does not create this table, so the constructor makes sure it
        // exists each time. This also opens the database for writing at construction.
        dbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
    }

    public static synchronized AppInfoStorage getInstance() {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // a new application (a new process of the host, or a test) gets its own database
        if (instance == null || instance.context != context) {
            instance = new AppInfoStorage(context);
        }
        return instance;
    }

    /**
     * The stored info of the app at the version; "*" gives the most recently fetched version.
     */
    public synchronized AppInfoDao getAppInfo(String appId, String version) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        // An empty version is treated like "*". Since appId is the key, either query returns at
        // most one row; when a version is given and the stored row has another version, the result
        // is null.
        List<AppInfoDao> found = "*".equals(version) || TextUtils.isEmpty(version)
                ? query("appId = ?", new String[]{appId})
                : query("appId = ? AND version = ?", new String[]{appId, version});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Replace on the appId key overwrites the row of any earlier version. Errors are logged and
     * the call returns normally.
     */
    public synchronized void saveAppInfo(AppInfoDao dao) {
        try {
            dbHelper.getWritableDatabase().insertWithOnConflict(AppInfoDBHelper.TABLE_APP_INFO, null, toValues(dao),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "saveAppInfo error", e);
        }
    }

    /**
     * All rows go in one transaction. If any insert throws, setTransactionSuccessful is never
     * reached, so endTransaction keeps none of them.
     */
    public synchronized void saveAppInfos(List<AppInfoDao> daos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (AppInfoDao dao : daos) {
                db.insertWithOnConflict(AppInfoDBHelper.TABLE_APP_INFO, null, toValues(dao), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "saveAppInfos error", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the infos not used for maxUnusedMillis, except those of keepApps.
     */
    public synchronized void clearUnusedAppInfos(long maxUnusedMillis, List<String> keepApps) {
        // Example: at now = 1,000,000 ms with maxUnusedMillis = 400,000, the cutoff is 600,000. A
        // row last used at 599,999 is deleted and one at 600,000 stays.
        StringBuilder where = new StringBuilder("lastUsedTimeStamp < ?");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(System.currentTimeMillis() - maxUnusedMillis));
        // For keepApps [a, b] the clause becomes lastUsedTimeStamp < ? AND appId NOT IN (?, ?),
        // with the ids bound as arguments; a null or empty list adds no clause.
        if (keepApps != null && !keepApps.isEmpty()) {
            where.append(" AND appId NOT IN (");
            for (int i = 0; i < keepApps.size(); i++) {
                where.append(i == 0 ? "?" : ", ?");
                args.add(keepApps.get(i));
            }
            where.append(")");
        }
        // Unlike the save methods, a database error here is not caught and reaches the caller.
        dbHelper.getWritableDatabase().delete(AppInfoDBHelper.TABLE_APP_INFO, where.toString(), args.toArray(new String[0]));
    }

    /**
     * Deletes the infos of the app, or all infos for a null app id.
     */
    public synchronized void clear(String appId) {
        if (appId == null) {
            // Null where-args delete every row of the app table; the config table is untouched.
            dbHelper.getWritableDatabase().delete(AppInfoDBHelper.TABLE_APP_INFO, null, null);
        } else {
            dbHelper.getWritableDatabase().delete(AppInfoDBHelper.TABLE_APP_INFO, "appId = ?", new String[]{appId});
        }
    }

    public synchronized AcceleratorConfig getAcceleratorConfig() {
        // A missing row gives null, and so does stored JSON that fails to parse, after logging.
        Cursor cursor = dbHelper.getReadableDatabase().query(CONFIG_TABLE, new String[]{"value"},
                "name = ?", new String[]{ACCELERATOR_CONFIG}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return JSON.parseObject(cursor.getString(0), AcceleratorConfig.class);
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "getAcceleratorConfig error", e);
        } finally {
            // The cursor is closed on every path, including the return inside try.
            cursor.close();
        }
        return null;
    }

    public synchronized void saveAcceleratorConfig(AcceleratorConfig config) {
        ContentValues values = new ContentValues();
        values.put("name", ACCELERATOR_CONFIG);
        // One row under a fixed name; replace on the name key overwrites the previous config.
        values.put("value", JSON.toJSONString(config));
        dbHelper.getWritableDatabase().insertWithOnConflict(CONFIG_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Only called from synchronized methods, so it runs under the instance lock.
     */
    private List<AppInfoDao> query(String where, String[] args) {
        List<AppInfoDao> result = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(AppInfoDBHelper.TABLE_APP_INFO, null, where, args, null, null,
                "lastRequestTimeStamp DESC");
        try {
            // If any row fails to read or parse, the catch ends the loop and the rows already
            // collected are returned.
            while (cursor.moveToNext()) {
                AppInfoDao dao = new AppInfoDao();
                dao.appId = cursor.getString(cursor.getColumnIndexOrThrow("appId"));
                dao.version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
                dao.lastUsedTimeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("lastUsedTimeStamp"));
                dao.lastRequestTimeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("lastRequestTimeStamp"));
                String appInfo = cursor.getString(cursor.getColumnIndexOrThrow("appInfo"));
                // An empty appInfo column gives a null model rather than a parse error.
                dao.appInfo = TextUtils.isEmpty(appInfo) ? null : JSON.parseObject(appInfo, AppModel.class);
                dao.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                dao.extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"));
                result.add(dao);
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "query appInfo error", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static ContentValues toValues(AppInfoDao dao) {
        ContentValues values = new ContentValues();
        values.put("appId", dao.appId);
        // Null text fields are stored as empty strings, so reading back gives "" where null was
        // saved; only appInfo keeps SQL NULL.
        values.put("version", dao.version == null ? "" : dao.version);
        values.put("lastUsedTimeStamp", dao.lastUsedTimeStamp);
        values.put("lastRequestTimeStamp", dao.lastRequestTimeStamp);
        values.put("appInfo", dao.appInfo == null ? null : JSON.toJSONString(dao.appInfo));
        values.put("type", dao.type == null ? "" : dao.type);
        values.put("extra", dao.extra == null ? "" : dao.extra);
        return values;
    }
}
