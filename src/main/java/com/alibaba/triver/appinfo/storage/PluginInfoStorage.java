/*
 * Stores plugin infos in the plugin table of the shared database, with one instance per
 * application context, and chooses among a plugin's stored versions. Every lookup goes through
 * query, which returns all rows for the plugin newest-fetched first. getPluginInfo takes the first
 * of those rows, while findPluginInfo checks each one against a version range. Range matching is
 * done in-house by satisfies, satisfiesTerm, compare and parts, which read only the first three
 * numeric parts of a version. All public methods are synchronized on the instance.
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
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists plugin infos (one row per plugin and developer version) in SQLite and finds the one a version range asks for.
 */
public class PluginInfoStorage {

    private static final String LOG_TAG = "AriverTriver:PluginInfoCenter";
    /**
     * Replaced whenever the application context differs from the one it was built for.
     */
    private static PluginInfoStorage instance;

    private final Context context;
    private final AppInfoDBHelper dbHelper;

    private PluginInfoStorage(Context context) {
        this.context = context;
        // Unlike AppInfoStorage, this adds no table and does not open the database until the first
        // query or write.
        dbHelper = new AppInfoDBHelper(context);
    }

    public static synchronized PluginInfoStorage getInstance() {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // a new application (a new process of the host, or a test) gets its own database
        if (instance == null || instance.context != context) {
            instance = new PluginInfoStorage(context);
        }
        return instance;
    }

    /**
     * The most recently fetched info of the plugin. Plugin infos are stored per plugin, so any host app finds them.
     */
    public synchronized PluginInfoDao getPluginInfo(String parentAppId, String pluginId) {
        // Index 0 is the row with the latest lastRequestTimeStamp, whatever its version;
        // parentAppId plays no part.
        List<PluginInfoDao> found = query(pluginId);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The highest stored version of the plugin that the range accepts: empty or "*" (any), "1.2.3" (exact, or the plugin's
     * own requireVersion), "^1.2.3", "~1.2.3", "1.x", "&gt;=1.0.0", "&lt;2.0.0" and such terms joined by spaces.
     */
    public synchronized PluginInfoDao findPluginInfo(String pluginId, String versionRange) {
        PluginInfoDao best = null;
        for (PluginInfoDao dao : query(pluginId)) {
            // A range equal to the row's own requireVersion accepts it even when that string would
            // not parse as a range; otherwise satisfies decides.
            boolean accepted = TextUtils.isEmpty(versionRange) || "*".equals(versionRange.trim())
                    || (dao.pluginInfo != null && versionRange.equals(dao.pluginInfo.getRequireVersion()))
                    || satisfies(dao.version, versionRange);
            // Strictly greater keeps the earlier row on a tie, so among equal versions the most
            // recently fetched wins. For example, stored 1.2.0 and 1.3.0 with range ^1.0.0 gives
            // 1.3.0.
            if (accepted && (best == null || compare(dao.version, best.version) > 0)) {
                best = dao;
            }
        }
        return best;
    }

    public synchronized void savePluginInfo(PluginInfoDao dao) {
        ContentValues values = new ContentValues();
        values.put("pluginId", dao.pluginId);
        values.put("version", dao.version == null ? "" : dao.version);
        values.put("lastUsedTimeStamp", dao.lastUsedTimeStamp);
        values.put("lastRequestTimeStamp", dao.lastRequestTimeStamp);
        values.put("pluginInfo", dao.pluginInfo == null ? null : JSON.toJSONString(dao.pluginInfo));
        values.put("type", dao.type == null ? "" : dao.type);
        values.put("extra", dao.extra == null ? "" : dao.extra);
        try {
            // Replace on the unique plugin-and-version pair overwrites the row for that version
            // and leaves other versions alone. Errors are logged, not thrown.
            dbHelper.getWritableDatabase().insertWithOnConflict(AppInfoDBHelper.TABLE_PLUGIN_INFO, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "savePluginInfo error", e);
        }
    }

    public synchronized void removePluginInfo(String parentAppId, String pluginId) {
        // Deletes every stored version of the plugin; parentAppId is not used.
        dbHelper.getWritableDatabase().delete(AppInfoDBHelper.TABLE_PLUGIN_INFO, "pluginId = ?", new String[]{pluginId});
    }

    public synchronized void clearAll() {
        // Clears plugin infos only; the subscription table is left as it is.
        dbHelper.getWritableDatabase().delete(AppInfoDBHelper.TABLE_PLUGIN_INFO, null, null);
    }

    /**
     * Deletes the infos not used for maxUnusedMillis, except those of keepPlugins.
     */
    public synchronized void clearUnusedCache(long maxUnusedMillis, List<String> keepPlugins) {
        StringBuilder where = new StringBuilder("lastUsedTimeStamp < ?");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(System.currentTimeMillis() - maxUnusedMillis));
        if (keepPlugins != null) {
            for (String keep : keepPlugins) {
                where.append(" AND pluginId <> ?");
                args.add(keep);
            }
        }
        dbHelper.getWritableDatabase().delete(AppInfoDBHelper.TABLE_PLUGIN_INFO, where.toString(), args.toArray(new String[0]));
    }

    private List<PluginInfoDao> query(String pluginId) {
        List<PluginInfoDao> result = new ArrayList<>();
        // A null or empty id gives an empty list without touching the database, so both lookups
        // return null for it.
        if (TextUtils.isEmpty(pluginId)) {
            return result;
        }
        Cursor cursor = dbHelper.getReadableDatabase().query(AppInfoDBHelper.TABLE_PLUGIN_INFO, null, "pluginId = ?",
                new String[]{pluginId}, null, null, "lastRequestTimeStamp DESC");
        try {
            // A row that fails to read or parse ends the loop; the rows already read are returned.
            while (cursor.moveToNext()) {
                PluginInfoDao dao = new PluginInfoDao();
                dao.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                dao.pluginId = cursor.getString(cursor.getColumnIndexOrThrow("pluginId"));
                dao.version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
                dao.lastUsedTimeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("lastUsedTimeStamp"));
                dao.lastRequestTimeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("lastRequestTimeStamp"));
                String info = cursor.getString(cursor.getColumnIndexOrThrow("pluginInfo"));
                dao.pluginInfo = TextUtils.isEmpty(info) ? null : JSON.parseObject(info, PluginModel.class);
                dao.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                dao.extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"));
                result.add(dao);
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "query pluginInfo error", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    static boolean satisfies(String version, String range) {
        // A row without a version never satisfies a range here, though findPluginInfo accepts it
        // for an empty or "*" range before calling this.
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        // Space-separated terms must all hold: ">=1.0.0 <2.0.0" accepts 1.5.0 and rejects 2.0.0.
        for (String term : range.trim().split("\\s+")) {
            if (!satisfiesTerm(version, term)) {
                return false;
            }
        }
        return true;
    }

    private static boolean satisfiesTerm(String version, String term) {
        // Two-character operators are tested before > and <. Otherwise ">=1.0" would be read as >
        // with "=1.0", which parses to 0.0.0.
        if (term.startsWith(">=")) {
            return compare(version, term.substring(2)) >= 0;
        } else if (term.startsWith("<=")) {
            return compare(version, term.substring(2)) <= 0;
        } else if (term.startsWith(">")) {
            return compare(version, term.substring(1)) > 0;
        } else if (term.startsWith("<")) {
            return compare(version, term.substring(1)) < 0;
        } else if (term.startsWith("^") || term.startsWith("~")) {
            int[] base = parts(term.substring(1));
            int[] v = parts(version);
            // The number of leading parts that must equal the base. ~ fixes major and minor, while
            // ^ fixes parts up to the first non-zero one: ^1.2.3 fixes 1 part, ^0.2.3 fixes 2 and
            // ^0.0.3 fixes all 3.
            int fixed = term.startsWith("~") ? 2 : (base[0] != 0 ? 1 : (base[1] != 0 ? 2 : 3));
            for (int i = 0; i < fixed; i++) {
                if (v[i] != base[i]) {
                    return false;
                }
            }
            // Besides matching the fixed parts, the version must be at least the base: ^1.2.3
            // accepts 1.4.0 and rejects 1.2.2 and 2.0.0.
            return compare(version, term.substring(1)) >= 0;
        }
        // A bare or "=" term matches part by part and stops early at x or *. "1.x" accepts 1.9.4,
        // and "1.2" accepts any 1.2.z because only the given parts are compared.
        String plain = term.startsWith("=") ? term.substring(1) : term;
        String[] want = plain.split("\\.");
        int[] v = parts(version);
        // Parts past the third are ignored.
        for (int i = 0; i < want.length && i < 3; i++) {
            if ("x".equalsIgnoreCase(want[i]) || "*".equals(want[i])) {
                return true;
            }
            if (v[i] != toInt(want[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Numeric, not text, order: 1.10.0 is greater than 1.9.0, and 1.2.3-beta equals 1.2.3 because
     * suffixes are not read.
     */
    static int compare(String a, String b) {
        int[] x = parts(a);
        int[] y = parts(b);
        for (int i = 0; i < 3; i++) {
            if (x[i] != y[i]) {
                return x[i] < y[i] ? -1 : 1;
            }
        }
        return 0;
    }

    private static int[] parts(String version) {
        int[] result = new int[3];
        if (version != null) {
            // Splitting on dot, hyphen and plus puts any suffix in the fourth slot or later, which
            // the loop never reads. Missing parts stay 0, so "1.2" reads as 1.2.0.
            String[] split = version.trim().split("[.\\-+]");
            for (int i = 0; i < 3 && i < split.length; i++) {
                result[i] = toInt(split[i]);
            }
        }
        return result;
    }

    private static int toInt(String s) {
        try {
            // Any part that is not a plain integer, such as "x" or "3rc", counts as 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
