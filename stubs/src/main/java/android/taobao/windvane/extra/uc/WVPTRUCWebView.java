package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.util.AttributeSet;

// Stand-in for WindVane's pull-to-refresh UC web view; the pull is done by the host's refresh layout.
public class WVPTRUCWebView extends WVUCWebView {
    public WVPTRUCWebView(Context context) {
        super(context);
    }

    public WVPTRUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WVPTRUCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAttachBottomListener(android.taobao.windvane.d.a listener) {
    }
}
