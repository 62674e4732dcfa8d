package android.taobao.windvane.base;

// Stand-in for WindVane's service manager: the service registered for an interface, or null.
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        return clazz == null ? null : (T) ServiceRegistry.getInstance().services.get(clazz);
    }
}
