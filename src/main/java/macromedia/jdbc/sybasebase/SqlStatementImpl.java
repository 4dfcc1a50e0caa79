package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * The prepared statement the creators build for a connection with a server version other than 0.
 */
public class SqlStatementImpl extends SybasePreparedStatement {
    private static String footprint = "$Revision$";

    public SqlStatementImpl() {
    }

    public SqlStatementImpl(BaseConnection connection, String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, boolean cacheable,
            ColumnList currentResult, String[] parameterNames) throws SQLException {
        super(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, cacheable,
                currentResult, parameterNames);
    }
}
