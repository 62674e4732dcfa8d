/*
 * Lists downgrade reasons, each carrying a fixed integer key read through getKey.
 */
package com.alibaba.triver.open.api;

/**
 * Why an app is downgraded; the key is the code IRouterProxy.downgrade receives (0 for the UC core).
 */
public enum DowngradeEnum {
    UC_CORE(0),
    WORKER_EXCEPTION(1),
    UNKNOWN(2);

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final int key;

    DowngradeEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
