package android.taobao.windvane.jsbridge;

// Stand-in for WindVane's JS bridge: whether its web views may call native (no WindVane bridge runs here).
public class WVJsBridge {
    private static final WVJsBridge INSTANCE = new WVJsBridge();
    private volatile boolean enabled = true;

    public static WVJsBridge getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
