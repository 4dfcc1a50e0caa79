/*
 * Wraps a physical JDBC connection in a handle owned by a JCAManagedConnection: application code
 * works through the handle while the managed connection holds the physical link. initialize or
 * setManagedConnection fetches the physical connection from the managed one. Most JDBC calls then
 * run checkOpen and forward unchanged, while driver extension calls cast the physical connection
 * to the extension type they need. close tells the managed connection the handle is released and
 * clears both references, after which isClosed reports true and checked calls fail; detach clears
 * them without telling it. Failures seen in close, isClosed and isValid are reported back through
 * fireConnectionErrorOccurred.
 */
package macromedia.resource.jdbcsybase;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;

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
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.resource.ResourceException;
import javax.security.auth.Subject;

import macromedia.jdbc.base.BaseConnectionInternal;
import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbc.extensions.ExtConnection;
import macromedia.jdbc.extensions.ExtLogControl;
import macromedia.jdbc.extensions.ExtStatementPoolMonitor;
import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbcx.sybasebase.BaseConnectionWrapper;
import macromedia.resource.jdbcsybase.spi.JCAExceptions;
import macromedia.resource.jdbcsybase.spi.JCALogger;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnection;
import macromedia.sybaseutil.DebugLog;

/**
 * The connection handle between the Resource Adapter's caller and the
 * managed connection.  This implements Connection as well as certain
 * extensions of those interfaces.
 */
public class JCAConnection implements Connection, ExtConnection,
									  BaseConnectionInternal, ExtEmbeddedConnection, ExtLogControl
{
    private static String footprint = "$Revision$";
    
	/** The physical database connection behind this virtual connection. */
	protected Connection physicalConnection;

	/**
	 * close, isClosed and isValid call getLogWriter on this without a null test, so those methods
	 * need a non-null logger; only setManagedConnection tolerates a null one.
	 */
	protected JCALogger logger;
	
	/**
	 * Supplies the message text for the errors raised here, looked up by the code pairs passed to
	 * getException.
	 */
	private JCAExceptions exceptions;
	
	/** The ManagedConnection that's behind this virtual connection. */
	private JCAManagedConnection managedConnection;

	/**
	 * Leaves every field null for reflective creation; initialize must run before use, because
	 * isClosed and checkOpen read logger and exceptions.
	 */
	public JCAConnection()
	{
	    
	}
	
	/**
	 * Constructor
	 *
	 * @param ownerManagedConnection the ManagedConnection that owns this
	 *	connection
	 */
	public JCAConnection(
	    JCAManagedConnection ownerManagedConnection, 
	    JCALogger logger, 
	    JCAExceptions exceptions)
	{
	    initialize(ownerManagedConnection, logger, exceptions);
	}
	
	/**
	 * Being final, subclasses inherit this setup order unchanged. logger and exceptions are
	 * assigned before setManagedConnection because its failure path reads logger. The DebugLog
	 * checks cover the managed connection and exceptions, not logger.
	 */
	final void initialize(
	    JCAManagedConnection ownerManagedConnection, 
	    JCALogger logger, 
	    JCAExceptions exceptions)
	{
	    DebugLog.log ("ownerManagedConnection must not be null",
	        ownerManagedConnection != null);
	    
	    DebugLog.log ("exceptions must not be null",
	        exceptions != null);

		this.logger = logger;
		this.exceptions = exceptions;
	    setManagedConnection (ownerManagedConnection);
	}
	
	/**
	 * Returns null both when the physical connection is not a BaseConnectionInternal and after
	 * close or detach, since instanceof is false for null.
	 */
	public Connection getInternalConnection() throws SQLException
	{
	    if (physicalConnection instanceof BaseConnectionInternal)
	    {
	        return ((BaseConnectionInternal)physicalConnection).getInternalConnection();
	    }
	    
	    return null;
		
	}
	
	public DDBulkLoad getBulkLoad() throws SQLException
	{
		// Casts with no open check and no type test, unlike getInternalConnection.
		return ((BaseConnectionInternal)physicalConnection).getBulkLoad();
	}
	/** Close this connection handle.
	 *
	 * This calls ManagedConnection.connectionHandleClosed(this) and then
	 * detaches the managed and physical connections from this handle.
	 * If the managed connection fails, a connection error is fired on it.
	 *
	 * @throws SQLException thrown if dis-associating this connection handle
	 *	from the ManagedConnection fails
	 */
	public synchronized void close() throws SQLException
	{
		if (logger.getLogWriter() != null) logger.printEnter("Connection.close()");

		// A handle that is already closed or detached skips the release, so a repeated close only
		// writes its log lines.
		if (!isClosed())
		{
			try
			{
				// The release comes first and the fields are cleared only if it succeeds, so on a
				// ResourceException managedConnection is still set and can be sent the error event
				// below.
				managedConnection.connectionHandleClosed(this);
				// Clearing both references is what makes isClosed true from now on; this handle
				// never calls close on the physical connection itself.
				managedConnection = null;
				physicalConnection = null;
			}
			catch (ResourceException e)
			{
				// The new SQLException carries only the message, not the ResourceException as its
				// cause.
				SQLException ret = new SQLException(e.getMessage());
				managedConnection.fireConnectionErrorOccurred(e);
				throw ret;
			}
		}

		if (logger.getLogWriter() != null) logger.printExit("Connection.close");
	}
	
	public void abortConnection () throws SQLException
	{
        // Always throws, with the message for code 4313 with 0; nothing is done to the physical
        // connection or the managed connection.
        ResourceException e = exceptions.getException (4313, 0); 
        SQLException exceptionUponObservingSqlFeatureNotSupported =
        	new SQLException(e.getMessage());
	    throw exceptionUponObservingSqlFeatureNotSupported;
	}

	/**
	 * Returns whether the connection handle or its physical connection
	 * has been closed.
	 *
	 * @return true if the connection handle has been closed
	 */
	public synchronized boolean isClosed() throws SQLException
	{
		if (logger.getLogWriter() != null) logger.printEnter("Connection.isClosed()");

		boolean result = false;

		try
		{
			// Short-circuit order matters: the physical connection's isClosed is asked only when
			// both references are set, so in the catch below managedConnection is known to be
			// non-null.
			if ((managedConnection == null) ||
				(physicalConnection == null) ||
				physicalConnection.isClosed())
			{
				result = true;
			}
		}
		catch (SQLException e)
		{
			managedConnection.fireConnectionErrorOccurred(
				new ResourceException(e.getMessage()));
			// The original exception is rethrown after the error event, so callers such as
			// checkOpen see it instead of the not-open error.
			throw e;
		}

		if (logger.getLogWriter() != null) logger.printExit("Connection.isClosed",String.valueOf(result));

		return result;
	}

	/**
	 * Sets the ManagedConnection that this ConnectionHandle is associated
	 * with.
	 *
	 * @param managedConnection the ManagedConnection associated with this
	 *	handle
	 */
	public synchronized void setManagedConnection(JCAManagedConnection managedConnection)
	{
		// The argument must be non-null: the field is assigned before the lookup, and only
		// ResourceException is caught.
		try
		{
			this.managedConnection = managedConnection;
			// The handle returned here is kept and used by every forwarded call until close,
			// detach or another setManagedConnection replaces it.
			physicalConnection = managedConnection.getPhysicalConnectionHandle();
		}
		catch (ResourceException e)
		{
			if (logger != null && logger.getLogWriter() != null)
				logger.printExit("Connection.setManagedConnection", e.getMessage());
			// managedConnection stays set but physicalConnection is null, so isClosed reports true
			// and checkOpen rejects later calls.
			physicalConnection = null;
		}
	}

	/**
	 * Detaches the managed connection and the physical connection from this handle.
	 */
	public synchronized void detach()
	{
		// Unlike close, this does not notify the managed connection; with both fields null the
		// handle then reads as closed.
		managedConnection = null;
		physicalConnection = null;
	}

	

	//
	// Implementations of Connection methods
	//

	public synchronized java.sql.Statement createStatement() throws SQLException
	{
		// The pattern for forwarded calls: checkOpen runs under the handle's lock, then the same
		// call goes to the physical connection, whose result or exception is returned as is.
		checkOpen();
		return physicalConnection.createStatement();
	}

	public synchronized PreparedStatement prepareStatement(String param1) throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareStatement(param1);
	}

	public synchronized CallableStatement prepareCall(String param1) throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareCall(param1);
	}

	public synchronized String nativeSQL(String param1) throws SQLException
	{
		checkOpen();
		return physicalConnection.nativeSQL(param1);
	}

	public synchronized void setAutoCommit(boolean param1) throws SQLException
	{
		checkOpen();
		physicalConnection.setAutoCommit(param1);
	}

	public synchronized boolean getAutoCommit() throws SQLException
	{
		checkOpen();
		return physicalConnection.getAutoCommit();
	}
	
    /**
     * Neither logging method is synchronized or checks that the handle is open. With a null or
     * non-ExtLogControl physical connection the setter does nothing and the getter reports false.
     */
    public void setEnableLogging(boolean enableValue) {
        if (physicalConnection instanceof ExtLogControl) {         
            ((ExtLogControl) physicalConnection).setEnableLogging(enableValue);
          }
    }

    public boolean getEnableLogging() {
        if (physicalConnection instanceof ExtLogControl) {         
            return ((ExtLogControl) physicalConnection).getEnableLogging();
          }
        return false;
    }


	public synchronized void commit() throws SQLException
	{
		checkOpen();
		physicalConnection.commit();
	}

	public synchronized void rollback() throws SQLException
	{
		checkOpen();
		physicalConnection.rollback();
	}

	public synchronized DatabaseMetaData getMetaData() throws SQLException
	{
		checkOpen();
		return physicalConnection.getMetaData();
	}

	public synchronized void setReadOnly(boolean param1) throws SQLException
	{
		checkOpen();
		physicalConnection.setReadOnly(param1);
	}

	public synchronized boolean isReadOnly() throws SQLException
	{
		checkOpen();
		return physicalConnection.isReadOnly();
	}

	public synchronized void setCatalog(String param1) throws SQLException
	{
		checkOpen();
		physicalConnection.setCatalog(param1);
	}

	public synchronized String getCatalog() throws SQLException
	{
		checkOpen();
		return physicalConnection.getCatalog();
	}

	public synchronized void setTransactionIsolation(int param1) throws SQLException
	{
		checkOpen();
		physicalConnection.setTransactionIsolation(param1);
	}

	/**
	 * Savepoint and holdability calls forward the same way; the Savepoint objects come from the
	 * physical connection and are handed back to it untouched.
	 */
	public synchronized java.sql.Savepoint setSavepoint () throws SQLException
	{
		checkOpen();
		return physicalConnection.setSavepoint();
	}

	public synchronized java.sql.Savepoint setSavepoint (String param1) throws SQLException
	{
		checkOpen();
		return physicalConnection.setSavepoint (param1);
	}


	public synchronized void rollback (java.sql.Savepoint param1) throws SQLException
	{
		checkOpen();
		physicalConnection.rollback (param1);
	}

	public synchronized void releaseSavepoint (java.sql.Savepoint param1) throws SQLException
	{
		checkOpen();
		physicalConnection.releaseSavepoint (param1);
	}

	/**
	 * Set the holdability for connection.
	 */
	public synchronized void setHoldability(int param1) throws SQLException
	{
		checkOpen();
		physicalConnection.setHoldability (param1);
	}

	/**
	 * Get the holdability of connections.
	 */
	public synchronized int getHoldability() throws SQLException
	{
		checkOpen();
		return physicalConnection.getHoldability ();
	}

	public synchronized int getTransactionIsolation() throws SQLException
	{
		checkOpen();
		return physicalConnection.getTransactionIsolation();
	}

	public synchronized SQLWarning getWarnings() throws SQLException
	{
		checkOpen();
		return physicalConnection.getWarnings();
	}

	public synchronized void clearWarnings() throws SQLException
	{
		checkOpen();
		physicalConnection.clearWarnings();
	}

	/**
	 * @param resultSetType One of the ResultSet.TYPE_* constants
	 * @param resultSetConcurrency One of the ResultSet.CONCUR_* constants 
	 */
	public synchronized java.sql.Statement createStatement(int resultSetType,
		int resultSetConcurrency) throws SQLException
	{
		checkOpen();
		return physicalConnection.createStatement(resultSetType,
			resultSetConcurrency);
	}

	public synchronized java.sql.Statement createStatement(int resultSetType,
		int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		checkOpen();
		return physicalConnection.createStatement(resultSetType,
			resultSetConcurrency, resultSetHoldability);
	}

	public synchronized PreparedStatement prepareStatement(String param1,
		int resultSetType, int resultSetConcurrency) throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareStatement(param1, resultSetType,
			resultSetConcurrency);
	}

	public synchronized PreparedStatement prepareStatement(String param1,
		int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareStatement(param1, resultSetType,
			resultSetConcurrency, resultSetHoldability);
	}

	
	public synchronized PreparedStatement prepareStatement(String param1,
		int autoGeneratedKeys) throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareStatement(param1, autoGeneratedKeys);
	}

	
	public synchronized PreparedStatement prepareStatement(String param1,
		int [] columnIndexes) throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareStatement(param1, columnIndexes);
	}


	public synchronized PreparedStatement prepareStatement(String param1,
		String[] columnNames) throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareStatement(param1, columnNames);
	}

	public synchronized CallableStatement prepareCall(String query,
		int resultSetType, int resultSetConcurrency) throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareCall(query, resultSetType,
				resultSetConcurrency);
	}

	public synchronized CallableStatement prepareCall(String query,
		int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		checkOpen();
		return physicalConnection.prepareCall(query, resultSetType,
			resultSetConcurrency, resultSetHoldability);
	}

	public synchronized java.util.Map getTypeMap() throws SQLException
	{
		checkOpen();
		return physicalConnection.getTypeMap();
	}

	/**
	 * @param typeMap the type map to be installed
	 * @throws SQLException if the Type Map is not correct SQLException
	 * is thrown
	 */
	public synchronized void setTypeMap(java.util.Map typeMap) throws SQLException
	{
		checkOpen();
		physicalConnection.setTypeMap(typeMap);
	}

	//
	// Implementations of ExtEmbeddedConnection methods
	//

	public synchronized boolean unlock(String param1) throws SQLException {
		// Forwards only when the physical connection supports ExtEmbeddedConnection. Otherwise,
		// including after close, it throws with the message for code 4313 with 2.
		if(this.physicalConnection != null && physicalConnection instanceof ExtEmbeddedConnection)
			return ((ExtEmbeddedConnection)this.physicalConnection).unlock(param1);
		ResourceException e = exceptions.getException (4313, 2); 
		SQLException exceptionUponObservingSqlFeatureNotSupported =
			new SQLException(e.getMessage());
		throw exceptionUponObservingSqlFeatureNotSupported;
	
	}


    /**
     * Check to see if this Connection Handle is open.  If not, throw a SQLException.
     * @throws SQLException if this JCAConnection or its corresponding physical connections
     * are or have been closed.
     */
    private final void checkOpen() throws SQLException
    {
        // isClosed can itself throw when the physical connection's isClosed fails; that exception
        // propagates after the error event has fired.
        if (isClosed())
        {
            // The not-open error uses code 4309 with 0 and, like the other errors raised here,
            // carries only the message.
            ResourceException e = exceptions.getException(4309, 0);
            SQLException sqe = new SQLException(e.getMessage());
            throw sqe;
        }
    }		    

	//
	// The following are some additional Java methods for our particular
	// driver type.
	//

	public synchronized void setAttribute(String param1, Object param2) throws SQLException
	{
		((ExtConnection)physicalConnection).setAttribute(param1, param2 );
	}


	/**
	 * getAttribute and setAttribute skip checkOpen and cast straight to ExtConnection.
	 */
	public synchronized Object getAttribute(String param1) throws SQLException
	{
		return ((ExtConnection)physicalConnection).getAttribute(param1);
	}

	public synchronized void setClientApplicationName(String param1) throws SQLException
	{
		// The ExtConnection accessors from here on check that the handle is open, then cast; a
		// physical connection that does not implement ExtConnection makes the cast throw
		// ClassCastException.
		checkOpen();
		((ExtConnection)physicalConnection).setClientApplicationName(param1);
	}

	public synchronized String getClientApplicationName() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getClientApplicationName();
	}

	public synchronized void setApplicationName(String param1) throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setApplicationName(param1);
	}

	public synchronized String getApplicationName() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getApplicationName();
	}

	public synchronized void setClientHostName(String param1) throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setClientHostName(param1);
	}

	public synchronized String getClientHostName() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getClientHostName();
	}


	public synchronized void setClientUser(String param1) throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setClientUser(param1);
	}

	public synchronized String getClientUser() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getClientUser();
	}

	public synchronized void setClientAccountingInfo(String param1)
		throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setClientAccountingInfo(param1);
	}

	public synchronized String getClientAccountingInfo() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getClientAccountingInfo();
	}

	public synchronized void setAccountingInfo(String param1)
		throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setAccountingInfo(param1);
	}

	public synchronized String getAccountingInfo() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getAccountingInfo();
	}

	public synchronized void setClientProgramID(String param1)
		throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setClientProgramID(param1);
	}

	public synchronized String getClientProgramID() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getClientProgramID();
	}

	public synchronized void setProgramID(String param1)
		throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setProgramID(param1);
	}

	public synchronized String getProgramID() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getProgramID();
	}

	/**
	 * Methods to support pooling users without reauthentication
	 */
	public synchronized String getCurrentUser() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).getCurrentUser();
	}

	/**
	 * Methods to support pooling users without reauthentication
	 */
	public synchronized void setCurrentUser(String param1) throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setCurrentUser(param1);
	}

	/**
	 * Methods to support pooling users without reauthentication
	 */
	public synchronized void setCurrentUser(String param1, Properties param2) throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setCurrentUser(param1, param2);
	}
	
	/**
	 * The Subject overloads check and cast like the String forms; the Properties argument, when
	 * given, goes along unchanged.
	 */
	public synchronized void setCurrentUser(Subject param1) throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setCurrentUser(param1);
	}

	public synchronized void setCurrentUser(Subject param1, Properties param2) throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).setCurrentUser(param1, param2);
	}

	/**
	 * Methods to support pooling users without reauthentication
	 */
	public synchronized void resetUser() throws SQLException
	{
		checkOpen();
		((ExtConnection)physicalConnection).resetUser();
	}

	/**
	 * Methods to support pooling users without reauthentication
	 */
	public synchronized boolean supportsReauthentication() throws SQLException
	{
		checkOpen();
		return
		((ExtConnection)physicalConnection).supportsReauthentication();
	}

	/**
	 * Not synchronized and not open-checked, unlike the neighbouring extension getters.
	 */
	public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException
	{
		return
		((ExtConnection)physicalConnection).getStatementPoolMonitor();
	}

	public synchronized Properties getClientInfo() throws SQLException {
		
		checkOpen();
		
		// Dispatches on the concrete type: a BaseConnection is called directly and anything else
		// is taken to be a BaseConnectionWrapper. The create, charset and network-timeout methods
		// below use the same split.
		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).getClientInfo();
		else
			return((BaseConnectionWrapper)physicalConnection).getClientInfo();
	}

	public synchronized String getClientInfo(String param1) throws SQLException{

		checkOpen();

		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).getClientInfo(param1);
		else	
			return((BaseConnectionWrapper)physicalConnection).getClientInfo(param1);
	}

	/**
	 * The JDBC signature allows only SQLClientInfoException, so a checkOpen failure or any other
	 * SQLException is rewrapped with its message and cause. The null argument is the
	 * failed-properties map, and the SQL state is not carried over.
	 */
	public synchronized void setClientInfo(Properties properties) throws SQLClientInfoException {
		try {
			checkOpen();

			if(physicalConnection instanceof BaseConnection)
				((BaseConnection)physicalConnection).setClientInfo(properties);
			else
				((BaseConnectionWrapper)physicalConnection).setClientInfo(properties);
		} catch (SQLClientInfoException e) {
			// An SQLClientInfoException from the driver passes through unchanged; this catch has
			// to come before the SQLException one because it is a subclass.
			throw e;
		} catch (SQLException e) {
			throw new SQLClientInfoException(e.getMessage(), null, e);
		}
	}

	public synchronized void setClientInfo(String param1, String param2) throws SQLClientInfoException {
		try {
			// Same checking and wrapping as the Properties overload, for a single name and value.
			checkOpen();

			if(physicalConnection instanceof BaseConnection)
				((BaseConnection)physicalConnection).setClientInfo(param1,param2);
			else
				((BaseConnectionWrapper)physicalConnection).setClientInfo(param1,param2);
		} catch (SQLClientInfoException e) {
			throw e;
		} catch (SQLException e) {
			throw new SQLClientInfoException(e.getMessage(), null, e);
		}
	}
	
    /**
     * The timeout goes to the physical connection unchanged. There is no checkOpen, so after close
     * or detach this answers false rather than throwing.
     */
    public synchronized boolean isValid(int param1) throws SQLException {
		if (logger.getLogWriter() != null) logger.printEnter("Connection.isValid(int timeout)");

		boolean result = false;

		try
		{
			// A detached handle reports false here, consistent with what isClosed reports
			// for the same state.
			if ((managedConnection == null) ||
				(physicalConnection == null)
				)
			{
				result = false;
			}else
			{
				if(physicalConnection instanceof BaseConnection)
					result =((BaseConnection)physicalConnection).isValid(param1);
				else
					result =((BaseConnectionWrapper)physicalConnection).isValid(param1);

			}
		}
		catch (SQLException e)
		{
			// Only the forwarding branch can throw, so managedConnection is non-null here.
			managedConnection.fireConnectionErrorOccurred(
				new ResourceException(e.getMessage()));
			throw e;
		}

		if (logger.getLogWriter() != null) logger.printExit("Connection.isValid",String.valueOf(result));

		return result;
    }

	/**
	 * The create methods, like the charset and network-timeout methods after them, are neither
	 * synchronized nor open-checked.
	 */
	public Array createArrayOf(String param1, Object[] param2) throws SQLException {

		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).createArrayOf(param1,param2);
		else
			return ((BaseConnectionWrapper)physicalConnection).createArrayOf(param1,param2);
	}

    public Blob createBlob() throws SQLException {
    	
		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).createBlob();                        
		else
			return ((BaseConnectionWrapper)physicalConnection).createBlob();                        
	}

    public Clob createClob() throws SQLException {
    	
		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).createClob();                        
		else
			return ((BaseConnectionWrapper)physicalConnection).createClob();                        
	}

	public Struct createStruct(String param1, Object[] param2) throws SQLException {

		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).createStruct(param1,param2);
		else
			return ((BaseConnectionWrapper)physicalConnection).createStruct(param1,param2);
	}

	public Array createArray(String param1, Object[] param2) throws SQLException {

		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).createArray(param1,param2);
		else
			return ((BaseConnectionWrapper)physicalConnection).createArray(param1,param2);

    }

	public String getCommunicationCharset() throws SQLException {

		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).getCommunicationCharset();                        
		else
			return ((BaseConnectionWrapper)physicalConnection).getCommunicationCharset();                        
	}

	public String getUnicodeCommunicationCharset() throws SQLException {
		
		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).getUnicodeCommunicationCharset();                        
		else
			return ((BaseConnectionWrapper)physicalConnection).getUnicodeCommunicationCharset();                        
	}

	/**
	 * The int-only getter and setter here are driver extensions, separate from JDBC's
	 * setNetworkTimeout(Executor, int) below, which does check that the handle is open.
	 */
	public int getNetworkTimeout() throws SQLException {

		if(physicalConnection instanceof BaseConnection)
			return ((BaseConnection)physicalConnection).getNetworkTimeout();                        
		else
			return ((BaseConnectionWrapper)physicalConnection).getNetworkTimeout();    
	}

	public void setNetworkTimeout(int param1) throws SQLException { 

		if(physicalConnection instanceof BaseConnection)
			((BaseConnection)physicalConnection).setNetworkTimeout(param1);                        
		else
			((BaseConnectionWrapper)physicalConnection).setNetworkTimeout(param1);                        

	}

	public synchronized void setSchema(String schema) throws SQLException
	{
		checkOpen();
		physicalConnection.setSchema(schema);
	}

	public synchronized String getSchema() throws SQLException
	{
		checkOpen();
		return physicalConnection.getSchema();
	}

	/**
	 * Refused like abortConnection.
	 */
	public void abort(Executor executor) throws SQLException
	{
		// The executor is never used.
		abortConnection();
	}

	/**
	 * The standard JDBC form: checkOpen guards it, and both the executor and the millisecond value
	 * pass through unchanged.
	 */
	public synchronized void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		checkOpen();
		physicalConnection.setNetworkTimeout(executor, milliseconds);
	}

	public NClob createNClob() throws SQLException
	{
		// createNClob and createSQLXML forward without an open check or lock.
		return physicalConnection.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException
	{
		return physicalConnection.createSQLXML();
	}

	/**
	 * isWrapperFor and unwrap answer for the physical connection, not for this handle;
	 * JCAConnection40 overrides both to answer for the handle.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return physicalConnection.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return physicalConnection.unwrap(iface);
	}

	public int[] getD2CInfo() throws SQLException {
		// Returns null when the physical connection is absent or is not a BaseConnectionInternal.
		if(this.physicalConnection != null && physicalConnection instanceof BaseConnectionInternal)
			return ((BaseConnectionInternal)this.physicalConnection).getD2CInfo(); 
		else
			return null;
	}

}
