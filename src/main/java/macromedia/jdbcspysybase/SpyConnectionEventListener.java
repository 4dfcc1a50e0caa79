/*
 * Stands between a pooled connection and the application's listener. Each close or error event is
 * logged, then sent on to that listener as a new ConnectionEvent. The new event's source is the
 * spy pooled connection and its SQLException is the original one, so the application sees the spy
 * object rather than the driver's.
 */
package macromedia.jdbcspysybase;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * Logs the events of a pooled connection and passes them on to the application's listener with
 * the spy pooled connection as their source.
 */
class SpyConnectionEventListener implements ConnectionEventListener {
    static private String footprint = "$Revision$";

    private ConnectionEventListener listener;
    private PooledConnection spyPooledConnection;
    private SpyLoggerForDataSource spyLogger;

    SpyConnectionEventListener(ConnectionEventListener listener,
                               PooledConnection spyPooledConnection,
                               SpyLoggerForDataSource spyLogger) {
        this.listener = listener;
        this.spyPooledConnection = spyPooledConnection;
        this.spyLogger = spyLogger;
    }

    public void connectionClosed(ConnectionEvent event) {
        spyLogger.println("\n" + this + ".connectionClosed(ConnectionEvent event)");
        spyLogger.println("event source = " + spyPooledConnection);

        // A fresh event is built because a ConnectionEvent's source cannot be swapped. If the
        // listener throws, the exception propagates and the "OK" line is not written.
        listener.connectionClosed(new ConnectionEvent(spyPooledConnection, event.getSQLException()));

        spyLogger.println("OK");
    }

    public void connectionErrorOccurred(ConnectionEvent event) {
        spyLogger.println("\n" + this + ".connectionErrorOccurred(ConnectionEvent event)");
        spyLogger.println("event source = " + spyPooledConnection);
        // Only the error path writes the exception to the log, though both paths copy it into the
        // new event.
        spyLogger.println("event exception = " + event.getSQLException());

        listener.connectionErrorOccurred(new ConnectionEvent(spyPooledConnection, event.getSQLException()));

        spyLogger.println("OK");
    }

    @Override
    public String toString() {
        // Shows up in each header line, so the log names the application's listener that the
        // events go to.
        return "ConnectionEventListener[" + listener + "]";
    }
}
