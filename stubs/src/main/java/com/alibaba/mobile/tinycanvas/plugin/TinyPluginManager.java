package com.alibaba.mobile.tinycanvas.plugin;

// Stand-in for the tiny canvas's plugin manager: holds the host's image plugin.
public class TinyPluginManager {
    private static final TinyPluginManager INSTANCE = new TinyPluginManager();
    private volatile TinyImagePlugin imagePlugin;

    public static TinyPluginManager getInstance() {
        return INSTANCE;
    }

    public void registerImagePlugin(TinyImagePlugin plugin) {
        imagePlugin = plugin;
    }

    public TinyImagePlugin getImagePlugin() {
        return imagePlugin;
    }
}
