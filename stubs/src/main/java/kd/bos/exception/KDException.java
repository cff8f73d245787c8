// Stand-in for the host platform: runtime exception carrying an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode code, Object... args) {
        super(format(code, args));
        this.errorCode = code;
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
        this.errorCode = code;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(ErrorCode code, Object... args) {
        if (code == null || code.getMessage() == null) {
            return null;
        }
        return String.format(code.getMessage(), args);
    }
}
