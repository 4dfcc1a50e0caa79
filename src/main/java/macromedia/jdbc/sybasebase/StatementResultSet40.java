/*
 * Extends the handle with the JDBC 4 parameter types NClob, RowId and SQLXML. Each is forwarded to
 * the inherited statement field, so the same initialize-before-use rule applies.
 */
package macromedia.jdbc.sybasebase;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * The JDBC 4 form of the prepared-statement handle.
 */
public class StatementResultSet40 extends StatementResultSet {
    private static String footprint = "$Revision$";

    public StatementResultSet40() {
    }

    public StatementResultSet40(SybasePreparedStatement statement, ResultSetConfig config) {
        super(statement, config);
    }

    /**
     * Overloads the inherited setNClob(int, Reader). The argument's static type picks the method,
     * so a bare null literal would not compile because the call is ambiguous.
     */
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        statement.setNClob(parameterIndex, value);
    }

    public void setRowId(int parameterIndex, RowId value) throws SQLException {
        statement.setRowId(parameterIndex, value);
    }

    public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException {
        statement.setSQLXML(parameterIndex, value);
    }
}
