/*
 * Callback interface through which a caller receives a single boolean result.
 */
package com.alibaba.triver.app;

public interface BooleanCallback {

    void onResult(boolean result);
}
