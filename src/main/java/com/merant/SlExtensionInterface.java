package com.merant;

import java.sql.SQLException;

/**
 * Passes the application id and the OEM id of an embedding application to the connection.
 */
public interface SlExtensionInterface {

    void setApplicationId(String applicationId) throws SQLException;

    void setOemId(String oemId) throws SQLException;
}
