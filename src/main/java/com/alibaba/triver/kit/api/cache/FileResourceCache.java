/*
 * Caches string resources in local files behind one eagerly created instance returned by
 * getInstance. Each key goes through TRiverUtils.getStringMD5, and the result names a file
 * resolved by FileUtils.getLocalFilePath, so saving, reading and deleting one key all reach the
 * same file. Every operation first asks RVProxy for RVEnvironmentService to get the application
 * context. When there is none, it does nothing or returns null. getCacheByteArray builds on
 * getCacheStream.
 */
package com.alibaba.triver.kit.api.cache;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 动态资源使用文件缓存
 */
public class FileResourceCache implements IResourceCache {

    private static FileResourceCache fileResourceCache = new FileResourceCache();

    private FileResourceCache() {

    }

    @Override
    public void saveCache(String key, String value) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String stringMD5 = TRiverUtils.getStringMD5(key);
        // Writes under the derived name that getCacheFilePath rebuilds for reads, so getCache and
        // getCacheStream find this value with the same key.
        FileUtils.writeString2LocalFile(context, stringMD5, value);
    }

    @Override
    public void removeCache(String key) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String stringMD5 = TRiverUtils.getStringMD5(key);
        FileUtils.delete(FileUtils.getLocalFilePath(context, stringMD5).getAbsolutePath());
    }

    @Override
    public String getCache(String key) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return FileUtils.loadFileOrAsset(getCacheFilePath(key), context);
    }

    @Override
    public InputStream getCacheStream(final String key) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        String cacheFilePath = getCacheFilePath(key);
        if (cacheFilePath == null) {
            return null;
        }
        File cacheFile = new File(cacheFilePath);
        // A missing file is reported as null, the same as a cache miss, instead of letting
        // FileInputStream fail.
        if (!cacheFile.exists()) {
            return null;
        }
        // On success the open stream goes to the caller, who must close it; if opening fails, the
        // error is printed and null is returned.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    public byte[] getCacheByteArray(String key) {
        InputStream inputStream = getCacheStream(key);
        if (inputStream == null) {
            return null;
        }
        // Reads the whole cached file into memory; a null from getCacheStream (no context or no
        // file) passes straight through.
        return IOUtils.readToByte(inputStream);
    }

    private String getCacheFilePath(String key) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        String stringMD5 = TRiverUtils.getStringMD5(key);
        return FileUtils.getLocalFilePath(context, stringMD5).getAbsolutePath();
    }

    private Context getContext() {
        //还未初始化
        RVEnvironmentService rvEnvironmentService = RVProxy.get(RVEnvironmentService.class);
        if (rvEnvironmentService == null) {
            return null;
        }
        return rvEnvironmentService.getApplicationContext();
    }

    /**
     * Returns the one instance created at class load; the private constructor keeps code outside
     * the class from making others.
     */
    public static FileResourceCache getInstance() {
        return fileResourceCache;
    }

}
