/*
 * Takes each JDBC call through a validity check, SQL parsing and the protocol statement, then
 * turns the response into JDBC results. The execute methods that take a key flag lock syncLock,
 * call checkValid, install the SQL through setSql and run executeStatement. executeStatement
 * discards any unread results, sends the request and reads the first result into statementState
 * and updateCount. getResultSet, getUpdateCount and getMoreResults then step through the remaining
 * results one at a time. Batches collect SQL texts in sqlBatch and send them either as one joined
 * request or one text at a time, gathering one count per text in order.
 */
package macromedia.jdbc.sybasebase;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import macromedia.jdbc.extensions.ExtStatement;
import macromedia.sybaseutil.ObjectList;

/**
 * The JDBC Statement. It owns a protocol statement (impl) that sends the SQL and reads the
 * responses, and keeps the JDBC view of the results: statementState is 1 when no result is
 * pending, 2 for a result set, 3 for an update count and 4 once the statement is closed.
 */
public class StatementBase implements Statement, ExtStatement {
    private static String footprint = "$Revision$";

    public BaseConnection connection;
    public AbstractStatement impl;
    public ExceptionFactory errorFactory;
    public StatementContext messageHandler;
    /**
     * The execute, result, close and batch calls lock this object, so only one of them drives the
     * protocol statement at a time.
     */
    public Object syncLock = new Object();
    public int statementState = 1;
    /**
     * An error stored here is thrown by the next checkValid and cleared as it is thrown.
     */
    public SQLException pendingException;
    /**
     * The driver's own codes for cursor kind and concurrency, set by initialize from the JDBC
     * values requested.
     */
    public int internalType = 1;
    public int internalConcurrency = 1;
    public int jdbcResultSetType = ResultSet.TYPE_FORWARD_ONLY;
    public int jdbcConcurrency = ResultSet.CONCUR_READ_ONLY;
    public int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    public boolean inNativeBatch = false;
    /**
     * The state of the first result of the last execution, kept after statementState has moved on;
     * 0 means it has not been read yet.
     */
    public int resultKind = 0;
    public ColumnList resultColumns;

    /**
     * Set to 1 by the batch runners after they install each text, and back to 0 whenever new SQL
     * is parsed.
     */
    int executionMode = 0;
    int maxRows = 0;
    int maxFieldSize = 0;
    int queryTimeout = 0;
    int fetchSize = 0;
    int fetchDirection = ResultSet.FETCH_FORWARD;
    int longDataCacheSize = 2048;
    /**
     * Holds -1 whenever the current result is not an update count.
     */
    int updateCount = -1;
    boolean escapeProcessing = true;
    boolean poolable = false;
    boolean closeOnCompletion = false;
    /**
     * The result set handed out for the current result; it is dropped before the next result is
     * read.
     */
    ResultSet currentResultSet;
    ColumnList generatedKeys;
    /**
     * SQL texts queued by addBatch; the list is created on the first add.
     */
    ObjectList sqlBatch;

    public StatementBase() {
    }

    public StatementBase(BaseConnection connection, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        // A statement built directly is never marked cacheable.
        initialize(connection, resultSetType, resultSetConcurrency, resultSetHoldability, false);
    }

    /**
     * Scroll-insensitive results are cached on the client (internal type 2), scroll-sensitive ones
     * are re-read by key (internal type 4); concurrency 1 is read-only, 2 updatable.
     */
    public void initialize(BaseConnection connection, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, boolean cacheable) throws SQLException {
        this.connection = connection;
        this.errorFactory = connection.exceptionFactory;
        // Each statement gets its own warning context, built on the connection's messages.
        this.messageHandler = new StatementContext(errorFactory.getMessages());
        this.holdability = resultSetHoldability;
        // The row limit starts from the connection's setting and can be changed later with
        // setMaxRows.
        this.maxRows = connection.rowLimit;
        statementState = 1;
        switch (resultSetType) {
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
            internalType = 2;
            jdbcResultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
            break;
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            internalType = 4;
            jdbcResultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
            break;
        default:
            // Any other type, forward-only included, maps to internal type 1.
            internalType = 1;
            jdbcResultSetType = ResultSet.TYPE_FORWARD_ONLY;
        }
        // Any concurrency other than CONCUR_UPDATABLE is read-only internally. The JDBC value is
        // still stored as given and returned by getResultSetConcurrency.
        internalConcurrency = (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) ? 2 : 1;
        jdbcConcurrency = resultSetConcurrency;
        // The protocol statement must be created and initialized before any execute. Its owner,
        // the connection's escape translator, is later handed to the SQL parser in parseSql.
        impl = connection.implConnection.createAllPurposeStatement(internalType, internalConcurrency);
        impl.initialize(connection.implConnection, messageHandler);
        impl.setOwner(connection.implConnection.createEscapeTranslator());
    }

    /**
     * A statement is valid while it and its connection are open; an error kept for the next call
     * is thrown first.
     */
    final void checkValid() throws SQLException {
        if (pendingException != null) {
            SQLException e = pendingException;
            // The field is cleared before the throw, so each stored error comes out only once.
            pendingException = null;
            throw e;
        }
        // protocolVersion 1 is refused with the same error as a closed statement or a missing
        // protocol connection.
        if (statementState == 4 || connection.implConnection == null
                || connection.implConnection.protocolVersion == 1) {
            throw errorFactory.createWithCode(6009);
        }
    }

    final void checkValidForExecute() throws SQLException {
        checkValid();
    }

    // ------------------------------ hooks for the subclasses ------------------------------

    void parseSql(String sql) throws SQLException {
        // The parser gets the parameter style the protocol statement reports for this text, the
        // escape flag as it stands now, and the escape translator.
        setParsedSql(new BaseSQLParser(sql, impl.getParamType(sql), escapeProcessing,
                impl.owner, errorFactory), false);
    }

    /**
     * Installs new SQL text; text equal to the installed statement's is kept as it is.
     */
    void setSql(String sql) throws SQLException {
        BaseSQLParser current = impl.getStatementState();
        // Running the same SQL again skips the parse, and with it the clearResults in
        // setParsedSql; executeStatement clears the old results instead.
        if (current == null || !sql.equals(current.getSql())) {
            parseSql(sql);
        }
    }

    void setParsedSql(BaseSQLParser parsedSql, boolean fromOpenCursor) throws SQLException {
        // The previous SQL's result set is dropped, but the rest of its response is not read here.
        clearResults(false);
        impl.setStatementState(parsedSql);
        setExecutionMode(0);
    }

    void setExecutionMode(int mode) {
        executionMode = mode;
    }

    boolean isInBatch() {
        return false;
    }

    void resetBatch() throws SQLException {
        if (sqlBatch != null) {
            // Only the contents are removed; the list itself is kept for the next addBatch.
            sqlBatch.clear();
        }
    }

    /**
     * BatchMechanism=SingleStatement sends the rows of a batch one at a time.
     */
    protected boolean requiresSingleExecution() {
        String mechanism = connection.implConnection.connectionInfo.getProperty("BatchMechanism");
        return mechanism != null && mechanism.equalsIgnoreCase("SingleStatement");
    }

    void bindParameters() throws SQLException {
        // executeStatement calls this before each send; here it passes only the fetch size on.
        impl.setFetchSize(fetchSize);
    }

    void describe() throws SQLException {
        // The column list is built once and reused until clearResults sets it back to null.
        if (resultColumns == null) {
            resultColumns = impl.prepareResult(impl.currentResult);
        }
    }

    public void markInternal() {
        // A nonzero count makes clearResults(true) skip reading further results.
        impl.count = 1;
    }

    public AbstractStatement getSession() {
        return impl;
    }

    public void activate() {
        // This sets the no-result state even after close, so checkValid passes again on this
        // statement.
        statementState = 1;
    }

    public void passivate() {
        try {
            // An error while discarding results is dropped, so the warnings below are cleared
            // either way.
            clearResults(true);
        } catch (SQLException e) {
        }
        messageHandler.clearWarnings();
    }

    /**
     * Sends the request and reads its first result. Warnings of the previous execution go first.
     */
    void executeStatement() throws SQLException {
        // Unread results of the previous execution are read and discarded before the new request
        // goes out, and the previous keys and warnings are dropped.
        clearResults(true);
        generatedKeys = null;
        messageHandler.clearWarnings();
        bindParameters();
        try {
            if (queryTimeout > 0) {
                // The timeout is armed only when one is set; with the default 0 the request runs
                // without a limit.
                connection.implConnection.armTimeout(connection, impl, queryTimeout);
            }
            if (inNativeBatch) {
                impl.flushBatch();
            } else {
                impl.execute();
            }
            // a native batch's counts come from getBatchResults; it leaves no result to read
            finishExecution(!inNativeBatch);
        } catch (SQLException e) {
            // On failure the state is reset first, and a fatal error marks the connection closed
            // before the exception goes on to the caller.
            processException(e);
            throw e;
        }
    }

    /**
     * Reads the kind of the first result; an update count is fetched at once.
     */
    void finishExecution(boolean readResult) throws SQLException {
        resultKind = 0;
        updateCount = -1;
        // A native batch leaves state 1 and updateCount -1.
        if (!readResult) {
            statementState = 1;
            return;
        }
        if (connection.implConnection.timeoutArmed) {
            connection.implConnection.executeWithTimeout();
        }
        // With a timeout, the read goes through TimeoutThread with the connection and the limit.
        // timedStatement points at this statement only for that time, and the finally clears it
        // even when the read fails.
        if (queryTimeout > 0) {
            connection.timedStatement = this;
            connection.timedWorker = null;
            try {
                new TimeoutThread().runWithTimeout(connection, queryTimeout, 1, errorFactory);
            } finally {
                connection.timedStatement = null;
            }
        } else {
            readNextResult();
        }
        // resultKind keeps this first state for the batch runner's switch and for ensureResults.
        resultKind = statementState;
    }

    final void readNextResult() throws SQLException {
        statementState = impl.getResultCount();
        // Any code other than 2, a result set, or 3, an update count, becomes 1, meaning no
        // result.
        if (statementState != 2 && statementState != 3) {
            statementState = 1;
        }
        // The row count is read only for an update-count result.
        updateCount = (statementState == 3) ? impl.getRowCount() : -1;
    }

    /**
     * Drops the current result set; with flush, the rest of the response is read and discarded.
     * An internal statement (impl.count set) has that one result only.
     */
    void clearResults(boolean flush) throws SQLException {
        if (currentResultSet != null) {
            ResultSet rs = currentResultSet;
            // The field is cleared before the close, so it is already null even if close throws.
            currentResultSet = null;
            rs.close();
        }
        if (flush && impl.count == 0) {
            // Each processPending reads one more result, so the loop ends once the protocol
            // statement reports something other than a result set or a count.
            while (statementState == 2 || statementState == 3) {
                processPending();
            }
        }
        resultColumns = null;
        // A closed statement stays in state 4.
        if (statementState != 4) {
            statementState = 1;
        }
    }

    void processException(SQLException e) throws SQLException {
        // A failed execution leaves no result to read.
        statementState = 1;
        updateCount = -1;
        if (connection.isFatalError(e)) {
            connection.markClosed(null);
        }
    }

    /**
     * Makes sure the results of the last execution have been read: a statement that was executed
     * without reading its first result reads it now.
     */
    void ensureResults(int state, boolean read) throws SQLException {
        // Reads only if no first result has been taken (resultKind 0), none is pending, and SQL is
        // installed.
        if (read && resultKind == 0 && statementState == 1 && impl.getStatementState() != null) {
            readNextResult();
            resultKind = statementState;
        }
    }

    /**
     * Skips the pending result and reads the next one.
     */
    void processPending() throws SQLException {
        // the protocol statement finishes the rows of a result set never handed out itself
        if (statementState == 2 && currentResultSet != null) {
            ResultSet rs = currentResultSet;
            currentResultSet = null;
            rs.close();
        }
        // After this, statementState and updateCount describe the next result.
        readNextResult();
    }

    /**
     * Update counts of a batch that ran as one request: one count per row, taken in order from the
     * results; rows without a count of their own report SUCCESS_NO_INFO.
     */
    int[] getUpdateCounts(int rows) throws SQLException {
        // Example with rows 3 and results count 1, count 1, then none: counts becomes [1, 1,
        // SUCCESS_NO_INFO]. Counts beyond rows are read and dropped.
        int[] counts = new int[rows];
        int i = 0;
        while (statementState != 1) {
            if (statementState == 2) {
                // A result set among the results fails the batch, carrying the counts gathered so
                // far.
                throw new BatchUpdateWrapper(errorFactory.createWithCode(6053), copyCounts(counts, i));
            }
            if (i < rows) {
                counts[i++] = updateCount;
            }
            try {
                readNextResult();
            } catch (SQLException e) {
                // A read error likewise carries only the counts taken before it.
                throw new BatchUpdateWrapper(e, copyCounts(counts, i));
            }
        }
        for (; i < rows; i++) {
            counts[i] = Statement.SUCCESS_NO_INFO;
        }
        return counts;
    }

    private static int[] copyCounts(int[] counts, int length) {
        // Keeps the first length counts, which are the rows that finished before the failure.
        int[] copy = new int[length];
        System.arraycopy(counts, 0, copy, 0, length);
        return copy;
    }

    boolean executeInternal() throws SQLException {
        executeStatement();
        // Returns true only when the first result is a result set.
        return statementState == 2;
    }

    ResultSet executeQueryInternal() throws SQLException {
        executeStatement();
        // Leading update counts are skipped, so a text that updates first and then selects still
        // returns its rows. Having no result set at all raises an error.
        while (statementState == 3) {
            readNextResult();
        }
        if (statementState != 2) {
            throw errorFactory.createWithCode(6012);
        }
        return getResultSet();
    }

    /**
     * With generated keys asked for, the identity result that follows the update count is read
     * before the rest of the response is discarded.
     */
    int executeUpdateInternal() throws SQLException {
        executeStatement();
        // The count is 0 when the first result is not an update count.
        int count = (statementState == 3) ? updateCount : 0;
        // impl.dirty carries the generated-keys request set by the executeUpdate and execute
        // overloads.
        if (impl.dirty && statementState == 3) {
            generatedKeys = impl.getNextResult();
        }
        // Everything after the count and the keys is read and discarded, so the statement is left
        // with no pending result.
        clearResults(true);
        return count;
    }

    protected int[] executeBatchRows(ObjectList batchList) throws SQLException {
        // Joined execution needs both that the property does not force single rows and that the
        // protocol statement accepts the batch.
        if (!requiresSingleExecution() && impl.canHandle(batchList)) {
            return executeMultiValueBatch();
        }
        return executeBatchOneByOne();
    }

    /**
     * Sends the statement batch as one request, the texts joined by the statement separator.
     */
    protected int[] executeMultiValueBatch() throws SQLException {
        int size = (sqlBatch == null) ? 0 : sqlBatch.size();
        // An empty or never-created batch returns an empty count array without sending anything.
        if (size == 0) {
            return new int[0];
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                // The separator goes only between texts. For texts A and B the request is A, the
                // separator, then B.
                buf.append(impl.getEscapeChar());
            }
            buf.append((String) sqlBatch.get(i));
        }
        setSql(buf.toString());
        setExecutionMode(1);
        executeStatement();
        // One count per queued text is taken from the results of the single request.
        return getUpdateCounts(size);
    }

    /**
     * Runs the statement batch one SQL text at a time; a failing row ends the batch with the
     * counts of the rows before it.
     */
    protected int[] executeBatchOneByOne() throws SQLException {
        int size = (sqlBatch == null) ? 0 : sqlBatch.size();
        int[] results = new int[size];
        for (int i = 0; i < size; i++) {
            try {
                setSql((String) sqlBatch.get(i));
                setExecutionMode(1);
                executeStatement();
                // resultKind, not statementState, is checked because it holds the first result of
                // this row.
                switch (resultKind) {
                case 2:
                    throw errorFactory.createWithCode(6053);
                case 3:
                    results[i] = updateCount;
                    break;
                default:
                    results[i] = Statement.SUCCESS_NO_INFO;
                }
                // Any further results of this row are discarded before the next row is sent.
                clearResults(true);
            } catch (SQLException e) {
                // Only the rows before i finished, so the copy holds exactly i counts.
                throw new BatchUpdateWrapper(e, copyCounts(results, i));
            }
        }
        return results;
    }

    // ------------------------------ java.sql.Statement ------------------------------

    public ResultSet executeQuery(String sql) throws SQLException {
        synchronized (syncLock) {
            checkValid();
            setSql(sql);
            return executeQueryInternal();
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        return executeUpdate(sql, Statement.NO_GENERATED_KEYS);
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        synchronized (syncLock) {
            checkValid();
            // The request is stored on the protocol statement, where executeUpdateInternal and
            // getGeneratedKeys read it back.
            impl.dirty = (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS);
            setSql(sql);
            return executeUpdateInternal();
        }
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        // The column indexes are not passed on: any call of this form just asks for generated
        // keys.
        return executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        // Likewise, the column names are not passed on.
        return executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public boolean execute(String sql) throws SQLException {
        return execute(sql, Statement.NO_GENERATED_KEYS);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        synchronized (syncLock) {
            checkValid();
            impl.dirty = (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS);
            setSql(sql);
            return executeInternal();
        }
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return execute(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return execute(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public void close() throws SQLException {
        synchronized (syncLock) {
            // A second close returns at once.
            if (statementState == 4) {
                return;
            }
            try {
                // Without a protocol connection nothing is sent. The finally still marks the
                // statement closed and drops the batch, even if discarding results throws.
                if (connection.implConnection != null) {
                    clearResults(true);
                    impl.prepare();
                }
            } finally {
                statementState = 4;
                sqlBatch = null;
            }
        }
    }

    public boolean isClosed() throws SQLException {
        return statementState == 4;
    }

    public ResultSet getResultSet() throws SQLException {
        synchronized (syncLock) {
            checkValid();
            // Returns null whenever the current result is not a result set.
            if (statementState != 2) {
                return null;
            }
            // The result set is built once per result and returned again until the next result or
            // clearResults drops it.
            if (currentResultSet == null) {
                ColumnList columns = impl.prepareResult(impl.currentResult);
                ResultSetBase rows = impl.getResultSet();
                currentResultSet = ClassCreatorFactory.classCreator.createArrayResultSet(this, columns, rows);
                rows.setFetchSize(fetchSize);
            }
            return currentResultSet;
        }
    }

    public int getUpdateCount() throws SQLException {
        synchronized (syncLock) {
            checkValid();
            return (statementState == 3) ? updateCount : -1;
        }
    }

    public boolean getMoreResults() throws SQLException {
        return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
    }

    public boolean getMoreResults(int current) throws SQLException {
        synchronized (syncLock) {
            checkValid();
            // With no pending result it returns false without reading anything.
            if (statementState == 1) {
                return false;
            }
            // The current result set is closed and the next result read, and true comes back only
            // if that result is a result set.
            processPending();
            return statementState == 2;
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        synchronized (syncLock) {
            checkValid();
            // Keys already read by executeUpdate are used first. Otherwise, if keys were asked for
            // and a result is still pending, the next result supplies the columns.
            ColumnList columns = generatedKeys;
            if (columns == null && impl.dirty && statementState != 1) {
                columns = impl.getNextResult();
            }
            // Stored keys are handed out only once.
            generatedKeys = null;
            ResultSetBase rows = impl.getGeneratedKeys();
            // Missing columns or rows give an empty result set instead of null.
            if (columns == null || rows == null) {
                columns = new ColumnList();
                rows = new ValueArrayResultSet(new Object[0], 0, connection.implConnection);
            }
            return ClassCreatorFactory.classCreator.createArrayResultSet(this, columns, rows);
        }
    }

    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    /**
     * The protocol statement sends this limit as the server's text size.
     */
    public void setMaxFieldSize(int max) throws SQLException {
        // A negative value is rejected with an error naming the property; maxRows, queryTimeout
        // and fetchSize use the same check.
        if (max < 0) {
            throw errorFactory.createWithArgsDefault(6002, new String[] {"maxFieldSize"});
        }
        maxFieldSize = max;
        impl.setQueryTimeout(max);
    }

    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    public void setMaxRows(int max) throws SQLException {
        if (max < 0) {
            throw errorFactory.createWithArgsDefault(6002, new String[] {"maxRows"});
        }
        // The new limit is only stored here.
        maxRows = max;
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        escapeProcessing = enable;
    }

    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        if (seconds < 0) {
            throw errorFactory.createWithArgsDefault(6002, new String[] {"queryTimeout"});
        }
        // The value takes effect at the next execute, where a positive value arms the timeout; 0
        // means no limit.
        queryTimeout = seconds;
    }

    /**
     * Sends an attention to the server; the running request ends with the cancel error.
     */
    public void cancel() throws SQLException {
        // cancel does not take syncLock, so another thread may call it while an execute is
        // running.
        checkValid();
        impl.requestCancel();
        impl.flushResults();
    }

    public SQLWarning getWarnings() throws SQLException {
        return messageHandler.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        messageHandler.clearWarnings();
    }

    public void setCursorName(String name) throws SQLException {
        impl.setCursorName(name);
    }

    public void setFetchDirection(int direction) throws SQLException {
        fetchDirection = direction;
        // The direction is stored here and also passed straight to the protocol statement.
        impl.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw errorFactory.createWithArgsDefault(6002, new String[] {"fetchSize"});
        }
        // Stored only; bindParameters and getResultSet pass it on at the next execute or result.
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public int getResultSetConcurrency() throws SQLException {
        return jdbcConcurrency;
    }

    public int getResultSetType() throws SQLException {
        return jdbcResultSetType;
    }

    public int getResultSetHoldability() throws SQLException {
        return holdability;
    }

    public void addBatch(String sql) throws SQLException {
        synchronized (syncLock) {
            checkValid();
            // The queue is created on the first add.
            if (sqlBatch == null) {
                sqlBatch = new ObjectList();
            }
            sqlBatch.add(sql);
        }
    }

    public void clearBatch() throws SQLException {
        synchronized (syncLock) {
            resetBatch();
        }
    }

    public int[] executeBatch() throws SQLException {
        synchronized (syncLock) {
            checkValid();
            try {
                // The texts come from sqlBatch, not from the argument.
                return executeBatchRows(null);
            } catch (SQLException e) {
                // A batch error passes through unchanged; any other error is wrapped with an empty
                // count array.
                if (e instanceof BatchUpdateException) {
                    throw e;
                }
                throw new BatchUpdateWrapper(e, new int[0]);
            } finally {
                // The queue is emptied whether the batch succeeded or failed.
                resetBatch();
            }
        }
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public void setPoolable(boolean poolable) throws SQLException {
        this.poolable = poolable;
    }

    public boolean isPoolable() throws SQLException {
        return poolable;
    }

    public void closeOnCompletion() throws SQLException {
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return closeOnCompletion;
    }

    public void setLongDataCacheSize(int cacheSize) throws SQLException {
        longDataCacheSize = cacheSize;
    }

    public int getLongDataCacheSize() throws SQLException {
        return longDataCacheSize;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperSupport.unwrapChecked(iface, this);
    }
}
