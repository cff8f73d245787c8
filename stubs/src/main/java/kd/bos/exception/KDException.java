// Stand-in for the host platform: runtime exception carrying an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode code, Object... args) {
        super(String.format(code.getMessage(), args));
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(String.format(code.getMessage(), args), cause);
    }
}
