/*
 * Wraps a JDBC Connection so that each call is written to a log before it reaches the wrapped
 * connection, and its outcome after. Every method follows one sequence: print a header naming this
 * connection and the method, print each argument, call enterLog, call the delegate, call exitLog,
 * then print "OK" or "OK (result)". A failure instead calls exitLog and is rethrown through
 * logger.sqlException. init replaces the supplied logger with a per-connection SpyLoggerSwitch,
 * and that switch, not the original logger, is what every statement, metadata object and Clob
 * created here receives, so turning logging off on one connection leaves other connections logging
 * to the same target.
 */
package macromedia.jdbcspysybase;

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
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import macromedia.jdbc.extensions.ExtLogControl;

/**
 * Logs each Connection call with its arguments and result, and wraps the statements and metadata
 * it hands out in spy objects that share the logger.
 */
public class SpyConnection implements Connection, ExtLogControl {
    static private String footprint = "$Revision$";

    /**
     * The wrapped connection that every call is forwarded to. Its results are returned as they
     * are, except statements, metadata and non-null Clobs, which are wrapped first.
     */
    protected Connection delegate;
    /**
     * After init this always holds the SpyLoggerSwitch built there. setEnableLogging and
     * getEnableLogging cast it back, so a subclass that assigns any other SpyLogger here makes
     * those two methods throw ClassCastException.
     */
    protected SpyLogger logger;

    /**
     * Unique id number for this instance.
     */
    private int id;
    /**
     * Last id handed out, shared by all instances and changed only under the SpyConnection class
     * lock in init. It starts at 0, so the first connection initialised gets id 1 and prints as
     * "Connection[1]".
     */
    private static int nextId = 0;

    /**
     * Leaves delegate and logger null. init must be called before any other method, because each
     * one begins with logger.println and would otherwise throw NullPointerException.
     */
    public SpyConnection() {
        super();
    }

    /**
     * Builds and initialises in one step. The logger must not be null, because init reads its
     * fields straight away.
     */
    public SpyConnection(Connection connection, SpyLogger logger) {
        super();
        init(connection, logger);
    }

    /**
     * The connection and everything it hands out log through a switch of their own, so logging
     * can be turned off and on for this connection alone.
     */
    public void init(Connection connection, SpyLogger logger) {
        // The switch starts with the shared logger's settings as they stand at this moment.
        // Because each field is assigned here, later reassigning one of these fields on the shared
        // logger does not change it on this switch.
        SpyLoggerSwitch loggerSwitch = new SpyLoggerSwitch();
        // Output that passes the switch is sent on to the shared logger through target, so all
        // connections can still write to one destination.
        loggerSwitch.target = logger;
        // A new connection starts enabled, so it logs until setEnableLogging(false) is called on
        // it.
        loggerSwitch.enabled = true;
        loggerSwitch.limit = logger.limit;
        loggerSwitch.logTimestamps = logger.logTimestamps;
        loggerSwitch.logEnabled = logger.logEnabled;
        loggerSwitch.debugEnabled = logger.debugEnabled;
        loggerSwitch.logDetails = logger.logDetails;
        loggerSwitch.logFilter = logger.logFilter;

        this.delegate = connection;
        // From here on, this connection and every object it creates use the switch; the logger
        // passed in is reached only through the switch's target.
        this.logger = loggerSwitch;
        // The lock makes the increment and read of nextId one step across threads creating
        // connections at the same time, so no two connections get the same id. For example, with
        // nextId at 4, two concurrent inits get 5 and 6 in some order.
        synchronized (SpyConnection.class) {
            this.id = ++SpyConnection.nextId;
        }
    }

    /**
     * Changes only this connection's switch. Statements, metadata and Clobs made from this
     * connection were handed the same switch object, while the shared logger and other connections
     * keep their own settings.
     */
    public void setEnableLogging(boolean enable) {
        ((SpyLoggerSwitch) logger).enabled = enable;
    }

    /**
     * Reports this connection's switch only, not whether the shared logger itself is logging.
     */
    public boolean getEnableLogging() {
        return ((SpyLoggerSwitch) logger).enabled;
    }

    public void abort(Executor executor) throws SQLException {
        // The header begins with a newline, so each call starts after a blank line, for example
        // "Connection[2].abort(Executor executor)". One "name = value" line follows for each
        // argument.
        logger.println("\n" + this + ".abort(Executor executor)");
        logger.println("executor = " + executor);
        // enterLog is called only after the header and arguments are printed. Each path out of the
        // try below calls exitLog exactly once to match it, and any new return or throw added
        // inside must do the same.
        logger.enterLog();
        try {
            delegate.abort(executor);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // Void methods print a bare OK; methods with a result print it in parentheses instead.
        logger.println("OK");
    }

    public void clearWarnings() throws SQLException {
        logger.println("\n" + this + ".clearWarnings()");
        logger.enterLog();
        try {
            delegate.clearWarnings();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The close is forwarded and logged like any other call. Objects handed out earlier are not
     * closed or released by this wrapper itself.
     */
    public void close() throws SQLException {
        logger.println("\n" + this + ".close()");
        logger.enterLog();
        try {
            delegate.close();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    public void commit() throws SQLException {
        logger.println("\n" + this + ".commit()");
        logger.enterLog();
        try {
            delegate.commit();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        logger.println("\n" + this + ".createArrayOf(String typeName, Object[] elements)");
        logger.println("typeName = " + typeName);
        // Arrays.toString prints the elements, for example "[a, 1]", rather than the array's
        // identity. A null array prints "null", and each element prints through its own toString.
        logger.println("elements = " + Arrays.toString(elements));
        logger.enterLog();
        Array result;
        try {
            result = delegate.createArrayOf(typeName, elements);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // The delegate's Array is logged through its own toString and returned without a wrapper.
        logger.println("OK (" + result + ")");
        return result;
    }

    public Blob createBlob() throws SQLException {
        logger.println("\n" + this + ".createBlob()");
        logger.enterLog();
        Blob result;
        try {
            result = delegate.createBlob();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public Clob createClob() throws SQLException {
        logger.println("\n" + this + ".createClob()");
        logger.enterLog();
        Clob result;
        try {
            result = delegate.createClob();
            // Only a non-null Clob is wrapped in SpyClob with this connection's switch. A null
            // result passes through and logs as "OK (null)". Blob, NClob and SQLXML results from
            // the neighbouring methods are returned without a wrapper.
            if (result != null) {
                result = new SpyClob(result, logger);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public NClob createNClob() throws SQLException {
        logger.println("\n" + this + ".createNClob()");
        logger.enterLog();
        NClob result;
        try {
            result = delegate.createNClob();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public SQLXML createSQLXML() throws SQLException {
        logger.println("\n" + this + ".createSQLXML()");
        logger.enterLog();
        SQLXML result;
        try {
            result = delegate.createSQLXML();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public Statement createStatement() throws SQLException {
        logger.println("\n" + this + ".createStatement()");
        logger.enterLog();
        Statement result;
        try {
            result = delegate.createStatement();
            // The wrapping happens inside the try, so a failure while building the spy statement
            // is also matched with exitLog and converted by sqlException. The creator receives
            // this spy connection, not the delegate, together with the switch.
            result = SpyClassUtility.creator.createStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        // The logged result is the spy statement, so the OK line shows the wrapper's toString
        // rather than the delegate's.
        return result;
    }

    /**
     * The three int arguments are logged in the order the JDBC method takes them and forwarded
     * unchanged; no value is checked here.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        logger.println("\n" + this + ".createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        logger.println("resultSetType = " + resultSetType);
        logger.println("resultSetConcurrency = " + resultSetConcurrency);
        logger.println("resultSetHoldability = " + resultSetHoldability);
        logger.enterLog();
        Statement result;
        try {
            result = delegate.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
            result = SpyClassUtility.creator.createStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        logger.println("\n" + this + ".createStatement(int resultSetType, int resultSetConcurrency)");
        logger.println("resultSetType = " + resultSetType);
        logger.println("resultSetConcurrency = " + resultSetConcurrency);
        logger.enterLog();
        Statement result;
        try {
            result = delegate.createStatement(resultSetType, resultSetConcurrency);
            result = SpyClassUtility.creator.createStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        logger.println("\n" + this + ".createStruct(String typeName, Object[] attributes)");
        logger.println("typeName = " + typeName);
        // Printed with Arrays.toString for the same reason as in createArrayOf, so each attribute
        // value shows in the log.
        logger.println("attributes = " + Arrays.toString(attributes));
        logger.enterLog();
        Struct result;
        try {
            result = delegate.createStruct(typeName, attributes);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Primitive results print through string concatenation, for example "OK (true)".
     */
    public boolean getAutoCommit() throws SQLException {
        logger.println("\n" + this + ".getAutoCommit()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.getAutoCommit();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public String getCatalog() throws SQLException {
        logger.println("\n" + this + ".getCatalog()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getCatalog();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The Properties print through their toString, so every client info name and value appears on
     * the one OK line.
     */
    public Properties getClientInfo() throws SQLException {
        logger.println("\n" + this + ".getClientInfo()");
        logger.enterLog();
        Properties result;
        try {
            result = delegate.getClientInfo();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public String getClientInfo(String name) throws SQLException {
        logger.println("\n" + this + ".getClientInfo(String name)");
        logger.println("name = " + name);
        logger.enterLog();
        String result;
        try {
            result = delegate.getClientInfo(name);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public int getHoldability() throws SQLException {
        logger.println("\n" + this + ".getHoldability()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getHoldability();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        logger.println("\n" + this + ".getMetaData()");
        logger.enterLog();
        DatabaseMetaData result;
        try {
            result = delegate.getMetaData();
            // Metadata is wrapped with this connection's switch and this connection, so metadata
            // calls follow the same enable setting as the connection.
            result = SpyClassUtility.creator.createDatabaseMetaData(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public int getNetworkTimeout() throws SQLException {
        logger.println("\n" + this + ".getNetworkTimeout()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getNetworkTimeout();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public String getSchema() throws SQLException {
        logger.println("\n" + this + ".getSchema()");
        logger.enterLog();
        String result;
        try {
            result = delegate.getSchema();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public int getTransactionIsolation() throws SQLException {
        logger.println("\n" + this + ".getTransactionIsolation()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getTransactionIsolation();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The map prints through its toString and is returned as the delegate gave it.
     */
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        logger.println("\n" + this + ".getTypeMap()");
        logger.enterLog();
        Map<String, Class<?>> result;
        try {
            result = delegate.getTypeMap();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The warning chain is returned as received. Only the first warning's toString, its class and
     * message, appears on the OK line; chained warnings are not printed.
     */
    public SQLWarning getWarnings() throws SQLException {
        logger.println("\n" + this + ".getWarnings()");
        logger.enterLog();
        SQLWarning result;
        try {
            result = delegate.getWarnings();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Calls made after close are still logged and forwarded; this wrapper keeps no closed state of
     * its own and leaves the answer to the delegate.
     */
    public boolean isClosed() throws SQLException {
        logger.println("\n" + this + ".isClosed()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isClosed();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public boolean isReadOnly() throws SQLException {
        logger.println("\n" + this + ".isReadOnly()");
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isReadOnly();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The timeout, in seconds as JDBC defines it, is logged and passed on unchanged.
     */
    public boolean isValid(int timeout) throws SQLException {
        logger.println("\n" + this + ".isValid(int timeout)");
        logger.println("timeout = " + timeout);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isValid(timeout);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The answer comes from the delegate alone; the spy's own classes are not checked here. The
     * argument prints through Class.toString, for example "iface = interface java.sql.Connection".
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        logger.println("\n" + this + ".isWrapperFor(Class iface)");
        logger.println("iface = " + iface);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isWrapperFor(iface);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Both the SQL passed in and the delegate's translation are logged, so the two can be compared
     * on adjacent lines.
     */
    public String nativeSQL(String sql) throws SQLException {
        logger.println("\n" + this + ".nativeSQL(String sql)");
        logger.println("sql = " + sql);
        logger.enterLog();
        String result;
        try {
            result = delegate.nativeSQL(sql);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        logger.println("sql = " + sql);
        logger.println("resultSetType = " + resultSetType);
        logger.println("resultSetConcurrency = " + resultSetConcurrency);
        logger.println("resultSetHoldability = " + resultSetHoldability);
        logger.enterLog();
        CallableStatement result;
        try {
            result = delegate.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
            // Callable statements get their own creator method, so the wrapper returned still
            // implements CallableStatement.
            result = SpyClassUtility.creator.createCallableStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String sql, int resultSetType, int resultSetConcurrency)");
        logger.println("sql = " + sql);
        logger.println("resultSetType = " + resultSetType);
        logger.println("resultSetConcurrency = " + resultSetConcurrency);
        logger.enterLog();
        CallableStatement result;
        try {
            result = delegate.prepareCall(sql, resultSetType, resultSetConcurrency);
            result = SpyClassUtility.creator.createCallableStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Same pattern with only the SQL text logged before the call.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        logger.println("\n" + this + ".prepareCall(String sql)");
        logger.println("sql = " + sql);
        logger.enterLog();
        CallableStatement result;
        try {
            result = delegate.prepareCall(sql);
            result = SpyClassUtility.creator.createCallableStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String sql, int[] columnIndexes)");
        logger.println("sql = " + sql);
        // The column indexes print as a list, for example "[1, 3]", and are forwarded unchanged.
        logger.println("columnIndexes = " + Arrays.toString(columnIndexes));
        logger.enterLog();
        PreparedStatement result;
        try {
            result = delegate.prepareStatement(sql, columnIndexes);
            result = SpyClassUtility.creator.createPreparedStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The column names print through Arrays.toString, for example "[ID, NAME]".
     */
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String sql, String[] columnNames)");
        logger.println("sql = " + sql);
        logger.println("columnNames = " + Arrays.toString(columnNames));
        logger.enterLog();
        PreparedStatement result;
        try {
            result = delegate.prepareStatement(sql, columnNames);
            result = SpyClassUtility.creator.createPreparedStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Every prepared statement, whichever overload makes it, comes back wrapped by
     * createPreparedStatement with this switch.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
        logger.println("sql = " + sql);
        logger.println("resultSetType = " + resultSetType);
        logger.println("resultSetConcurrency = " + resultSetConcurrency);
        logger.println("resultSetHoldability = " + resultSetHoldability);
        logger.enterLog();
        PreparedStatement result;
        try {
            result = delegate.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
            result = SpyClassUtility.creator.createPreparedStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String sql, int resultSetType, int resultSetConcurrency)");
        logger.println("sql = " + sql);
        logger.println("resultSetType = " + resultSetType);
        logger.println("resultSetConcurrency = " + resultSetConcurrency);
        logger.enterLog();
        PreparedStatement result;
        try {
            result = delegate.prepareStatement(sql, resultSetType, resultSetConcurrency);
            result = SpyClassUtility.creator.createPreparedStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The flag is logged as its raw int, for example 1 for Statement.RETURN_GENERATED_KEYS.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String sql, int autoGeneratedKeys)");
        logger.println("sql = " + sql);
        logger.println("autoGeneratedKeys = " + autoGeneratedKeys);
        logger.enterLog();
        PreparedStatement result;
        try {
            result = delegate.prepareStatement(sql, autoGeneratedKeys);
            result = SpyClassUtility.creator.createPreparedStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The SQL is logged before the delegate prepares it, so the text shows in the log even when
     * preparing fails.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        logger.println("\n" + this + ".prepareStatement(String sql)");
        logger.println("sql = " + sql);
        logger.enterLog();
        PreparedStatement result;
        try {
            result = delegate.prepareStatement(sql);
            result = SpyClassUtility.creator.createPreparedStatement(result, logger, this);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Savepoints handed out by setSavepoint are the delegate's own objects, so the delegate gets
     * back the same object it created.
     */
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        logger.println("\n" + this + ".releaseSavepoint(Savepoint savepoint)");
        logger.println("savepoint = " + savepoint);
        logger.enterLog();
        try {
            delegate.releaseSavepoint(savepoint);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The rollback is forwarded with no arguments logged; only the header and the OK or failure
     * are printed.
     */
    public void rollback() throws SQLException {
        logger.println("\n" + this + ".rollback()");
        logger.enterLog();
        try {
            delegate.rollback();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The savepoint prints through its own toString before being passed on unchanged.
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        logger.println("\n" + this + ".rollback(Savepoint savepoint)");
        logger.println("savepoint = " + savepoint);
        logger.enterLog();
        try {
            delegate.rollback(savepoint);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The flag is logged before it reaches the delegate, so the log shows the requested value even
     * when the delegate rejects it.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        logger.println("\n" + this + ".setAutoCommit(boolean autoCommit)");
        logger.println("autoCommit = " + autoCommit);
        logger.enterLog();
        try {
            delegate.setAutoCommit(autoCommit);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    public void setCatalog(String catalog) throws SQLException {
        logger.println("\n" + this + ".setCatalog(String catalog)");
        logger.println("catalog = " + catalog);
        logger.enterLog();
        try {
            delegate.setCatalog(catalog);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The JDBC method declares only SQLClientInfoException, so the general SQLException from
     * sqlException has to be narrowed before it can be thrown.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(String name, String value)");
        logger.println("name = " + name);
        logger.println("value = " + value);
        logger.enterLog();
        try {
            delegate.setClientInfo(name, value);
        } catch (Throwable cause) {
            logger.exitLog();
            SQLException e = logger.sqlException(cause);
            // An SQLClientInfoException is rethrown as it is. Any other SQLException is wrapped
            // with its message, a null map of failed properties and itself as cause. For example,
            // an SQLException with message "closed" becomes an SQLClientInfoException with message
            // "closed" whose getCause returns the original.
            throw e instanceof SQLClientInfoException ? (SQLClientInfoException) e
                : new SQLClientInfoException(e.getMessage(), null, e);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Same narrowing as the single-property overload; the whole Properties object is logged
     * through its toString.
     */
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(Properties properties)");
        logger.println("properties = " + properties);
        logger.enterLog();
        try {
            delegate.setClientInfo(properties);
        } catch (Throwable cause) {
            logger.exitLog();
            SQLException e = logger.sqlException(cause);
            throw e instanceof SQLClientInfoException ? (SQLClientInfoException) e
                : new SQLClientInfoException(e.getMessage(), null, e);
        }
        logger.exitLog();
        logger.println("OK");
    }

    public void setHoldability(int holdability) throws SQLException {
        logger.println("\n" + this + ".setHoldability(int holdability)");
        logger.println("holdability = " + holdability);
        logger.enterLog();
        try {
            delegate.setHoldability(holdability);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The executor prints through its toString and the timeout in milliseconds as given; both
     * reach the delegate unchanged.
     */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        logger.println("\n" + this + ".setNetworkTimeout(Executor executor, int milliseconds)");
        logger.println("executor = " + executor);
        logger.println("milliseconds = " + milliseconds);
        logger.enterLog();
        try {
            delegate.setNetworkTimeout(executor, milliseconds);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The flag is logged and forwarded; this wrapper does not record it.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        logger.println("\n" + this + ".setReadOnly(boolean readOnly)");
        logger.println("readOnly = " + readOnly);
        logger.enterLog();
        try {
            delegate.setReadOnly(readOnly);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The savepoint is returned without a wrapper, so it can be passed back to rollback and
     * releaseSavepoint unchanged.
     */
    public Savepoint setSavepoint() throws SQLException {
        logger.println("\n" + this + ".setSavepoint()");
        logger.enterLog();
        Savepoint result;
        try {
            result = delegate.setSavepoint();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The requested name is logged before the call, and the savepoint the delegate returns is
     * logged after it.
     */
    public Savepoint setSavepoint(String name) throws SQLException {
        logger.println("\n" + this + ".setSavepoint(String name)");
        logger.println("name = " + name);
        logger.enterLog();
        Savepoint result;
        try {
            result = delegate.setSavepoint(name);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The schema name is logged and forwarded unchanged, including null.
     */
    public void setSchema(String schema) throws SQLException {
        logger.println("\n" + this + ".setSchema(String schema)");
        logger.println("schema = " + schema);
        logger.enterLog();
        try {
            delegate.setSchema(schema);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The level is logged as its raw int, for example 2 for Connection.TRANSACTION_READ_COMMITTED.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        logger.println("\n" + this + ".setTransactionIsolation(int level)");
        logger.println("level = " + level);
        logger.enterLog();
        try {
            delegate.setTransactionIsolation(level);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The map prints through its toString, so each type name and class it holds appears in the
     * log.
     */
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        logger.println("\n" + this + ".setTypeMap(Map map)");
        logger.println("map = " + map);
        logger.enterLog();
        try {
            delegate.setTypeMap(map);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        logger.println("\n" + this + ".unwrap(Class iface)");
        logger.println("iface = " + iface);
        logger.enterLog();
        T result;
        try {
            // The object returned comes straight from the delegate and is not a spy, so calls made
            // on it are not logged. The header prints "Class iface" without the type argument.
            result = delegate.unwrap(iface);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String toString() {
        // Each header line names its connection through this id, for example
        // "Connection[3].commit()", so calls from many connections sharing one log can be told
        // apart.
        return "Connection[" + id + "]";
    }
}
