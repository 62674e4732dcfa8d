package android.taobao.windvane.base;

// Stand-in for WindVane's config provider: the UC core settings WindVane reads from its remote config.
public interface ConfigProvider {
    void loadConfig();

    Config getConfig();

    class Config {
        public int ucMultiPolicy = 0;
        public int ucMultiTimeOut = 8000;
        public boolean ucMultiServiceSpeedUp = false;
        public String initOldCoreVersions = "";
        public String excludeUCVersions = "";
        public boolean useUCPlayer = true;
        public boolean ucSkipOldKernel = true;
        public int initWebPolicy = 16;
        public boolean firstUseSystemWebViewOn7zInit = false;
        public String ucParam = "{}";
        public boolean enableUcShareCore = false;
        public int initUCCorePolicy = 0;
    }
}
