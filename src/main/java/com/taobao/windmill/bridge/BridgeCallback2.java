/*
 * Callback for bridge calls: start, intermediate events, and completion status.
 */
package com.taobao.windmill.bridge;

public interface BridgeCallback2 {
    void onFinished(boolean success);
    void onEvent(boolean success, String msg);
    void onBegin();
}
