/*
 * Forwards the JDBC 4 callable-statement calls for NClob, RowId and SQLXML values, by parameter
 * index or by name, to the wrapped statement held in delegate. Each method picks the target type
 * by checking whether delegate is a SybaseCallableStatement40, and otherwise casts it to
 * SybaseCallableStatement2. Every method handles errors the same way. A NullPointerException
 * becomes the exception from createClosedException. A SQLException is first passed to
 * connectionWrapper.handleException and then rethrown unchanged. Wrapper queries and unwrapping
 * are answered by WrapperSupport using this object.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

import macromedia.jdbc.sybasebase.WrapperSupport;

/**
 * Uses delegate and connectionWrapper from DelegatingCallableStatement. Each method reads delegate
 * again on every call, so a null delegate at call time leads to the closed error.
 */
public class CallableStatementWrapper extends DelegatingCallableStatement
{
	private static String footprint = "$Revision$";

	@Override
	public java.sql.NClob getNClob(int i) throws SQLException
	{
		try
		{
			// When delegate is null, instanceof is false and the else branch runs. The cast of
			// null succeeds, the call throws NullPointerException, and the handler below maps it
			// to the closed error.
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).getNClob(i);
			else
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).getNClob(i);
		}
		catch (NullPointerException ne)
		{
			// Any NullPointerException raised inside the try is reported as the closed error, not
			// only one caused by a null delegate.
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			// The connection wrapper sees the error before the caller does. The same exception
			// object is then rethrown, so its message, SQL state and vendor code reach the caller
			// unchanged.
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public java.sql.NClob getNClob(String s) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).getNClob(s);
			else
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).getNClob(s);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public RowId getRowId(int i) throws SQLException
	{
		try
		{
			// Same dispatch as getNClob: the 40 statement type is checked first, and any other
			// delegate is cast to SybaseCallableStatement2.
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).getRowId(i);
			else
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).getRowId(i);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public RowId getRowId(String s) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).getRowId(s);
			else
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).getRowId(s);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public SQLXML getSQLXML(int i) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).getSQLXML(i);
			else
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).getSQLXML(i);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public SQLXML getSQLXML(String s) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).getSQLXML(s);
			else
				return ((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).getSQLXML(s);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	/**
	 * Named-parameter setters use the same dispatch. The nclob argument is passed through exactly
	 * as given.
	 */
	@Override
	public void setNClob(String s, NClob nclob) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).setNClob(s, nclob);
			else
				((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).setNClob(s, nclob);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public void setRowId(String s, RowId rowid) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).setRowId(s, rowid);
			else
				((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).setRowId(s, rowid);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public void setSQLXML(String s, SQLXML sqlxml) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).setSQLXML(s, sqlxml);
			else
				((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).setSQLXML(s, sqlxml);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public void setNClob(int i, NClob nclob) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).setNClob(i, nclob);
			else
				((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).setNClob(i, nclob);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public void setRowId(int i, RowId rowid) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).setRowId(i, rowid);
			else
				((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).setRowId(i, rowid);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

	@Override
	public void setSQLXML(int i, SQLXML sqlxml) throws SQLException
	{
		try
		{
			if (delegate instanceof macromedia.jdbc.sybasebase.SybaseCallableStatement40)
				((macromedia.jdbc.sybasebase.SybaseCallableStatement40)delegate).setSQLXML(i, sqlxml);
			else
				((macromedia.jdbc.sybasebase.SybaseCallableStatement2)delegate).setSQLXML(i, sqlxml);
		}
		catch (NullPointerException ne)
		{
			throw createClosedException();
		}
		catch (SQLException ex)
		{
			connectionWrapper.handleException(ex);
			throw ex;
		}
	}

  	// Wrapper support
	@Override
	public boolean isWrapperFor(Class<?> iface)
	{
		// Passes this wrapper, not delegate, to WrapperSupport.
		return WrapperSupport.isWrapperFor(iface, this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		Object result =
			WrapperSupport.unwrap(iface, this);
			
		// A null result from WrapperSupport becomes a SQLException that names the requested class.
		if (result==null)
		{
			throw new SQLException("Cannot unwrap object to class "+iface.getCanonicalName());
		}
		else
		{
			// This cast is unchecked because of erasure. A result of the wrong type only fails
			// with ClassCastException where the caller uses it as T.
			return (T) result;
		}
	}

}
