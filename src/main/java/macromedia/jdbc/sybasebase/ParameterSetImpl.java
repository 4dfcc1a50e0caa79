package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * The result set the creators build for a connection with a server version other than 0.
 */
public class ParameterSetImpl extends ArrayResultSet {
    private static String footprint = "$Revision$";

    public ParameterSetImpl() {
    }

    public ParameterSetImpl(StatementBase statement, ColumnList columns, ResultSetBase rows) throws SQLException {
        super(statement, columns, rows);
    }
}
