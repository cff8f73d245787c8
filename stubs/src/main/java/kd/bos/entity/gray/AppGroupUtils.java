// Stand-in for the host platform: current application group (gray release) from kd.appGroup.
package kd.bos.entity.gray;

import org.apache.commons.lang3.StringUtils;

public final class AppGroupUtils {

    private static final String DEFAULT_GROUP = "defaultGroup";

    private AppGroupUtils() {
    }

    public static String getCurrentAppGroup() {
        return System.getProperty("kd.appGroup");
    }

    public static boolean isGrayGroup() {
        String group = getCurrentAppGroup();
        return StringUtils.isNotBlank(group) && !DEFAULT_GROUP.equals(group);
    }
}
