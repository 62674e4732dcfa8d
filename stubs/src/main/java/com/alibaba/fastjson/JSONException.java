/* Stand-in for fastjson's com.alibaba.fastjson.JSONException (outside code): a parse or cast failure. */
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
