// Stand-in for the host platform: creates services registered through java.util.ServiceLoader, one cached instance per interface.
package kd.bos.service;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    /** Returns the implementation registered in META-INF/services for {@code type}. */
    public static Object getService(Class<?> type) {
        Object instance = INSTANCES.get(type);
        if (instance != null) {
            return instance;
        }
        Object created = load(type);
        Object previous = INSTANCES.putIfAbsent(type, created);
        return previous != null ? previous : created;
    }

    private static Object load(Class<?> type) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = type.getClassLoader();
        }
        Iterator<?> it = ServiceLoader.load(type, loader).iterator();
        if (!it.hasNext() && loader != type.getClassLoader()) {
            it = ServiceLoader.load(type, type.getClassLoader()).iterator();
        }
        if (!it.hasNext()) {
            throw new IllegalStateException("No service registered for " + type.getName());
        }
        return it.next();
    }
}
