package macromedia.jdbcx.sybasebase;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.List;

import javax.sql.StatementEventListener;

import macromedia.jdbc.extensions.ExtPooledConnection40;
import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.ClientConnection;

/*
* Class: PooledConnection40
* This class is specifically for Java 6/JDBC 4.0 support.
*/
/**
 * @exclude
 */
public class BasePooledConnection40 extends
    BasePooledConnection implements ExtPooledConnection40
{
	private static String footprint =
	    "$Revision$";

	StatementEventSupport statementEventListenerCommon;

	/*p
	* init(...) initializes the internal state of this object, and sets 
	* up our listener support.
	*
	* @param p_connection The connection contained by this class.
	*/
	@Override
	public void init(BaseConnection p_connection) 
	{
		super.init(p_connection);
		// The helper is created after super.init, because init is where the connection gets set.
		statementEventListenerCommon = new StatementEventSupport(this);
	}

	/*
	* adds a statement-event listener to this pooled-connection object.
	* @param listener The new listener. 
	**/
	@Override
	public void addStatementEventListener(StatementEventListener listener) 
	{
		statementEventListenerCommon.addStatementEventListener(listener);
	}

	/*p
	* removes a statement-event listener from this pooled-connection object.
	* @param listener The listener to be removed.
	*/
	@Override
	public void removeStatementEventListener(StatementEventListener listener)
	{
		statementEventListenerCommon.removeStatementEventListener(listener);
	}

	/*
	 * Closes all open resources.
	 */
	@Override
	final void commonReset(List p_openStatements, List p_openResultsets ) throws SQLException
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
		// The cast assumes the wrapped connection is a ClientConnection; any other type throws
		// ClassCastException.
		return((ClientConnection) connection).createNClob();
	}

	@Override
	public SQLXML	createSQLXML() throws SQLException {
		return((ClientConnection) connection).createSQLXML();
	}
}
