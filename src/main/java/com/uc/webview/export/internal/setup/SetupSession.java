/*
 * Tells "setup" first, so that callback can call stop to suppress "success"; both run
 * synchronously inside start.
 */
package com.uc.webview.export.internal.setup;

/**
 * Loads a web core with its options. The core here is the system's web view, which is always there:
 * the session tells "setup", and then, unless that stopped it, "success".
 */
public class SetupSession extends BaseSetupTask<SetupSession, SetupSession> {
    @Override
    public void run() {
        callback("setup");
        if (!isStopped()) {
            callback("success");
        }
    }
}
