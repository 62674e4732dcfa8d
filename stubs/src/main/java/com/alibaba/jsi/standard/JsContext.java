package com.alibaba.jsi.standard;

// Stand-in for the JSI engine's script context: a named context that can be disposed; it runs no script.
public class JsContext {
    private final String name;
    private volatile boolean disposed;

    public JsContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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
