/*
 * Prepares a new SetupSession before it runs. It sets the parent link, replaces the session's maps
 * with copies of the given callbacks and options, and setup finally hands back the session itself
 * for the caller to start.
 */
package com.uc.webview.export.internal.setup;

import android.webkit.ValueCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a SetupSession under a parent task, with a copy of its callbacks and options.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SetupBuilder {
    private final SetupSession session = new SetupSession();

    public SetupBuilder setParent(BaseSetupTask parent) {
        session.setParent(parent);
        return this;
    }

    public SetupBuilder setCallbacks(Map callbacks) {
        if (callbacks != null) {
            // Copied, so later changes to the caller's map do not reach the session; a null map
            // keeps the session's empty one.
            session.mCallbacks = new HashMap<String, ValueCallback<SetupSession>>(callbacks);
        }
        return this;
    }

    public SetupBuilder setOptions(Map options) {
        if (options != null) {
            session.mOptions = new HashMap<String, Object>(options);
        }
        return this;
    }

    public SetupSession setup(String key, Object value) {
        return session.setup(key, value);
    }
}
