package macromedia.jdbc.extensions;

import java.sql.SQLException;

/**
 * Pooled connection extensions: the user the physical connection runs as.
 */
public interface ExtPooledConnection {

    String getCurrentUser() throws SQLException;

    void setCurrentUser(String user) throws SQLException;
}
