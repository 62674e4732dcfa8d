package com.alibaba.mobile.tinycanvas.plugin;

import com.alibaba.triver.triver_render.view.canvas.tinyapp.ImageLoadCallback;
import com.alibaba.triver.triver_render.view.canvas.tinyapp.ImageSaveCallback;

import java.util.Map;

// Stand-in for the tiny canvas's image plugin: the host saves a canvas's image and loads images for it.
public interface TinyImagePlugin {
    void a(Map<String, Object> parameters, ImageSaveCallback callback);

    void a(TinyImageLoadParams params, ImageLoadCallback callback);
}
