/*
 * Wraps StatementBase so that each override runs a validity check before delegating, and a failed
 * check stops the call before the superclass is reached. The execute, executeQuery, executeUpdate
 * and executeBatch overloads use checkValidForExecute; every other override uses checkValid, apart
 * from setEscapeProcessing, which only rethrows a pending exception and never delegates. The
 * checks and the delegation happen in that order on every call, so behaviour added here must keep
 * the check first.
 */
package macromedia.jdbc.sybasebase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
	A Statement that checks that it is still valid before
	passing each call on to its superclass.
*/

public class ValidatingStatement extends StatementBase {

	@Override
	public Connection getConnection() throws SQLException {
		// Even getConnection is guarded, so a statement that fails checkValid cannot hand out its
		// connection.
		checkValid();
		return super.getConnection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		checkValid();
		return super.getFetchSize();
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		checkValid();
		super.setFetchSize(rows);
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		checkValid();
		return super.getMaxFieldSize();
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		checkValid();
		super.setMaxFieldSize(max);
	}

	@Override
	public int getMaxRows() throws SQLException {
		checkValid();
		return super.getMaxRows();
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		checkValid();
		super.setMaxRows(max);
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		checkValid();
		return super.getQueryTimeout();
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		checkValid();
		super.setQueryTimeout(seconds);
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		checkValid();
		return super.getResultSet();
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		checkValid();
		super.setCursorName(name);
	}

	/**
	 * Unlike the other overrides, this neither calls checkValid nor reaches the superclass, so the
	 * requested setting has no effect here.
	 */
	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		// only reports a pending error; the setting itself is not changed
		if(((StatementBase)this).pendingException!=null)
			throw ((StatementBase)this).pendingException;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		checkValid();
		return super.getFetchDirection();
	}

	@Override
	public void setFetchDirection(int fd) throws SQLException {
		checkValid();
		super.setFetchDirection(fd);
	}

	@Override
	public int getResultSetType() throws SQLException {
		checkValid();
		return super.getResultSetType();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		checkValid();
		return super.getResultSetConcurrency();
	}

	@Override
	public void setLongDataCacheSize(int n) throws SQLException {
		checkValid();
		super.setLongDataCacheSize(n);
	}

	@Override
	public int getLongDataCacheSize() throws SQLException {
		checkValid();
		return super.getLongDataCacheSize();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		checkValid();
		return super.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		checkValid();
		super.clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		// close also goes through checkValid; if that check throws, super.close is never reached.
		checkValid();
		super.close();
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		// Execution uses checkValidForExecute, a separate check from the one guarding the
		// accessors.
		checkValidForExecute();
		return super.execute(sql);
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		checkValidForExecute();
		return super.executeQuery(sql);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		checkValidForExecute();
		return super.executeUpdate(sql);
	}

	@Override
	public int getUpdateCount() throws SQLException {
		checkValid();
		return super.getUpdateCount();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		// The batch queued through addBatch meets the execution check only here, when it is run.
		checkValidForExecute();
		return super.executeBatch();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		checkValid();
		return super.getMoreResults();
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		// Queuing a batch entry uses the plain checkValid, not the execution check.
		checkValid();
		super.addBatch(sql);
	}

	@Override
	public void clearBatch() throws SQLException {
		checkValid();
		super.clearBatch();
	}

	@Override
	public void cancel() throws SQLException {
		// cancel is guarded too, so it cannot reach the superclass once checkValid fails.
		checkValid();
		super.cancel();
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		checkValid();
		return super.getMoreResults(current);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		checkValid();
		return super.getGeneratedKeys();
	}

	/**
	 * The overloads that take key settings, indexes or names use the same execution check as the
	 * plain forms.
	 */
	@Override
	public int executeUpdate(String sql, int setting) throws SQLException {
		checkValidForExecute();
		return super.executeUpdate(sql, setting);
	}

	@Override
	public int executeUpdate(String sql, int[] index) throws SQLException {
		checkValidForExecute();
		return super.executeUpdate(sql, index);
	}

	@Override
	public int executeUpdate(String sql, String[] name) throws SQLException {
		checkValidForExecute();
		return super.executeUpdate(sql, name);
	}

	@Override
	public boolean execute(String sql, int settings) throws SQLException {
		checkValidForExecute();
		return super.execute(sql, settings);
	}

	@Override
	public boolean execute(String sql, int[] index) throws SQLException {
		checkValidForExecute();
		return super.execute(sql, index);
	}

	@Override
	public boolean execute(String sql, String[] name) throws SQLException {
		checkValidForExecute();
		return super.execute(sql, name);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		// Holdability, like every other read-only property, is guarded by checkValid.
		checkValid();
		return super.getResultSetHoldability();
	}

}
