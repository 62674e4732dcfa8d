package android.taobao.windvane.extra.service;

import android.taobao.windvane.overlay.EmbedViewHost;

import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;
import com.uc.webview.export.extension.IEmbedViewContainer;

// Stand-in for WindVane's embed view provider service: makes the native views of a page's embed tags.
public interface EmbedViewProvider {
    void setEnabled(boolean value);

    boolean isEnabled();

    IEmbedView createEmbedView(EmbedViewConfig config, IEmbedViewContainer container, EmbedViewHost host);
}
