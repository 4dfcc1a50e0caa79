/*
 * Abstract base for a database protocol layer: it holds the connection, its properties, the
 * warning handler and the error factory, and gives fixed default answers for capability and
 * configuration queries, leaving opening, closing, commit, rollback and statement creation to
 * subclasses. initialize must run before the result-set pools are used, since it builds one stack
 * of up to 32 reusable ResultSetBase objects per result-set type. armTimeout records a statement
 * that executeWithTimeout later runs under a socket read timeout. createDataObject maps integer
 * type codes to BaseData subclasses, and several getters and helpers build their values through
 * it.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;

import macromedia.jdbc.extensions.DDBulkLoad;

public abstract class ProtocolBase
{
    static private String footprint = "$Revision$";
    
    // The BaseConnection object associated with the JDBCimplementation
    public BaseConnection connection;
    
    /**
     * Set to 2 here and again by initialize; setRowLimit also writes into this field.
     */
    public int              protocolVersion     = 2;

    public ConnectionProperties   connectionInfo;
    
    /**
     * Reset to false by initialize and changed only through setClosed in this class.
     */
    protected boolean       closed;

    public StatementContext   messageHandler;
    public ExceptionFactory    errorFactory;
    public macromedia.sybaseutil.DebugLog      socketChannel;

    public        char      quoteChar           = '"';
    public     boolean       quotedIdentifiers = false;
    public     boolean       trimStrings       = false;
    public     boolean       autoCommit        = true;
    public     boolean       cacheStatements   = true;

    public boolean useLocalTime = false;
    public boolean   sendOnly   = false;
    
    protected boolean cancelled;
    // number of result set pools
    protected int cacheSlots = 1;
    /**
     * Capacity of each result-set pool: entries sit at indexes 0 to 31, and returnPooledMessage
     * keeps nothing offered to a full pool.
     */
    private final int cacheDepth = 32;
    /**
     * One stack per result-set type, indexed by that type; initialize allocates cacheSlots of
     * them, so cacheSlots must hold its final value before initialize runs.
     */
    private ResultSetBase[][] statementCache;
    /**
     * Per pool, the index of the top entry, or -1 when empty. Java starts these at 0, so the first
     * borrow from a fresh pool reads the null at index 0 and leaves the count at -1.
     */
    private int[] cacheCounts;

    /**
     * Set by armTimeout and cleared as the first step of executeWithTimeout.
     */
    public boolean timeoutArmed;
    /**
     * This statement, timeoutSeconds and pendingConnection are saved by armTimeout and read by
     * executeWithTimeout; getTimeoutSeconds also reads the seconds.
     */
    private AbstractStatement currentStatement;
    private int timeoutSeconds;
    private BaseConnection pendingConnection;
    
	/**
	 * isExpectedReply accepts only a packet type id equal to this value.
	 */
	private int minVersion = 1;
    
    private int packetSize = 1;

    private BaseData cachedData0 = null;
    private BaseData cachedData1 = null;
    private BaseData cachedData2 = null;
    private BaseData cachedData3 = null;
    /**
     * bitData, textData, imageData and unicodeData are filled on first use by their getters, and
     * the same object is returned on every later call.
     */
    private BaseData bitData = null;
    private BaseData cachedData4 = null;
    private BaseData cachedData5 = null;
    private BaseData cachedData6 = null;
    private BaseData cachedData7 = null;
    private BaseData cachedData8 = null;
    private BaseData cachedData9 = null;
    private BaseData cachedData10 = null;
    private BaseData cachedData11 = null;
    private BaseData cachedData12 = null;
    private BaseData cachedData13 = null;
    private BaseData cachedData14 = null;
    private BaseData textData = null;
    private BaseData cachedData15 = null;
    private BaseData imageData = null;
    private BaseData cachedData16 = null;
    private BaseData unicodeData = null;
    private BaseData cachedData17 = null;
    private BaseData cachedData18 = null;
    private BaseData cachedData19 = null;
    private BaseData cachedData20 = null;
    
    boolean debugEnabled = false;
    PrintStream logStream = null;
    
    /**
     * Must be called before borrowPooledMessage or returnPooledMessage; it stores the
     * collaborators, clears closed, resets protocolVersion to 2 and builds empty pools sized from
     * cacheSlots and cacheDepth.
     */
    protected final void initialize(BaseConnection b, ConnectionProperties p, StatementContext message, ExceptionFactory f, macromedia.sybaseutil.DebugLog socket)
    {
        connection = b;
        connectionInfo = p;
        messageHandler = message;
        errorFactory = f;
        socketChannel = socket;
        
        closed = false;
        protocolVersion = 2;
        
        // With the default cacheSlots of 1 only result-set type 0 has a pool; any other type
        // indexes past the end of these arrays.
        statementCache = new ResultSetBase[cacheSlots][];
        cacheCounts = new int[cacheSlots];
        for (int i = 0; i < cacheSlots; ++i) {
    	    statementCache[i] = new ResultSetBase[cacheDepth];
        } 
    }

    public void setClosed(boolean closed) throws SQLException
    {
        this.closed = closed;
    }

    protected abstract ConnectionInfo getConnectionInfo() throws SQLException;

    protected abstract void addSupportedProperties(DriverProperties props);

    /**
     * Reports valid unconditionally at this level; nothing is sent to the server.
     */
    public boolean isValid()
    {
        return true;
    };

    public EscapeTranslator createEscapeTranslator() throws SQLException 
    { 
        return null; 
    }

    public void configureConnection(ConnectionProperties p, BaseConnection conn, ExceptionFactory factory) throws SQLException
    {
        return;
    }
    
    public abstract void openConnection() throws SQLException;

    /**
     * Copies every property name from one set to another. USER, PASSWORD and NEWPASSWORD are
     * matched exactly and case-sensitively and are handed over as char arrays, which are then
     * overwritten with null characters; every other name is copied as its string value.
     */
    public void copyProperties(ConnectionProperties from, ConnectionProperties to) throws SQLException
    {       
        Enumeration e = from.propertyNames();
        while (e.hasMoreElements())
        {
            String prop = (String)e.nextElement();
            if (prop.compareTo("USER") == 0)
            {
                char[] userName = from.getUser2();
                if (userName != null)
                {
                    to.setUser(userName);
                    // clear the copied characters
                    for (int i = 0; i < userName.length; i++)
                    {
                        userName[i] = '\0';
                    }
                }
                // The continue skips the generic copy below, so the user name is never also
                // written as a string property, and a null array copies nothing for this name.
                continue;
            }
            else if (prop.compareTo("PASSWORD") == 0)
            {
                char[] password = from.getPassword2();
                if (password != null)
                {
                    to.setPassword(password);
                    // clear the copied characters
                    for (int i = 0; i < password.length; i++)
                    {
                        password[i] = '\0';
                    }
                }
                continue;
            }
            else if (prop.compareTo("NEWPASSWORD") == 0)
            {
                char[] newPassword= from.getNewPassword2();
                if (newPassword!= null)
                {
                    to.setNewPassword(newPassword);
                    // clear the copied characters
                    for (int i = 0; i < newPassword.length; i++)
                    {
                        newPassword[i] = '\0';
                    }
                }
                continue;
            }
            to.setConnectionProperty(prop, from.getPropertyValue(prop));
        }
    }
    
	public abstract void closeConnection() throws SQLException;

    public void flushPending() throws SQLException 
    {
    }
    
    protected void beginSession() throws SQLException {}
    protected abstract void commitTransaction() throws SQLException;
    protected abstract void rollbackTransaction() throws SQLException;
	
    protected void logError(String msg) throws SQLException
    {}
    
    protected void logMessage(String msg) throws SQLException
    {}
    
    protected void logWarning(String msg) throws SQLException
    {}
    
    protected void logInfo(String msg) throws SQLException
    {}
    
    protected void logDebug(String msg) throws SQLException
    {}
    
    protected String getPendingText() throws SQLException 
    { 
        return null; 
    }
    
    protected int getFetchCount() throws SQLException
    { 
        return 0; 
    }
    
    protected void setFetchSize(int fetchSize) throws SQLException
    {}
    
    protected void resetState()  throws SQLException {}

    protected void changeDatabase(String dbName) throws SQLException {}

    protected int getDefaultTransactionIsolation() throws SQLException
    {
        return java.sql.Connection.TRANSACTION_READ_COMMITTED;
    }

    protected boolean supportsAlerts()
    {
        return false;
    }

    public boolean supportsQueryTimeout()
    {
        return false;
    }
    
    protected abstract AbstractStatement createAllPurposeStatement(int resultSetTypeIn, int resultSetConcurrencyIn) throws SQLException; 		
    
        /**
         * Builds the statement through the subclass factory and then sets its column count, so the
         * count applies to whatever AbstractStatement the subclass returns.
         */
        protected AbstractStatement createStatementWithColumns(int resultSetTypeIn, int resultSetConcurrencyIn, int columnCount) throws SQLException 
        {
            AbstractStatement s = createAllPurposeStatement(resultSetTypeIn, resultSetConcurrencyIn);
            s.setColumnCount(columnCount);
            return s;
        }

        /**
         * Delegates to the shared ClassCreatorFactory.classCreator, passing the connection object
         * and error factory through unchanged.
         */
        protected ResultSetMetaDataImpl createResultSetMetaData(Object connection, ExceptionFactory exFactory) {
            ResultSetMetaDataImpl rsMetaData = ClassCreatorFactory.classCreator.createResultSetMetaData(
                                 connection,
                                 exFactory);
            return rsMetaData;
        }

	
    /**
     * Maps this layer's integer type codes to java.sql.Types constants; codes 15 to 18 all give
     * LONGVARCHAR, and 21, 0 and any code not listed give Types.NULL. For example, 13 gives
     * TIMESTAMP and 22 gives ARRAY.
     */
    public static int toJdbcType(int type)
	{
        int jdbcType;
        switch(type)
		{
		    case 1: jdbcType = Types.TINYINT; break;
		    case 2: jdbcType = Types.BINARY; break;
		    case 3: jdbcType = Types.SMALLINT; break;
		    case 4: jdbcType = Types.INTEGER; break;
		    case 5: jdbcType = Types.BIGINT; break;
		    case 6: jdbcType = Types.REAL; break;
		    case 7: jdbcType = Types.DOUBLE; break;
		    case 8: jdbcType = Types.NUMERIC; break;
		    case 9: jdbcType = Types.BIT; break;
		    case 10: jdbcType = Types.CHAR; break;
		    case 11: jdbcType = Types.DATE; break;
		    case 12: jdbcType = Types.TIME; break;
		    case 13: jdbcType = Types.TIMESTAMP; break;
		    case 14: jdbcType = Types.LONGVARBINARY; break;
		    case 15:
		    case 16:
		    case 17:
		    case 18: jdbcType = Types.LONGVARCHAR; break;
		    case 19: jdbcType = Types.BLOB; break;
		    case 20: jdbcType = Types.CLOB; break;
		    case 22: jdbcType = Types.ARRAY; break;
		    case 23: jdbcType = Types.STRUCT; break;
		    default: jdbcType = Types.NULL; break;
		}

		return jdbcType;            
	}	
	
	/**
	 * The capability methods from here on return fixed values at this level; none is final, so a
	 * subclass may answer differently.
	 */
	public boolean supportsBlobs()        {	return true;    }
	public boolean supportsBatch()        {	return false;   }
    public boolean supportsScrollable(){ return false; }
    public boolean supportsCursors()   { return false; }    
    /**
     * Builds a new BulkLoader on the current connection at every call; nothing is cached.
     */
    public BulkLoader createMetaData()
    {
        return new BulkLoader(connection);
    }
	
    protected boolean supportsSqlFeature()
    {
        return true;
    }
    
    public int getStatementCount()
    { 
        return 0;
    }
	
	public boolean isEncrypted()
	{
		return false;	
	}
    
	public boolean isSecure()
	{
		return false;
	}    
	    
	public boolean supportsUpdatable()   {     return false;   }

    public boolean supportsStruct()      {     return false;   }
    public boolean supportsArray()       {     return false;   }
    public boolean supportsUnicodeStream() {   return true;    }
    public boolean usesDynamicPrepare()  {     return false;   }
    public boolean treatsLongTextAsNClob() {   return false;   }

    public int getDefaultHoldability()
    {
        return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * Whether a column of this source type can be changed through an updatable result set.
     */
    public boolean isUpdatableType(int sourceType)
    {
        // No source type is refused at this level.
        return true;
    }
    
    public Socket getSocket()
    {
        return null;
    }
    
    /**
     * Only sets the flag; nothing is sent to the server here.
     */
    protected void markCancelled()
    {
        cancelled = true;
    }

    protected boolean isCancelled()
    {
        return false;
    }
    
    protected int getCancelTimeout()
    {
        return 0;
    }

    protected boolean isNativeBatch()
    {
        return false;
    }
	
    protected String[] getExtraNames()
    {
        return null;
    }
    
    protected boolean checkProperty(String name, String value) throws SQLException
    {
        return false;
    }

    public void setRowLimit(int limit)
    {
        protocolVersion = limit;
    }

    protected boolean isBatchMode()
	{
		return false;
	}

	/**
	 * Pops the most recently returned object from the pool for this result-set type, or returns
	 * null when the pool is empty. resultSetType indexes statementCache directly, so it must be
	 * below cacheSlots. Trace: with the count at 2, pool[2] is returned and the count drops to 1;
	 * at -1 nothing is read and null comes back.
	 */
	public ResultSetBase borrowPooledMessage(int resultSetType)
    {
        ResultSetBase pooledResultSet = null;
        
        ResultSetBase pool[] = statementCache[resultSetType];
        int poolSlot = cacheCounts[resultSetType];
        
        if (poolSlot >= 0) {
            pooledResultSet = pool[poolSlot];
            cacheCounts[resultSetType] = --poolSlot;
        }

        return pooledResultSet;
	}
	
    /**
     * Pushes the object onto the pool named by its own resultSetType. With the count at 30 the
     * object goes to index 31 and the count becomes 31; at 31 the pool is full and the object is
     * not kept.
     */
    public void returnPooledMessage(ResultSetBase resultSet)
	{
        ResultSetBase pool[] = statementCache[resultSet.resultSetType];
        int poolSlot = cacheCounts[resultSet.resultSetType];

        if (poolSlot < cacheDepth - 1) {
            pool[++poolSlot] = resultSet;
            cacheCounts[resultSet.resultSetType] =  poolSlot;
        }
	}
    
    public boolean isPending()
	{
		return false;
	}

    public boolean supportsMultiResult()
    {
        return true;
    }

    /**
     * Must precede executeWithTimeout, which reads these saved values; timeoutSeconds of zero or
     * less means no socket timeout is applied.
     */
    final void armTimeout(BaseConnection con, AbstractStatement stmt, int timeoutSeconds)
    {
        pendingConnection = con;
        currentStatement = stmt;
        this.timeoutSeconds = timeoutSeconds;
        timeoutArmed = true;
    }

    /**
     * Runs the armed statement's onCompletion with the armed timeout applied as a socket read
     * timeout for that call. A SQLException whose message contains SOCKETTIMEOUT closes the
     * socket, clears the pending connection's implConnection and is replaced by error 6106 with
     * SQL state 08S01; other SQLExceptions are rethrown unchanged.
     */
    public void executeWithTimeout() throws SQLException
    {
        Socket s = null;
        int oldTimeout = 0;
        try
        {
            // Cleared before anything can throw, so the armed state is used up even when the call
            // fails.
            timeoutArmed = false;

            if (timeoutSeconds > 0)
            {
                s = getSocket();
                // The old value is kept so the finally block can restore it; the next line turns
                // seconds into milliseconds, so 30 becomes 30000.
                oldTimeout = s.getSoTimeout();
                s.setSoTimeout(timeoutSeconds * 1000);
            }
            
            currentStatement.onCompletion();
        }
        catch (Exception ex)
        {
            if(ex instanceof SQLException)
            {
                SQLException sqlEx = (SQLException) ex;
                
                if (sqlEx.getMessage().indexOf("SOCKETTIMEOUT") != -1)
                {
                    // the read on the socket timed out
                    try
                    {
                        s.close();
                    }
                    catch (IOException e)
                    {
                    }
                    pendingConnection.implConnection = null;
                    throw errorFactory.createWithState(6106, "08S01");
                }
                else
                    throw sqlEx;
            }
        }
        finally
        {
            // reset the socket properties
            try
            {
                // The socket is only fetched when a positive timeout was armed, so with no timeout
                // there is nothing to restore.
                if (s != null)
                {
                    s.setSoTimeout(oldTimeout);
                }
            }
            catch (SocketException e)
            {
            }
        }
    }
	
    /**
     * Pass-through defaults: the client-info setters, decodeString and normalizeString return
     * their input unchanged, getProperty returns null, and setProperty and applyProperties do
     * nothing.
     */
    protected String setClientApplicationName(String value) throws SQLException { return value; }

    protected String setClientHostName(String value) throws SQLException { return value; }
    
    protected String setClientName(String value) throws SQLException { return value; }
    
    public String getProperty(String key) throws SQLException { return null; }
    
    public void setProperty(String key, Object value) throws SQLException {}

    public void applyProperties(Properties props) throws SQLException {}

    protected String decodeString(String value) throws SQLException { return value; }
    
    protected String normalizeString(String prop)  throws SQLException { return prop; }
    
    /**
     * Sends applicationName, clientUser, clientHostName, accountingInfo and programID, in that
     * order, from the connection properties to the connection, skipping those with no value. A
     * failure whose SQL state is in class 08 (connection exception) is rethrown and stops the
     * remaining ones; any other failure becomes a warning on messageHandler and the next property
     * is tried.
     */
    protected void setClientInfo() throws SQLException {
        String applicationName = connectionInfo.getPropertyValue("applicationName");
        String clientUser = connectionInfo.getPropertyValue("clientUser");        
        String clientHostName = connectionInfo.getPropertyValue("clientHostName");
        String accountingInfo = connectionInfo.getPropertyValue("accountingInfo");
        String programId = connectionInfo.getPropertyValue("programID");
        // cleared while the client info is applied, restored afterwards
        int prevState = connection.clientInfoState;
        connection.clientInfoState = 0;
        try {
            if (applicationName != null && applicationName != "")
            {
                try {
                    connection.setClientApplicationName(applicationName);
                } catch (SQLException sqlEx) {
                    if (!sqlEx.getSQLState().startsWith("08"))
                        this.messageHandler.addWarning(sqlEx);
                    else
                        throw sqlEx;
                }
            }
            if (clientUser != null && clientUser != "")
            {
                try {
                    connection.setClientUser(clientUser);
                } catch (SQLException sqlEx) {
                    if (!sqlEx.getSQLState().startsWith("08"))
                        this.messageHandler.addWarning(sqlEx);
                    else
                        throw sqlEx;
                }
            }
            if (clientHostName != null && clientHostName != "")
            {
                try {
                    connection.setClientHostName(clientHostName);
                } catch (SQLException sqlEx) {
                    if (!sqlEx.getSQLState().startsWith("08"))
                        this.messageHandler.addWarning(sqlEx);
                    else
                        throw sqlEx;
                }
            }
            if (accountingInfo != null && accountingInfo != "")
            {
                try {
                    connection.setClientAccountingInfo(accountingInfo);
                } catch (SQLException sqlEx) {
                    if (!sqlEx.getSQLState().startsWith("08"))
                        this.messageHandler.addWarning(sqlEx);
                    else
                        throw sqlEx;
                }
            }
            if (programId != null && programId != "")
            {
                try {
                    connection.setClientProgramID(programId);
                } catch (SQLException sqlEx) {
                    if (!sqlEx.getSQLState().startsWith("08"))
                        this.messageHandler.addWarning(sqlEx);
                    else
                        throw sqlEx;
                }
            }
        }
        finally{
            connection.clientInfoState = prevState;
        }
    }

    public final int getPacketSize() { return packetSize; }
    
    public final void setPacketSize(int packetSize)  throws SQLException { this.packetSize = packetSize; }
    
    protected final int getMinVersion() { return minVersion; }
    
    /**
     * With the default minVersion of 1, only a packet type id of 1 is accepted.
     */
    protected boolean isExpectedReply(int packetTypeId) throws SQLException { return packetTypeId==minVersion; }
    
    protected boolean isStreamingEnabled() { return false; }
    
    protected String getDefaultCharset()  throws SQLException { return ""; }
    
    protected void loadOptions(String key, Properties props) throws SQLException { }
    
    protected void beginTransaction() throws SQLException {}
    
    protected void endTransaction() throws SQLException {}
	
    /**
     * Returns the value saved by the last armTimeout; executeWithTimeout does not reset it.
     */
    public int getTimeoutSeconds()     { return timeoutSeconds; }
	
    public String getDatabaseName() 
    {        
		return connectionInfo.getPropertyValue("databaseName");
   	}
	
    public String getSessionId()
    {
        return null;
    }

    public int getServerVersion()
    {
        return 0;
    }
    
    /**
     * Maps the JVM's file.encoding through DataFileReader.toSybaseCharset and falls back to utf-8
     * when that mapping returns null.
     */
    public String getFileEncoding() 
    {
        String encoding = DataFileReader.toSybaseCharset(System.getProperty("file.encoding"));
        return (encoding==null) ? "utf-8" : encoding;
    }
    
    public boolean isReadOnly()
    {
        return false;
    }
	
    /**
     * Code 9 makes createDataObject build a BinaryLocator; the first result is kept and returned
     * on every later call.
     */
    public BaseData getBitDataType() 
    {
        if (bitData == null)
        {
        	bitData = createDataObject(9, ZeroCounter.ZERO);
        }
        return bitData;
    }
    
    /**
     * Code 4 makes createDataObject build a FloatData, cached in textData after the first call.
     */
    public BaseData getTextDataType() 
    {
        if (textData == null)
        {
        	textData = createDataObject(4, ZeroCounter.ZERO);
        }
        return textData;
    }
    
    /**
     * Code 3 makes createDataObject build a ShortCopyValue, cached in imageData after the first
     * call.
     */
    public BaseData getImageDataType()
    {
        if (imageData == null)
        {
        	imageData = createDataObject(3, ZeroCounter.ZERO);
        }
        return imageData;
    }
    
    /**
     * Code 10 makes createDataObject build a UnicodeData, cached in unicodeData after the first
     * call.
     */
    public BaseData getUnicodeDataType() 
    {
        if (unicodeData == null)
        {
        	unicodeData = createDataObject(10, ZeroCounter.ZERO);
        }
        return unicodeData;
    }
    
    protected String wrapString(String value) 
    {
        return value;
    }
    
    protected Array createArray(String typeName, Object[] elements) throws SQLException 
    { 
    	return null; 
    }
    
    protected Struct createStruct(String typeName, Object[] attributes) throws SQLException 
    { 
    	return null; 
    }
    
    
     /**
      * Determines whether the driver may be connected to the server or not.
      * @param timeout The timeout in seconds.
      * @return true, if the driver is connected. false, if the driver has already been disconnected.
      */
    protected boolean testConnectivity(int timeout)
    {
        // Sends a fixed statement text on an internal statement and reports whether the connection
        // still works. Only an SQL state in class 08 or HYT00 counts as disconnected: it returns
        // false and adds warning 6001 carrying the error message; an error with any other state
        // leaves the result true.
        Statement tempStmt = null;
        boolean ok = true;
        try
        {  
            tempStmt = connection.createStatement();
            
            ((StatementBase)tempStmt).markInternal();
            
            int oldTimeout = 0;
            // The timeout argument is used only when the current protocol connection reports
            // itself secure or encrypted; otherwise it is ignored and the statement runs with its
            // own timeout.
            boolean setTimeout = (connection.implConnection.isSecure() || connection.implConnection.isEncrypted())?true:false;
            
            if (setTimeout)
            {
                oldTimeout = tempStmt.getQueryTimeout();
                tempStmt.setQueryTimeout(timeout);
            }
                tempStmt.execute("Test Server Connectivity");
                if (setTimeout)
                    tempStmt.setQueryTimeout(oldTimeout);
        
        }
        catch (SQLException sqlEx)
        {
            if ((sqlEx.getSQLState().charAt(0) == '0' && sqlEx.getSQLState().charAt(1) == '8') || 
                sqlEx.getSQLState().equalsIgnoreCase("HYT00"))
            {
                    ok = false;
                String[] messageArguments = new String[1];
                messageArguments[0] = sqlEx.getMessage();
                messageHandler.addWarningMessage(6001, messageArguments, sqlEx.getSQLState());
            }
            if (tempStmt != null)
            {
                try
                {
                    tempStmt.close();
                }
                catch (SQLException sqle)
                {
                }
            }
        }
        return ok;
    }
    
   /**
    * At this level both charset getters always throw error 6003 naming the method that was called.
    */
   public String getCommunicationCharset() throws SQLException
   {
       String[] messageArguments = new String[1];
       messageArguments[0] = "Connection.getCommunicationCharset";
       throw errorFactory.createWithArgsDefault(6003, messageArguments);
   }
   
   public String getUnicodeCommunicationCharset() throws SQLException
   {
       String[] messageArguments = new String[1];
       messageArguments[0] = "Connection.getUnicodeCommunicationCharset";
       throw errorFactory.createWithArgsDefault(6003, messageArguments);
   }
   
   public boolean isTransactional()
   {
       return false;
   }

    /**
     * Creates a data object of the given type and sets its value.
     */
    public BaseData createDataObjectWithValue(int jdbcType, Counter column, Object value) throws SQLException
    {
        // Create the appropriate BaseData object
        BaseData obj = createDataObject(jdbcType, column);
        // The same code chooses the class and is passed to setObject, so the value is read under
        // that code.
        obj.setObject(jdbcType, value);
        return obj;
    }
    
	/**
	 * Bulk load is not offered at this level: every call throws message 6165 with SQL state HY000.
	 */
	public DDBulkLoad getBulkLoad() throws SQLException
	{
		BaseMessages errMsg = new BaseMessages();
		throw new SQLException(errMsg.getMessage(6165,null, false), "HY000");
	}
	
    /**
     * Chooses the BaseData subclass for a type code: codes 119 and 120 build a LongTimeData and
     * codes 107 and 121 a TimeIntData, each keeping the code, and any code not listed gives an
     * ObjectData that holds it.
     */
    public BaseData createDataObject(int jdbcType, Counter column) 
    {
        BaseData dat;
        
        switch(jdbcType)
        {
            case 1: 				dat = new CharLocator(connection); break;
            case 2:					dat = new BytesLob(); break;
            case 3: 				dat = new ShortCopyValue(connection); break;
            case 4: 				dat = new FloatData(connection); break;
            case 5: 				dat = new IntegerData(connection); break;
            case 6:   				dat = new DoubleData(connection); break;
            case 7: 				dat = new BigIntData(connection); break;
            case 8: 				dat = new DecimalValue(); break;
            case 9:   				dat = new BinaryLocator(connection); break;
            case 10: 				dat = new UnicodeData(); break;
            case 11:	    		dat = new DateData2(); break;
            case 12:   				dat = new TimeBaseData(); break;
            case 13: 				dat = new TimestampBaseData();  break;
            case 14:      			dat = new StreamLob();     break;
            case 15:				dat = new BinaryStreamData(); break;	
            case 16: 				dat = new Utf8StreamValue(); break;
            case 17:   				dat = new BinaryStreamValue();  break;
            case 18:   				dat = new ReaderLobValue();   break;
            case 19: 				dat = new BlobLob();  break;
            case 20:  				dat = new ClobLobValue();  break;
            case 21:				dat = new DecimalData(); break;
            case 101:   			dat = new ByteArrayData();   break;
            case 102:				dat = new BytesDataValue(); break;
            case 103:				dat = new VariantData(); break;
            case 104:				dat = new DateTimeBinaryData(); break;
            case 105:				dat = new SmallDateTimeData(); break;
            case 106:				dat = new DateIntData(); break;
            case 119:
            case 120:	     		dat = new LongTimeData(jdbcType); break;
            case 112:				dat = new BaseDataBytes(); break;
            case 113:				dat = new VariableBinaryData(); break;
            case 114:				dat = new BinaryData(); break;
            case 115:				dat = new SybaseDateTimeTzData(); break;
            case 116: 				dat = new TimestampData(); break;
            case 117: 				dat = new BinaryDateTimeData(); break;
            case 118: 				dat = new DatetimeDecoder(); break;
            case 107:
            case 121: 				dat = new TimeIntData(jdbcType);  break;
            case 201: 				dat = new DateData(); break;
            case 202: 				dat = new TimeData(); break;
            case 207: 				dat = new StringData(); break;
            case 208: 				dat = new VarcharData(); break;
            case 209: 				dat = new StringDataValue();  break;
            case 210:				dat = new StringData2(); break;

            default:
            	dat = new ObjectData(jdbcType);  break;
       }
       
       // Set for every class, including those constructed without a connection argument; clear()
       // then puts each new object in its empty state before it is returned.
       dat.connection = connection;
       dat.clear();
        
        return dat;
    }
    
    /**
     * Unlike the cached getters above, these four helpers build a new object on every call, from
     * codes 10, 3, 4 and 9 respectively.
     */
    public BaseData newStringValue()
    {
        return createDataObject(10, ZeroCounter.ZERO);
    }

    public BaseData newShortValue()
    {
        return createDataObject(3, ZeroCounter.ZERO);
    }

    public BaseData newIntValue()
    {
        return createDataObject(4, ZeroCounter.ZERO);
    }

    public BaseData newBooleanValue()
    {
        return createDataObject(9, ZeroCounter.ZERO);
    }

    /**
     * Creates a data object for the given value, using the column's type
     * to pick the data type.
     */ 
    public BaseData createDataObjectFor(Object value, Counter column) throws SQLException
    {
        int jdbcType;
        // The column's count is the second input to BaseData.getDataType, which together with the
        // value picks the type code; setObject then gets that same code.
        int col = column.count() ;
        
        // map the value and the column's type to the data type to create
        jdbcType = BaseData.getDataType(value, col);
        BaseData obj = createDataObject(jdbcType, column);
        obj.setObject(jdbcType, value);
        return obj;
    }
    
    /**
     * Returns true if the dataType is a long datatype.
     */
    public boolean isLongDataType(int type) 
    {
        // Codes 14 to 20 inclusive return true and all others false, so 19 is long and 21 is not;
        // the switch always overwrites this initial true.
        boolean isLongDataType = true;
        switch (type)
        {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                isLongDataType = true; break;
            default:
                isLongDataType = false; break;
        }
        return isLongDataType;
    }

    /**
     * At this level there is no localized text and no update counts; both methods return null.
     */
    public String getLocalizedString(String s)
    {
        return null;
    }

    public int[] getUpdateCounts() throws SQLException
    {
        return null;
    }
    
}
