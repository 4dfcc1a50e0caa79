/*
 * Gives the logging connection the JDBC 4.0 wrapper checks, both answered by WrapperSupport for
 * this object.
 */
package macromedia.jdbcspysybase;

import java.sql.SQLException;

import macromedia.jdbc.sybasebase.WrapperSupport;

/**
 * Adds the JDBC 4.0 wrapper methods to the base logging wrapper.
 */
public class SpyConnection40 extends SpyConnection {
    static private String footprint = "$Revision$";

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object result = WrapperSupport.unwrap(iface, this);
        // A null from WrapperSupport means no match, reported as an SQLException naming the
        // requested type.
        if (result == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        return (T) result;
    }
}
