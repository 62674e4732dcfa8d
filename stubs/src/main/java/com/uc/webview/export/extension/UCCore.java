package com.uc.webview.export.extension;

import android.content.Context;

import com.uc.webview.export.utility.SetupTask;

import java.io.File;

// Stand-in for the UC core's entry: setup gives a plain SetupTask (the core is Android's web view);
// nothing is downloaded or extracted and no UC params or options are held.
public class UCCore {

    public interface Callable {
        Object call(Object value);
    }

    public static void setPrintLog(boolean print) {
    }

    public static SetupTask setup(String key, Object value) {
        return new SetupTask().setup(key, value);
    }

    public static Object getGlobalOption(String key) {
        return null;
    }

    public static void setParam(String param) {
    }

    public static String getParam(String key) {
        return null;
    }

    public static void startDownload() {
    }

    public static void updateUCPlayer(Context context, String url, java.util.concurrent.Callable<?> checker) {
    }

    public static boolean extractWebCoreLibraryIfNeeded(Context context, String zipFilePath, String zipFileType,
                                                        String decDirPath, boolean deleteAfterExtract) {
        return false;
    }

    public static String getExtractRootDirPath(Context context) {
        return new File(context.getDir("h5container", Context.MODE_PRIVATE), "ucmsdk").getAbsolutePath();
    }

    public static String getExtractDirPath(Context context, String fileName) {
        return new File(getExtractRootDirPath(context), String.valueOf(fileName != null ? fileName.hashCode() : 0)).getAbsolutePath();
    }

    public static String getExtractDirPathByUrl(Context context, String url) {
        return getExtractDirPath(context, url);
    }
}
