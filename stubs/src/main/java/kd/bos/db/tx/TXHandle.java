// Stand-in for the host platform: a transaction scope; closing it commits, or rolls back when marked.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {
    private final Connection own;
    private final Connection previous;
    private boolean rollback;

    TXHandle(Connection own, Connection previous) {
        this.own = own;
        this.previous = previous;
    }

    public void markRollback() {
        this.rollback = true;
    }

    @Override
    public void close() {
        try {
            if (own != null) {
                try {
                    if (rollback) {
                        own.rollback();
                    } else {
                        own.commit();
                    }
                } finally {
                    own.close();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            TX.bind(previous);
        }
    }
}
