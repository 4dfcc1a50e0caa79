/*
 * Wraps a driver StatementBase behind the JDBC Statement interface, forwarding each call to that
 * delegate and wrapping returned result sets in ResultSetWrappers built by ClassCreatorFactory. A
 * null delegate marks the wrapper as closed: most forwarding methods catch the resulting
 * NullPointerException and throw the connection wrapper's code-6009 exception, while close and
 * cancel ignore it and isClosed returns true. Apart from isWrapperFor, unwrap and getSession, a
 * SQLException from the delegate is first passed to the connection wrapper's handleSQLException
 * and then rethrown unchanged. initialize must run before use, either through the public
 * constructor or after the package-private one, and close and finalization report back to the
 * connection wrapper.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import macromedia.jdbc.extensions.ExtStatement;
import macromedia.jdbc.sybasebase.AbstractStatement;
import macromedia.jdbc.sybasebase.StatementBase;
import macromedia.jdbc.sybasebase.ClassCreatorFactory;

public class StatementWrapper implements Statement, BaseDependent,
		ExtStatement {

	private static String footprint = "$Revision$";

	/**
	 * Null once close succeeds or clearDelegate is called; the try blocks below rely on
	 * dereferencing it to detect a closed statement.
	 */
	protected StatementBase delegate;
	/**
	 * Receives every routed SQLException and the closed or finalized notices, and its monitor is
	 * the lock that close holds.
	 */
	protected BaseConnectionWrapper connectionWrapper;

	/**
	 * Called from subclass finalize methods. Only a wrapper whose delegate is still set is
	 * reported through dependentFinalized, so one already closed (which nulled the delegate after
	 * calling dependentClosed) is not reported a second time.
	 */
	protected void releaseResources() throws Throwable {
		if (delegate != null) {

			connectionWrapper.dependentFinalized();

		}
		// Chains to Object.finalize after the notice, whether or not one was sent.
		super.finalize();
	}

	/**
	 * Returns the raw StatementBase, or null after close or clearDelegate.
	 */
	public Object getDelegate() {
		return delegate;
	}

	/**
	 * The wrapper then acts as closed, but the delegate itself is neither closed nor reported to
	 * the connection wrapper.
	 */
	public void clearDelegate() {
		delegate = null;
	}

	/**
	 * Leaves both fields null; initialize has to be called before any other method is used.
	 */
	StatementWrapper() {
	}

	public StatementWrapper(BaseConnectionWrapper _connectionWrapper,
			Statement _delegate) {
		initialize(_connectionWrapper, _delegate);
	}

	/**
	 * Shared by the public constructor and by subclasses built through the no-arg constructor.
	 */
	public void initialize(BaseConnectionWrapper _connectionWrapper,
			Statement _delegate) {
		// Set up our member/instance variables.
		connectionWrapper = _connectionWrapper;
		// The delegate must be a StatementBase, or a ClassCastException is thrown here.
		delegate = (StatementBase) _delegate;
	}

	/**
	 * The result is wrapped without a null check, unlike getResultSet below.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		try {
			ResultSet rs_delegate = delegate.executeQuery(sql);
			return ClassCreatorFactory.classCreator.createResultSetWrapper(this,
					rs_delegate, connectionWrapper);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			// The connection wrapper gets to react to the error first; the caller still receives
			// the same exception object.
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int executeUpdate(String sql) throws SQLException {
		try {
			return delegate.executeUpdate(sql);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public boolean execute(String sql) throws SQLException {
		try {
			return delegate.execute(sql);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * Closing twice is a no-op: the second call dereferences a null delegate and the
	 * NullPointerException is swallowed.
	 */
	public void close() throws SQLException {
		try {
			// hold a lock on the connectionWrapper.
			synchronized (connectionWrapper) {
				delegate.close();
				connectionWrapper.dependentClosed(this);
				delegate = null;
			}
		} catch (NullPointerException e) {
			// ignore, previously closed
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			return delegate.getMaxFieldSize();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		try {
			delegate.setMaxFieldSize(max);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getMaxRows() throws SQLException {
		try {
			return delegate.getMaxRows();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void setMaxRows(int max) throws SQLException {
		try {
			delegate.setMaxRows(max);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
			delegate.setEscapeProcessing(enable);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getQueryTimeout() throws SQLException {
		try {
			return delegate.getQueryTimeout();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			delegate.setQueryTimeout(seconds);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * As with close, cancelling an already closed statement quietly does nothing instead of
	 * throwing.
	 */
	public void cancel() throws SQLException {
		try {
			delegate.cancel();
		} catch (NullPointerException e) {
			// ignore, previously closed
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return delegate.getWarnings();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			delegate.clearWarnings();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void setCursorName(String name) throws SQLException {
		try {
			delegate.setCursorName(name);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * Returns null when the delegate has no current result set; a wrapper is only built for a
	 * non-null one.
	 */
	public ResultSet getResultSet() throws SQLException {
		try {
			ResultSet rs_delegate = delegate.getResultSet();
			ResultSetWrapper rsWrapper;
			rsWrapper = null;
			if (rs_delegate != null)
				rsWrapper = ClassCreatorFactory.classCreator.createResultSetWrapper(this,
						rs_delegate, connectionWrapper);
			return rsWrapper;
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getUpdateCount() throws SQLException {
		try {
			return delegate.getUpdateCount();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public boolean getMoreResults() throws SQLException {
		try {
			return delegate.getMoreResults();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		try {
			delegate.setFetchDirection(direction);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return delegate.getFetchDirection();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void setFetchSize(int rows) throws SQLException {
		try {
			delegate.setFetchSize(rows);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return delegate.getFetchSize();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getResultSetConcurrency() throws SQLException {
		try {
			return delegate.getResultSetConcurrency();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getResultSetType() throws SQLException {
		try {
			return delegate.getResultSetType();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void addBatch(String sql) throws SQLException {
		try {
			delegate.addBatch(sql);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void clearBatch() throws SQLException {
		try {
			delegate.clearBatch();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * A BatchUpdateException is a SQLException, so it is also routed through handleSQLException
	 * before being rethrown.
	 */
	public int[] executeBatch() throws SQLException {
		try {
			return delegate.executeBatch();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * Returns the connection wrapper, not the physical connection, and works even after close
	 * because it never touches the delegate.
	 */
	public Connection getConnection() {
		return connectionWrapper;
	}

	/**
	 * All closed-statement errors in this class use code 6009 from the connection wrapper's
	 * exception factory.
	 */
	protected SQLException createClosedException() {
		return connectionWrapper.exceptionFactory.createWithCode(6009);
	}

	public boolean getMoreResults(int current) throws SQLException {
		try {
			return delegate.getMoreResults(current);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * As in executeQuery, whatever the delegate returns is wrapped without a null check.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			ResultSet rs = delegate.getGeneratedKeys();
			return ClassCreatorFactory.classCreator.createResultSetWrapper(this, rs,
					connectionWrapper);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			return delegate.executeUpdate(sql, autoGeneratedKeys);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			return delegate.executeUpdate(sql, columnIndexes);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		try {
			return delegate.executeUpdate(sql, columnNames);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			return delegate.execute(sql, autoGeneratedKeys);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public boolean execute(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			return delegate.execute(sql, columnIndexes);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		try {
			return delegate.execute(sql, columnNames);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return delegate.getResultSetHoldability();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * Extension setting from ExtStatement, forwarded with the same closed and error handling as
	 * the standard methods.
	 */
	public void setLongDataCacheSize(int cacheSize) throws SQLException {
		try {
			delegate.setLongDataCacheSize(cacheSize);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public int getLongDataCacheSize() throws SQLException {
		try {
			return delegate.getLongDataCacheSize();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * A cleared delegate yields true here instead of the closed-statement exception.
	 */
	public boolean isClosed() throws SQLException {
		try {
			return delegate.isClosed();
		} catch (NullPointerException e) {
			return true;
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void setPoolable(boolean poolable) throws SQLException {
		try {
			delegate.setPoolable(poolable);
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public boolean isPoolable() throws SQLException {
		try {
			return delegate.isPoolable();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public void closeOnCompletion() throws SQLException {
		try {
			delegate.closeOnCompletion();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	public boolean isCloseOnCompletion() throws SQLException {
		try {
			return delegate.isCloseOnCompletion();
		} catch (NullPointerException e) {
			throw createClosedException();
		} catch (SQLException x) {
			connectionWrapper.handleSQLException(x);
			throw x;
		}
	}

	/**
	 * Only the closed case is mapped; a SQLException from the delegate skips handleSQLException.
	 * This answers for the delegate, not for the wrapper.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			return delegate.isWrapperFor(iface);
		} catch (NullPointerException e) {
			throw createClosedException();
		}
	}

	/**
	 * Unwrapping goes to the delegate, so the wrapper's own type is not considered here.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			return delegate.unwrap(iface);
		} catch (NullPointerException e) {
			throw createClosedException();
		}
	}

	/**
	 * There is no try block here, so a cleared delegate is not mapped to the closed-statement
	 * exception.
	 */
	public AbstractStatement getSession() {
		return delegate.getSession();
	}
}
