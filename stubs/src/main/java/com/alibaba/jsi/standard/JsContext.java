package com.alibaba.jsi.standard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the JSI engine's script context: a named context that can be disposed; it runs no script, and keeps
// the scripts it was given (and the urls of those that came from one).
public class JsContext {
    private final String name;
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private final List<String> scriptUrls = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;

    public JsContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Takes a script (not run): it is kept, and its url when it has one. */
    public void executeJS(String script, String url) {
        if (script != null) {
            scripts.add(script);
            if (url != null) {
                scriptUrls.add(url);
            }
        }
    }

    /** The scripts given, in order. */
    public List<String> getScripts() {
        return scripts;
    }

    /** The urls of the scripts given with one, in order. */
    public List<String> getScriptUrls() {
        return scriptUrls;
    }

    public boolean isDisposed() {
        return disposed;
    }

    // Releases every value still registered for this context.
    public void dispose() {
        disposed = true;
        ReferenceRegistry.releaseAll(this);
    }
}
