/*
 * Defines the schema of the shared app info database: cached app infos, plugin infos and
 * app-to-plugin subscriptions. AppInfoStorage and PluginInfoStorage each open it through their own
 * helper instance over the same file name. Any version change drops all three tables and creates
 * them again empty, with no migration.
 */
package com.alibaba.triver.appinfo.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database of app info, plugin info and plugin subscriptions that DefDBProxy reads and
 * writes. Timestamps are milliseconds; appInfo and pluginInfo hold the model as JSON.
 */
public class AppInfoDBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "triver_app_info.db";
    /**
     * Raising this runs onUpgrade, which discards every cached row.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_APP_INFO = "cached_app_info2";
    public static final String TABLE_PLUGIN_INFO = "cached_plugin_info";
    public static final String TABLE_PLUGIN_SUBSCRIPTION = "plugin_subscription";

    public AppInfoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // appId is the primary key, so the table keeps one row per app, and a save of another
        // version of the same app replaces the old row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_INFO + " (appId TEXT PRIMARY KEY, "
                + "lastUsedTimeStamp INTEGER, lastRequestTimeStamp INTEGER, version TEXT, appInfo TEXT, "
                + "type TEXT, extra TEXT)");
        // The unique pair lets a plugin keep several versions side by side. Saving the same plugin
        // and version again with replace removes the old row and inserts a new one with a fresh
        // id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLUGIN_INFO + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pluginId TEXT, lastUsedTimeStamp INTEGER, lastRequestTimeStamp INTEGER, version TEXT, "
                + "pluginInfo TEXT, type TEXT, extra TEXT, UNIQUE(pluginId, version))");
        // The unique pair stores each app–plugin link only once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLUGIN_SUBSCRIPTION + " (appId TEXT, pluginId TEXT, "
                + "UNIQUE(appId, pluginId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only these three tables are dropped; the config table that AppInfoStorage adds to the
        // same file is left in place.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLUGIN_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLUGIN_SUBSCRIPTION);
        onCreate(db);
    }
}
