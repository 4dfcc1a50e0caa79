/*
 * Implements java.sql.Connection over a ProtocolBase, which does the server work, and keeps the
 * JDBC-side state in fields: auto-commit, read-only, isolation, holdability, type map, client
 * information and network timeout. initialize(cp, fac, config) must run first. It wires the
 * properties, exception factory, logger and warning context into implConnection, checks the
 * licence, then logs in, under a TimeoutThread when loginTimeout is positive. Most public methods
 * start with checkOpen, which fails with 6009 once implConnection is null. close, abortConnection
 * and markClosed set it to null, and that is what isClosed reports. Statements, metadata and
 * savepoints are made through ClassCreatorFactory.classCreator or BaseSavepoint.
 */
package macromedia.jdbc.sybasebase;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

import javax.security.auth.Subject;

import macromedia.jdbc.base.BaseConnectionInternal;
import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbc.extensions.ExtConnection;
import macromedia.jdbc.extensions.ExtStatementPoolMonitor;
import macromedia.sybaseutil.DebugLog;

/**
 * The physical JDBC connection. The wire work is done by the protocol connection in
 * implConnection; this class keeps the JDBC state and hands the calls on.
 */
public class BaseConnection implements Connection, BaseConnectionInternal, ExtConnection
{
    private static String footprint = "$Revision$";

    /**
     * The protocol connection. Null means closed, and checkOpen guards every call that would reach
     * it.
     */
    public ProtocolBase implConnection;
    public String driverName;
    public int serverVersion = 0;
    public Properties initialProperties = new Properties();
    /**
     * Set while a statement runs under its query timeout. runTimedOperation reads its first result
     * and records the worker thread in timedWorker, so abortTimedOperation can cancel it from
     * another thread and wait for that worker.
     */
    StatementBase timedStatement;
    Thread timedWorker;
    public int rowLimit = 0;
    public int internalMode = 0;
    public ExceptionFactory exceptionFactory;
    public StatementContext warnings;
    public int clientInfoState = 1;
    public boolean cursorNamesDisabled = false;
    public int nameCaseMode = 0;
    public int identifierCaseMode = 0;
    public int nullHandlingMode = 0;
    public DebugLog logger;

    // Scratch objects the value classes share: calendars for date arithmetic, character buffers
    // for formatting date-time values.
    public Calendar calendar = new GregorianCalendar();
    public Calendar gregorianCalendar = new GregorianCalendar();
    public char[] dateFormat = new char[30];
    public char[] patternChars = new char[30];
    // false: doubles are formatted by the driver, not by Double.toString
    public boolean javaDoubleToString = false;
    // Licence limits on batches, bulk load and restricted connections; none is in force unless a
    // licence sets it.
    public boolean batchLimitEnabled = false;
    public boolean limitsEnabled = false;
    public boolean legacyMode = false;
    private boolean xaMode = false;

    /**
     * The merged and checked properties from initialize. getIntProperty and isBulkLoadEnabled read
     * from it, so they need initialize to have run; before that this is null.
     */
    private ConnectionProperties connectionProperties;
    /**
     * Mirrored into implConnection.autoCommit by setAutoCommit, and the two are always changed
     * together.
     */
    private boolean autoCommit = true;
    private boolean readOnly = false;
    /**
     * READ_COMMITTED only until initialize replaces it with the protocol connection's default
     * after login.
     */
    private int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    private int networkTimeout = 0;
    /**
     * Numbers savepoints. It is pre-incremented, so the first savepoint gets 1, and named
     * savepoints use up a number too.
     */
    private int savepointCount = 0;

    /**
     * The client information fields start empty. Their setters turn null into "" before storing it
     * or passing it on.
     */
    private String clientApplicationName = "";
    private String clientUser = "";
    private String clientHostName = "";
    private String clientAccountingInfo = "";
    private String clientProgramID = "";

    public BaseConnection()
    {
    }

    // The data source path (XADataSourceImpl) calls this before the properties are checked.
    public void initialize()
    {
    }

    /**
     * Called by BaseDriver.connect once the properties are merged and checked: sets up the
     * protocol connection, runs the licence check and logs in.
     */
    public void initialize(ConnectionProperties cp, ExceptionFactory fac, DebugLog config)
        throws SQLException
    {
        connectionProperties = cp;
        exceptionFactory = fac;
        logger = config;
        warnings = new StatementContext(fac.getMessages());
        // The protocol connection receives the same warning context, exception factory and logger
        // as this connection.
        implConnection.initialize(this, cp, warnings, fac, config);

        // The licence check runs before any login attempt.
        new LicenseChecker(this).checkLicense();

        // A loginTimeout of 0, absent or not a number sends the login on this thread with no
        // limit. Otherwise TimeoutThread runs it, and runTimedOperation takes its login branch
        // because no statement is being timed.
        int loginTimeout = getIntProperty("loginTimeout", 0);
        if (loginTimeout > 0)
            new TimeoutThread().runWithTimeout(this, loginTimeout, 0, fac);
        else
            runTimedOperation();
        // Read after login so the stored isolation matches the protocol connection's default.
        // resetConnectionState compares against the same value.
        transactionIsolation = implConnection.getDefaultTransactionIsolation();
        implConnection.setClientInfo();
    }

    /**
     * The supported connection properties of this driver, with their defaults and choices.
     */
    public DriverProperties getDriverProperties()
    {
        // A new DriverProperties on each call, filled by the protocol connection.
        DriverProperties dp = new DriverProperties();
        implConnection.addSupportedProperties(dp);
        return dp;
    }

    public ConnectionProperties getProperties()
    {
        return connectionProperties;
    }

    /**
     * The properties the codecs of this connection are created with.
     */
    public Properties getCharsetContext()
    {
        return connectionProperties;
    }

    public ExceptionFactory getExceptionFactory()
    {
        return exceptionFactory;
    }

    /**
     * A connection whose batched inserts go as bulk loads is held to the bulk-load licence.
     */
    public boolean isRestricted()
    {
        return isBulkLoadEnabled();
    }

    /**
     * Batched inserts go as bulk loads when enableBulkLoad (URL or data source) is true.
     */
    public boolean isBulkLoadEnabled()
    {
        // Only the text "true", in any letter case, turns bulk load on. An absent property gives
        // null, and equalsIgnoreCase(null) is false.
        return "true".equalsIgnoreCase(connectionProperties.getPropertyValue("enableBulkLoad"));
    }

    /**
     * 0: when a bulk load cannot start, the rows are inserted one by one.
     */
    public int getBulkLoadErrorMode()
    {
        return 0;
    }

    /**
     * Rows in one bulk-load batch: the bulkLoadBatchSize property (URL or data source), 2048 where
     * it is not given.
     */
    public int getDefaultBatchSize()
    {
        return getIntProperty("bulkLoadBatchSize", 2048);
    }

    /**
     * A licence key cannot be entered on a connection.
     */
    public boolean unlock(String mobileID) throws SQLException
    {
        return false;
    }

    /**
     * The escape translator a statement's SQL is parsed with.
     */
    public EscapeTranslator getSqlOptions() throws SQLException
    {
        return implConnection.createEscapeTranslator();
    }

    /**
     * No statement is run again after a failure.
     */
    public boolean isRecoverable(SQLException e)
    {
        return false;
    }

    public void recover(StatementBase statement) throws SQLException
    {
    }

    public boolean isXaMode()
    {
        return xaMode;
    }

    public void setXaMode(boolean xaMode) throws SQLException
    {
        this.xaMode = xaMode;
    }

    /**
     * Puts a pooled connection back into the state a new one has: no warnings, auto-commit on,
     * read-write, the server's default isolation and the default holdability.
     */
    public void resetConnectionState() throws SQLException
    {
        checkOpen();
        warnings.clearWarnings();
        // The open transaction is rolled back before auto-commit is switched on, so the previous
        // user's uncommitted work does not carry over to the next user of the pooled connection.
        if (!autoCommit)
        {
            implConnection.rollbackTransaction();
            setAutoCommit(true);
        }
        readOnly = false;
        holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
        // A fresh map replaces the old one rather than clearing it, because setTypeMap may have
        // stored the caller's own map object.
        typeMap = new HashMap<String, Class<?>>();
        // The isolation is reset only when it differs from the protocol connection's default.
        if (transactionIsolation != implConnection.getDefaultTransactionIsolation())
            setTransactionIsolation(implConnection.getDefaultTransactionIsolation());
    }

    /**
     * A logical connection of an XA connection closes or is reused: its state is reset unless a
     * global transaction is still active on it.
     */
    public void resetLogicalConnection(boolean xaActive) throws SQLException
    {
        // With a global transaction active, only the warnings are cleared; the rollback and
        // auto-commit change in resetConnectionState would touch that transaction's work.
        if (!xaActive)
            resetConnectionState();
        else
            warnings.clearWarnings();
    }

    /**
     * The logical connection of an XA connection closes: the session closes with it, unless a
     * global transaction is still active on it, which is then ended through its XAResource.
     */
    public void closeLogicalConnection(boolean xaActive) throws SQLException
    {
        // With xaActive true this only clears warnings through resetLogicalConnection. Otherwise
        // the physical session is closed.
        if (xaActive)
            resetLogicalConnection(true);
        else
            close();
    }

    /**
     * The date a time-only value falls on: 2 is today, any other value 1970-01-01.
     */
    public int getVersion()
    {
        return 0;
    }

    /**
     * Unicode column types are reported as NCHAR, NVARCHAR and LONGNVARCHAR, not mapped to the
     * CHAR types.
     */
    public boolean isUnicodeAsChar()
    {
        return false;
    }

    /**
     * Procedure names in catalog results keep a ";n" group number other than 1; 0 would drop
     * every number.
     */
    public int procedureNumberMode()
    {
        return 1;
    }

    /**
     * The longDataCacheSize property, in kilobytes; -1 keeps no long data once it is read.
     */
    public int getServerCapability()
    {
        return getIntProperty("longDataCacheSize", 2048);
    }

    /**
     * A whole-number connection property; the default where it is not given or not a number.
     */
    private int getIntProperty(String name, int defaultValue)
    {
        // Example: bulkLoadBatchSize " 500 " gives 500 after trimming, while "abc" or an absent
        // property gives the default, such as 2048.
        String value = connectionProperties.getPropertyValue(name);
        try
        {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Whether unquoted and quoted identifiers are stored in lower case, then in upper case:
     * { lower, quoted lower, upper, quoted upper }.
     */
    public boolean[] getIdentifierCaseFlags() throws SQLException
    {
        // Each call builds a new metadata object through getMetaData, so the connection must be
        // open.
        DatabaseMetaData md = getMetaData();
        boolean[] flags = { md.storesLowerCaseIdentifiers(), md.storesLowerCaseQuotedIdentifiers(),
                md.storesUpperCaseIdentifiers(), md.storesUpperCaseQuotedIdentifiers() };
        return flags;
    }

    private final void checkOpen() throws SQLException
    {
        // 6009 is the error every guarded method raises once close, abortConnection or markClosed
        // has cleared implConnection.
        if (implConnection == null)
            throw exceptionFactory.createWithCode(6009);
    }

    /**
     * Parses "name=value;name=value" (the spy attributes) into properties.
     */
    public static Properties parseOptions(String options)
    {
        // Example: "a=1; b = 2;c;=x" gives a=1 and b=2. Items with no '=' or starting with '=' are
        // skipped, and names and values are trimmed. A value may contain '=' because only the
        // first one splits. A later duplicate name overwrites the earlier one.
        Properties props = new Properties();
        StringTokenizer st = new StringTokenizer(options, ";");
        while (st.hasMoreTokens())
        {
            String item = st.nextToken();
            int eq = item.indexOf('=');
            if (eq > 0)
                props.setProperty(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
        }
        return props;
    }

    // ------------------------------ statements ------------------------------

    public Statement createStatement() throws SQLException
    {
        // The short forms use the connection's current holdability, so setHoldability changes the
        // default for statements made afterwards.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return createStatement(resultSetType, resultSetConcurrency, holdability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        checkOpen();
        return ClassCreatorFactory.classCreator.createStatementImpl(this, resultSetType,
                resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException
    {
        checkOpen();
        return ClassCreatorFactory.classCreator.createPreparedStatement(this, sql, resultSetType,
                resultSetConcurrency, resultSetHoldability, false, null, null);
    }

    /**
     * The generated-keys forms ask the statement for the identity result.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        checkOpen();
        // Only RETURN_GENERATED_KEYS asks for keys. Any other value, such as NO_GENERATED_KEYS,
        // prepares an ordinary statement.
        return ClassCreatorFactory.classCreator.createPreparedStatement(this, sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability,
                autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS, null, null);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        // The column indexes are not passed on, so the statement is prepared exactly as with
        // RETURN_GENERATED_KEYS.
        return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        checkOpen();
        // Column names, unlike indexes, reach the class creator as the last argument, with
        // generated keys requested.
        return ClassCreatorFactory.classCreator.createPreparedStatement(this, sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability, true, null,
                columnNames);
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return prepareCall(sql, resultSetType, resultSetConcurrency, holdability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException
    {
        checkOpen();
        return ClassCreatorFactory.classCreator.createCallableStatement(this, sql, resultSetType,
                resultSetConcurrency, resultSetHoldability);
    }

    public String nativeSQL(String sql) throws SQLException
    {
        checkOpen();
        // The SQL goes through the same parser and escape translator a statement would use, and
        // the translated text is returned without running it.
        return new BaseSQLParser(sql, 4, true, getSqlOptions(), exceptionFactory).getSqlTextRaw();
    }

    // ------------------------------ transactions ------------------------------

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        checkOpen();
        // Returns at once when the mode does not change, so repeated calls neither begin nor end a
        // transaction.
        if (autoCommit == this.autoCommit)
            return;
        // Turning auto-commit on ends the open transaction, and turning it off begins one. The
        // fields change only after that call returns, so a failed switch leaves the old mode in
        // place.
        if (autoCommit)
            implConnection.endTransaction();
        else
            implConnection.beginTransaction();
        this.autoCommit = autoCommit;
        implConnection.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException
    {
        checkOpen();
        return autoCommit;
    }

    public void commit() throws SQLException
    {
        checkOpen();
        // In auto-commit mode commit and rollback do nothing.
        if (!autoCommit)
            implConnection.commitTransaction();
    }

    public void rollback() throws SQLException
    {
        checkOpen();
        if (!autoCommit)
            implConnection.rollbackTransaction();
    }

    public Savepoint setSavepoint() throws SQLException
    {
        return setSavepoint(null);
    }

    public Savepoint setSavepoint(String name) throws SQLException
    {
        checkOpen();
        // Unnamed savepoints are known on the server as SP plus their number. For example, the
        // third savepoint made on a connection, with no name, is SP3.
        BaseSavepoint sp = new BaseSavepoint(++savepointCount, name);
        implConnection.logError(sp.serverName());
        return sp;
    }

    public void rollback(Savepoint savepoint) throws SQLException
    {
        checkOpen();
        // The cast accepts only savepoints made by this class. Any other Savepoint fails with
        // ClassCastException.
        implConnection.logInfo(((BaseSavepoint)savepoint).serverName());
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        checkOpen();
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
        checkOpen();
        implConnection.setFetchSize(level);
        transactionIsolation = level;
    }

    public int getTransactionIsolation() throws SQLException
    {
        checkOpen();
        return transactionIsolation;
    }

    public boolean isLocalTransactionActive()
    {
        // A local transaction counts as active exactly while auto-commit is off, whether or not
        // any statement has run.
        return !autoCommit;
    }

    // ------------------------------ state ------------------------------

    public void close() throws SQLException
    {
        // Closing twice is a no-op.
        if (implConnection == null)
            return;
        try
        {
            implConnection.closeConnection();
        }
        finally
        {
            // Cleared in finally, so the connection counts as closed even when closeConnection
            // throws, and the error still reaches the caller.
            implConnection = null;
        }
    }

    public boolean isClosed() throws SQLException
    {
        return implConnection == null;
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        checkOpen();
        // A new metadata object on each call, built from the protocol connection's connection
        // info.
        return ClassCreatorFactory.classCreator.createMetaData(this, implConnection.getConnectionInfo());
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        checkOpen();
        // Read-only is only recorded here. resetConnectionState sets it back to false.
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException
    {
        checkOpen();
        return readOnly;
    }

    public void setCatalog(String catalog) throws SQLException
    {
        checkOpen();
        // Changing the catalog switches the database of the server session.
        implConnection.changeDatabase(catalog);
    }

    public String getCatalog() throws SQLException
    {
        checkOpen();
        return implConnection.getPendingText();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        checkOpen();
        return warnings.getWarnings();
    }

    public void clearWarnings() throws SQLException
    {
        checkOpen();
        warnings.clearWarnings();
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        // getTypeMap and setTypeMap skip checkOpen, so they work on a closed connection, and the
        // map is passed in and out by reference.
        return typeMap;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        typeMap = map;
    }

    public void setHoldability(int holdability) throws SQLException
    {
        checkOpen();
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException
    {
        checkOpen();
        return holdability;
    }

    public boolean isValid(int timeout) throws SQLException
    {
        // Returns false without throwing on a closed connection; only an open one is tested
        // against the server.
        return implConnection != null && implConnection.testConnectivity(timeout);
    }

    public void setSchema(String schema) throws SQLException
    {
        // The schema is not kept: setSchema only checks that the connection is open, and getSchema
        // returns null.
        checkOpen();
    }

    public String getSchema() throws SQLException
    {
        checkOpen();
        return null;
    }

    public void abort(Executor executor) throws SQLException
    {
        // The Executor is ignored, and the socket is dropped on the calling thread.
        abortConnection();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        // The Executor is ignored here too, and only the timeout value is stored.
        setNetworkTimeout(milliseconds);
    }

    public void setNetworkTimeout(int milliseconds) throws SQLException
    {
        checkOpen();
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException
    {
        checkOpen();
        return networkTimeout;
    }

    /**
     * Drops the socket without logging out.
     */
    public void abortConnection() throws SQLException
    {
        if (implConnection == null)
            return;
        try
        {
            // Errors while closing the socket are ignored. The connection is marked closed either
            // way, and no logout is sent.
            if (implConnection.getSocket() != null)
                implConnection.getSocket().close();
        }
        catch (java.io.IOException e)
        {
        }
        implConnection = null;
    }

    /**
     * The operation a TimeoutThread runs: the first result of timedStatement when a statement runs
     * under its queryTimeout, else the login.
     */
    void runTimedOperation() throws SQLException
    {
        if (timedStatement != null)
        {
            // The worker records itself before reading, so abortTimedOperation can tell it apart
            // from the timer thread and join it.
            timedWorker = Thread.currentThread();
            timedStatement.readNextResult();
            return;
        }
        implConnection.openConnection();
    }

    /**
     * A statement that ran out of time is cancelled (an attention), and the caller waits until the
     * worker has read the server's answer; a login that ran out of time loses its socket.
     */
    void abortTimedOperation()
    {
        if (timedStatement != null)
        {
            // The worker thread never cancels its own read, because joining itself would wait
            // forever.
            if (Thread.currentThread() == timedWorker)
                return;
            try
            {
                // The steps run in order: cancel, flush the pending results, then wait for the
                // worker to finish. Failures here are dropped, so the timeout path itself does not
                // throw.
                timedStatement.impl.requestCancel();
                timedStatement.impl.flushResults();
                if (timedWorker != null)
                    timedWorker.join();
            }
            catch (SQLException | InterruptedException e)
            {
            }
            return;
        }
        try
        {
            // With no statement being timed, the timeout hit the login. Closing the socket makes
            // the blocked openConnection fail on its next read.
            if (implConnection != null && implConnection.getSocket() != null)
                implConnection.getSocket().close();
        }
        catch (java.io.IOException e)
        {
        }
    }

    public boolean isConnectionFailure(SQLException e)
    {
        String state = e.getSQLState();
        // SQLState class 08 is the standard connection-exception class, for example 08S01. Any
        // state beginning with 08 counts, and a null state does not.
        return state != null && state.startsWith("08");
    }

    public boolean isFatalError(SQLException e)
    {
        return isConnectionFailure(e);
    }

    public void setImplConnection(ProtocolBase implConnection)
    {
        this.implConnection = implConnection;
    }

    public void markClosed(ProtocolBase implConnection)
    {
        // The argument is not compared, so whatever protocol connection is passed, this connection
        // is marked closed.
        this.implConnection = null;
    }

    // ------------------------------ lobs and types ------------------------------

    public Clob createClob() throws SQLException
    {
        checkOpen();
        return (Clob)createNClob();
    }

    public Blob createBlob() throws SQLException
    {
        checkOpen();
        // Each call makes a new, empty blob held in memory, tied to this connection and its
        // exception factory.
        return new SybaseBlob(new InMemoryBlob(exceptionFactory, new macromedia.sybaseutil.MemoryTempBuffer()), this, exceptionFactory);
    }

    public NClob createNClob() throws SQLException
    {
        String[] args = { "Connection.createNClob" };
        // Always raised with 6003, and the message names the method.
        throw exceptionFactory.createWithArgsDefault(6003, args);
    }

    public SQLXML createSQLXML() throws SQLException
    {
        String[] args = { "Connection.createSQLXML" };
        throw exceptionFactory.createWithArgsDefault(6003, args);
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        // Both names share one path, so either name reports Connection.createArrayOf in the error.
        return createArray(typeName, elements);
    }

    public Array createArray(String typeName, Object[] elements) throws SQLException
    {
        checkOpen();
        Array array = implConnection.createArray(typeName, elements);
        // A null from the protocol connection means the array cannot be built, and it becomes a
        // 6003 error.
        if (array == null)
        {
            String[] args = { "Connection.createArrayOf" };
            throw exceptionFactory.createWithArgsDefault(6003, args);
        }
        return array;
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        checkOpen();
        // A null struct is handled the same way as a null array.
        Struct struct = implConnection.createStruct(typeName, attributes);
        if (struct == null)
        {
            String[] args = { "Connection.createStruct" };
            throw exceptionFactory.createWithArgsDefault(6003, args);
        }
        return struct;
    }

    // ------------------------------ client information ------------------------------

    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        try
        {
            setAttribute(name, value);
        }
        catch (SQLException e)
        {
            // Any failure becomes an SQLClientInfoException with the same message and no
            // per-property failure map, the only exception type these setters may throw.
            throw new SQLClientInfoException(e.getMessage(), null);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        // A null set of properties changes nothing. Names are applied one at a time, so a failure
        // stops the loop with the earlier names already set.
        if (properties == null)
            return;
        for (String name : properties.stringPropertyNames())
            setClientInfo(name, properties.getProperty(name));
    }

    public String getClientInfo(String name) throws SQLException
    {
        Object value = getAttribute(name);
        // An unknown name gives null rather than an error.
        return value == null ? null : value.toString();
    }

    public Properties getClientInfo() throws SQLException
    {
        checkOpen();
        Properties props = new Properties();
        // Built fresh on each call from the fields, under the five names getAttribute can find.
        // The lookup in getAttribute is case-sensitive, unlike setAttribute, so "clientuser" finds
        // nothing.
        props.setProperty("ApplicationName", clientApplicationName);
        props.setProperty("ClientUser", clientUser);
        props.setProperty("ClientHostName", clientHostName);
        props.setProperty("ClientAccountingInfo", clientAccountingInfo);
        props.setProperty("ProgramID", clientProgramID);
        return props;
    }

    /**
     * The client information names; any other name is refused with 6003.
     */
    public void setAttribute(String name, Object value) throws SQLException
    {
        checkOpen();
        // Null becomes "" before dispatch, so setting null clears a field. Names match ignoring
        // case, and AccountingInfo is a second name for ClientAccountingInfo. For example,
        // setAttribute("clientuser", null) calls setClientUser("").
        String text = value == null ? "" : value.toString();
        if ("ApplicationName".equalsIgnoreCase(name))
            setClientApplicationName(text);
        else if ("ClientUser".equalsIgnoreCase(name))
            setClientUser(text);
        else if ("ClientHostName".equalsIgnoreCase(name))
            setClientHostName(text);
        else if ("ClientAccountingInfo".equalsIgnoreCase(name) || "AccountingInfo".equalsIgnoreCase(name))
            setClientAccountingInfo(text);
        else if ("ProgramID".equalsIgnoreCase(name))
            setClientProgramID(text);
        else
        {
            String[] args = { name };
            throw exceptionFactory.createWithArgsDefault(6003, args);
        }
    }

    public Object getAttribute(String name) throws SQLException
    {
        checkOpen();
        return getClientInfo().getProperty(name);
    }

    public void setClientApplicationName(String name) throws SQLException
    {
        checkOpen();
        // The stored value is the protocol connection's return value, not the argument. The host
        // name and user setters below work the same way.
        clientApplicationName = implConnection.setClientApplicationName(name == null ? "" : name);
    }

    public String getClientApplicationName() throws SQLException
    {
        return clientApplicationName;
    }

    public void setApplicationName(String name) throws SQLException
    {
        setClientApplicationName(name);
    }

    public String getApplicationName() throws SQLException
    {
        return getClientApplicationName();
    }

    public void setClientHostName(String name) throws SQLException
    {
        checkOpen();
        clientHostName = implConnection.setClientHostName(name == null ? "" : name);
    }

    public String getClientHostName() throws SQLException
    {
        return clientHostName;
    }

    public void setClientUser(String user) throws SQLException
    {
        checkOpen();
        clientUser = implConnection.setClientName(user == null ? "" : user);
    }

    public String getClientUser() throws SQLException
    {
        return clientUser;
    }

    public void setClientAccountingInfo(String info) throws SQLException
    {
        // Accounting info and program id are only kept in fields. Unlike the name, host and user,
        // they are not passed to the protocol connection and need no open connection.
        clientAccountingInfo = info == null ? "" : info;
    }

    public String getClientAccountingInfo() throws SQLException
    {
        return clientAccountingInfo;
    }

    public void setAccountingInfo(String info) throws SQLException
    {
        setClientAccountingInfo(info);
    }

    public String getAccountingInfo() throws SQLException
    {
        return getClientAccountingInfo();
    }

    public void setClientProgramID(String id) throws SQLException
    {
        clientProgramID = id == null ? "" : id;
    }

    public String getClientProgramID() throws SQLException
    {
        return clientProgramID;
    }

    public void setProgramID(String id) throws SQLException
    {
        setClientProgramID(id);
    }

    public String getProgramID() throws SQLException
    {
        return getClientProgramID();
    }

    // ------------------------------ extensions ------------------------------

    public String getCurrentUser() throws SQLException
    {
        checkOpen();
        // Asked of the protocol connection's info on each call; nothing is cached.
        return implConnection.getConnectionInfo().getCurrentUser();
    }

    public void setCurrentUser(String user) throws SQLException
    {
        setCurrentUser(user, (Properties)null);
    }

    public void setCurrentUser(String user, Properties properties) throws SQLException
    {
        String[] args = { "Connection.setCurrentUser" };
        // Switching users is refused with 6003 in every form. The two-argument forms are reached
        // from the one-argument forms with null properties.
        throw exceptionFactory.createWithArgsDefault(6003, args);
    }

    public void setCurrentUser(Subject user) throws SQLException
    {
        setCurrentUser(user, null);
    }

    public void setCurrentUser(Subject user, Properties properties) throws SQLException
    {
        String[] args = { "Connection.setCurrentUser" };
        throw exceptionFactory.createWithArgsDefault(6003, args);
    }

    public void resetUser() throws SQLException
    {
    }

    public boolean supportsReauthentication() throws SQLException
    {
        return false;
    }

    public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException
    {
        // There is no statement pool monitor, so callers get null.
        return null;
    }

    public String getCommunicationCharset() throws SQLException
    {
        checkOpen();
        return implConnection.getCommunicationCharset();
    }

    public String getUnicodeCommunicationCharset() throws SQLException
    {
        checkOpen();
        return implConnection.getUnicodeCommunicationCharset();
    }

    public Connection getInternalConnection() throws SQLException
    {
        // This class is itself the physical connection, so it returns itself.
        return this;
    }

    public DDBulkLoad getBulkLoad() throws SQLException
    {
        checkOpen();
        return implConnection.getBulkLoad();
    }

    public int[] getD2CInfo() throws SQLException
    {
        checkOpen();
        // Hands back the protocol connection's update counts.
        return implConnection.getUpdateCounts();
    }

    // ------------------------------ wrapper ------------------------------

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperSupport.unwrapChecked(iface, this);
    }

    /**
     * A named or numbered savepoint; the server knows it by name.
     */
    static final class BaseSavepoint implements Savepoint
    {
        private final int id;
        private final String name;

        BaseSavepoint(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public int getSavepointId() throws SQLException
        {
            // A savepoint answers either by name or by id, never both. A named one throws on
            // getSavepointId and an unnamed one throws on getSavepointName, even though a named
            // one also carries a number.
            if (name != null)
                throw new SQLException("Named savepoint has no id");
            return id;
        }

        public String getSavepointName() throws SQLException
        {
            if (name == null)
                throw new SQLException("Unnamed savepoint has no name");
            return name;
        }

        String serverName()
        {
            // A named savepoint uses its name on the server. An unnamed one uses SP plus its
            // number, so id 2 gives SP2.
            return name != null ? name : "SP" + id;
        }
    }
}
