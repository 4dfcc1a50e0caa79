/*
 * Wraps one pooled connection from the data source as a container-managed connection. The
 * constructor takes the logical Connection once, and every application handle made by
 * getConnection or attached by associateConnection shares it and is tracked in handles. cleanup
 * detaches all handles but keeps the Connection, while destroy also drops the local transaction
 * and closes the pooled connection. After destroy, getPhysicalConnectionHandle, getConnection,
 * getLocalTransaction and getMetaData fail with an illegal-state error. The fire methods relay
 * handle closes, errors and local-transaction start, commit and rollback to every registered
 * listener.
 */
package macromedia.resource.jdbcsybase.spi;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.sql.PooledConnection;
import javax.transaction.xa.XAResource;

import macromedia.resource.jdbcsybase.JCAClassUtility;
import macromedia.resource.jdbcsybase.JCAConnection;

// The container-owned physical connection: one pooled connection of the data source and its
// logical connection, shared by the JCAConnection handles handed out; it tells its listeners
// of closed handles, errors and local transactions.
public class JCAManagedConnection implements ManagedConnection
{
    private static String footprint = "$Revision$";

    JCAManagedConnectionFactoryCommon managedConnectionFactory;
    /**
     * The request info this connection was made for; getConnection compares each later request
     * against it with equals.
     */
    JCAConnectionRequestInfo requestInfo;

    private PooledConnection pooledConnection;
    private Connection physicalConnection;
    /**
     * associateConnection does not check for duplicates, and the remove in connectionHandleClosed
     * takes out only the first match.
     */
    private Vector handles = new Vector();
    private Vector listeners = new Vector();
    private JCALocalTransaction localTransaction;
    private JCALogger logger;
    private JCAExceptions exceptions;

    JCAManagedConnection(JCAManagedConnectionFactoryCommon mcf, JCAConnectionRequestInfo requestInfo,
        PooledConnection pooledConnection) throws SQLException {
        this.managedConnectionFactory = mcf;
        this.requestInfo = requestInfo;
        this.pooledConnection = pooledConnection;
        // Each managed connection gets its own JCALogger, started with the factory's log writer as
        // it was at construction time.
        this.logger = new JCALogger(mcf.getLogger().getLogWriter());
        this.exceptions = mcf.getExceptions();
        // The logical connection is fetched once here; if this throws, the SQLException propagates
        // and no managed connection is made.
        physicalConnection = pooledConnection.getConnection();
    }

    /**
     * Returns the shared logical connection, or an illegal-state ResourceException once destroy
     * has cleared it.
     */
    public Connection getPhysicalConnectionHandle() throws ResourceException {
        if (physicalConnection == null)
            throw exceptions.getException(JCALocalMessages.ERR_INVALID_PHYS_CONNECT,
                JCAExceptions.EXCEPT_TYPE_ILLEGAL_STATE);
        return physicalConnection;
    }

    public Object getConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ManagedConnection.getConnection(Subject subject, ConnectionRequestInfo info)");
        // A handle for other credentials would need this connection to sign on again.
        if (info != null && !info.equals(requestInfo))
            throw exceptions.getException(JCALocalMessages.ERR_REAUTH_NOT_SUPPORTED,
                JCAExceptions.EXCEPT_TYPE_SYSTEM);
        // Called only for its null check, so a destroyed connection hands out no new handle.
        getPhysicalConnectionHandle();
        JCAConnection handle = JCAClassUtility.createConnection(this, logger, exceptions);
        // A null result becomes a generic connector error rather than being returned to the
        // caller.
        if (handle == null)
            throw exceptions.getException(JCALocalMessages.GENERIC_CONNECTOR_ERROR);
        // Recorded so that cleanup can detach the handle later and connectionHandleClosed can drop
        // it.
        handles.add(handle);
        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.getConnection", handle);
        return handle;
    }

    /**
     * Moves a handle made elsewhere onto this managed connection; anything that is not a
     * JCAConnection, null included, is rejected as illegal state.
     */
    public void associateConnection(Object connection) throws ResourceException {
        if (!(connection instanceof JCAConnection))
            throw exceptions.getException(JCALocalMessages.ERR_INVALID_CONNECT_HDL,
                JCAExceptions.EXCEPT_TYPE_ILLEGAL_STATE);
        ((JCAConnection) connection).setManagedConnection(this);
        handles.add(connection);
    }

    /**
     * Called when a handle closes: it is forgotten first, then each listener gets a
     * CONNECTION_CLOSED event that carries that handle.
     */
    public void connectionHandleClosed(JCAConnection handle) throws ResourceException {
        handles.remove(handle);
        fireEvent(ConnectionEvent.CONNECTION_CLOSED, handle, null);
    }

    // Detaches every handle; the physical connection stays open for the next user.
    public void cleanup() throws ResourceException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ManagedConnection.cleanup()");
        // The loop runs on a copy, so any change a detach call makes to handles cannot disturb it.
        Object[] open = handles.toArray();
        handles.clear();
        for (int i = 0; i < open.length; i++)
            ((JCAConnection) open[i]).detach();
        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.cleanup");
    }

    public void destroy() throws ResourceException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ManagedConnection.destroy()");
        // References are dropped before the close is tried, so later calls hit the null checks
        // even if the close fails.
        cleanup();
        physicalConnection = null;
        localTransaction = null;
        if (pooledConnection != null) {
            try {
                pooledConnection.close();
            }
            catch (SQLException e) {
                throw exceptions.getException(e, JCALocalMessages.GENERIC_CONNECTOR_ERROR,
                    JCAExceptions.EXCEPT_TYPE_SYSTEM);
            }
            finally {
                // Cleared in finally, so a failed close is not retried by a second destroy; the
                // SQLException comes back wrapped as a system ResourceException.
                pooledConnection = null;
            }
        }
        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.destroy");
    }

    public LocalTransaction getLocalTransaction() throws ResourceException {
        if (physicalConnection == null)
            throw exceptions.getException(JCALocalMessages.ERR_FETCH_LCL_TRANS,
                JCAExceptions.EXCEPT_TYPE_ILLEGAL_STATE);
        // Created lazily and reused, so every call returns the same JCALocalTransaction until
        // destroy clears it.
        if (localTransaction == null)
            localTransaction = new JCALocalTransaction(this);
        return localTransaction;
    }

    // Only local transactions: the physical connection is a plain pooled connection.
    public XAResource getXAResource() throws ResourceException {
        throw exceptions.getException(JCALocalMessages.ERR_NO_XA_RESOURCE,
            JCAExceptions.EXCEPT_TYPE_GENERIC);
    }

    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        try {
            // All four values are read up front, so the returned object answers from a snapshot
            // and keeps working after destroy; a SQLException from any read becomes a system
            // ResourceException.
            DatabaseMetaData md = getPhysicalConnectionHandle().getMetaData();
            final String productName = md.getDatabaseProductName();
            final String productVersion = md.getDatabaseProductVersion();
            final int maxConnections = md.getMaxConnections();
            final String userName = md.getUserName();
            return new ManagedConnectionMetaData() {
                public String getEISProductName() {
                    return productName;
                }

                public String getEISProductVersion() {
                    return productVersion;
                }

                public int getMaxConnections() {
                    return maxConnections;
                }

                public String getUserName() {
                    return userName;
                }
            };
        }
        catch (SQLException e) {
            throw exceptions.getException(e, JCALocalMessages.ERR_FETCH_METDATA,
                JCAExceptions.EXCEPT_TYPE_SYSTEM);
        }
    }

    /**
     * Vector keeps duplicates, so a listener added twice is told twice, and one removal drops only
     * one copy.
     */
    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    public void setLogWriter(PrintWriter out) throws ResourceException {
        logger.setLogWriter(out);
    }

    public PrintWriter getLogWriter() throws ResourceException {
        return logger.getLogWriter();
    }

    public JCALogger getLogger() {
        return logger;
    }

    public JCAExceptions getExceptions() {
        return exceptions;
    }

    public void fireConnectionErrorOccurred(Exception e) {
        fireEvent(ConnectionEvent.CONNECTION_ERROR_OCCURRED, null, e);
    }

    public void fireLocalTransactionStarted() {
        fireEvent(ConnectionEvent.LOCAL_TRANSACTION_STARTED, null, null);
    }

    public void fireLocalTransactionCommitted() {
        fireEvent(ConnectionEvent.LOCAL_TRANSACTION_COMMITTED, null, null);
    }

    public void fireLocalTransactionRolledBack() {
        fireEvent(ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK, null, null);
    }

    // Listeners may remove themselves or destroy this connection while being told.
    private void fireEvent(int type, Object handle, Exception e) {
        // The constructor that takes an exception is used only when one is given, so error events
        // carry their cause and the others carry none.
        ConnectionEvent event = (e == null) ? new ConnectionEvent(this, type)
            : new ConnectionEvent(this, type, e);
        // Only connectionHandleClosed passes a handle; every other fire method passes null.
        if (handle != null)
            event.setConnectionHandle(handle);
        // With a snapshot, a listener that is added or removed during delivery does not change who
        // is told about this event.
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++) {
            ConnectionEventListener listener = (ConnectionEventListener) current[i];
            switch (type) {
                case ConnectionEvent.CONNECTION_CLOSED:
                    listener.connectionClosed(event);
                    break;
                case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
                    listener.connectionErrorOccurred(event);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
                    listener.localTransactionStarted(event);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
                    listener.localTransactionCommitted(event);
                    break;
                // Reached from fireLocalTransactionRolledBack, the one remaining caller of
                // fireEvent.
                default:
                    listener.localTransactionRolledback(event);
            }
        }
    }
}
