/*
 * Returns the session id from a context that implements HostEnvironment, and null for any other
 * context or a null one.
 */
package com.taobao.windmill.analyzer;

import android.content.Context;

import com.taobao.windmill.base.HostEnvironment;

public class SessionIdResolver {

    public static String getSessionId(Context context) {

        if (context instanceof HostEnvironment) {
            return ((HostEnvironment)context).getSessionId();
        }

        return null;
    }
}
