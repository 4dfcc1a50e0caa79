package macromedia.jdbcx.sybasebase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * Keeps the statement listeners of one pooled connection and fires their events; listeners are
 * called in the order they were added.
 */
public class StatementEventSupport {

	private static String footprint = "$Revision$";

	BasePooledConnection pooledConnection;

	private java.util.Vector listeners;

	/**
	 * Set by the first statement error and never cleared here, so no statementClosed events fire
	 * after it.
	 */
	private boolean errorOccurred;

	/**
	 * Constructs a new Statement event support object.
	 * 
	 * @param pooledconnection
	 *            the Pooled JDBC Connection to which this object is associated
	 */
	public StatementEventSupport(BasePooledConnection pooledconnection) {
		pooledConnection = pooledconnection;
		listeners = new Vector();
	}

	/**
	 * Registers an StatementEventListener with this PooledConnection object.
	 * 
	 * @param listener
	 *            - A component which implements the StatementEventListener
	 *            interface that is to be registered with this Connection.
	 */
	public void addStatementEventListener(StatementEventListener listener) {
		// Null listeners are ignored, and a listener already present is not added again, so each
		// one gets an event only once.
		if (listener == null)
			return;

		// Prevent listener from being added more than once
		if (listeners.contains(listener))
			return;

		listeners.addElement(listener);
	}

	/**
	 * Removes an StatementEventListener with this PooledConnection object.
	 * 
	 * @param listener
	 *            - A component which implements the StatementEventListener
	 *            interface that is to be removed with this Connection.
	 */
	public void removeStatementEventListener(StatementEventListener listener) {
		// Removing a null listener, or one that was never added, does nothing.
		if (listener == null)
			return;

		listeners.removeElement(listener);
	}

	/**
	 * Notify all registered StatementEventListeners that a PreparedStatement
	 * was closed.
	 * 
	 * @param stmt
	 *            the prepared statement that was closed
	 */
	final void fireStatementClosed(PreparedStatement stmt) throws SQLException {

		// Once an error was reported, closing statements in closeStatementsAndResults sends no
		// closed events.
		if (errorOccurred)
			return;

		StatementEvent event = new StatementEvent(
				pooledConnection, stmt);
		// A snapshot is taken, so a listener added or removed during this loop does not change
		// who is called for this event.
		Object[] snapshot = listeners.toArray();
		for (int i = 0; i < snapshot.length; i++) {
			((StatementEventListener) snapshot[i])
					.statementClosed(event);
		}
	}

	/**
	 * Notify all registered StatementEventListeners that a SQL error occurred
	 * on a Prepared Statement created by this Pooled Connection.
	 * 
	 * @param stmt
	 *            the prepared statement on which the error occurred
	 * @param e
	 *            The SQLException that occurred
	 */
	final void fireStatementErrorOccurred(PreparedStatement stmt, SQLException e) {

		// Mark that an error occurred so we won't fire statement events later
		// on in
		// any subsequent calls to closeStatementsAndResults().
		errorOccurred = true;

		// Notify all listeners that an error occurred on a prepared statement.
		StatementEvent event = new StatementEvent(
				pooledConnection, stmt, e);
		// Same snapshot as in fireStatementClosed.
		Object[] snapshot = listeners.toArray();
		for (int i = 0; i < snapshot.length; i++) {
			((StatementEventListener) snapshot[i])
					.statementErrorOccurred(event);
		}
	}

	/**
	 * Closes all Statements and ResultSets that this connection has created.
	 */
	final void closeStatementsAndResults(List stmtList, List rsList)
			throws SQLException {
		pooledConnection.inUse = false;

		// Statements are closed before result sets. If a close or a listener throws, the remaining
		// statements and result sets are still closed and the first exception is thrown at the end.
		SQLException firstError = null;
		Iterator iter = stmtList.iterator();
		Statement stmt;
		while (iter.hasNext()) {
			stmt = (Statement) iter.next();
			// Plain Statements are closed but fire no event; only PreparedStatements are reported
			// to listeners.
			try {
				stmt.close();

				// notify listeners that a prepared statement has been closed.
				if (stmt instanceof PreparedStatement)
					fireStatementClosed((PreparedStatement) stmt);
			} catch (SQLException e) {
				if (firstError == null)
					firstError = e;
			}
		}

		// Result sets are only closed; they have no statement event.
		iter = rsList.iterator();
		ResultSet rs;
		while (iter.hasNext()) {
			rs = (ResultSet) iter.next();
			try {
				rs.close();
			} catch (SQLException e) {
				if (firstError == null)
					firstError = e;
			}
		}

		if (firstError != null)
			throw firstError;
	}

	/**
	 * 
	 * Fires the appropriate StatementEvent based on the type of SQLException
	 * and an optional list of statements
	 * 
	 * @param ex
	 *            - the SQLException thrown by the driver.
	 * @param stmtList
	 *            - an optional list of statements.
	 * 
	 */
	final void handleStatementErrors(SQLException ex, List stmtList) {
		// notify the pooled connection of the error
		pooledConnection.fireErrorOccurred(ex);

		// With no statement list, only the connection-level error is reported.
		if (stmtList == null)
			return;

		Iterator iter = stmtList.iterator();
		Statement stmt;

		while (iter.hasNext()) {
			// Each PreparedStatement in the list gets its own error event, and the first one also
			// sets errorOccurred.
			stmt = (Statement) iter.next();

			// notify listeners that an error occurred on a prepared statement.
			if (stmt instanceof PreparedStatement)
				fireStatementErrorOccurred((PreparedStatement) stmt, ex);
		}
	}

}
