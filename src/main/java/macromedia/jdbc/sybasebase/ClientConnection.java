package macromedia.jdbc.sybasebase;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JDBC 4.0 specific connection methods.
 * 
 * @see java.sql.Connection
 */
public final class ClientConnection extends BaseConnection {

  public static String footprint = "$Revision$";

  /**
   * Method to create a JDBC4 SQLClientInfoException
   * 
   * @return SQLClientInfoException with contents
   */
  public static SQLClientInfoException toClientInfoException(String reason, Map failedProperties) {
    HashMap clientFailed = new HashMap(failedProperties.size());

    Iterator iter = failedProperties.keySet().iterator();

    String key;
    int value;
    while (iter.hasNext()) {
      key = (String) iter.next();
      // Each value in the map must be an Integer, or this cast throws ClassCastException.
      value = ((Integer) failedProperties.get(key)).intValue();
      clientFailed.put(key, toClientInfoStatus(value));
    }

    return new SQLClientInfoException(reason, clientFailed);
  }

  public static ClientInfoStatus toClientInfoStatus(int value) {

    // Codes 1 to 3 map to specific reasons; any other code, including the 0 that setClientInfo
    // uses, becomes REASON_UNKNOWN.
    switch (value) {

    case 1:

      return ClientInfoStatus.REASON_UNKNOWN_PROPERTY;

    case 2:

      return ClientInfoStatus.REASON_VALUE_INVALID;

    case 3:

      return ClientInfoStatus.REASON_VALUE_TRUNCATED;
    }
    return ClientInfoStatus.REASON_UNKNOWN;
  }

  /**
   * Sets the values of the client information properties specified by the
   * properties argument to the specified values. Any properties not in the list
   * are left untouched.
   * 
   * @param properties
   * 
   * @see setClientInfo
   * @exception SQLClientInfoException
   * 
   */
  @Override
  public void setClientInfo(java.util.Properties properties) throws SQLClientInfoException {

    if (properties != null) {
      Enumeration e = properties.propertyNames();
      String propName = "";
      while (e.hasMoreElements()) {
        propName = (String) e.nextElement();
        // Each property is set on its own, so a failure partway through leaves the earlier
        // properties already set.
        setClientInfo(propName, properties.getProperty(propName));
      }
    }
  }

  /**
   * Sets the value of the client info property specified by name to the value
   * specified by value.
   * 
   * @param name
   * @param value
   * 
   * @exception SQLClientInfoException
   */
  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    try {
      // A closed connection is reported as SQLClientInfoException, as the interface requires, not
      // as a plain SQLException.
      if (implConnection == null)
        throw exceptionFactory.createWithCode(6009);

      setAttribute(name, value);
    } catch (SQLException e) {
      HashMap records = new HashMap();
      // Code 0 maps to REASON_UNKNOWN in toClientInfoStatus.
      records.put(name, new Integer(0));

      throw toClientInfoException(e.getMessage(), records);

    }
    String args[] = { name };
    // This is logged only after the attribute was set successfully.
    logger.log(6123, args);
  }

  /**
   * Construct an object that implements the NClob interface.
   * 
   * @return an object that implements the NClob interface
   * 
   * @exception SQLException
   *                if the underlying connection is not available
   */
  @Override
  public java.sql.NClob createNClob() throws SQLException {
    if (implConnection == null)
      throw exceptionFactory.createWithCode(6009);
    macromedia.sybaseutil.MemoryTempBuffer buf = new macromedia.sybaseutil.MemoryTempBuffer();
    Utf16Clob nclob = new Utf16Clob(exceptionFactory, buf);
    return new LobValue(nclob, this, exceptionFactory);
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    if (implConnection == null)
      throw exceptionFactory.createWithCode(6009);
    return new DriverSQLXML(exceptionFactory);
  }

  /**
   * Determine whether this connection wraps instances of the specified
   * interface.
   * 
   * @param iface
   *            the interface to find.
   * 
   * @return <code>true</code> if the connection wraps this interface,
   *         <code>false</code> otherwise.
   */
  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return WrapperSupport.isWrapperFor(iface, this);
  }

  /**
   * Unwraps this object to implement a specific interface.
   * 
   * @param iface
   *            The interface to unwrap this object to.
   * 
   * @return an object which implements the interface
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    Object target = WrapperSupport.unwrap(iface, this);
    // Unlike isWrapperFor, which returns false, a failed unwrap throws an exception.
    if (target == null)
      throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
    return (T) target;
  }

}
