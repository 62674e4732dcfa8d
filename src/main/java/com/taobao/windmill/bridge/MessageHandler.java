/*
 * Receives one-way messages and module calls that the bridge relays from JS.
 */
package com.taobao.windmill.bridge;

public interface MessageHandler {
    void deliverMessage(String type, String data);

    Object invokeCall(String moduleName, String method, String params, String callback);
}
