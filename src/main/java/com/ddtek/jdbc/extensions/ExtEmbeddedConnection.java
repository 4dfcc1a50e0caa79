package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

/**
 * Unlocks a connection of an embedded (OEM) driver with its password.
 */
public interface ExtEmbeddedConnection {

    boolean unlock(String password) throws SQLException;
}
