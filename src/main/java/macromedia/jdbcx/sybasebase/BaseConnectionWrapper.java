/*
 * Most calls go to the pooled connection through pooled(), which throws error 6009 once this
 * handle is closed. Each SQLException on the way is shown to handleException and then rethrown,
 * with the two setClientInfo methods converting it first. Statements and metadata come back
 * wrapped by ClassCreatorFactory.classCreator and are kept in a weak dependent list. From that
 * list close gathers the driver statements still open, invalidates the wrappers and hands the
 * statements to resetState. Wrappers report back through dependentClosed, dependentReleased and
 * dependentFinalized. With the no-argument constructor, initialize must run before any other call.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.security.auth.Subject;

import macromedia.jdbc.extensions.ExtConnection;
import macromedia.jdbc.extensions.ExtStatementPoolMonitor;
import macromedia.jdbc.sybasebase.ClassCreatorFactory;
import macromedia.jdbc.sybasebase.ExceptionFactory;

// The logical connection a pooled connection hands out. Every call goes to the pooled connection,
// which enforces its own rules (for example those of an active XA transaction); statements and
// metadata are handed out wrapped. Close closes the statements still open and gives the physical
// connection back to the pooled connection, which then reports connectionClosed.
public class BaseConnectionWrapper implements Connection, ExtConnection
{
	private static String footprint = "$Revision$";

	/**
	 * Null once close has run; pooled(), isClosed and handleException test it to tell an open
	 * handle from a closed one.
	 */
	protected BasePooledConnection pooledConnection;
	/**
	 * Set only by initialize, together with pooledConnection; pooled() uses it to build the
	 * closed-handle error with code 6009.
	 */
	protected ExceptionFactory exceptionFactory;

	// The statement and metadata wrappers handed out and not yet closed.
	private WeakDependentList dependents = new WeakDependentList();

	// Leaves the fields null, so initialize must be called before use.
	public BaseConnectionWrapper() {
	}

	/**
	 * The same as the no-argument constructor followed by initialize.
	 */
	public BaseConnectionWrapper(BasePooledConnection owner, ExceptionFactory factory) {
		initialize(owner, factory);
	}

	/**
	 * Overwrites both fields, so a second call rebinds the handle to another pooled connection,
	 * even after close.
	 */
	public void initialize(BasePooledConnection owner, ExceptionFactory factory) {
		pooledConnection = owner;
		exceptionFactory = factory;
	}

	// The pooled connection, or the closed-connection error once this handle is closed.
	private BasePooledConnection pooled() throws SQLException {
		// The field is read once into a local so the null test and the returned value agree, even
		// if close clears the field on another thread in between.
		BasePooledConnection owner = pooledConnection;
		if (owner == null)
			throw exceptionFactory.createWithCode(6009);
		return owner;
	}

	/**
	 * Returns its argument, so one expression can create, register and cast a wrapper.
	 */
	private Object register(BaseDependent dependent) {
		dependents.register(dependent);
		return dependent;
	}

	// The driver statements of the statement wrappers still open.
	private LinkedList openStatements() {
		// A new list on each call, so the caller may keep it while the dependents change.
		LinkedList statements = new LinkedList();
		for (Object key : dependents.getDependentKeys()) {
			// Only Statement keys are kept, which leaves metadata wrappers out of the list handed
			// to the pooled connection.
			if (key instanceof Statement)
				statements.add(key);
		}
		return statements;
	}

	// Sees every SQLException of this connection and of the objects it handed out. An error that
	// means the physical connection is lost (SQLState class 08) is reported to the pooled
	// connection, which tells its listeners.
	public void handleException(SQLException e) {
		// Read once into a local so a concurrent close cannot null the owner between the test and
		// the call.
		BasePooledConnection owner = pooledConnection;
		String state = e.getSQLState();
		// For example, SQLState 08S01 starts with 08 and is reported along with the open
		// statements. 42000 or a null state is not reported, and no error is reported after close,
		// when the owner is null.
		if (owner != null && state != null && state.startsWith("08"))
			owner.handleErrors(e, openStatements());
	}

	/**
	 * Another name for handleException; the two behave the same.
	 */
	public void handleSQLException(SQLException e) {
		handleException(e);
	}

	/**
	 * A dependent that closed itself drops out of the list that close and openStatements walk.
	 */
	void dependentClosed(BaseDependent dependent) {
		dependents.unregister(dependent);
	}

	/**
	 * A released or finalized dependent is not removed here; the weak list is only marked dirty.
	 */
	void dependentReleased() {
		dependents.markDirty();
	}

	void dependentFinalized() {
		dependents.markDirty();
	}

	// Closes the statements still open, cuts every wrapper handed out off its driver object and
	// gives the physical connection back; a second close does nothing.
	public void close() throws SQLException {
		BasePooledConnection owner;
		// The test and the clear happen under the lock, so when two close calls race only one sees
		// a non-null owner and goes on to return the connection.
		synchronized (this) {
			owner = pooledConnection;
			if (owner == null)
				return;
			pooledConnection = null;
		}
		// Gathered before invalidateAll, while the wrappers are still attached to their driver
		// statements.
		LinkedList statements = openStatements();
		dependents.invalidateAll();
		// Runs outside the lock, after the handle already reads as closed, so a call on this
		// handle during the reset gets error 6009.
		owner.resetState(statements, new LinkedList());
	}

	public boolean isClosed() throws SQLException {
		BasePooledConnection owner = pooledConnection;
		try {
			// A closed handle answers true without asking the pooled connection. Otherwise the
			// pooled connection decides, and a failure there is reported before it is rethrown.
			return owner == null || owner.checkConnectionClosed();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * A SQLClientInfoException passes straight on. Any other SQLException, such as the
	 * closed-handle error from pooled(), is reported and rewrapped with its message, state and
	 * code and a null map of failed properties, because this method may only throw
	 * SQLClientInfoException.
	 */
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		try {
			pooled().setClientInfoAll(properties);
		} catch (SQLClientInfoException e) {
			throw e;
		} catch (SQLException e) {
			handleException(e);
			throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
		}
	}

	/**
	 * Uses the same conversion as the Properties form, for a single named value.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		try {
			pooled().setClientInfoValue(name, value);
		} catch (SQLClientInfoException e) {
			throw e;
		} catch (SQLException e) {
			handleException(e);
			throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
		}
	}

	public Statement createStatement() throws SQLException {
		try {
			// The pooled connection opens the driver statement, and it is wrapped and registered
			// before it is returned, so close can find it while it stays open.
			return (Statement) register(ClassCreatorFactory.classCreator.createStatementWrapper(this, pooled().openStatement()));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * Type and concurrency are not checked here; a bad value fails in the pooled connection and
	 * reaches handleException like any other error.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return (Statement) register(ClassCreatorFactory.classCreator.createStatementWrapper(this, pooled().openStatementWithTypeAndConcurrency(resultSetType, resultSetConcurrency)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * The holdability form calls its own open method rather than the two-argument one.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			return (Statement) register(ClassCreatorFactory.classCreator.createStatementWrapper(this, pooled().openStatementWithHoldability(resultSetType, resultSetConcurrency, resultSetHoldability)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * Each prepareStatement form calls the matching open method on the pooled connection and gets
	 * the prepared-statement wrapper back.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		try {
			return (PreparedStatement) register(ClassCreatorFactory.classCreator.createPreparedStatementWrapper(this, pooled().openPreparedStatement(sql)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return (PreparedStatement) register(ClassCreatorFactory.classCreator.createPreparedStatementWrapper(this, pooled().openPreparedStatementWithTypeAndConcurrency(sql, resultSetType, resultSetConcurrency)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			return (PreparedStatement) register(ClassCreatorFactory.classCreator.createPreparedStatementWrapper(this, pooled().openPreparedStatementWithHoldability(sql, resultSetType, resultSetConcurrency, resultSetHoldability)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * The auto-keys, column-index and column-name forms differ only in the open method they call;
	 * the arrays are passed on as they are.
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return (PreparedStatement) register(ClassCreatorFactory.classCreator.createPreparedStatementWrapper(this, pooled().openPreparedStatementWithAutoKeys(sql, autoGeneratedKeys)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		try {
			return (PreparedStatement) register(ClassCreatorFactory.classCreator.createPreparedStatementWrapper(this, pooled().openPreparedStatementWithColumnIndexes(sql, columnIndexes)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		try {
			return (PreparedStatement) register(ClassCreatorFactory.classCreator.createPreparedStatementWrapper(this, pooled().openPreparedStatementWithColumnNames(sql, columnNames)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * Callable statements get the factory's delegating wrapper rather than the statement wrapper,
	 * but they are registered the same way.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		try {
			return (CallableStatement) register(ClassCreatorFactory.classCreator.createDelegatingCallableStatement(this, pooled().openCallableStatement(sql)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return (CallableStatement) register(ClassCreatorFactory.classCreator.createDelegatingCallableStatement(this, pooled().openCallableStatementWithTypeAndConcurrency(sql, resultSetType, resultSetConcurrency)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			return (CallableStatement) register(ClassCreatorFactory.classCreator.createDelegatingCallableStatement(this, pooled().openCallableStatementWithHoldability(sql, resultSetType, resultSetConcurrency, resultSetHoldability)));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		try {
			// Metadata is wrapped and registered too. openStatements skips it because it is not a
			// Statement, yet close still invalidates it.
			return (DatabaseMetaData) register(ClassCreatorFactory.classCreator.createMetaDataWrapper(pooled().getMetaDataView(), this));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String nativeSQL(String sql) throws SQLException {
		try {
			// Only translates the SQL text; nothing is opened or registered.
			return pooled().toNativeSql(sql);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * The pooled connection may refuse auto-commit, commit or rollback under its own rules; the
	 * refusal is reported and rethrown like any error.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		try {
			pooled().setAutoCommitMode(autoCommit);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public boolean getAutoCommit() throws SQLException {
		try {
			return pooled().isAutoCommitEnabled();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void commit() throws SQLException {
		try {
			pooled().commitTransaction();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void rollback() throws SQLException {
		try {
			pooled().rollbackTransaction();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * No setting is cached in this handle; each get reads from the pooled connection, so a value
	 * set another way shows up here.
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		try {
			pooled().setReadOnlyMode(readOnly);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public boolean isReadOnly() throws SQLException {
		try {
			return pooled().isReadOnlyMode();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setCatalog(String catalog) throws SQLException {
		try {
			pooled().setCatalogName(catalog);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getCatalog() throws SQLException {
		try {
			return pooled().getCatalogName();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setTransactionIsolation(int level) throws SQLException {
		try {
			pooled().setIsolationLevel(level);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public int getTransactionIsolation() throws SQLException {
		try {
			return pooled().getIsolationLevel();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return pooled().getPendingWarnings();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			pooled().clearPendingWarnings();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * The map is passed on and returned as the pooled connection gives it; this handle keeps no
	 * copy.
	 */
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		try {
			return pooled().getTypeMapping();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		try {
			pooled().setTypeMapping(map);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setHoldability(int holdability) throws SQLException {
		try {
			pooled().setHoldabilityMode(holdability);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public int getHoldability() throws SQLException {
		try {
			return pooled().getHoldabilityMode();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * Savepoints are neither wrapped nor registered, so close does not invalidate them.
	 */
	public Savepoint setSavepoint() throws SQLException {
		try {
			return pooled().createSavepoint();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		try {
			return pooled().createNamedSavepoint(name);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * The savepoint is not checked here; the pooled connection accepts or refuses it.
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		try {
			pooled().rollbackToSavepoint(savepoint);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		try {
			pooled().releaseSavepoint(savepoint);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * LOBs come straight from the pooled connection and are not registered as dependents.
	 */
	public Blob createBlob() throws SQLException {
		try {
			return pooled().createBlobInstance();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public Clob createClob() throws SQLException {
		try {
			return pooled().createClobInstance();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public NClob createNClob() throws SQLException {
		try {
			// NClob and SQLXML are made by the internal connection the pooled connection exposes,
			// rather than by a pooled-connection method as createBlob and createClob are.
			return pooled().getInternalConnection().createNClob();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public SQLXML createSQLXML() throws SQLException {
		try {
			return pooled().getInternalConnection().createSQLXML();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public boolean isValid(int timeout) throws SQLException {
		try {
			// On a closed handle pooled() throws first, so no check with the timeout is made.
			return pooled().isValidWithTimeout(timeout);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * The reading side does no conversion: any SQLException is rethrown as it is, unlike in the
	 * two setClientInfo methods.
	 */
	public String getClientInfo(String name) throws SQLException {
		try {
			return pooled().getClientInfoValue(name);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public Properties getClientInfo() throws SQLException {
		try {
			return pooled().getClientInfoAll();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		try {
			return pooled().createArrayOf(typeName, elements);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public Array createArray(String typeName, Object[] elements) throws SQLException {
		try {
			return pooled().createArray(typeName, elements);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		try {
			return pooled().createStruct(typeName, attributes);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setSchema(String schema) throws SQLException {
		try {
			// Schema, abort and the executor form of setNetworkTimeout go straight to the internal
			// connection. getNetworkTimeout and setNetworkTimeout(int) call the pooled connection
			// instead.
			pooled().getInternalConnection().setSchema(schema);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getSchema() throws SQLException {
		try {
			return pooled().getInternalConnection().getSchema();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void abort(Executor executor) throws SQLException {
		try {
			// On a closed handle this throws error 6009 because pooled() runs first. It does not
			// clear pooledConnection, so afterwards the handle reads as closed only if the pooled
			// connection says so in isClosed.
			pooled().getInternalConnection().abort(executor);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		try {
			pooled().getInternalConnection().setNetworkTimeout(executor, milliseconds);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public int getNetworkTimeout() throws SQLException {
		try {
			return pooled().getNetworkTimeout();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * This int-only form is not part of Connection; it reaches the pooled connection's own
	 * setNetworkTimeout.
	 */
	public void setNetworkTimeout(int milliseconds) throws SQLException {
		try {
			pooled().setNetworkTimeout(milliseconds);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setAttribute(String attribute, Object value) throws SQLException {
		try {
			// The attribute name and value pass through unchecked; the pooled connection decides
			// what they mean.
			pooled().setAttribute(attribute, value);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public Object getAttribute(String attribute) throws SQLException {
		try {
			return pooled().getAttribute(attribute);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * Each of the client, application, accounting and program name pairs below maps one to one
	 * onto the pooled-connection method of the same name.
	 */
	public void setClientApplicationName(String clientApplicationName) throws SQLException {
		try {
			pooled().setClientApplicationName(clientApplicationName);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getClientApplicationName() throws SQLException {
		try {
			return pooled().getClientApplicationName();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setApplicationName(String applicationName) throws SQLException {
		try {
			pooled().setApplicationName(applicationName);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getApplicationName() throws SQLException {
		try {
			return pooled().getApplicationName();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setClientHostName(String clientHostName) throws SQLException {
		try {
			pooled().setClientHostName(clientHostName);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getClientHostName() throws SQLException {
		try {
			return pooled().getClientHostName();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setClientUser(String clientUser) throws SQLException {
		try {
			pooled().setClientUser(clientUser);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getClientUser() throws SQLException {
		try {
			return pooled().getClientUser();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setClientAccountingInfo(String clientAccountingInfo) throws SQLException {
		try {
			pooled().setClientAccountingInfo(clientAccountingInfo);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getClientAccountingInfo() throws SQLException {
		try {
			return pooled().getClientAccountingInfo();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setAccountingInfo(String accountingInfo) throws SQLException {
		try {
			pooled().setAccountingInfo(accountingInfo);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getAccountingInfo() throws SQLException {
		try {
			return pooled().getAccountingInfo();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setClientProgramID(String clientProgramID) throws SQLException {
		try {
			pooled().setClientProgramID(clientProgramID);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getClientProgramID() throws SQLException {
		try {
			return pooled().getClientProgramID();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setProgramID(String programID) throws SQLException {
		try {
			pooled().setProgramID(programID);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getProgramID() throws SQLException {
		try {
			return pooled().getProgramID();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getCurrentUser() throws SQLException {
		try {
			return pooled().getCurrentUser();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * The four setCurrentUser overloads map one to one onto pooled-connection overloads with the
	 * same parameters.
	 */
	public void setCurrentUser(String user) throws SQLException {
		try {
			pooled().setCurrentUser(user);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setCurrentUser(String user, Properties properties) throws SQLException {
		try {
			pooled().setCurrentUser(user, properties);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setCurrentUser(Subject user) throws SQLException {
		try {
			pooled().setCurrentUser(user);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setCurrentUser(Subject user, Properties properties) throws SQLException {
		try {
			pooled().setCurrentUser(user, properties);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void resetUser() throws SQLException {
		try {
			pooled().resetUser();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public boolean supportsReauthentication() throws SQLException {
		try {
			return pooled().supportsReauthentication();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException {
		try {
			// The monitor is returned unwrapped and unregistered.
			return pooled().getStatementPoolMonitor();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void abortConnection() throws SQLException {
		try {
			// Unlike close, this neither clears pooledConnection nor invalidates the wrappers
			// handed out.
			pooled().abortConnection();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getCommunicationCharset() throws SQLException {
		try {
			return pooled().getCommunicationCharset();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public String getUnicodeCommunicationCharset() throws SQLException {
		try {
			return pooled().getUnicodeCommunicationCharset();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			// The internal connection answers wrapper questions, not this handle. Any object
			// unwrap returns is not registered, so close does not cut it off.
			return pooled().getInternalConnection().isWrapperFor(iface);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			return pooled().getInternalConnection().unwrap(iface);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
}
