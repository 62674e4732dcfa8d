package android.taobao.windvane.config;

import android.net.Uri;

// Stand-in for WindVane's server config: a url is trusted when it is https (no remote white list here).
public class WVServerConfig {
    public static boolean isTrustedUrl(String url) {
        if (url == null) {
            return false;
        }
        return "https".equalsIgnoreCase(Uri.parse(url).getScheme());
    }
}
