/*
 * Plain stand-in for the platform's TXHandle: commits on close, or rolls back when markRollback was called.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    TXHandle() {
        try {
            // This reuses the one shared connection, so unlike a real requires-new it isn't
            // independent.
            DB.getConnection().setAutoCommit(false);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        Connection connection = DB.getConnection();
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.setAutoCommit(true);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
