// Stand-in for the host platform: common error codes.
package kd.bos.exception;

public final class BosErrorCode {

    public static final ErrorCode bOS = new ErrorCode("bOS", "%s");

    private BosErrorCode() {
    }
}
