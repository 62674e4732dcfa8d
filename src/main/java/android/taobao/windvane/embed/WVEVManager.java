/*
 * Builds the embed view for a type and initialises it. It returns null when the type is unknown or
 * when init refuses.
 */
package android.taobao.windvane.embed;

import android.taobao.windvane.overlay.EmbedViewHost;

import com.uc.webview.export.extension.EmbedViewConfig;

/**
 * Makes the embed view of a view type. The render's own embed views (input, video, web view) come
 * through the mini-app kernel's embed view provider instead, so only the empty placeholder is known
 * here; any other type gives null.
 */
public class WVEVManager {

    public static BaseEmbedView createEV(String bridgeId, String type, EmbedViewHost host, EmbedViewConfig config) {
        BaseEmbedView embedView = null;
        if ("empty".equals(type)) {
            embedView = new EmptyEmbedView();
        }
        // Init runs only for a view that was made. A false result drops the view, so callers get
        // null rather than a half-built one.
        if (embedView != null && !embedView.init(bridgeId, type, host, config)) {
            return null;
        }
        return embedView;
    }
}
