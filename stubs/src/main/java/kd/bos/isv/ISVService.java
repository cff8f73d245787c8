// Stand-in for the host platform: reports the current ISV from the kd.isv property.
package kd.bos.isv;

public final class ISVService {

    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv", "kingdee"));
    }
}
