package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * Adds Wrapper support to the base metadata through WrapperSupport.
 */
public class ExtendedResultSetMetaData extends ResultSetMetaDataImpl 
{
    private static   
    String footprint = "$Revision$";

    /**
     * Determines whether this is a wrapper for the given class.
     *
     * @return  <code>true</code> this <i>isWrapperFor</i> the specified interface,
     *          otherwise <code>false</code>
     *
     * @see     java.sql.Wrapper#isWrapperFor
     */
    public boolean isWrapperFor(Class<?> type) {
        return WrapperSupport.isWrapperFor(type, this);
    }

    /**
     * Returns an object that implements the requested interface; may be this.
     *
     * @throws SQLException if no such object is available.
     * @see java.sql.Wrapper#unwrap
     */
    public <T> T unwrap(Class<T> type) throws SQLException {
        Object result = WrapperSupport.unwrap(type, this);
        if (result == null) {
            // Like the result set, a null from WrapperSupport is turned into an SQLException.
            throw new SQLException("Cannot unwrap object to class " + type.getCanonicalName());
        }
        return (T) result;
    }
}
