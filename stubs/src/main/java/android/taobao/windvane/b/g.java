package android.taobao.windvane.b;

import android.taobao.windvane.extra.uc.WVUCWebView;

import java.util.ArrayList;
import java.util.List;

// Stand-in for WindVane's UC core init notifier (the name is WindVane's own): a(listener) tells the
// listener when the UC core is ready, at once when it already is.
public class g {
    private static final g INSTANCE = new g();
    private final List<b> mListeners = new ArrayList<>();

    public static g a() {
        return INSTANCE;
    }

    public void a(b listener) {
        if (listener == null) {
            return;
        }
        if (WVUCWebView.getUCSDKSupport()) {
            listener.a();
        } else {
            synchronized (mListeners) {
                mListeners.add(listener);
            }
        }
    }

    /** Called when the core becomes ready. */
    public void b() {
        List<b> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (b listener : listeners) {
            listener.a();
        }
    }
}
