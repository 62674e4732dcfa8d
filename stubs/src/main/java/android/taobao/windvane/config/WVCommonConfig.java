package android.taobao.windvane.config;

// Stand-in for WindVane's common config: nothing to fetch; init only marks it done.
public class WVCommonConfig {
    private static final WVCommonConfig INSTANCE = new WVCommonConfig();
    private volatile boolean inited;

    public static WVCommonConfig getInstance() {
        return INSTANCE;
    }

    public void init() {
        inited = true;
    }
}
