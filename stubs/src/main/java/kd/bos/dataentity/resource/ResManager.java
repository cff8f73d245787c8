// Stand-in for the host platform: returns the given text as the localized resource.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    /** Returns {@code text}. */
    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return text;
    }
}
