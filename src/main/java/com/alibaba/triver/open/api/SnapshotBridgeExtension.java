/*
 * Exposes a snapshot bridge action run on the UI thread. It draws the page's render view into an
 * ARGB bitmap the size of the view and writes it as a PNG under the cache folder's
 * ariver/snapshot. It answers with an image ap URL and the pixel size. A missing page, render or
 * view, a zero size, or any drawing or write error answers error 12.
 */
package com.alibaba.triver.open.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bridge extension that takes a snapshot of the calling page: its render view drawn into a PNG in
 * the cache folder, answered as {"success": true, "fileUrl": ap url, "width", "height"}.
 */
public class SnapshotBridgeExtension implements BridgeExtension {

    private static final String TAG = "SnapshotBridgeExtension";

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse snapshot(@BindingNode(Page.class) Page page) {
        // Each link in the chain may be null; a page without a render or view ends with view null.
        View view = page != null && page.getRender() != null ? page.getRender().getView() : null;
        // createBitmap throws for a zero width or height, so a view that has not been laid out is
        // rejected here.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return new BridgeResponse.Error(12, "no page view");
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File(view.getContext().getCacheDir(), "ariver" + File.separator + "snapshot");
            // If the folder cannot be made, the FileOutputStream below throws and the catch
            // answers error 12.
            dir.mkdirs();
            // The name is the current time in milliseconds, so each call writes a new file.
            File file = new File(dir, System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing and recycling run even if compress throws; the bitmap must not be used
                // after recycle.
                out.close();
                bitmap.recycle();
            }
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("fileUrl", FileUtils.filePathToApUrl(file.getAbsolutePath(), "image"));
            result.put("width", view.getWidth());
            result.put("height", view.getHeight());
            return new BridgeResponse(result);
        } catch (Exception e) {
            RVLogger.e(TAG, "snapshot error", e);
            return new BridgeResponse.Error(12, "snapshot failed");
        }
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
