/*
 * Base for embed views handed to the web core: init stores the id, type, host and config, getView
 * builds the view lazily from the host, and onDestroy drops the reference.
 */
package android.taobao.windvane.embed;

import android.content.Context;
import android.graphics.Bitmap;
import android.taobao.windvane.overlay.EmbedViewHost;
import android.view.View;

import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;
import com.uc.webview.export.extension.IEmbedViewContainer;

/**
 * A native view the web core lays into a page for an embed tag. A subclass names its type and builds
 * its view; the view is built once, in the host's context, when the core first asks for it. The
 * container's param, state and visibility changes come to the listener methods, which do nothing
 * unless a subclass overrides them.
 */
public abstract class BaseEmbedView implements IEmbedView, IEmbedViewContainer.OnParamChangedListener,
        IEmbedViewContainer.OnStateChangedListener, IEmbedViewContainer.OnVisibilityChangedListener {

    protected String id;
    protected String type;
    protected EmbedViewHost host;
    protected EmbedViewConfig params;
    protected View view;

    /**
     * Always returns true; init must run before getView, since without a host getView builds
     * nothing and returns null.
     */
    public boolean init(String id, String type, EmbedViewHost host, EmbedViewConfig params) {
        this.id = id;
        this.type = type;
        this.host = host;
        this.params = params;
        return true;
    }

    protected abstract String getViewType();

    protected abstract View generateView(Context context);

    @Override
    public View getView() {
        if (view == null && host != null) {
            // Built in the host's context on the first call only; later calls return the same view
            // until onDestroy clears it.
            view = generateView(host.getContext());
        }
        return view;
    }

    /** No snapshot is kept of an embed view. */
    @Override
    public Bitmap getSnapShot() {
        return null;
    }

    @Override
    public void onParamChanged(String[] keys, String[] values) {
    }

    @Override
    public void onAttachedToWebView() {
    }

    @Override
    public void onDetachedFromWebView() {
    }

    @Override
    public void onDestroy() {
        // After this, the next getView with a host builds a fresh view.
        view = null;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Visibility changes that arrive before the view is built are dropped, not replayed when
        // it is built.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
