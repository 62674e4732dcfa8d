/*
 * Creates embedded native views from a type string. For "video" it first tries a video view class
 * loaded by name, when the App's switch allows it. Next it tries a class registered for the type
 * in a static map shared by all providers. Last, for "canvas", it returns either a canvas class
 * loaded by name or a CanvasEventHost, chosen by the constructor bundle. Other types yield null,
 * and load or instantiation failures inside createEmbedView are logged, so it returns null.
 */
package com.alibaba.triver.triver_render.render;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.embedview.EmbedViewProvider;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.triver_render.view.canvas.tinyapp.CanvasEventHost;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVEmbedViewProvider implements EmbedViewProvider {

    /**
     * Only checked for whether it contains "enableSkia"; a null bundle counts as absent.
     */
    private Bundle params;
    public WVEmbedViewProvider (Bundle params) {
        this.params = params;
    }

    private static final String TAG = "WVEmbedViewProvider";
    private static final String VIDEO_TYPE = "video";

    /**
     * Static, so a registration applies to every provider, and registering a type again replaces
     * its class.
     */
    private static Map<String, Class> embedViewClasses = new ConcurrentHashMap<>();

    /**
     * Empty arguments are ignored, and a class that fails to load is dropped silently, leaving any
     * earlier mapping in place.
     */
    public static void registerEmebedView(String type,String clazz) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(clazz)) {
            return;
        }
        try {
            Class cls = Class.forName(clazz);
            if (cls == null) {
                RVLogger.e(TAG, "Can't find class: " + clazz);
                return;
            }
            embedViewClasses.put(type, cls);
        } catch (Exception exception) {

        }
    }

    /**
     * embedViewClasses 为定义 type 和 class 关系的 key-value 对
     */
    @Override
    public IEmbedView createEmbedView(String type, Node node) {
        try {
            if (TextUtils.isEmpty(type)) {
                return null;
            }

            // A null video view falls through to the registry lookup below, so a registered
            // "video" class serves as the fallback.
            if (VIDEO_TYPE.equals(type)) {
                IEmbedView tbVideoView = createTBVideoView(node);
                if (tbVideoView != null) {
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("EmbedView", "create tbVideo view");
                    return tbVideoView;
                }

                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("EmbedView", "use TRiver video view");
            }

            RVLogger.e(TAG, "create view for type:" + type);
            // The lookup is exact-case, and a new instance is made on every call. A failed cast or
            // constructor is logged and falls through to the canvas check.
            if (embedViewClasses.containsKey(type)) {
                Class cls = embedViewClasses.get(type);
                if (cls != null) {
                    return (IEmbedView)cls.newInstance();
                }
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "unexpected error", e);
        }

        // Reached only when nothing was returned above, so a registered "canvas" class wins. This
        // match ignores case, and enableSkia is true on the key's presence alone, whatever its
        // value.
        if ("canvas".equalsIgnoreCase(type)) {
            Boolean enableSkia = (params!=null&&params.containsKey("enableSkia"));
            if(enableSkia) {
                //Use Flutter skia view
                try {
                    Class fCanvasCls = Class.forName("com.alibaba.triver.flutter.canvas.EmbedFCanvasView");
                    return (IEmbedView) fCanvasCls.newInstance();
                }catch (Throwable e) {
                    RVLogger.e(TAG, "create FCanvas view failed.",e);
                    return null;
                }
            }else {
                return new CanvasEventHost();
            }
        }
        RVLogger.e(TAG, "Can't create view for type:" + type);
        return null;
    }

    /**
     * Returns null when the node yields no App, when the switch is off, or when the class cannot
     * be loaded or instantiated.
     */
    private IEmbedView createTBVideoView(Node node) {
        IEmbedView tbVideoView = null;
        App app = getAppFromNode(node);
        if (app == null) {
            return null;
        }

        boolean tbVideoSwitch = TROrangeController.useTBVideoSDK(app);
        try {
            if (tbVideoSwitch) {
                Class tbVideoViewCls = Class.forName("com.taobao.avplayer.embed.TriverEmbedTBVideoView");
                tbVideoView = (IEmbedView)tbVideoViewCls.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tbVideoView;
    }

    /**
     * A Page resolves to its App; any other node type gives null.
     */
    private static App getAppFromNode(Node node) {
        if (node instanceof App) {
            return (App)node;
        }
        if (node instanceof Page) {
            return ((Page)node).getApp();
        }
        return null;
    }
}
