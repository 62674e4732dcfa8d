package com.alibaba.triver.kit.api.cache;

import java.io.InputStream;

/**
 * 资源缓存接口
 */
public interface IResourceCache {

    /**
     * 将资源内容存入到指定key中
     * @param key 缓存的key
     * @param value 资源内容
     */
    void saveCache(String key, String value);

    /**
     * Removing a key that was never saved is allowed.
     */
    void removeCache(String key);

    /**
     * Returns null when the key has no entry or the cache cannot be reached.
     */
    String getCache(String key);

    /**
     * The caller is responsible for closing the returned stream.
     */
    InputStream getCacheStream(String key);

    byte[] getCacheByteArray(String key);

}
