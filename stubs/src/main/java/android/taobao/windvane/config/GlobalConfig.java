package android.taobao.windvane.config;

import android.content.Context;

// Stand-in for WindVane's global config: the application context and the UC core's keys and switches.
public class GlobalConfig {
    public static Context context;
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private String[] ucsdkappkeySec;
    private int injectCode = -1;
    private String ucLibDir;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String[] getUcsdkappkeySec() {
        return ucsdkappkeySec;
    }

    public void setUcsdkappkeySec(String[] ucsdkappkeySec) {
        this.ucsdkappkeySec = ucsdkappkeySec;
    }

    public int getInjectCode() {
        return injectCode;
    }

    public void setInjectCode(int injectCode) {
        this.injectCode = injectCode;
    }

    public boolean isUcSdkInternationalEnv() {
        return false;
    }

    public String getUcLibDir() {
        return ucLibDir;
    }

    public boolean needSpeed() {
        return false;
    }
}
