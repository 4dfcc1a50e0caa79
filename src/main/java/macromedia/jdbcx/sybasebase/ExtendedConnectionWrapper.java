/*
 * Adds the JDBC 4 connection methods for client info, NClob and SQLXML to the base connection
 * wrapper, forwarding each call to pooledConnection. Every SQLException is first passed to
 * handleException. The client-info methods can only throw SQLClientInfoException, so they convert
 * other errors to that type. The create methods rethrow the original exception instead. Wrapper
 * queries go through WrapperSupport using this object.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Properties;

import macromedia.jdbc.sybasebase.WrapperSupport;

public class ExtendedConnectionWrapper extends BaseConnectionWrapper
{
	private static String footprint = "$Revision$";

	//---------------------------------------------------------------------
	//	Additional methods inherited from JDBC 4
	//---------------------------------------------------------------------

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		try
		{
			pooledConnection.setClientInfoAll(properties);
		}
		catch(SQLException ex)
		{
			// The pooled connection sees the error before it is rethrown with its message, state,
			// vendor code and cause.
			handleException(ex);
			// An existing SQLClientInfoException is rethrown as is, keeping its map of failed
			// properties. Any other SQLException is wrapped with a null map and kept as the cause.
			if (ex instanceof SQLClientInfoException)
				throw (SQLClientInfoException) ex;
			throw new SQLClientInfoException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), null, ex);
	 }
	}


	@Override
	public void setClientInfo(String s, String s1) throws SQLClientInfoException
	{
		try
		{
			pooledConnection.setClientInfoValue(s, s1);
		}
		catch(SQLException ex)
		{
			handleException(ex);
			if (ex instanceof SQLClientInfoException)
				throw (SQLClientInfoException) ex;
			throw new SQLClientInfoException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), null, ex);
		}
	}

	@Override
	public NClob createNClob() throws SQLException
	{
		try
		{
			// createNClob is reached through ExtPooledConnection40, so pooledConnection must be of
			// that type. Any other type throws ClassCastException, which neither catch handles.
			return ((macromedia.jdbc.extensions.ExtPooledConnection40)pooledConnection).createNClob();
		}
		catch(NullPointerException ne)
		{
			// When the pooled connection is null, the connection is closed and the closed error is thrown.
			throw exceptionFactory.createWithCode(6009);
		}
		catch(SQLException ex)
		{
			handleException(ex);
			throw ex;
		}	
	}

	@Override
	public SQLXML createSQLXML() throws SQLException
	{
		try
		{
			// Same cast and error mapping as createNClob.
			return ((macromedia.jdbc.extensions.ExtPooledConnection40)pooledConnection).createSQLXML();
		}
		catch(NullPointerException ne)
		{
			throw exceptionFactory.createWithCode(6009);
		}
		catch(SQLException ex)
		{
			handleException(ex);
			throw ex;
		}	
	}

  	// Wrapper support
	@Override
	public boolean isWrapperFor(Class<?> iface)
	{
		return WrapperSupport.isWrapperFor(iface, this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		Object result =
			WrapperSupport.unwrap(iface, this);
			
		if (result==null)
		{
			throw new SQLException("Cannot unwrap object to class "+iface.getCanonicalName());
		}
		else
		{
			return (T) result;
		}
	}

}
