package macromedia.jdbcx.sybasebase;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.List;

import javax.sql.StatementEventListener;

import macromedia.jdbc.extensions.ExtPooledConnection40;
import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.ClientConnection;

/**
 * @exclude
 */
public class BaseXAConnection40 extends
    PooledXAConnection implements ExtPooledConnection40
{
	private static String footprint =
	    "$Revision$";

	StatementEventSupport statementEventListenerCommon;

	/**
	 * init(...) initializes the internal state of this object, and sets 
	 * up our listener support.
	 *
	 * @param p_dataSource Parent data source object
	 * @param p_connection The connection contained by this class.
	 * **/
	@Override
	public void init(XADataSourceImpl p_dataSource,
				 BaseConnection p_connection) throws SQLException
	{
		super.init(p_dataSource, p_connection);
		// Created after super.init, which sets up the connection and the data source.
		statementEventListenerCommon = new StatementEventSupport(this);
	}

	/**
	* addStatementEventListener(...)
	* Add a statement listener to this connection pool.
	* @param listener The listener to call when an error occurs.
	*/
	@Override
	public void addStatementEventListener(StatementEventListener listener) 
	{
		statementEventListenerCommon.addStatementEventListener(listener);
	}
		
	/**
	* removeStatementEventListener(...)
	* Removes a statement listener from this connection pool.
	* @param listener The listener to be removed.
	*/
	@Override
	public void removeStatementEventListener(StatementEventListener listener) 
	{
		statementEventListenerCommon.removeStatementEventListener(listener);
	}
	
	/**
	 * Closes all open resources.
	 */
	@Override
	final void commonReset(List p_openStatements, List p_openResultsets) throws SQLException
	{
		statementEventListenerCommon.closeStatementsAndResults(p_openStatements, p_openResultsets);
	}

	@Override
	final void handleErrors(SQLException ex, List p_openStatements ) 
	{
		statementEventListenerCommon.handleStatementErrors(ex, p_openStatements);
	}

	@Override
	public NClob	createNClob() throws SQLException {
		// The wrapped connection must be a ClientConnection, or this throws ClassCastException.
		return((ClientConnection) connection).createNClob();
	}

	@Override
	public SQLXML	createSQLXML() throws SQLException {
		return((ClientConnection) connection).createSQLXML();
	}
}
