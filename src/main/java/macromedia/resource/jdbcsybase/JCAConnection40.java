/*
 * Adds the JDBC 4.0 behaviour to the connection handle and is created by name through
 * JCAClassCreatorForJDBC40, using its inherited no-argument constructor. Its client-info setters
 * forward straight to the physical connection. Its wrapper methods answer for this handle through
 * WrapperSupport instead of delegating.
 */
package macromedia.resource.jdbcsybase;

import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Properties;

import macromedia.jdbc.sybasebase.WrapperSupport;

public class JCAConnection40 extends JCAConnection
{

    private static String footprint = "$Revision$";
    
	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		try{
			// Skips checkOpen, and the JDBC 4.0 signature only allows SQLClientInfoException, so
			// the original message, state, vendor code and cause are carried over into one.
			super.physicalConnection.setClientInfo(properties);
		}catch(SQLException sqlexception){
			// A driver-raised SQLClientInfoException is rethrown as is, keeping its
			// failed-properties map; only other SQLExceptions are converted.
			if (sqlexception instanceof SQLClientInfoException) {
				throw (SQLClientInfoException) sqlexception;
			}
			throw new SQLClientInfoException(sqlexception.getMessage(), sqlexception.getSQLState(),
					sqlexception.getErrorCode(), null, sqlexception);
		}
	}

	@Override
	public void setClientInfo(String param1, String param2) throws SQLClientInfoException {
		try{
			// Same conversion as the Properties overload, for a single name and value.
			super.physicalConnection.setClientInfo(param1,param2);
		}catch(SQLException sqlexception){
			if (sqlexception instanceof SQLClientInfoException) {
				throw (SQLClientInfoException) sqlexception;
			}
			throw new SQLClientInfoException(sqlexception.getMessage(), sqlexception.getSQLState(),
					sqlexception.getErrorCode(), null, sqlexception);
		}
	}


	@Override
	public NClob createNClob() throws SQLException {
		return super.physicalConnection.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return super.physicalConnection.createSQLXML();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		// Checks against this handle, not the physical connection, and declares no SQLException.
		return WrapperSupport.isWrapperFor(iface, this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {

		Object retval = WrapperSupport.unwrap(iface, this);

		// A null from WrapperSupport is treated as failure and reported with the requested class's
		// canonical name.
		if (retval == null) {

			throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
		}
		return (T) retval;


	}

 
}
