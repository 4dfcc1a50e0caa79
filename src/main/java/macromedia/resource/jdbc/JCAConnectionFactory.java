package macromedia.resource.jdbc;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.resource.Referenceable;
import javax.sql.DataSource;

import macromedia.jdbc.sybasebase.WrapperSupport;

// The application-facing connection factory of the resource adapter: a DataSource that JNDI
// stores by the Reference it gives (its class name is the one that Reference carries).
public abstract class JCAConnectionFactory implements DataSource, Referenceable, Serializable
{
    private static String footprint = "$Revision$";

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperSupport.unwrapChecked(iface, this);
    }
}
