/*
 * Creates the physical connections of a JCA resource adapter for Sybase. Bean setters collect the
 * server, port, database, credentials, role, timeout and spy options. createManagedConnection
 * copies them into a new SybaseDataSource and wraps its pooled connection in a
 * JCAManagedConnection. matchManagedConnections lets the pool reuse a connection that this same
 * factory made for an equal request. The logger and the exception helper are built lazily and
 * passed to the connection factories made here, and SQL errors become ResourceExceptions through
 * that helper.
 */
package macromedia.resource.jdbcsybase.spi;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;
import javax.sql.PooledConnection;

import macromedia.jdbcx.sybase.SybaseDataSource;
import macromedia.resource.jdbc.spi.JCAManagedConnectionFactory;
import macromedia.resource.jdbcsybase.JCAClassUtility;

// The managed connection factory: carries the data source's bean properties and opens each
// physical connection as a pooled connection of a data source built from them.
public class JCAManagedConnectionFactoryCommon extends JCAManagedConnectionFactory
{
    private static String footprint = "$Revision$";

    private static final long serialVersionUID = 1L;

    private String serverName;
    /**
     * Integer rather than int, so null means unset; the port and login timeout are then left at
     * the data source's own defaults.
     */
    private Integer portNumber;
    private String databaseName;
    private String user;
    private String password;
    private String description;
    private String dataSourceName;
    private String roleName;
    private Integer loginTimeout;
    private String spyAttributes;

    /**
     * Transient, so they are not serialized; getLogger and getExceptions rebuild them on first
     * use, including after deserialization.
     */
    private transient JCALogger logger;
    private transient JCAExceptions exceptions;

    public Object createConnectionFactory(ConnectionManager connectionManager) throws ResourceException {
        return JCAClassUtility.createConnectionFactory(connectionManager, this, getLogger(), getExceptions());
    }

    public Object createConnectionFactory() throws ResourceException {
        // For use outside an application server: a JCADefaultConnectionManager stands in for the
        // container's manager and shares this factory's exception helper.
        return createConnectionFactory(new JCADefaultConnectionManager(getExceptions()));
    }

    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info)
        throws ResourceException {
        // The cast throws ClassCastException for request info of any other type; null passes
        // through and selects the factory's own credentials below.
        JCAConnectionRequestInfo requestInfo = (JCAConnectionRequestInfo) info;
        // A new data source is built on each call, so a setter change reaches the next connection
        // opened but not existing ones.
        SybaseDataSource dataSource = new SybaseDataSource();
        dataSource.setServerName(serverName);
        if (portNumber != null)
            dataSource.setPortNumber(portNumber.intValue());
        dataSource.setDatabaseName(databaseName);
        dataSource.setUser(user);
        dataSource.setPassword(password);
        dataSource.setDescription(description);
        dataSource.setDataSourceName(dataSourceName);
        dataSource.setRoleName(roleName);
        try {
            if (loginTimeout != null)
                dataSource.setLoginTimeout(loginTimeout.intValue());
            PooledConnection pooledConnection;
            // A request without a user falls back to the factory's own credentials.
            if (requestInfo == null || requestInfo.getUsername() == null)
                pooledConnection = dataSource.getPooledConnection();
            else
                pooledConnection = dataSource.getPooledConnection(requestInfo.getUsername(),
                    requestInfo.getPassword());
            // The request info is kept with the connection so that matchManagedConnections can
            // compare it later.
            return new JCAManagedConnection(this, requestInfo, pooledConnection);
        }
        catch (SQLException e) {
            // Any driver failure while opening surfaces as a system-type ResourceException that
            // carries the generic connector message.
            throw getExceptions().getException(e, JCALocalMessages.GENERIC_CONNECTOR_ERROR,
                JCAExceptions.EXCEPT_TYPE_SYSTEM);
        }
    }

    // A managed connection of this factory opened for the same user and password.
    public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject,
        ConnectionRequestInfo info) throws ResourceException {
        // Returns the first match in the set's iteration order. Entries of other types, or of
        // another factory instance (compared by identity), are skipped, and a null info matches
        // only a connection opened with null request info. A null result tells the caller that
        // nothing fits.
        for (Iterator it = connectionSet.iterator(); it.hasNext();) {
            Object candidate = it.next();
            if (candidate instanceof JCAManagedConnection) {
                JCAManagedConnection mc = (JCAManagedConnection) candidate;
                if (mc.managedConnectionFactory == this
                    && (info == null ? mc.requestInfo == null : info.equals(mc.requestInfo)))
                    return mc;
            }
        }
        return null;
    }

    public void setLogWriter(PrintWriter out) throws ResourceException {
        // Both helpers get the writer, so traces and exception reports share it; getLogWriter
        // reads it back from the logger only.
        getLogger().setLogWriter(out);
        getExceptions().setLogWriter(out);
    }

    public PrintWriter getLogWriter() throws ResourceException {
        return getLogger().getLogWriter();
    }

    JCALogger getLogger() {
        if (logger == null) {
            // Built from whatever spy attributes are set at the time of first use.
            logger = new JCALogger(spyAttributes);
            logger.setSpyAttributes(spyAttributes);
        }
        return logger;
    }

    public JCAExceptions getExceptions() {
        if (exceptions == null)
            exceptions = new JCAExceptions(macromedia.jdbc.sybasebase.ClassCreatorFactory.extractSegment(
                SybaseDataSource.class.getName(), "DataSource") + " JDBC Driver");
        return exceptions;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setPortNumber(Integer portNumber) {
        this.portNumber = portNumber;
    }

    public Integer getPortNumber() {
        return portNumber;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setLoginTimeout(Integer loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    // Unset reads as 0, no timeout.
    public Integer getLoginTimeout() {
        return loginTimeout == null ? Integer.valueOf(0) : loginTimeout;
    }

    // Spy options (log=...) give the adapter's log its writer.
    public void setSpyAttributes(String spyAttributes) {
        // The field is set before getLogger is called, so a logger created by this call is built
        // from the new value.
        this.spyAttributes = spyAttributes;
        getLogger().setSpyAttributes(spyAttributes);
        getLogger().setLogWriter(spyAttributes);
    }

    public String getSpyAttributes() {
        return spyAttributes;
    }
}
