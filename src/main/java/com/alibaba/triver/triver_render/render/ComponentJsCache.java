/*
 * Holds one render-component JavaScript string in a static field guarded by the class lock, and
 * keeps a copy in a file under the app's files directory so it survives restarts. saveToFile
 * updates the field at once and writes the file on a new background thread. loadFromFile reads
 * that same file back into the field on the caller's thread. getComponentJsWithFallback serves the
 * field; on a miss it downloads from a dev or production URL chosen by a remote switch, and if the
 * download gives null it reads a raw resource bundled with the app. preloadPackageDir takes the
 * script out of a tar package in a directory and hands it to saveToFile.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.util.Log;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.triver.kit.api.network.HttpDownloader;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.triver_render.R;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ComponentJsCache {
    public static final String CACHE_TAG = "ComponentJsCache";

    /**
     * Null means nothing has been loaded, saved or downloaded yet; getComponentJsWithFallback
     * treats only null as a miss, so an empty string counts as a hit.
     */
    private static String componentJs = null;

    /**
     * Shares the class lock with setComponentJs, saveToFile and loadFromFile, so a reader waits
     * while a file load is in progress.
     */
    public static synchronized String getComponentJs() {
        return componentJs;
    }

    private static final String PROD_COMPONENT_JS_URL = "https://cdn.host.example/??windmills/miniapp-components-demo/miniapp-components.js," +
        "dinamic/shop-framwork-miniapp-component/miniapp-components.js";
    private static final String DEV_COMPONENT_JS_URL = "https://dev.cdn.host.example/??windmills/miniapp-components-demo/miniapp-components.js," +
        "dinamic/shop-framwork-miniapp-component/miniapp-components.js";

    public static synchronized void setComponentJs(String componentJs) {
        ComponentJsCache.componentJs = componentJs;
    }

    public static String getProdUrl() {
        return PROD_COMPONENT_JS_URL;
    }

    public static String getDevUrl() {
        return DEV_COMPONENT_JS_URL;
    }

    /**
     * Set by the background writer while it runs and cleared in its finally block; saveToFile
     * checks it to avoid starting a second writer, and volatile makes the writer thread's changes
     * visible to callers.
     */
    private static volatile boolean isSaving = false;

    /**
     * The field is replaced before the isSaving check, so callers see the new script even when no
     * file write is started; in that case the file keeps whatever the running writer puts there.
     */
    public static synchronized void saveToFile(final String js) {
        setComponentJs(js);
        if (isSaving) {
            return;
        }
        // The writer runs outside the class lock, so file IO does not block getComponentJs, and it
        // looks up the application context when it runs.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isSaving = true;
                FileWriter fileWriter = null;
                try {
                    RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
                    Context context = environmentService.getApplicationContext();
                    if (context == null) {
                        return;
                    }
                    File filesDir = context.getFilesDir();
                    if (!filesDir.exists()) {
                        RVLogger.e(CACHE_TAG, filesDir.getAbsolutePath() + "not exists");
                        return;
                    }
                    File mComponentJSDir  = new File(filesDir.getAbsolutePath() + File.separator + "mComponentJs");
                    if ((!mComponentJSDir.exists()) && (!mComponentJSDir.mkdir())) {
                        RVLogger.e(CACHE_TAG, mComponentJSDir.getAbsolutePath() + "not exists");
                        return;
                    }
                    File jsFile  = new File(mComponentJSDir.getAbsolutePath() + File.separator + "jsFile.js");
                    // The old file is deleted and recreated rather than overwritten; if the delete
                    // fails the old file stays, and if the create fails after a delete no file
                    // remains.
                    if (jsFile.exists() && (!jsFile.delete())) {
                        RVLogger.e(CACHE_TAG, "jsFile delete failed");
                        return;
                    }

                    if (!jsFile.createNewFile()) {
                        RVLogger.e(CACHE_TAG, "jsFile create failed");
                        return;
                    }

                    if (!jsFile.canWrite()) {
                        RVLogger.e(CACHE_TAG, "jsFile can not write");
                        return;
                    }

                    fileWriter = new FileWriter(jsFile);
                    fileWriter.write(js);
                    fileWriter.flush();
                } catch (IOException io) {
                    RVLogger.w(Log.getStackTraceString(io));
                    RVLogger.e(CACHE_TAG, "save to file : " + io.getMessage());
                } catch (Exception e) {
                    RVLogger.w(Log.getStackTraceString(e));
                    RVLogger.e(CACHE_TAG, "save to file : " + e.getMessage());
                } finally {
                    try {
                        if (fileWriter != null) {
                            fileWriter.close();
                        }
                    } catch (IOException ioe) {
                        RVLogger.w(Log.getStackTraceString(ioe));
                        RVLogger.e(CACHE_TAG, "save to file release writer failed :  " + ioe.getMessage());
                    }
                    isSaving = false;
                }
            }
        };
        Thread saveThread = new Thread(runnable, CACHE_TAG + "-SaveFile");
        saveThread.start();
    }

    /**
     * Holds the class lock for the whole read, so getComponentJs and saveToFile callers block
     * until it finishes; a missing directory or file, or no read permission, leaves the field
     * unchanged.
     */
    public static synchronized void loadFromFile() {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        Context context = environmentService.getApplicationContext();
        if (context == null) {
            return;
        }
        FileReader fileReader = null;
        try {
            File filesDir = context.getFilesDir();
            if (!filesDir.exists()) {
                RVLogger.e(CACHE_TAG, filesDir.getAbsolutePath() + "not exists 1");
                return;
            }
            // Unlike saveToFile, this never creates the directory; a first run with no saved
            // script simply returns.
            File mComponentJSDir  = new File(filesDir.getAbsolutePath() + File.separator + "mComponentJs");
            if (!mComponentJSDir.exists()) {
                RVLogger.e(CACHE_TAG, mComponentJSDir.getAbsolutePath() + "not exists 1");
                return;
            }
            File jsFile  = new File(mComponentJSDir.getAbsolutePath() + File.separator + "jsFile.js");

            if (!jsFile.exists()) {
                RVLogger.e(CACHE_TAG, jsFile.getAbsolutePath() + "not exists 1");
                return;
            }

            if (!jsFile.canRead()) {
                RVLogger.e(CACHE_TAG, "js File can not read");
                return;
            }
            StringBuilder stringBuilder = new StringBuilder();
            fileReader = new FileReader(jsFile);
            // Reads in 4096-char chunks until read returns -1 at end of file; an empty file yields
            // an empty string, which is stored and then counts as a cache hit.
            char[] readChar = new char[4096];
            int read;
            while ((read = fileReader.read(readChar)) > 0) {
                stringBuilder.append(readChar, 0, read);
            }
            // The field is set only after the whole file is read, so an exception mid-read keeps
            // the previous value.
            setComponentJs(stringBuilder.toString());
        } catch (IOException io) {
            RVLogger.w(Log.getStackTraceString(io));
            RVLogger.e(CACHE_TAG, "load from file : " + io.getMessage());
        }
        catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(CACHE_TAG, "load from file : " + e.getMessage());
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException ioe) {
                RVLogger.w(Log.getStackTraceString(ioe));
                RVLogger.e(CACHE_TAG, "load from file release reader failed : " + ioe.getMessage());
            }
        }
    }

    /**
     * Any download or resource read runs on the caller's thread. Only a successful production
     * download is persisted through saveToFile, which also fills the field so later calls hit; dev
     * downloads and the bundled resource are returned but not cached, so each later call repeats
     * the download.
     */
    public static String getComponentJsWithFallback() {
        String js = getComponentJs();
        if (js == null) {
            RVLogger.e(CACHE_TAG, "mComponentJs cache miss!");
            if (TBShopOrangeController.isComponentJsPreRelease()) {
                js = HttpDownloader.download(getDevUrl());
            } else {
                js = HttpDownloader.download(getProdUrl());
            }

            if (js == null) {
                RVLogger.e(CACHE_TAG, "mComponentJs download failed!");
                RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
                js = IOUtils.read(environmentService.getApplicationContext().getResources().openRawResource(R.raw.component));
            } else {
                if (!TBShopOrangeController.isComponentJsPreRelease()) {
                    saveToFile(js);
                }
            }
        }
        return js;
    }

    /**
     * Scans only the direct entries of packagePath; a null path, or one listFiles cannot list,
     * returns at once. The loop breaks after the first entry whose name ends with "tar", whether
     * or not the script is found in it, and listFiles gives no order guarantee.
     */
    public static void preloadPackageDir(String packagePath) {
        if (packagePath == null) {
            return;
        }
        File file = new File(packagePath);
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File f : listFiles) {
            if (f.getName().endsWith("tar")) {
                String originalPath = f.getAbsolutePath();
                ParseContext parseContext = new ParseContext();
                parseContext.packagePath = originalPath;
                Map<String, Resource> resourceMap = new HashMap<>();
                try {
                    // A read failure is logged and the lookup below still runs on the map as it
                    // stands.
                    PackageParseUtils.fastReadTarIntoMemory(resourceMap, originalPath, parseContext);
                } catch (IOException e) {
                    RVLogger.e(CACHE_TAG, "read package " + originalPath + " failed: " + e.getMessage());
                }
                Resource resource = resourceMap.get("renderComponents.js");
                if (resource != null) {
                    byte[] renderComponentBytes = resource.getBytes();
                    if (renderComponentBytes != null) {
                        // Decoded as UTF-8 and passed to saveToFile, so it also replaces the
                        // in-memory script.
                        saveToFile(new String(renderComponentBytes, Charset.forName("UTF-8")));
                    }
                }
                Log.d("ShopPkgPreLoadJob", "resource map size : " + resourceMap.size());
                break;
            }
        }
    }

}
