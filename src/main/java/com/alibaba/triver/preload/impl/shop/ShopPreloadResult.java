/*
 * Holds the JSI worker a shop preload started. It is set once at construction and returned
 * unchanged by getWorker.
 */
package com.alibaba.triver.preload.impl.shop;

import com.alibaba.triver.triver_worker.v8worker.jsi.TriverV8Worker;

/**
 * What a shop preload leaves for the app start it was made for: the JSI worker started ahead of
 * the app, which the engine takes when the app's plugin versions match.
 */
public class ShopPreloadResult {

    private final TriverV8Worker worker;

    public ShopPreloadResult(TriverV8Worker worker) {
        this.worker = worker;
    }

    public TriverV8Worker getWorker() {
        return worker;
    }
}
