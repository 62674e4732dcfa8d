/*
 * Converts between mini-app file paths and absolute paths rooted at the application's files
 * directory. That directory is read from the global context on every call, and both directions
 * give null when no context is available.
 */
package com.taobao.windmill.rt.file;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.windmill.base.BasicGlobalHolder;

import java.io.File;

/**
 * Maps between the paths a mini-app sees ("wdfile://" plus a path under the app's files
 * directory) and absolute file paths.
 */
public class WMLFileManager {
    public static final String SCHEME = "wdfile://";
    private static final WMLFileManager INSTANCE = new WMLFileManager();

    public static WMLFileManager getInstance() {
        return INSTANCE;
    }

    private String root() {
        Context context = BasicGlobalHolder.getContext();
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    /** The absolute path of a "wdfile://" path; any other path is returned as given. */
    public String getAbsolutePath(String path) {
        if (path == null || !path.startsWith(SCHEME)) {
            return path;
        }
        String root = root();
        if (root == null) {
            return null;
        }
        // A path that leaves the files directory through ".." gives null.
        String file = new File(root, path.substring(SCHEME.length())).toPath().normalize().toString();
        return file.equals(root) || file.startsWith(root + File.separator) ? file : null;
    }

    /** The "wdfile://" path of a file under the files directory, or null for any other path. */
    public String getRelativePath(String absolutePath) {
        String root = root();
        if (TextUtils.isEmpty(absolutePath) || root == null) {
            return null;
        }
        if (absolutePath.startsWith("file://")) {
            absolutePath = absolutePath.substring("file://".length());
        }
        String path = new File(absolutePath).getAbsolutePath();
        // Unlike getAbsolutePath, the root itself gives null here, and the path is made absolute
        // but not normalized.
        if (!path.startsWith(root + File.separator)) {
            return null;
        }
        return SCHEME + path.substring(root.length() + 1);
    }
}
