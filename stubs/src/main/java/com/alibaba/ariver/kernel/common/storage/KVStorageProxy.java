package com.alibaba.ariver.kernel.common.storage;

import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's key-value storage proxy (implemented by the project's storage proxies).
public interface KVStorageProxy extends Proxiable {
    void putString(String appId, String name, String value);

    String getString(String appId, String name);

    void remove(String appId, String name);

    void clear(String appId);
}
