/*
 * One-method callback that receives the AppLoadResult of an app load.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.AppLoadResult;

/**
 * Told the result of an AppLoadPoint's load of an app.
 */
public interface LoadResultCallback {
    void onLoadResult(AppLoadResult result);
}
