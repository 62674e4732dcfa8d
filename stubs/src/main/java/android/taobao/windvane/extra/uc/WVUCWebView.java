package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.extra.b.a;
import android.util.AttributeSet;
import android.view.View;

import com.uc.webview.export.WebView;

// Stand-in for WindVane's UC web view: the uc WebView with WindVane's page loading, script injection and
// user agent. Scripts given to injectJsEarly run again at the start of each page load.
public class WVUCWebView extends WebView implements android.taobao.windvane.d.b {
    private static boolean sUCSDKSupport = true;

    private String mBizCode;
    private a mPerformanceDelegate;
    private final StringBuilder mEarlyScript = new StringBuilder();

    public WVUCWebView(Context context) {
        super(context);
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WVUCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the UC core is ready: the stand-in core always is. */
    public static boolean getUCSDKSupport() {
        return sUCSDKSupport;
    }

    public static boolean isWebViewMultiProcessEnabled() {
        return false;
    }

    public void setBizCode(String bizCode) {
        mBizCode = bizCode;
    }

    public String getBizCode() {
        return mBizCode;
    }

    public void setPerformanceDelegate(a delegate) {
        mPerformanceDelegate = delegate;
    }

    public a getPerformanceDelegate() {
        return mPerformanceDelegate;
    }

    @Override
    public Context _getContext() {
        return getContext();
    }

    public View getContentView() {
        return this;
    }

    @Override
    public void evaluateJavascript(String script) {
        evaluateJavascript(script, null);
    }

    @Override
    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    @Override
    public void setUserAgentString(String ua) {
        getSettings().setUserAgentString(ua);
    }

    public void loadPageUrl(String url) {
        loadUrl(url);
    }

    /** Runs script now and again at the start of every page load. */
    public void injectJsEarly(String script) {
        if (script == null) {
            return;
        }
        synchronized (mEarlyScript) {
            mEarlyScript.append(script).append(';');
        }
        evaluateJavascript(script);
    }

    /** Runs the scripts given to injectJsEarly; called by WVUCWebViewClient when a page starts. */
    void runEarlyScripts() {
        String script;
        synchronized (mEarlyScript) {
            script = mEarlyScript.toString();
        }
        if (script.length() > 0) {
            evaluateJavascript(script);
        }
    }

    /** Whether the page uses the preloaded-page bridge: the stand-in core loads every page afresh. */
    public boolean usesNewBridge() {
        return false;
    }

    public boolean isPreloadReady() {
        return true;
    }

    public boolean hasIndexScriptRun() {
        return false;
    }

    public void injectPageBridge(Object page) {
    }

    public void resumeWebView() {
        onResume();
    }

    public void pauseWebView() {
        onPause();
    }

    public void release() {
        coreDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
