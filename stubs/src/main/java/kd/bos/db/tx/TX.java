// Stand-in for the host platform: thread-bound transactions. required() joins the current one or
// starts one; notSupported() runs what follows outside it.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    private static final ThreadLocal<Connection> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        Connection current = CURRENT.get();
        if (current != null) {
            return new TXHandle(null, current);
        }
        try {
            Connection conn = DB.openConnection();
            conn.setAutoCommit(false);
            CURRENT.set(conn);
            return new TXHandle(conn, null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static TXHandle notSupported() {
        Connection current = CURRENT.get();
        CURRENT.remove();
        return new TXHandle(null, current);
    }

    /** The connection of the running transaction, or null outside one. */
    public static Connection currentConnection() {
        return CURRENT.get();
    }

    static void bind(Connection conn) {
        if (conn == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(conn);
        }
    }
}
