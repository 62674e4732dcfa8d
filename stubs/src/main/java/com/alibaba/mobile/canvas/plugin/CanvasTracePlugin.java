package com.alibaba.mobile.canvas.plugin;

import java.util.Map;

// Stand-in for the canvas renderer's trace plugin: told of the renderer's events (exceptions, ...).
public interface CanvasTracePlugin {
    void a(Map<String, Object> parameters);
}
