// Stand-in for the host platform: a named point in a rule checked for errors, nested under a parent point.
package kd.bos.entity.botp;

public class CheckPoint {

    private final CheckPoint parent;
    private final String point;

    public CheckPoint(CheckPoint parent, String point) {
        this.parent = parent;
        this.point = point;
    }

    /** The parent's full point, a dot and this point; just this point when there is no parent. */
    public String getFullPoint() {
        return parent == null ? point : parent.getFullPoint() + "." + point;
    }
}
