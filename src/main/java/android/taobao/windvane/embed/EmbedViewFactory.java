/*
 * Builds native views to embed in a web container, using the parameters the page supplies. The
 * view type and optional bridge id are read from the config's object parameters and handed to
 * WVEVManager. A created view is registered on the container as its listener for parameter, state
 * and visibility changes. When the type is missing or creation yields null, a placeholder empty
 * view is returned instead, so the result is never null.
 */
package android.taobao.windvane.embed;

import android.taobao.windvane.extra.service.EmbedViewProvider;
import android.taobao.windvane.overlay.EmbedViewHost;
import android.taobao.windvane.util.TaoLog;

import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;
import com.uc.webview.export.extension.IEmbedViewContainer;

import java.util.Map;

public class EmbedViewFactory implements EmbedViewProvider {

    /**
     * Set only by the constructor and setEnabled; createEmbedView does not read it.
     */
    private boolean enabled = false;

    public EmbedViewFactory(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public IEmbedView createEmbedView(EmbedViewConfig embedViewConfig, IEmbedViewContainer aContainer, EmbedViewHost wvEmbedViewContainer) {
        Map<String, Object> objectParams = embedViewConfig.mObjectParam;
        if (objectParams != null && objectParams.containsKey("viewType")) {
            TaoLog.i("EmbedView", "get EmbedView");
            String evType = (String) objectParams.get("viewType");
            // A missing bridgeId is passed as an empty string rather than null.
            BaseEmbedView embedView = WVEVManager.createEV(
                    objectParams.containsKey("bridgeId")
                            ? ((String) objectParams.get("bridgeId")) : "",
                    evType, wvEmbedViewContainer, embedViewConfig);
            if (embedView != null) {
                aContainer.setOnParamChangedListener(embedView);
                aContainer.setOnStateChangedListener(embedView);
                aContainer.setOnVisibilityChangedListener(embedView);
                return embedView;
            } else {
                TaoLog.e("EmbedView", "failed to create embedView");
            }
        } else {
            TaoLog.e("EmbedView", "viewType should not be lost");
        }

        BaseEmbedView embedView = new EmptyEmbedView();
        embedView.init("" ,"empty", wvEmbedViewContainer, null);
        return embedView;
    }
}
