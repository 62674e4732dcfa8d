package android.taobao.windvane.config;

// Stand-in for WindVane's init parameters: the host app's key, ttid, version and the UC core keys.
public class WVAppParams {
    public String appKey;
    public String ttid;
    public String appVersion;
    public String[] ucsdkappkeySec;
}
