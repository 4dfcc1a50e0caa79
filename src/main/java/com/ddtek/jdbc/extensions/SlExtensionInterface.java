package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

/**
 * Passes the application id of an embedding application to the connection.
 */
public interface SlExtensionInterface {

    void setApplicationId(String applicationId) throws SQLException;
}
