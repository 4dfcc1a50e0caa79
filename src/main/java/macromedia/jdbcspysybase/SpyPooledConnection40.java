/*
 * Adds logging to statement event listener registration, which the base class forwards silently,
 * and answers wrapper queries through WrapperSupport on this spy, throwing SQLException when
 * unwrap yields null.
 */
package macromedia.jdbcspysybase;

import java.sql.SQLException;

import javax.sql.StatementEventListener;

import macromedia.jdbc.sybasebase.WrapperSupport;

public class SpyPooledConnection40 extends SpyPooledConnection {
    static private String footprint = "$Revision$";


    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        super.spyLogger.println("\n" + this + ".addStatementEventListener("
                + "StatementEventListener listener)");

        // Statement listeners are passed through unwrapped and uncached. If the real call throws,
        // the exception propagates unconverted and no OK line is written.
        super.realPooledConnection.addStatementEventListener(listener);

        super.spyLogger.println("OK");
    }


    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        super.spyLogger.println("\n" + this + ".removeStatementEventListener("
                + "StatementEventListener listener)");

        super.realPooledConnection.removeStatementEventListener(listener);

        super.spyLogger.println("OK");
    }


//  JDBC 4.0
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }


//  JDBC 4.0
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object result = WrapperSupport.unwrap(iface, this);
        if (result == null)
        {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        return (T) result;
    }
}
