/*
 * Logs the getXAResource call of an XA connection: the stored realPooledConnection is cast back to
 * XAConnection, and the resource it returns is wrapped in a SpyXAResource that shares this logger.
 */
package macromedia.jdbcspysybase;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * Logs the calls of an XA connection; its XA resource is handed out as a spy XA resource.
 */
public class SpyXAConnection extends SpyPooledConnection40 implements XAConnection {
    static private String footprint = "$Revision$";

    public void init(XAConnection xaConnection, SpyLoggerForDataSource spyLogger) {
        super.init(xaConnection, spyLogger);
    }

    public XAResource getXAResource() throws SQLException {
        this.spyLogger.println("\n" + this + ".getXAResource()");

        XAResource result;

        try {
            result = ((XAConnection) this.realPooledConnection).getXAResource();
        } catch (Throwable e) {
            throw this.spyLogger.sqlException(e);
        }
        // A null resource is not wrapped; it is returned as is and logged as OK (null).
        if (result != null) {
            result = new SpyXAResource(result, this.spyLogger);
        }

        this.spyLogger.println("OK (" + result + ")");

        return result;
    }
}
