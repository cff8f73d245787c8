// Stand-in for the host platform: boolean mc switches read from kd.mc.<name> system properties.
package kd.bos.svc.util;

public final class SystemParamUtil {

    private SystemParamUtil() {
    }

    public static Object getMcParam(String name) {
        return Boolean.valueOf(System.getProperty("kd.mc." + name, "false"));
    }
}
