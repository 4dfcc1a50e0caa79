/*
 * Adds no state or behaviour to SybasePreparedStatement; both constructors only call the matching
 * parent constructor.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * The JDBC 4 prepared statement: the one the reflective creators build.
 */
public class SybasePreparedStatement40 extends SybasePreparedStatement {
    private static String footprint = "$Revision$";

    public SybasePreparedStatement40() {
    }

    public SybasePreparedStatement40(BaseConnection connection, String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, boolean cacheable,
            ColumnList currentResult, String[] parameterNames) throws SQLException {
        // All eight arguments pass through unchanged and in the same order, so any SQLException
        // comes from the parent.
        super(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, cacheable,
                currentResult, parameterNames);
    }
}
