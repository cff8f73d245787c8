// Stand-in for the host platform: logging interface.
package kd.bos.logging;

public interface Log {

    void error(String message);

    void error(Throwable t);

    void error(String message, Throwable t);
}
