package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.base.ServiceRegistry;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVAppParams;

// Stand-in for WindVane's SDK entry: initialised when init is called; no web core is loaded.
public class WindVaneSDK {
    private static volatile boolean sInitialized;

    public static void init(Context context) {
        sInitialized = context != null;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** Registers the host's services with WindVane, then initialises it with the app's parameters. */
    public static class ServiceBuilder {
        public <T> ServiceBuilder register(Class<T> clazz, Class<? extends T> implClass) {
            try {
                ServiceRegistry.getInstance().register(clazz, implClass.newInstance());
            } catch (Exception e) {
                android.util.Log.e("WindVaneSDK", "register " + implClass + " failed", e);
            }
            return this;
        }

        public <T> ServiceBuilder registerObj(Class<? super T> clazz, T service) {
            ServiceRegistry.getInstance().register((Class<Object>) clazz, service);
            return this;
        }

        public void init(Context context, WVAppParams params) {
            GlobalConfig.context = context.getApplicationContext();
            if (params != null) {
                GlobalConfig.getInstance().setUcsdkappkeySec(params.ucsdkappkeySec);
            }
            WindVaneSDK.init(context);
        }
    }
}
