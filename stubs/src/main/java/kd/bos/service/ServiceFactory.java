// Stand-in for the host platform: creates services registered through java.util.ServiceLoader, one
// cached instance per interface.
package kd.bos.service;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    /** The implementation registered in META-INF/services for type. */
    public static Object getService(Class<?> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            instance = ServiceLoader.load(type).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No service registered for " + type.getName()));
            INSTANCES.putIfAbsent(type, instance);
        }
        return instance;
    }
}
