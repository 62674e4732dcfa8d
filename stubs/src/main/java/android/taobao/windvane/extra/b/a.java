package android.taobao.windvane.extra.b;

// Stand-in for WindVane's web view performance delegate (the name is WindVane's own): told of page stages
// and resource requests and responses.
public interface a {
    void a();

    void b();

    void a(String stage, long stageTime);

    void b(String key, long value);

    void a(String key, Object data);

    void a(String url);

    void a(String url, int code);

    void b(String url, int referenceCode);
}
