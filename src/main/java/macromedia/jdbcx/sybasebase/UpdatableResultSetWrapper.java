/*
 * Adds the JDBC 4 NClob, RowId and SQLXML getters and updaters to the result set wrapper. Each one
 * casts the inherited resultSet delegate to the driver's UpdatableResultSet and calls it. An
 * SQLException goes to the owner connection's handleException and is rethrown unchanged. No other
 * exception is caught, so a delegate of another type or a null delegate surfaces as a runtime
 * exception. Unwrapping goes through WrapperSupport, and a null result is reported as an
 * SQLException.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

import macromedia.jdbc.sybasebase.UpdatableResultSet;
import macromedia.jdbc.sybasebase.WrapperSupport;

public class UpdatableResultSetWrapper extends ResultSetWrapper
{
	private static String footprint = "$Revision$"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#getNClob(int)
	 */
	@Override
	public NClob getNClob(int columnIndex) throws SQLException
	{
		try
		{
			// The inherited resultSet must be an UpdatableResultSet; a ClassCastException or
			// NullPointerException here goes to the caller uncaught.
			return ((UpdatableResultSet)this.resultSet).getNClob(columnIndex);
		}
		catch (SQLException e)
		{
			// The owner connection handles the error first; the same exception is then rethrown.
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#getNClob(java.lang.String)
	 */
	@Override
	public NClob getNClob(String columnName) throws SQLException
	{
		try
		{
			// Column name lookup is left to the delegate.
			return ((UpdatableResultSet)this.resultSet).getNClob(columnName);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#updateNClob(int, java.sql.NClob)
	 */
	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException
	{
		// The new value is held only by the delegate; this wrapper keeps no copy of it.
		try
		{
			((UpdatableResultSet)this.resultSet).updateNClob(columnIndex, x);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#updateNClob(java.lang.String, java.sql.NClob)
	 */
	@Override
	public void updateNClob(String columnName, NClob x) throws SQLException
	{
		try
		{
			((UpdatableResultSet)this.resultSet).updateNClob(columnName, x);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#getRowId(int)
	 */
	@Override
	public RowId getRowId(int columnIndex) throws SQLException
	{
		try
		{
			// The RowId is returned straight from the delegate, not wrapped.
			return ((UpdatableResultSet)this.resultSet).getRowId(columnIndex);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#getRowId(java.lang.String)
	 */
	@Override
	public RowId getRowId(String columnName) throws SQLException
	{
		try
		{
			return ((UpdatableResultSet)this.resultSet).getRowId(columnName);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#getSQLXML(int)
	 */
	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		try
		{
			// The SQLXML object is returned straight from the delegate.
			return ((UpdatableResultSet)this.resultSet).getSQLXML(columnIndex);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#getSQLXML(java.lang.String)
	 */
	@Override
	public SQLXML getSQLXML(String columnName) throws SQLException
	{
		try
		{
			return ((UpdatableResultSet)this.resultSet).getSQLXML(columnName);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#updateRowId(int, java.sql.RowId)
	 */
	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException
	{
		// Same cast and error handling as the NClob updaters.
		try
		{
			((UpdatableResultSet)this.resultSet).updateRowId(columnIndex, x);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#updateRowId(java.lang.String, java.sql.RowId)
	 */
	@Override
	public void updateRowId(String columnName, RowId x) throws SQLException
	{
		try
		{
			((UpdatableResultSet)this.resultSet).updateRowId(columnName, x);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#updateSQLXML(int, java.sql.SQLXML)
	 */
	@Override
	public void updateSQLXML(int columnIndex, SQLXML x)
			throws SQLException
	{
		// Same cast; the SQLXML value goes to the delegate as given.
		try
		{
			((UpdatableResultSet)this.resultSet).updateSQLXML(columnIndex, x);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.UpdatableResultSet#updateSQLXML(java.lang.String, java.sql.SQLXML)
	 */
	@Override
	public void updateSQLXML(String columnName, SQLXML x)
			throws SQLException
	{
		try
		{
			((UpdatableResultSet)this.resultSet).updateSQLXML(columnName, x);
		}
		catch (SQLException e)
		{
			ownerConnection.handleException(e);
			throw e;
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface)
	{
		// The decision is left to WrapperSupport, with this wrapper as the candidate.
		return WrapperSupport.isWrapperFor(iface, this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// A null from WrapperSupport.unwrap becomes an SQLException naming the requested class;
		// otherwise the result is cast unchecked to T.
		Object unwrappedObj = WrapperSupport.unwrap(iface, this);
		if (unwrappedObj == null)
		{
			throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName()); //$NON-NLS-1$
		}
		return (T) unwrappedObj;
	}
}
