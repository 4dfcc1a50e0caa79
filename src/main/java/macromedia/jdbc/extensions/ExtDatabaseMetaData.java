/*
 * Declares one metadata getter per client information field, giving the longest value that field
 * accepts, so a caller can size application name, host, user and the other fields before setting
 * them.
 */
package macromedia.jdbc.extensions;

import java.sql.SQLException;

/**
 * Database metadata extensions: the longest values the client information fields take.
 */
public interface ExtDatabaseMetaData {

    int getClientApplicationNameLength() throws SQLException;

    int getClientHostNameLength() throws SQLException;

    int getClientUserLength() throws SQLException;

    int getClientActionLength() throws SQLException;

    int getClientIDLength() throws SQLException;

    int getClientModuleLength() throws SQLException;

    int getClientProgramIDLength() throws SQLException;

    int getClientAccountingInfoLength() throws SQLException;
}
