/*
 * Extends the prepared statement wrapper for pooled connections. Closing also notifies the pooled
 * connection's statement event listeners. The NClob, RowId and SQLXML setters cast the delegate to
 * one of two driver statement types before calling it, instead of using the interface call. Each
 * setter turns a NullPointerException into the closed-statement exception. Each passes an
 * SQLException to the owning connection wrapper's handleException and then rethrows it.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

import macromedia.jdbc.sybasebase.SybasePreparedStatement40;
import macromedia.jdbc.sybasebase.StatementResultSet40;
import macromedia.jdbc.sybasebase.WrapperSupport;

public class PooledPreparedStatementWrapper extends PreparedStatementWrapper
{
	private static String footprint = "$Revision$"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see java.sql.Statement#close()
	 */
	@Override
	public void close() throws SQLException
	{
		// The delegate is closed through the inherited path first, so listeners are told only when
		// that close returns without throwing.
		super.close();

		// When the owning connection wrapper holds no pooled connection, no event is sent.
		BasePooledConnection pooling =connectionWrapper.pooledConnection;

		// tell the pooled connection's statement listeners that this statement was closed
		if ( pooling != null )
		{
			// Any pooled connection that is not a BasePooledConnection40 is cast to
			// BaseXAConnection40, so the pooled connection must be one of these two types.
			if( pooling instanceof BasePooledConnection40 )
				((BasePooledConnection40)pooling).statementEventListenerCommon.fireStatementClosed(super.statement);
			else
				((BaseXAConnection40)pooling).statementEventListenerCommon.fireStatementClosed(super.statement);
		}
	}

	/**
	 * Replaces the interface-typed call in PreparedStatementWrapper with a cast.
	 * StatementResultSet40 is tested first, and any other delegate is treated as a
	 * SybasePreparedStatement40.
	 */
	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException
	{
		try
		{
			if (statement instanceof StatementResultSet40)
			{
		    	((StatementResultSet40)statement).setNClob(parameterIndex,value);
			}
		    else
		    {
		    	((SybasePreparedStatement40)statement).setNClob(parameterIndex,value);
		    }
		}
		catch (NullPointerException e)
		{
			// Also reached once the delegate is cleared: instanceof on null is false, so the else
			// branch casts null and the call throws NullPointerException.
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setRowId(int, java.sql.RowId)
	 */
	@Override
	public void setRowId(int parameterIndex, RowId value) throws SQLException
	{
		// Same two-way dispatch and error handling as setNClob above.
		try
		{
			if (statement instanceof StatementResultSet40)
			{
		    	((StatementResultSet40)statement).setRowId(parameterIndex,value);
			}
		    else
		    {
		    	((SybasePreparedStatement40)statement).setRowId(parameterIndex,value);
		    }
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setSQLXML(int, java.sql.SQLXML)
	 */
	@Override
	public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException
	{
		// Same dispatch again; a driver statement of neither type fails the cast, which is not
		// caught here.
		try
		{
			if (statement instanceof StatementResultSet40)
			{
		    	((StatementResultSet40)statement).setSQLXML(parameterIndex,value);
			}
		    else
		    {
		    	((SybasePreparedStatement40)statement).setSQLXML(parameterIndex,value);
		    }
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface)
	{
		// The check is left entirely to WrapperSupport, with this wrapper as the candidate.
		return WrapperSupport.isWrapperFor(iface, this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		Object unwrappedObj = WrapperSupport.unwrap(iface, this);
		// A null from WrapperSupport.unwrap becomes an SQLException naming the requested class;
		// otherwise the result is cast unchecked to T.
		if (unwrappedObj == null)
		{
			throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName()); //$NON-NLS-1$
		}
		return (T) unwrappedObj;
	}
}
