/*
 * Opens a full-screen image pager from JSON carried in the intent's data uri. onCreate parses the
 * data and finishes at once if there are no paths. Otherwise it wraps each path as a {"picUrl":
 * ...} item and hands them to the container. A translation listener fades the black background
 * while a page slides and closes the screen after a far enough slide.
 */
package com.taobao.android.miniimage.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Full-screen image preview. Its data uri carries, after "imgData=", the JSON
 * {"imgIndex": n, "imgPath": [urls]} (not url-encoded) that ImageUtils.openImagePreview builds.
 * Sliding a page down far enough closes the screen.
 */
public class SimpleImagePreviewActivity extends Activity {
    private static final String TAG = "SimpleImagePreview";
    private static final String DATA_KEY = "imgData=";
    /**
     * A slide that ends with the page scaled below this closes the screen.
     */
    private static final float CLOSE_SCALE = 0.7f;

    private BasicPreviewPagerViewContainer container;
    private float lastScale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new BasicPreviewPagerViewContainer(this);
        container.setBackgroundColor(Color.BLACK);
        setContentView(container);

        JSONObject data = parseData(getIntent().getDataString());
        JSONArray paths = data == null ? null : data.getJSONArray("imgPath");
        // Missing, unreadable or empty data leaves nothing to show, so the screen closes before
        // any page is set.
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        JSONArray images = new JSONArray();
        for (int i = 0; i < paths.size(); i++) {
            JSONObject image = new JSONObject();
            image.put("picUrl", paths.getString(i));
            images.add(image);
        }
        // getIntValue gives 0 when the key is absent.
        int index = data.getIntValue("imgIndex");
        container.setTranslationListener(new PageViewItemLayout.TranslationListener() {
            @Override
            public void onScaleChanged(float scale, float progress) {
                lastScale = scale;
                // The background alpha follows the scale: at 0.8 it becomes 204.
                container.getBackground().setAlpha((int) (255 * scale));
            }

            @Override
            public void onSlideStart() {
                // Reset for each slide, so a slide that reports no scale change never closes the
                // screen.
                lastScale = 1f;
            }

            @Override
            public void onSlideEnd() {
                if (lastScale < CLOSE_SCALE) {
                    finish();
                } else {
                    // A slide that does not close restores the fully opaque background.
                    container.getBackground().setAlpha(255);
                }
            }
        });
        // An out-of-range index falls back to the first image: index 5 with 3 images gives 0.
        container.setImages(index >= 0 && index < images.size() ? index : 0, images);
    }

    static JSONObject parseData(String uri) {
        if (uri == null) {
            return null;
        }
        int start = uri.indexOf(DATA_KEY);
        if (start < 0) {
            return null;
        }
        try {
            // Everything after the first "imgData=" goes to the parser as one JSON text.
            return JSON.parseObject(uri.substring(start + DATA_KEY.length()));
        } catch (Exception e) {
            Log.e(TAG, "bad preview data: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (container != null) {
            container.release();
        }
    }
}
