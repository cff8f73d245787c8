// Stand-in for the host platform: creates logs backed by java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new JulLog(Logger.getLogger(type.getName()));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void error(String message) {
            logger.severe(message);
        }

        @Override
        public void error(Throwable t) {
            logger.log(Level.SEVERE, t == null ? null : t.getMessage(), t);
        }

        @Override
        public void error(String message, Throwable t) {
            logger.log(Level.SEVERE, message, t);
        }
    }
}
