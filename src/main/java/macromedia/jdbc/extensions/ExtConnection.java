/*
 * Declares the driver's connection extensions beyond java.sql.Connection: named attributes, client
 * information fields, switching the current user, a statement pool monitor, abort, the character
 * sets used on the wire, a network timeout without an Executor, and array and struct creation.
 * Several client fields come under two names, such as setClientApplicationName and
 * setApplicationName, and the accounting info and program id pairs. BaseConnection implements
 * these by delegating to its protocol connection or to its own fields.
 */
package macromedia.jdbc.extensions;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * Connection extensions: attributes, client information, reauthentication and the statement
 * pool.
 */
public interface ExtConnection {

    /**
     * An attribute is a client information field reached by name, as an alternative to its own
     * setter.
     */
    void setAttribute(String attribute, Object value) throws SQLException;

    Object getAttribute(String attribute) throws SQLException;

    void setClientApplicationName(String name) throws SQLException;

    String getClientApplicationName() throws SQLException;

    void setApplicationName(String name) throws SQLException;

    String getApplicationName() throws SQLException;

    void setClientHostName(String name) throws SQLException;

    String getClientHostName() throws SQLException;

    void setClientUser(String user) throws SQLException;

    String getClientUser() throws SQLException;

    void setClientAccountingInfo(String info) throws SQLException;

    String getClientAccountingInfo() throws SQLException;

    void setAccountingInfo(String info) throws SQLException;

    String getAccountingInfo() throws SQLException;

    void setClientProgramID(String id) throws SQLException;

    String getClientProgramID() throws SQLException;

    void setProgramID(String id) throws SQLException;

    String getProgramID() throws SQLException;

    String getCurrentUser() throws SQLException;

    /**
     * The current user can be switched in four forms, by user name or by Subject, each with or
     * without extra properties. supportsReauthentication tells whether a switch is possible.
     */
    void setCurrentUser(String user) throws SQLException;

    void setCurrentUser(String user, Properties properties) throws SQLException;

    void setCurrentUser(Subject user) throws SQLException;

    void setCurrentUser(Subject user, Properties properties) throws SQLException;

    void resetUser() throws SQLException;

    boolean supportsReauthentication() throws SQLException;

    ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException;

    /**
     * Ends the connection at once, the counterpart of Connection.abort without an Executor.
     */
    void abortConnection() throws SQLException;

    String getCommunicationCharset() throws SQLException;

    String getUnicodeCommunicationCharset() throws SQLException;

    int getNetworkTimeout() throws SQLException;

    /**
     * Unlike Connection.setNetworkTimeout, this form takes no Executor.
     */
    void setNetworkTimeout(int milliseconds) throws SQLException;

    Array createArray(String typeName, Object[] elements) throws SQLException;

    /**
     * createArray and createArrayOf take the same arguments, so callers written for either name
     * work.
     */
    Array createArrayOf(String typeName, Object[] elements) throws SQLException;

    Struct createStruct(String typeName, Object[] attributes) throws SQLException;
}
