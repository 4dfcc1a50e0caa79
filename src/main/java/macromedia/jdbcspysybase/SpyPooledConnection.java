/*
 * Wraps a pooled connection so that getConnection, close and connection event listener
 * registration are logged through a shared data source logger. getConnection hands out a spy
 * connection that SpyClassUtility.creator builds around the real connection, using the same
 * logger. When the logger caches listeners, each caller listener is wrapped once in a
 * SpyConnectionEventListener and the wrapper is kept in a table. Later add and remove calls for
 * that listener then reach the real connection with the same wrapper. The vendor extension methods
 * forward to the real connection only when it implements the matching type.
 */
package macromedia.jdbcspysybase;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.ddtek.jdbc.extensions.SlExtensionInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import macromedia.jdbc.extensions.ExtPooledConnection;
import macromedia.jdbcx.sybasebase.BasePooledConnection;

public class SpyPooledConnection
        implements PooledConnection, ExtEmbeddedConnection, SlExtensionInterface,
        com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection, com.merant.SlExtensionInterface,
        ExtPooledConnection {
    static private String footprint = "$Revision$";

    protected PooledConnection realPooledConnection;
    protected SpyLoggerForDataSource spyLogger;
    /**
     * If data source spy logging is listener caching,
     * hashtable maps real listeners to spy listener wrappers.
     */
    protected Hashtable hash;

    /**
     * Unique instance id for logging.
     */
    private int id;
    /**
     * Instance connection counter.
     */
    private static int nextId = 0;


    public SpyPooledConnection() {
        super();
    }

    public SpyPooledConnection(PooledConnection pooledConnection, SpyLoggerForDataSource spyLogger) {
        super();
        this.init(pooledConnection, spyLogger);
    }

    /**
     * The listener table is created only when listenerCaching is true at this point. The caching
     * branches of the listener methods use it.
     */
    public void init(PooledConnection pooledConnection, SpyLoggerForDataSource spyLogger) {
        this.realPooledConnection = pooledConnection;
        this.spyLogger = spyLogger;

        if (spyLogger.listenerCaching) {
            this.hash = new Hashtable();
        }

        // Ids come from a class-wide counter taken under the class lock, so each init call,
        // including a repeated one, takes the next number.
        synchronized (SpyPooledConnection.class) {
            this.id = ++SpyPooledConnection.nextId;
        }
    }


    public final Connection getConnection() throws SQLException {
        this.spyLogger.println("\n" + this + ".getConnection()");

        Connection real;

        try {
            // Failures from the real pool are converted by sqlException. A successful result is
            // wrapped below, so the real Connection is not returned directly.
            real = this.realPooledConnection.getConnection();
        } catch (Throwable e) {
            throw this.spyLogger.sqlException(e);
        }
        
        SpyConnection spy = SpyClassUtility.creator.createConnection(real, this.spyLogger);

        this.spyLogger.println("OK (" + spy + ")");

        return spy;
    }

    public String getCurrentUser() throws SQLException {
        // Requires the real pooled connection to be a BasePooledConnection. Any other type makes
        // this cast throw ClassCastException, not the SQLException used by the extension methods
        // below.
        return ((BasePooledConnection)this.realPooledConnection).getCurrentUser();
    }

    public void setCurrentUser(String cuser) throws SQLException {
        ((BasePooledConnection)this.realPooledConnection).setCurrentUser(cuser);
    }

    public final void close() throws SQLException {
        this.spyLogger.println("\n" + this + ".close()");

        try {
            // close is delegated without touching the listener table, so cached wrappers stay in
            // it.
            this.realPooledConnection.close();
        } catch (Throwable e) {
            throw this.spyLogger.sqlException(e);
        }

        this.spyLogger.println("OK");
    }


    /**
     * If data source logger caches pool listeners, the cache is maintained.
     */
    public void addConnectionEventListener(ConnectionEventListener listener) {
        SpyConnectionEventListener spyListener;

        this.spyLogger.println("\n" + this + ".addConnectionEventListener("
                + "ConnectionEventListener connectionEventListener)");

        if (this.spyLogger.listenerCaching) {
            // Hashtable does not accept null keys, so when caching is on a null listener throws
            // NullPointerException here.
            spyListener = (SpyConnectionEventListener) this.hash.get(listener);

            // Adding the same listener twice reuses its wrapper. The first call creates and stores
            // it, and the second finds it and registers that same object again.
            if (spyListener == null) {
                spyListener = new SpyConnectionEventListener(listener, this, this.spyLogger);

                this.hash.put(listener, spyListener);
            }

            this.spyLogger.println("connectionEventListener = " + spyListener
                    + " = " + listener);

            this.realPooledConnection.addConnectionEventListener(spyListener);

        } else {
            // Without caching, the caller's listener is registered directly, with no spy wrapper
            // and no table entry.
            this.realPooledConnection.addConnectionEventListener(listener);
        }

        this.spyLogger.println("OK");
    }


    /**
     * If data source logger caches pool listeners, the cache is maintained.
     */
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        SpyConnectionEventListener spyListener;

        this.spyLogger.println("\n" + this
                + ".removeConnectionEventListener("
                + "ConnectionEventListener connectionEventListener)");

        if (this.spyLogger.listenerCaching) {
            spyListener = (SpyConnectionEventListener) this.hash.get(listener);

            // A listener with no cached wrapper is passed through unchanged, so the real
            // connection still receives the removal request.
            if (spyListener == null) {
                // Not listening in spy.
                this.spyLogger.println("connectionEventListener = (not registered) " + listener);

                this.realPooledConnection.removeConnectionEventListener(listener);

                this.spyLogger.println("OK");
                
                return;
            }
            
            this.spyLogger.println("connectionEventListener = " + spyListener);

            // The real connection holds the wrapper, not the caller's listener, so the wrapper is
            // removed there first and only then dropped from the table.
            this.realPooledConnection.removeConnectionEventListener(spyListener);

            this.hash.remove(listener);

        } else {
            this.realPooledConnection.removeConnectionEventListener(listener);
        }

        this.spyLogger.println("OK");
    }

    public void addStatementEventListener(StatementEventListener listener) {
        this.realPooledConnection.addStatementEventListener(listener);
    }

    public void removeStatementEventListener(StatementEventListener listener) {
        this.realPooledConnection.removeStatementEventListener(listener);
    }

    public boolean unlock(String password) throws SQLException {
        // Checks both extension interface families on the real connection, not on this wrapper,
        // which implements both itself. The first matching check wins.
        if (this.realPooledConnection instanceof ExtEmbeddedConnection) {
            return ((ExtEmbeddedConnection) this.realPooledConnection).unlock(password);
        }
        else {
            if (this.realPooledConnection instanceof com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection) {
                return ((com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection)
                            this.realPooledConnection).unlock(password);
            }
        }

        throw new SQLException("This method cannot be called on this driver");
    }

    public void setApplicationId(String applicationId) throws SQLException {
        if (this.realPooledConnection instanceof SlExtensionInterface) {
            ((SlExtensionInterface)this.realPooledConnection)
                .setApplicationId(applicationId);
        }
        else {
            if (this.realPooledConnection instanceof com.merant.SlExtensionInterface) {
                ((com.merant.SlExtensionInterface)this.realPooledConnection)
                .setApplicationId(applicationId);
            }
            else {
                throw new SQLException("This method cannot be called on this driver");
            }
        }
    }

    /**
     * Only the com.merant interface is checked here, so a real connection that implements only the
     * other SlExtensionInterface gets the SQLException.
     */
    public void setOemId(String oemId) throws SQLException {
        if (this.realPooledConnection instanceof com.merant.SlExtensionInterface) {
            ((com.merant.SlExtensionInterface)this.realPooledConnection)
            .setOemId(oemId);
        }
        else {
                throw new SQLException("This method cannot be called on this driver");
        }
    }

    /**
     * Return String representation with instance identifier.
     */
    @Override
    public String toString() {
        // Produces the PooledConnection[id] prefix used in every log line of this class.
        return "PooledConnection[" + this.id + "]";
    }
}
