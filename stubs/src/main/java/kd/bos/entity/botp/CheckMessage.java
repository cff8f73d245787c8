// Stand-in for the host platform: one failed check of a rule, with where it failed.
package kd.bos.entity.botp;

public class CheckMessage {

    private final CheckPoint checkPoint;
    private final String message;

    public CheckMessage(CheckPoint checkPoint, String message) {
        this.checkPoint = checkPoint;
        this.message = message;
    }

    public CheckPoint getCheckPoint() {
        return checkPoint;
    }

    public String getMessage() {
        return message;
    }
}
