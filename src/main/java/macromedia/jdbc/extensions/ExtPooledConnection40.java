package macromedia.jdbc.extensions;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * JDBC 4.0 pooled connection extensions: NClob and SQLXML objects from the physical connection.
 */
public interface ExtPooledConnection40 extends ExtPooledConnection {

    NClob createNClob() throws SQLException;

    SQLXML createSQLXML() throws SQLException;
}
