package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.util.Base64;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the container: the app-private files, and the "https://resource/..." URLs (ap URLs)
 * under which a mini-app sees a local file.
 */
public class FileUtils {
    private static final String TAG = "AriverTriver:FileUtils";
    /**
     * The prefix shared by both conversions; apUrlToFilePath decodes only URLs that start with it.
     */
    public static final String AP_URL_PREFIX = "https://resource/";

    /**
     * The ap URL a mini-app uses for the local file at filePath: "https://resource/" + the path
     * encoded, then "." + type when a type ("image", "audio", "video") is given.
     */
    public static String filePathToApUrl(String filePath, String type) {
        if (filePath == null || filePath.length() == 0) {
            return filePath;
        }
        String encoded = Base64.encodeToString(filePath.getBytes(),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return AP_URL_PREFIX + encoded + (type == null || type.length() == 0 ? "" : "." + type);
    }

    /**
     * The local file path of an ap URL made by filePathToApUrl; any other URL or path is given
     * back as it is, and an ap URL that does not decode gives null.
     */
    public static String apUrlToFilePath(String apUrl) {
        if (apUrl == null || !apUrl.startsWith(AP_URL_PREFIX)) {
            return apUrl;
        }
        String encoded = apUrl.substring(AP_URL_PREFIX.length());
        // end stays at the full length when no suffix marker is present.
        int end = encoded.length();
        // Stops at the first '.', '?' or '#', dropping a type suffix, query or fragment. Example:
        // "L2E.image?x=1" keeps "L2E", which decodes back to "/a".
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (c == '.' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        try {
            return new String(Base64.decode(encoded.substring(0, end), Base64.URL_SAFE | Base64.NO_PADDING));
        } catch (IllegalArgumentException e) {
            RVLogger.w(TAG, "not a local file url: " + apUrl);
            return null;
        }
    }

    /**
     * The script that gives a worker its CLIENT_EXTEND_CONFIG global: the JSON object of the
     * "clientExtendConfig" config, or {} when it is unset.
     */
    public static String getClientExtendConfig() {
        JSONObject config = null;
        try {
            // A missing config service throws a NullPointerException here, and it is caught below
            // like any other read error.
            config = RVProxy.get(RVConfigService.class).getConfigJSONObject("clientExtendConfig");
        } catch (Exception e) {
            RVLogger.w(TAG, "clientExtendConfig not read: " + e);
        }
        // Example: the config {"a":1} gives the script var CLIENT_EXTEND_CONFIG = {"a":1};
        return "var CLIENT_EXTEND_CONFIG = " + (config != null ? config.toJSONString() : "{}") + ";";
    }

    /** The file or directory name under the app's private files directory. */
    public static File getLocalFilePath(Context context, String name) {
        // context must not be null. name may contain subdirectories, which are not created here.
        return new File(context.getFilesDir(), name);
    }

    /** Writes value as UTF-8 text to the private file name; false when that fails. */
    public static boolean writeString2LocalFile(Context context, String name, String value) {
        if (context == null || name == null || value == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Replaces any existing file of that name instead of appending to it.
            out = new FileOutputStream(getLocalFilePath(context, name));
            out.write(value.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            RVLogger.e(TAG, "write " + name + " error", e);
            return false;
        } finally {
            // The stream is closed on every path, including the successful return.
            IOUtils.closeQuietly(out);
        }
    }

    /** The text of the file at path, else of the asset of that name; null when neither exists. */
    public static String loadFileOrAsset(String path, Context context) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        try {
            // A real file wins over an asset with the same path.
            if (file.isFile()) {
                return IOUtils.read(new FileInputStream(file));
            }
            if (context != null) {
                // Asset names are relative, so a leading slash is stripped: "/js/a.js" opens the
                // asset "js/a.js".
                return IOUtils.read(context.getAssets().open(path.startsWith("/") ? path.substring(1) : path));
            }
        } catch (IOException e) {
            // A missing asset throws an IOException and ends here, returning null.
            RVLogger.d(TAG, "no file or asset " + path);
        }
        // Also reached when path is not a file and context is null.
        return null;
    }

    /** Deletes the file, or the directory with all it holds; true when nothing is left. */
    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // A directory must be emptied first, because File.delete removes only empty directories.
        if (file.isDirectory()) {
            removeFilesInDirectory(file);
        }
        // A path that did not exist counts as deleted. A directory whose contents could not all be
        // removed stays, so file.delete fails and the result is false.
        return !file.exists() || file.delete();
    }

    /** Deletes everything in dir, leaving dir itself. */
    public static void removeFilesInDirectory(File dir) {
        // listFiles gives null for a non-directory or an unreadable one, which ends the method.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Goes through delete so subdirectories are emptied recursively; the result for each
            // child is ignored.
            delete(child.getAbsolutePath());
        }
    }
}
