/*
 * Only the context is exposed; embed views get nothing else from their host.
 */
package android.taobao.windvane.overlay;

import android.content.Context;

/**
 * Where a page's embed views live: it gives them the context to build their views in.
 */
public interface EmbedViewHost {
    Context getContext();
}
