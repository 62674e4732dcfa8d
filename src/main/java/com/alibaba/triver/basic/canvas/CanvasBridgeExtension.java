/*
 * Measures the width that a run of text would take when drawn, for a bridge call from the page,
 * and returns it as JSON through the call's callback. A fresh TextPaint is set up for each call
 * from the requested size and weight, so calls share no state.
 */
package com.alibaba.triver.basic.canvas;

import android.text.TextPaint;
import android.text.TextUtils;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

public class CanvasBridgeExtension implements BridgeExtension {


    private static final String TAG = "CanvasBridgeExtension";

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }


    @ActionFilter
    public void measureText(@BindingParam(value = "fontSize", intDefault = 10) int fontSize,
                            @BindingParam(value = "fontWeight") String fontWeight,
                            @BindingParam(value = "text") String text,
                            @BindingCallback BridgeCallback callback) {
        try {
            TextPaint text_paint = new TextPaint();
            text_paint.setTextSize(fontSize);
            // Only the exact value "bold" turns on fake bold; "Bold", "700" or an absent weight
            // all leave normal weight.
            text_paint.setFakeBoldText(TextUtils.isEmpty(fontWeight) ? false : "bold".equals(fontWeight));
            Float width = text_paint.measureText(text, 0, text.length());

            JSONObject data = new JSONObject();
            data.put("width", width);
            callback.sendJSONResponse(data);
        } catch (final Throwable e) {
            // Any failure, including a null text, is only logged, and the callback then gets no
            // response.
            RVLogger.e(TAG, "measureText...e=" + e);
        }
    }
}
