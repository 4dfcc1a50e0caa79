package macromedia.jdbcx.sybasebase;

import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import macromedia.jdbc.base.BaseConnectionInternal;
import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbc.extensions.ExtConnection;
import macromedia.jdbc.extensions.ExtPooledConnection;
import macromedia.jdbc.extensions.ExtStatementPoolMonitor;
import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.ClassCreatorFactory;
import macromedia.jdbc.sybasebase.ExceptionFactory;

/**
 * @exclude
 */
public class BasePooledConnection implements javax.sql.PooledConnection
	, ExtEmbeddedConnection
	, com.ddtek.jdbc.extensions.ExtEmbeddedConnection
	, ExtConnection
    , BaseConnectionInternal
    , ExtPooledConnection
{

	private static String footprint = "$Revision$";

	protected BaseConnection connection;	// Everything is delegated through this object
	private Vector listeners;
	protected boolean inUse;
	protected ExceptionFactory errorFactory;
	/**
	 * Once set, this suppresses every later connectionClosed event for this object; nothing here
	 * clears it.
	 */
	private boolean errorOccurred;
	private List openResources;

	public BasePooledConnection()
	{
	}

	public BasePooledConnection(BaseConnection p_connection)
	{
		init(p_connection);
	}


	public Connection	getInternalConnection() throws SQLException {
		return connection;
	}

	// Implementation of the ExtPooledConnection interface
	public DDBulkLoad	getBulkLoad() throws SQLException {
	    return ( ((BaseConnectionInternal)connection).getBulkLoad() );
	}
    
	/*p
	 * init()
	*/
	/*p
	 * init(...) initializes the internal state of this object, and sets
	 * up our listener support.
	*/
	public void init(
		BaseConnection p_connection)
	{
		connection = p_connection;
		listeners = new Vector();
		inUse = false;
		errorFactory = connection.getExceptionFactory();
	}

	public Statement openStatement() throws SQLException
	{
		return connection.createStatement();
	}
	
	public PreparedStatement openPreparedStatement (String sql) throws SQLException
	{
		return connection.prepareStatement (sql);
	}
	
	public CallableStatement openCallableStatement (String sql) throws SQLException
	{
		return connection.prepareCall (sql);
	}
	
	public String toNativeSql (String sql) throws SQLException
	{
		return connection.nativeSQL (sql);
	}
	
	public void setAutoCommitMode (boolean autocommit) throws SQLException
	{
		connection.setAutoCommit (autocommit);
	}
	
	public boolean isAutoCommitEnabled () throws SQLException
	{
		return connection.getAutoCommit ();
	}
	
	public void commitTransaction () throws SQLException
	{
		connection.commit ();
	}
	
	public void rollbackTransaction () throws SQLException
	{
		connection.rollback ();
	}
	
	public void abortConnection () throws SQLException 
	{
		connection.abortConnection(); 
	}
	
	public void close () throws SQLException 
	{
		connection.close(); 
	}

	/*p
	 * setOpenResources()
	*/
	final void setOpenResources(List p_openResources)
	{
		openResources = p_openResources;
	}

	/*p
	 * checkConnectionClosed()
	*/
	/*p
	 * Tests if the connection has been closed.  If the connection has been
	 * closed, and the reason for the close was a disconnect, the
	 * error handling facility is informed.
	*/
	public boolean checkConnectionClosed() throws SQLException
	{
		SQLWarning warning = null;
		boolean closed;
		// Reading isClosed and the warnings under the same lock keeps another thread from changing
		// or clearing them in between.
		synchronized (connection)
		{
			// We need to hold a synchronization lock on the object
			// in order to get the warnings properly.
			closed = connection.isClosed();
			if (closed)
			{
				try
				{
					warning = connection.getWarnings();
				}
				catch (SQLException warning_ex)
				{
					warning = null;
				}
			}
		}
		// Listeners are notified outside the lock, so a listener calling back into the connection
		// cannot deadlock on it.
		if (closed)
		{
			while (warning != null)
			{
				// if this a connection closed by a disconnect?
				String msg_state = warning.getSQLState();
				if ( // connection was closed by disconnect if..
					(msg_state != null) &&
					(msg_state.length() > 1) &&
					(msg_state.charAt(0) == '0') &&
					(msg_state.charAt(1) == '8'))
				{
					// create a new exception loosing the warnings info.
					SQLException warn = new SQLException(warning.getMessage(), msg_state);
					handleErrors(warn, openResources);
					// we fired the error.  Return that we are closed...
					return true;
				}
				// get next warning
				warning = warning.getNextWarning();
			}
		}
		return closed;
	}

	/*p
	 * getMetaDataView()
	*/
	public DatabaseMetaData getMetaDataView() throws SQLException
	{
		return connection.getMetaData();
	}

	/*p
	 * setReadOnlyMode()
	*/
	public void setReadOnlyMode(boolean readonly) throws SQLException
	{
		connection.setReadOnly(readonly);
	}

	public boolean isReadOnlyMode() throws SQLException
	{
		return connection.isReadOnly();
	}

	/*p
	 * setCatalogName()
	*/
	public void setCatalogName(String cat) throws SQLException
	{
		connection.setCatalog(cat);
	}
   /*p
	* getCatalogName()
	*/
	public String getCatalogName() throws SQLException
	{
		return connection.getCatalog();
	}
   /*p
	* setIsolationLevel()
	*/
	public void setIsolationLevel(int level) throws SQLException
	{
		connection.setTransactionIsolation(level);
	}
   /*p
	* getIsolationLevel()
	*/
	public int getIsolationLevel() throws SQLException
	{
		return connection.getTransactionIsolation();
	}

	////////////////////
	//
	// Static delegation
	//

	/*p
	 * getPendingWarnings()
	*/
	public SQLWarning getPendingWarnings() throws SQLException
{
		return connection.getWarnings();
	}

	/*p
	 * clearPendingWarnings()
	*/
	public void clearPendingWarnings() throws SQLException
	{
		connection.clearWarnings();
	}

	public Statement openStatementWithTypeAndConcurrency (int resultSetType,
														  int resultSetConcurrency) throws SQLException
	{
		return connection.createStatement (resultSetType, resultSetConcurrency);
	}

	public PreparedStatement openPreparedStatementWithTypeAndConcurrency(
		String sqlString, int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
	    return connection.prepareStatement (sqlString, resultSetType,
											resultSetConcurrency);
	}

	public CallableStatement openCallableStatementWithTypeAndConcurrency (
		String sqlString, int resultSetType, int resultSetConcurrency)
							throws SQLException
	{
		return connection.prepareCall(sqlString, resultSetType, resultSetConcurrency);
	}

	/*
	 * getTypeMapping()
	 */
	public Map getTypeMapping() throws SQLException
	{
		return connection.getTypeMap ();
	}

	/*
	 * setTypeMapping()
	 */
	public void setTypeMapping(Map map) throws SQLException 
	{
		connection.setTypeMap (map);
	}

	////////////////////
	//
	//	Reset code...
	//

	/*p
	 * resetState( )
	 */
	public synchronized void resetState(List p_openStatements, List p_openResultsets)
	{
		try
		{
			synchronized (connection)
			{
				commonReset(p_openStatements, p_openResultsets);
				connection.resetConnectionState();
			}
			fireConnectionClosed();
		}
		catch (SQLException ex)
		{
			handleErrors(ex, p_openStatements);
		}
	}

	/*p
	 * commonReset()
	*/
	/*p
	 * closes all the open statements and result sets.
	*/
	void commonReset(List p_openStatements, List p_openResultsets) throws SQLException
	{
		// The flag is cleared before closing resources, so a failing close still lets
		// getConnection hand out a new handle.
		inUse = false;

		// An exception from a close does not stop the loop; the first one is thrown at the end.
		SQLException firstError = null;
		for (Statement statement : (List<Statement>) p_openStatements)
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				if (firstError == null)
					firstError = e;
			}
		}

		for (ResultSet rs : (List<ResultSet>) p_openResultsets)
		{
			try
			{
				rs.close();
			}
			catch (SQLException e)
			{
				if (firstError == null)
					firstError = e;
			}
		}

		if (firstError != null)
			throw firstError;
	}

	/*p
	 * fireConnectionClosed()...
	 */
	/*p
	 * Helper method to inform the listeners that the connection has been
	 * closed.
	*/
	final void fireConnectionClosed() throws SQLException
	{
		// After an error event, listeners get no closed event; this keeps the pool from reusing a
		// connection already reported as broken.
		if (!errorOccurred)
		{
			ConnectionEvent event = new ConnectionEvent(this);
			Object[] snapshot = listeners.toArray();
			for (int i = 0; i < snapshot.length; i++)
			{
				((ConnectionEventListener) snapshot[i]).connectionClosed(event);
			}
		}
	}

	/**
	 * Sets errorOccurred before notifying, so every later fireConnectionClosed call is suppressed.
	 */
	final void fireErrorOccurred(SQLException ex)
	{
		errorOccurred = true;
		ConnectionEvent event = new ConnectionEvent(this, ex);
		Object[] snapshot = listeners.toArray();
		for (int i = 0; i < snapshot.length; i++)
		{
			((ConnectionEventListener) snapshot[i]).connectionErrorOccurred(event);
		}
	}

	/*p
	 * handleErrors...()
	 */
	/*p
	 * A helper method.  Reports the error to the registered listeners.
	*/
	void handleErrors(SQLException ex, List p_openStatements)
	{
		fireErrorOccurred(ex);
	}

	/*p
	* Implementation of PooledConnection.addConnectionEventListener(...)
	*/
	public synchronized void addConnectionEventListener(ConnectionEventListener l)
	{
		// Null and duplicate listeners are ignored, so each listener receives each event only
		// once.
		if (l == null)
		{
			return;
		}
		if (listeners.contains(l))
		{
			return;
		} // listener already registered

		listeners.addElement((Object) l);
	}

	/*p
	 * Retrieves a connection handle.  Fails if a handle obtained from
	 * this object is already in use.
	*/
	public synchronized java.sql.Connection getConnection() throws SQLException
	{
		if (inUse)
		{
			throw errorFactory.createWithCode(6048);
		}
		java.sql.Connection temp_con = ClassCreatorFactory.classCreator.createConnectionWrapper(this, errorFactory);
		inUse = true;
		return temp_con;
	}

	/*p
	 * Statement events come with the JDBC 4.0 subclasses; here no listener is kept.
	*/
	public void addStatementEventListener(javax.sql.StatementEventListener l)
	{
	}

	public void removeStatementEventListener(javax.sql.StatementEventListener l)
	{
	}

	/*p
	Method to remove a listener*/
	public synchronized void removeConnectionEventListener(javax.sql.ConnectionEventListener l)
	{
		if (l == null)
		{
			return;
		}
		listeners.removeElement(l);
	}

	/**
	 * unlock complies with the ExtConnection API
	 */
	public boolean unlock(String mobileID) throws SQLException
		{
		return connection.unlock(mobileID);
	}

	/**
	 * setHoldabilityMode complies with the ExtConnection API
	 */
	public void setHoldabilityMode(int holdabilityMode) throws SQLException {
		connection.setHoldability(holdabilityMode);
	}

	/**
	 * getHoldabilityMode complies with the ExtConnection API
	 */
	public int getHoldabilityMode() throws SQLException {
		return connection.getHoldability();
	}

	/**
	 * createSavepoint complies with the ExtConnection API
	 */
	public Savepoint createSavepoint() throws SQLException {
		return connection.setSavepoint();
	}

	/**
	 * createNamedSavepoint complies with the ExtConnection API
	 */
	public Savepoint createNamedSavepoint(String savepointName) throws SQLException {
		return connection.setSavepoint(savepointName);
	}

	/**
	 * rollbackToSavepoint complies with the ExtConnection API
	 */
	public void rollbackToSavepoint(Savepoint savepoint) throws SQLException {
		connection.rollback(savepoint);
	}

	/**
	 * releaseSavepoint complies with the ExtConnection API
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		connection.releaseSavepoint(savepoint);
	}

	public Statement openStatementWithHoldability (int resultSetType,
														  int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return connection.createStatement (resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement openPreparedStatementWithHoldability(
		String sqlString, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
	    return connection.prepareStatement (sqlString, resultSetType,
											resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement openCallableStatementWithHoldability (
		String sqlString, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
							throws SQLException
	{
		return connection.prepareCall(sqlString, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement openPreparedStatementWithAutoKeys(
		String sqlString, int autoKeys)
		throws SQLException
	{
	    return connection.prepareStatement (sqlString, autoKeys);
	}

	public PreparedStatement openPreparedStatementWithColumnIndexes(
		String sqlString, int[] columnIndexes)
		throws SQLException
	{
	    return connection.prepareStatement (sqlString, columnIndexes);
	}

	public PreparedStatement openPreparedStatementWithColumnNames(
		String sqlString, String[] columnNames)
		throws SQLException
	{
	    return connection.prepareStatement (sqlString, columnNames);
	}

	/**
	 * Set the connection attribute complies with the ExtConnection API
	 */
	public void setAttribute(String attribute, Object value) throws SQLException {
		connection.setAttribute(attribute, value);
	}
	
	/**
	 * getAttribute complies with the ExtConnection API
	 */
	public Object getAttribute(String attribute) throws SQLException {
		return connection.getAttribute(attribute);
	}
	public void setClientApplicationName(String clientApplication) throws java.sql.SQLException{
		connection.setClientApplicationName(clientApplication);
	}
	public java.lang.String getClientApplicationName() throws java.sql.SQLException{
		return connection.getClientApplicationName();
	}
	public void setApplicationName(String applicationName) throws java.sql.SQLException{
		connection.setApplicationName(applicationName);
	}
	public java.lang.String getApplicationName() throws java.sql.SQLException{
		return connection.getApplicationName();
	}
	public void setClientHostName(String ClientHostName) throws java.sql.SQLException{
		connection.setClientHostName(ClientHostName);
	}
	public java.lang.String getClientHostName() throws java.sql.SQLException{
		return connection.getClientHostName();
	}
	
	public void setClientUser(java.lang.String userName) throws java.sql.SQLException{
		connection.setClientUser(userName);
	}
	public java.lang.String getClientUser() throws java.sql.SQLException{
		return connection.getClientUser();
	}
	public void setClientAccountingInfo(String clientAccountingInformation) throws java.sql.SQLException{
		connection.setClientAccountingInfo(clientAccountingInformation);
	}
	public String getClientAccountingInfo() throws java.sql.SQLException{
		return connection.getClientAccountingInfo();
	}
	
	public void setAccountingInfo(String clientAccountingInformation) throws java.sql.SQLException{
		connection.setAccountingInfo(clientAccountingInformation);
	}
	public String getAccountingInfo() throws java.sql.SQLException{
		return connection.getAccountingInfo();
	}
	public String getClientProgramID() throws java.sql.SQLException{
		return connection.getClientProgramID();
	}
	public void setClientProgramID(String clientProgramID) throws java.sql.SQLException{
		connection.setClientProgramID(clientProgramID);
	}
	public String getProgramID() throws java.sql.SQLException{
		return connection.getProgramID();
	}
	public void setProgramID(String programID) throws java.sql.SQLException{
		connection.setProgramID(programID);
	}
	public String getCurrentUser() throws java.sql.SQLException{
		return connection.getCurrentUser();
	}
	public void setCurrentUser(String userName) throws java.sql.SQLException{
		connection.setCurrentUser(userName);
	}
	public void setCurrentUser(java.lang.String userName, java.util.Properties properties) throws java.sql.SQLException{
		connection.setCurrentUser(userName, properties);
	}
	public void setCurrentUser(javax.security.auth.Subject currentUser) throws java.sql.SQLException{
		connection.setCurrentUser(currentUser);
	}
	public void setCurrentUser(javax.security.auth.Subject currentUser, java.util.Properties properties) throws java.sql.SQLException{
		connection.setCurrentUser(currentUser, properties);
	}
	public void resetUser() throws java.sql.SQLException{
		connection.resetUser();
	}
	public boolean supportsReauthentication() throws java.sql.SQLException{
		return connection.supportsReauthentication();
	}
	
	public ExtStatementPoolMonitor	getStatementPoolMonitor() throws SQLException {
		return connection.getStatementPoolMonitor(); 
	}

	/**
	 * getClientInfoValue complies with the ExtConnection API
	 */
	 public String getClientInfoValue(String name) throws SQLException {
		 return connection.getClientInfo(name);
	 }
	 
	/**
	 * getClientInfoAll complies with the ExtConnection API
	 */
	 public Properties getClientInfoAll() throws SQLException {
		 return connection.getClientInfo();
	 }

	/**
	 * setClientInfoValue complies with the ExtConnection API
	 */
	 public void setClientInfoValue(String name, String value) throws SQLException {
		 connection.setClientInfo(name,value);
	 }

	/**
	 * setClientInfoAll complies with the ExtConnection API
	 */
	 public void setClientInfoAll(Properties properties) throws SQLException {
		 connection.setClientInfo(properties);
	 }

	/*
	 * If the connection is not valid, a disconnect (SQLState class 08) found
	 * among its warnings is reported as an error, in the same way as
	 * checkConnectionClosed() does.
	 */
	public boolean isValidWithTimeout(int timeout) throws SQLException {
		SQLWarning warning = null;
		boolean valid;

		synchronized (connection) {
			valid = connection.isValid(timeout);
			if (!valid) {
				try {
					warning = connection.getWarnings();
				} catch (SQLException warning_ex) {
					warning = null;
				}
			}
		}
		if (!valid) {
			while (warning != null) {
				// if this a connection closed by a disconnect?
				String msg_state = warning.getSQLState();
				if ( // connection was closed by a disconnect if..
					(msg_state != null) &&
					(msg_state.length() > 1) &&
					(msg_state.charAt(0) == '0') &&
					(msg_state.charAt(1) == '8')) {
					// create a new exception loosing the warnings info.
					SQLException warn =
						new SQLException(warning.getMessage(), msg_state);
					handleErrors(warn, openResources);
					// we fired the error.  Return that we are not valid...
					return false;
				}
				// get next warning
				warning = warning.getNextWarning();
			}
		} 
		return valid;
	} 

	public String getCommunicationCharset() throws SQLException {
		return connection.getCommunicationCharset();
	}

	public String getUnicodeCommunicationCharset() throws SQLException {
		return connection.getUnicodeCommunicationCharset();
	}

	public int getNetworkTimeout() throws java.sql.SQLException {
		return connection.getNetworkTimeout();
	}

	public void setNetworkTimeout(int milliseconds) throws java.sql.SQLException {
		connection.setNetworkTimeout(milliseconds);
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return connection.createArrayOf(typeName, elements);
	}

	public java.sql.Blob createBlobInstance() throws SQLException {
		return connection.createBlob();
	}

	public java.sql.Clob createClobInstance() throws SQLException {
		return connection.createClob();
	}

	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return connection.createStruct(typeName, attributes);
	}

	public Array createArray(String typeName, Object[] elements) throws SQLException {
		return connection.createArray(typeName, elements);
	}

	public int[] getD2CInfo() throws SQLException {
		return connection.getD2CInfo();
	}
}
