/*
 * Loads the GCanvas native library and adds a callback that, once GCanvas initializes, registers
 * the tiny-canvas image plugin and the exception trace plugin; each call to init adds another such
 * callback.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.mobile.canvas.plugin.CanvasPluginManager;
import com.alibaba.mobile.tinycanvas.plugin.TinyPluginManager;
import com.taobao.gcanvas.GCanvasJNI;

public class CanvasInitializer {

    public synchronized static void init() {
        GCanvasJNI.load();
        registerPlugins();
    }

    public static void registerPlugins() {
        GCanvasJNI.addGCanvasInitCallback(new Runnable() {
            @Override
            public void run() {
                TinyPluginManager.getInstance().registerImagePlugin(new TinyImagePluginImpl());
                CanvasPluginManager.getInstance().registerTracePlugin(new ExceptionTracePlugin());
            }
        });
    }
}
