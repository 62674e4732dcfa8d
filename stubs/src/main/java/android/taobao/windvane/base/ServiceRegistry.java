package android.taobao.windvane.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for WindVane's service registry: services by their interface, as ServiceManager hands them out.
public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();
    final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> clazz, T service) {
        if (clazz != null && service != null) {
            services.put(clazz, service);
        }
    }
}
