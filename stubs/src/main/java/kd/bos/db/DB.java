// Stand-in for the host platform: runs SQL with positional parameters on one embedded database.
// The JDBC URL comes from the setting kd.db.url (default an in-memory H2 database); on first use
// the schema scripts named by kd.db.schema (default the host's, then the module's) are run.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.tx.TX;

public class DB {
    private static final String DEFAULT_URL = "jdbc:h2:mem:kdbos;DB_CLOSE_DELAY=-1";
    private static final String DEFAULT_SCHEMA = "schema/host.sql,schema/ctbotp.sql";
    private static volatile boolean initialized;

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        return run(sql, conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    public static boolean execute(DBRoute route, String sql, SqlParameter[] params) {
        return run(sql, conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bind(ps, params);
                ps.execute();
                return true;
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(sql, conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(ps, (SqlParameter[]) params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    /** A new id from a database sequence, so ids stay unique across runs on a kept database. */
    public static long genGlobalLongId() {
        return query(DBRoute.base, "SELECT NEXT VALUE FOR SEQ_GLOBAL_ID", null, rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }

    /** A new connection to the configured database, its schema made on first use. */
    public static Connection openConnection() throws SQLException {
        Connection conn = DriverManager.getConnection(System.getProperty("kd.db.url", DEFAULT_URL), "sa", "");
        if (!initialized) {
            initSchema(conn);
        }
        return conn;
    }

    private static synchronized void initSchema(Connection conn) throws SQLException {
        if (initialized) {
            return;
        }
        try (Statement st = conn.createStatement()) {
            for (String script : System.getProperty("kd.db.schema", DEFAULT_SCHEMA).split(",")) {
                st.execute("RUNSCRIPT FROM 'classpath:/" + script.trim() + "'");
            }
        }
        initialized = true;
    }

    private static void bind(PreparedStatement ps, SqlParameter[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i].getValue();
            if (value == null) {
                ps.setNull(i + 1, params[i].getDbType());
            } else if (value instanceof java.util.Date) {
                ps.setTimestamp(i + 1, new Timestamp(((java.util.Date) value).getTime()));
            } else {
                ps.setObject(i + 1, value);
            }
        }
    }

    private interface Work<T> {
        T apply(Connection conn) throws Exception;
    }

    private static <T> T run(String sql, Work<T> work) {
        Connection txConn = TX.currentConnection();
        try {
            if (txConn != null) {
                return work.apply(txConn);
            }
            try (Connection conn = openConnection()) {
                return work.apply(conn);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
        }
    }
}
