// Stand-in for the host platform: the BOTP services, registered through java.util.ServiceLoader as
// the host's other services are.
package kd.bos.service.botp;

import kd.bos.service.ServiceFactory;

public final class BOTPServiceFactory {

    /** The one instance of the implementation registered in META-INF/services for type. */
    public static Object getSingletonService(Class<?> type) {
        return ServiceFactory.getService(type);
    }
}
