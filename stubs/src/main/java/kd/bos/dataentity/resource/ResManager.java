// Stand-in for the host platform: returns the given (optionally formatted) text as the localized resource.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    /** Returns {@code text}, formatted with {@code args} only when args are supplied. */
    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        return String.format(text, args);
    }
}
