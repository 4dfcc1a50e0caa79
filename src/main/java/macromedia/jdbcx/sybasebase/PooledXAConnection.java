package macromedia.jdbcx.sybasebase;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import macromedia.jdbc.sybasebase.BaseConnection;

/**
 * Blocks local transaction control while an XA transaction is active on the connection.
 */
public class PooledXAConnection extends BasePooledConnection implements
		XAConnection {

	private static String footprint = "$Revision$";

	// Identifies the DataSource that created this XA Connection
	private XADataSourceImpl dataSource;

	// The XAResource handed out by getXAResource(), created on first use
	private XAResourceImpl xaResource;

	// This is the underlying implementation of this connections XAResrouce.
	protected XAResourceBase implXAResource;

	// Tracks whether or not an XA global transaction is currently active on this
	// connection
	private boolean xaActive = false;

	// Saved AutoCommit mode, restored when XA work ends.
	private boolean autoCommitSaved;

	/**
	 * Constructs a new pooled XA Connection.
	 * 
	 */
	public PooledXAConnection() {
		// use default constructor
	}

	/**
	 * Constructs a new pooled XA Connection from a BaseConnection.
	 * 
	 * @param xadatasourceimpl the XADatSourceImpl class that created this instance
	 * @param baseconnection the Base JDBC Connection to which this object is associated
	 */
	public PooledXAConnection(XADataSourceImpl xadatasourceimpl,
			BaseConnection baseconnection) throws SQLException {
		init(xadatasourceimpl, baseconnection);
	}

	/**
	 * Performs the initialization needed for a PooledXaConnection.
	 * 
	 * @param xadatasourceimpl - the XADatSourceImpl class that created this instance
	 * @param baseconnection  -  the Base JDBC Connection to which this object is associated
	 */
	public void init(XADataSourceImpl xadatasourceimpl,
			BaseConnection baseconnection) throws SQLException {

		super.init(baseconnection);

		dataSource = xadatasourceimpl;
		// Cleared so that a connection set up again gets a new XAResourceImpl for the new
		// implXAResource.
		xaResource = null;

		implXAResource = null;

		try {
			// setup the implementation of the XaResource
			implXAResource = xadatasourceimpl.createImplXAResource(baseconnection);
			implXAResource.protocol = super.errorFactory;
			implXAResource.transactionState = this;

			// apply the configured login timeout, or 0 if none is set
			String loginTimeoutStr = baseconnection.getProperties()
					.getProperty("loginTimeout");
			// A loginTimeout that is not a number throws NumberFormatException, which is not
			// caught here and does not close the connection.
			if (loginTimeoutStr != null)
				implXAResource.resetWithTimeout(Integer
						.parseInt(loginTimeoutStr));
			else
				implXAResource.resetWithTimeout(0);

		} catch (SQLException e) {
			// failed to initialize driver, close connection.
			baseconnection.close();
			throw e;
		}
	}

	/**
	 * getXaResource Method.
	 * 
	 * @return An XAResource object used to manage the Connection in an XA environment
	 */
	public synchronized XAResource getXAResource() throws SQLException {
		if (checkConnectionClosed())
			throw super.errorFactory.createWithCode(6009);
		// Created on first request and then reused, so every caller gets the same XAResource
		// object.
		if (xaResource == null)
			xaResource = new XAResourceImpl(this, implXAResource);
		return xaResource;
	}

	/**
	 * close method Method.
	 * 
	 * For XA connections, this method closes the logical connection. The physical
	 * connection stays open only while a global transaction is active on it.
	 * 
	 */
	@Override
	public synchronized void close() throws SQLException {
		if (checkConnectionClosed())
			return;
		// Errors closing the XA resource are ignored so that the logical connection is still
		// closed.
		try {
			implXAResource.close();
		} catch (Throwable t) {
		}
		// Passes xaActive so an active global transaction can be handled when the logical
		// connection closes.
		connection.closeLogicalConnection(xaActive);
	}

	/**
	 * Begin XA work Janitorial work needed before doing any XA work Checks to
	 * insure that XA work does not commence while a connection is in a state
	 * that does not support an XA unit-of-work. It also turns autocommit mode
	 * on.
	 */
	final void startXaWork() throws SQLException {
		// check to see if the connection is in a state where we support XA
		// (i.e. there is not an AM txn active)
		if (connection.isLocalTransactionActive()) {
			// XA work cannot begin while a local transaction is open.
			throw super.errorFactory.createWithCode(6095);
		}

		// save the autocommit mode and make sure autocommit is on
		autoCommitSaved = connection.getAutoCommit();
		if (!autoCommitSaved) {
			connection.setAutoCommit(true);
		}

		// if necessary, switch the connection to XA mode
		if (!connection.isXaMode())
			connection.setXaMode(true);
	}

	/**
	 * Ends the current XA unit-of-work Janitorial work needed after doing any
	 * XA work
	 */
	final void endXaWork() throws SQLException {
		// Restores only autocommit; XA mode stays on.
		connection.setAutoCommit(autoCommitSaved);
	}

	/**
	 * Records whether or not an XA global transaction is active on this
	 * connection.
	 * 
	 * @param flag
	 *            Indicates whether or not an XA transaction is active
	 * 
	 */
	public synchronized void setXaActive(boolean flag) throws SQLException {
		xaActive = flag;
	}

	/**
	 * Returns whether or not this connection is currently in AutoCommit mode
	 * 
	 * @exception SQLException
	 *                 Connection is closed
	 * @return True if AutoCommit mode is enabled, false if not
	 */
	@Override
	public synchronized boolean isAutoCommitEnabled() throws SQLException {
		// While a global transaction is active, autocommit is always reported as off, whatever the
		// connection's setting.
		if (xaActive)
			return false;

		return super.isAutoCommitEnabled();
	}

	/**
	 * Sets AutoCommit mode to the specified value
	 * 
	 * @param autocommit
	 *            AutoCommit mode
	 * 
	 * @exception SQLException
	 *                Connection is closed
	 */
	@Override
	public synchronized void setAutoCommitMode(boolean autocommit)
			throws SQLException {

		// Turning autocommit off during XA does nothing; turning it on is refused with 6072.
		if (xaActive) {
			if (autocommit)
				throw super.errorFactory.createWithCode(6072);
			return;
		}

		super.setAutoCommitMode(autocommit);
	}

	/**
	 * Commits a local JDBC transaction
	 * 
	 * @exception SQLException
	 *                Connection is closed
	 */
	@Override
	public synchronized void commitTransaction() throws SQLException {
		if (xaActive)
			throw super.errorFactory.createWithCode(6073);

		super.commitTransaction();
	}

	/**
	 * Rollsback a local JDBC transaction
	 * 
	 * @exception SQLException
	 *                Connection is closed
	 */
	@Override
	public synchronized void rollbackTransaction() throws SQLException {
		if (xaActive)
			throw super.errorFactory.createWithCode(6074);

		super.rollbackTransaction();
	}

	/**
	 * Creates a savepoint
	 * 
	 * @return The savepoint created
	 * 
	 * @exception SQLException
	 *                Savepoints cannot be created outside an AM transaction
	 */
	@Override
	public Savepoint createSavepoint() throws SQLException {
		// Savepoints cannot be created, rolled back or released during an active XA transaction.
		if (xaActive)
			throw super.errorFactory.createWithCode(6086);

		return super.createSavepoint();
	}

	/**
	 * Creates a named savepoint
	 * 
	 * @param name
	 *            The name of the savepoint to create
	 * 
	 * @return The savepoint created
	 * 
	 * @exception SQLException
	 *                Savepoints cannot be created outside an AM transaction
	 */
	@Override
	public Savepoint createNamedSavepoint(String name) throws SQLException {
		if (xaActive)
			throw super.errorFactory.createWithCode(6086);

		return super.createNamedSavepoint(name);
	}

	/**
	 * Rolls back to a savepoint.
	 * 
	 * @param savepoint
	 *            The savepoint to roll back to
	 * 
	 * @exception SQLException
	 *                Savepoints cannot be rolled back outside an AM transaction
	 */
	@Override
	public void rollbackToSavepoint(Savepoint savepoint) throws SQLException {
		if (xaActive)
			throw super.errorFactory.createWithCode(6074);

		super.rollbackToSavepoint(savepoint);
	}

	/**
	 * Releases a savepoint
	 * 
	 * @param savepoint
	 *            The savepoint to release
	 * 
	 * @exception SQLException
	 *                Savepoints cannot be released outside an AM transaction
	 */
	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (xaActive)
			throw super.errorFactory.createWithCode(6087);

		super.releaseSavepoint(savepoint);
	}

	/**
	 * Resets the state of this connection and of its XA resource, then
	 * notifies listeners that the connection has been closed. Errors are
	 * passed on to handleErrors().
	 */
	@Override
	public void resetState(List stmtList, List rsList) {

		try {
			// Resetting is done under the connection lock so that statements, the logical
			// connection and the XA state are all cleared together; listeners are told only after
			// this succeeds.
			synchronized (connection) {
				commonReset(stmtList, rsList);
				connection.resetLogicalConnection(xaActive);
				implXAResource.cleanupState();
			}
			fireConnectionClosed();

		} catch (SQLException e) {
			// On failure, statement and connection error events fire and no closed event is sent.
			handleErrors(e, stmtList);

		}
	}
}
