package com.alibaba.mobile.canvas.plugin;

// Stand-in for the canvas renderer's plugin manager: holds the trace plugin (the stand-in renderer reports nothing).
public class CanvasPluginManager {
    private static final CanvasPluginManager INSTANCE = new CanvasPluginManager();
    private volatile CanvasTracePlugin tracePlugin;

    public static CanvasPluginManager getInstance() {
        return INSTANCE;
    }

    public void registerTracePlugin(CanvasTracePlugin plugin) {
        tracePlugin = plugin;
    }
}
