/*
 * Declares one callback that receives, as JSON, the outcome of saving a canvas image.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.fastjson.JSONObject;

/**
 * Told the result of saving a canvas's image: its file paths, or an error code.
 */
public interface ImageSaveCallback {
    void onSaveComplete(JSONObject result);
}
