// Stand-in for the host platform: current request context read from system properties.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    public static RequestContext get() {
        return new RequestContext();
    }

    public String getUserId() {
        return System.getProperty("kd.user.id", "1");
    }

    public long getCurrUserId() {
        return Long.parseLong(getUserId());
    }

    public Lang getLang() {
        return Lang.valueOf(System.getProperty("kd.lang", "zh_CN"));
    }
}
