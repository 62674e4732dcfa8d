package android.taobao.windvane.d;

import android.content.Context;

// Stand-in for WindVane's web view interface (the name is WindVane's own): what WindVane's clients
// know of the web view they serve.
public interface b {
    Context _getContext();

    void evaluateJavascript(String script);

    String getUrl();

    String getUserAgentString();

    void setUserAgentString(String ua);
}
