package com.alibaba.mobile.tinycanvas.widget;

import com.alibaba.mobile.tinycanvas.misc.TinyImageBatchLoadParams;
import com.alibaba.mobile.tinycanvas.misc.TinyImageLoader;
import com.alibaba.mobile.tinycanvas.misc.TinyImageLoaderParams;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadParams;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;
import com.alibaba.mobile.tinycanvas.plugin.TinyImagePlugin;
import com.alibaba.mobile.tinycanvas.plugin.TinyPluginManager;
import com.alibaba.triver.triver_render.view.canvas.tinyapp.ImageLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the tiny canvas's image preloader: loads each path through the host's image plugin and
// answers once all have answered (each path fails when no plugin is registered).
public class PreloadImageWidget {
    private final TinyImageLoaderParams params;

    public PreloadImageWidget(TinyImageLoaderParams params) {
        this.params = params;
    }

    public void doPreloadImage(TinyImageBatchLoadParams loadParams, final TinyImageLoader.ImageBatchLoadCallback callback) {
        final List<String> paths = loadParams.paths != null ? loadParams.paths : new ArrayList<String>();
        final List<TinyImageLoadResult> results = Collections.synchronizedList(new ArrayList<TinyImageLoadResult>());
        TinyImagePlugin plugin = TinyPluginManager.getInstance().getImagePlugin();
        if (paths.isEmpty()) {
            callback.a(results);
            return;
        }
        for (String path : paths) {
            if (plugin == null) {
                results.add(new TinyImageLoadResult(path));
                continue;
            }
            TinyImageLoadParams imageParams = new TinyImageLoadParams();
            imageParams.path = path;
            imageParams.sessionId = loadParams.sessionId;
            imageParams.extParams = loadParams.extParams;
            plugin.a(imageParams, new ImageLoadCallback() {
                @Override
                public void onLoadComplete(TinyImageLoadResult result) {
                    results.add(result);
                    if (results.size() == paths.size()) {
                        callback.a(new ArrayList<>(results));
                    }
                }
            });
        }
        if (plugin == null) {
            callback.a(results);
        }
    }
}
