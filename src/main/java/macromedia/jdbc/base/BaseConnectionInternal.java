package macromedia.jdbc.base;

import java.sql.Connection;
import java.sql.SQLException;

import macromedia.jdbc.extensions.DDBulkLoad;

/**
 * Reaches the physical connection behind a connection handle or a pooled connection.
 */
public interface BaseConnectionInternal {

    Connection getInternalConnection() throws SQLException;

    DDBulkLoad getBulkLoad() throws SQLException;

    int[] getD2CInfo() throws SQLException;
}
