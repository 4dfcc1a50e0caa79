package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * The statement the creators build for a connection with a server version other than 0.
 */
public class PreparedStatementImpl extends StatementBase {
    private static String footprint = "$Revision$";

    public PreparedStatementImpl() {
    }

    public PreparedStatementImpl(BaseConnection connection, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}
