/*
 * Implements a prepared statement over a protocol-level statement object (super.impl), which holds
 * the parsed SQL, parameter names and statement handle. Setters first check that the statement and
 * connection are usable, then store typed values in the ParameterList `parameters`. Whenever a
 * value's SQL type changes, they raise its typesChanged flag. addBatch moves the current list into
 * `batches` and gives the setters a fresh list. bindParameters passes the first batchCount rows to
 * impl before execution. executeBatch either runs natively, builds multi-row SQL in chunks
 * (prepared, or with values inlined through a helper Statement), or runs rows one at a time. The
 * fields valueTemplate, lastBatchSize, lastSql and currentSql carry the generated SQL and its
 * handle from one chunk to the next. Parameter metadata is inferred by tokenizing the SQL and
 * issuing describe queries against the referenced table or SQL fragments.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.BatchUpdateException;
import java.sql.Clob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import macromedia.jdbc.sybase.SybaseImplConnection;
import macromedia.jdbc.sybase.SybaseStatement;
import macromedia.jdbcx.sybasebase.PreparedStatementWrapper;

/**
 * <code>SybasePreparedStatement</code> provides the capability to set parameter 
 * values and track the results of a SQL query.
 */
public class SybasePreparedStatement 
        extends StatementBase
        implements   java.sql.PreparedStatement
{

    // SCCS versioninfo:
    private static String footprint = "$Revision$";

    /**
     * One ParameterList per batch row. Entries at or beyond batchCount are kept so that addBatch
     * can reuse them after resetBatch, which only zeroes the count.
     */
    private macromedia.sybaseutil.ObjectList batches;
    /**
     * Number of valid rows at the front of batches. validateBatch, bindParameters and every batch
     * executor read only indices 0 to batchCount-1.
     */
    private int batchCount = 0;
    /**
     * Reusable list passed to impl.setSync by bindParameters. It is refilled with exactly the
     * first batchCount rows, so spare cached lists in batches never reach impl.
     */
    private macromedia.sybaseutil.ObjectList batchCopy;
    /**
     * Row the setters currently write into. addBatch stores this object in batches and swaps in a
     * different list, so later setter calls cannot alter a stored row.
     */
    public ParameterList parameters;
    /**
     * Set by prepareParameterMetaData after the parameters have been handed to impl and described,
     * so that work happens at most once per statement.
     */
    boolean parametersBound = false;
    /**
     * True only while executeBatch runs. bindParameters checks it to decide whether the current
     * parameters must first be turned into the single batch row.
     */
    private boolean inBatch = false;
    /**
     * Switches addBatch into "replace row 0" mode. It is set only around internal calls from
     * bindParameters and executeBatchOneByOne.
     */
    private boolean addingToBatch = false;
    /**
     * When non-null, getOuterStatement returns this object instead of the statement itself.
     */
    PreparedStatementWrapper wrapper;
    /**
     * The requested type, concurrency and holdability are stored unchanged by initialize and stay
     * -1 until then. The effective values go into jdbcResultSetType and jdbcConcurrency instead.
     */
    int resultSetType = -1;
    int resultSetConcurrency = -1;
    int resultSetHoldability = -1;
    public boolean cacheable = true;
    /**
     * Local flag cleared at the end of initialize. It is distinct from impl's dirty flag, which
     * isDescribed reports.
     */
    boolean dirty;
    /**
     * Counts rows accepted under the batch-limit branch of addBatch. It is compared against
     * ConnectionLimits.getMaxBatchRows.
     */
    public int batchRowCount = 0;    

    // State for multi-row batch execution
    private String valueTemplate = null;
    /**
     * Parameter count (rows times parameters per row) of the multi-row SQL built most recently.
     * executeChunkedBatch keeps it across calls to decide whether currentSql and lastSql can be
     * reused.
     */
    private int lastBatchSize = 0;
    /**
     * Statement handle prepared for the last rebuilt chunk SQL. It is reinstalled for chunks of
     * the same size and released before a differently sized chunk is prepared.
     */
    private String lastSql = null;
    /**
     * Multi-row SQL text for the current chunk size, shared by both chunking executors.
     */
    private String currentSql = null;
    /**
     * Plain Statement created on first use by executeBatchWithStatement and closed by close().
     */
    private Statement helperStatement;

    /**
     * Creates an uninitialized <code>SybasePreparedStatement</code>.
     */
    public SybasePreparedStatement() {
        // Leaves batches and parameters null, so initialize (or the full constructor) must run
        // before addBatch or any setter is used.
        super();
    }

    /**
     * Constructs a SybasePreparedStatement.
     */
    public SybasePreparedStatement(BaseConnection connection, String sql, 
                                   int resultSetType, 
                                   int resultSetConcurrency,
                                   int resultSetHoldability,
                                   boolean cacheable,
                                   ColumnList pCurrentResult,
                                   String[] pParameterNames)
    throws SQLException {
        // Delegates to initialize, so a fully constructed instance and a no-argument instance that
        // is initialized later go through the same setup.
        initialize(connection, sql, 
            resultSetType, resultSetConcurrency, resultSetHoldability, 
            cacheable,
            pCurrentResult, pParameterNames);
    }

    /**
     * Determines if the specified type is a national character data type.
     */
    public static boolean isNationalCharType(int type) {
        // setObject uses this to send a Clob from another connection through setNCharacterStream
        // rather than setCharacterStream when the target type is one of these four.
        switch (type) {
        case java.sql.Types.LONGNVARCHAR :
        case java.sql.Types.NCHAR :
        case java.sql.Types.NVARCHAR :
        case java.sql.Types.NCLOB :
            return true;
        default :
            return false;
        }
    }

    /**
     * Standard initializer.
     */
    public void initialize(BaseConnection connection, String sql,
                  int resultSetType, int resultSetConcurrency, 
                  int resultSetHoldability, boolean cacheable, 
                  ColumnList pCurrentResult,
                  String[] pParameterNames)
    throws SQLException {
        // Base setup runs first. The lines after it link the protocol statement back to this
        // object and give it the result columns and parameter names supplied by the caller. impl's
        // dirty flag starts equal to the cacheable argument.
        super.initialize(connection, 
            resultSetType, resultSetConcurrency, resultSetHoldability,
            cacheable);
        ((SybaseStatement)super.impl).cursor = this;
        ((SybaseStatement)super.impl).dirty = cacheable;
        // Requested values are kept as given so that getRequestedResultSetType and
        // getRequestedResultSetConcurrency can report them even when the effective values differ.
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
        ((SybaseStatement)super.impl).currentResult = pCurrentResult;
        ((SybaseStatement)super.impl).parameterNames = pParameterNames;
        ((SybaseStatement)super.impl).maxRows = connection.internalMode;
        parseSql(sql);
        setSql(sql);
        // A fresh batch list means re-initializing a statement drops any rows and cached lists
        // from earlier use.
        batches = new macromedia.sybaseutil.ObjectList();
        // internalConcurrency 1 maps to read-only. Every other value maps to updatable.
        if (super.internalConcurrency == 1) {
            super.jdbcConcurrency = ResultSet.CONCUR_READ_ONLY;
        } else {
            super.jdbcConcurrency = ResultSet.CONCUR_UPDATABLE;
        }
        // Worked mapping: internalType 1 gives TYPE_FORWARD_ONLY, 2 or 3 give
        // TYPE_SCROLL_INSENSITIVE, and anything else (for example 4) gives TYPE_SCROLL_SENSITIVE.
        if (super.internalType == 1) {
            super.jdbcResultSetType = ResultSet.TYPE_FORWARD_ONLY;
        } else if (super.internalType != 3
                && super.internalType != 2) {
            super.jdbcResultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
        } else {
            super.jdbcResultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
        }
        dirty = false;

    }

    /**
     * Used by setNull and the typed setObject overloads. Below Java 1.6 the code is returned
     * untouched. From 1.6 on, -8 becomes NCHAR and -10 becomes NCLOB, so setNull(1, -8) stores an
     * NCHAR null, while any other code passes through unchanged.
     */
    protected int mapSqlType(int sqlType) {
        // Before JDK 1.6 we do not support mapping to
        // the new sql types.
        if (macromedia.sybaseutil.JavaVersion.getVersion() < 1.6) {
            return sqlType;
        }
        
        if (sqlType == -8) {
                return Types.NCHAR;
        }
        if (sqlType == -10) {
            return Types.NCLOB;
        }
        return sqlType;
    }
    
    /**
     * Returns the value requested at initialize, not the effective jdbcResultSetType derived from
     * internalType.
     */
    public int getRequestedResultSetType() {
        return resultSetType;
    }

    public int getRequestedResultSetConcurrency() {
        return resultSetConcurrency;
    }

    /**
     * Reads impl's dirty flag, which initialize seeded from the cacheable argument.
     */
    public boolean isDescribed() {
        return ((SybaseStatement)super.impl).dirty;
    }

    /**
     * Returns the parameter-name array handed to initialize, shared with impl rather than copied
     * here.
     */
    public String[] getSqlParts() {
        return ((SybaseStatement)super.impl).parameterNames;
    }

    /**
     * Discards pending results, installs the new parsed state on impl, and creates a ParameterList
     * sized to its parameter count only when none exists, so values set before a re-parse survive.
     * The list is then registered with impl and the mode is set to 2, the mode the
     * single-execution methods use.
     */
    @Override
    final void setParsedSql(BaseSQLParser parsedSql, boolean pFromOpenCursor)
    throws SQLException {
        clearResults(false);
        super.impl.setStatementState(parsedSql);
        if (parameters == null) {
            parameters = new ParameterList(((SybaseStatement)super.impl).statementState.getParameterCount(), 
                super.errorFactory, super.connection);
        }
        super.impl.executeWith(parameters);
        setExecutionMode(2);
    }

    /**
     * Lets code that must hand out the user-facing statement return the wrapper when one is
     * attached.
     */
    final PreparedStatement getOuterStatement() {
        if (wrapper != null) {
            return wrapper;
        }
        return this;
    }

    /**
     * Closes the prepared statement and all associated result sets.
     * @exception SQLException If anything goes wrong
     */
    @Override
    public void close() throws SQLException {
        // Under the statement lock, parameter values are cleared unless the statement is already
        // in state 4. The list and batch references are then dropped, and the helper Statement is
        // closed before the base close runs.
        synchronized (super.syncLock) {
            if (super.statementState != 4) {
                clearParameters();
            }
            parameters = null;
            batchCopy = null;
            batches = null;
            if (helperStatement != null) {
                helperStatement.close();
                helperStatement = null;
            }
            super.close();
        }
    }

    /**
     * SQL SELECT statement with or without IN parameters.
     *
     * @return  ResultSet for a fully constructed SQL SELECT statement with or without IN parameters
     */
    public ResultSet executeQuery() throws SQLException {
        // Each public entry point repeats this guard: state 4, a missing implConnection, or
        // protocolVersion 1 all fail with error 6009 before anything else happens.
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // Single executions use mode 2. The batch paths below switch to mode 1.
            setExecutionMode(2);
            return super.executeQueryInternal();
        }
    }
    
    /**
     *  Checks that all parameters are set and hands the batch rows to the statement.
     */
    @Override
    void bindParameters()
    throws SQLException {
        // Outside of executeBatch the current parameters become the only batch row.
        if (!inBatch) {
            // Outside executeBatch, addingToBatch makes addBatch overwrite row 0 with the current
            // parameters and set batchCount to 1, so a plain execute binds exactly one row. The
            // flag is cleared right away so user calls to addBatch append again.
            addingToBatch = true;
            addBatch();
            addingToBatch = false;
        }
        
        // Every row must be complete. One unset parameter in any row raises error 6010 with state
        // 07009 before impl sees any data.
        validateBatch();
        
        // The copy list is allocated once and cleared on later calls, so repeated executions don't
        // allocate a new list each time.
        if (batchCopy == null) {
            batchCopy = new macromedia.sybaseutil.ObjectList(batchCount);
        }
        else {
            batchCopy.clear();
        }
        
        for (int ii = 0; ii < batchCount; ii++) {
            batchCopy.add(batches.get(ii));
        }
        
        // impl receives the copy holding only the live rows, then the base class performs the
        // actual binding.
        super.impl.setSync(batchCopy);
        super.bindParameters();
    }
    
    /**
     * After every finished execution batchCount returns to 0, so the one-row batch created for a
     * plain execute does not leak into a later executeBatch.
     */
    @Override
    final void finishExecution(boolean res)
    throws SQLException {
        super.finishExecution(res);
        resetBatch();
    }

    /**
     * Dummy for JDBC conformance.  Throws an exception since the statement has been constructed.
     *
     * @return  ResultSet  generated by the SQL statement
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // Every SQL-string form of execute, executeQuery, executeUpdate and addBatch throws error
        // 6011, naming the overload called.
        String msgParams[] = {"executeQuery(String sql)"};
        throw super.errorFactory.createWithArgsDefault(6011, msgParams);
    }

    /**
     * Checks all rows in this batch to verify that all parameters are set.
     */
    private final void validateBatch() 
    throws SQLException {
        // Checks rows 0 to batchCount-1 in order and stops at the first incomplete one.
        for (int ii = 0; ii < batchCount; ii++) {
            checkParameters((ParameterList)batches.get(ii));
        }
    }

    /**
     * Checks that all values of a batch copy have been set.
     */
    private final void checkParameters(ParameterList valList)
    throws SQLException {
        // Both a missing row and a row with an unset value give the same error 6010 / 07009.
        if ( (valList == null) || (!valList.isComplete())) {
            throw super.errorFactory.createWithState(6010, "07009");
        }
    }

    /**
     * Returns the number of rows affected by a non-SELECT statement such as INSERT or DELETE.
     *
     * @return  number of rows affected by a non-SELECT statement such as INSERT or DELETE
     */
    public int executeUpdate() throws SQLException {
        // Same guard and mode as executeQuery. The update count comes from the base
        // executeUpdateInternal.
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            setExecutionMode(2);
            return super.executeUpdateInternal();
        }
    }

    /**
     * Unsupported dummy for JDBC conformance since the statement has already been constructed.
     *
     * @return  number of rows affected by a non-SELECT statement such as INSERT or DELETE
     */
    @Override
    public int executeUpdate(String sql)
    throws SQLException {
        String msgParams[] = {"executeUpdate(String sql)"};
        throw super.errorFactory.createWithArgsDefault(6011, msgParams);
    }

    /**
     * Unsupported dummy for JDBC conformance since the statement has already been constructed.
     *
     * @param   autoGeneratedKeys - flag to indicate whether auto-generated keys should be identified.
     * @return  number of rows affected by a non-SELECT statement such as INSERT or DELETE
     */
    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys)
    throws SQLException {
        String msgParams[] = {"executeUpdate(String sql, int autoGeneratedKeys)"};
        throw super.errorFactory.createWithArgsDefault(6011, msgParams);
    }

    /**
     * Called by setParameterValue with the target SQL type. NULL, JAVA_OBJECT, DISTINCT and REF
     * are always rejected with 6022 / HY004. STRUCT and ARRAY pass only when the connection
     * reports support, and every other code, including -1 from the stream setters, passes.
     */
    final void checkResultSetType(int sqlType)
    throws SQLException {
        switch (sqlType) {
        case java.sql.Types.NULL :
        case java.sql.Types.JAVA_OBJECT:
        case java.sql.Types.DISTINCT:
        case java.sql.Types.REF:
            throw super.errorFactory.createWithState(6022, "HY004");
        case java.sql.Types.STRUCT:
        {
            if (super.connection.implConnection.supportsStruct()) {
                break;
            }
            throw super.errorFactory.createWithState(6022, "HY004");
        }
        case java.sql.Types.ARRAY:
        {
            if (super.connection.implConnection.supportsArray()) {
                break;
            }
            throw super.errorFactory.createWithState(6022, "HY004");
        }
        }
    }

    /**
     * Decides whether the batch has to be executed without native batch support.
     */
    @Override
    protected final boolean requiresSingleExecution() {
        // Native batching stays allowed when the connection both uses dynamic prepare and is
        // restricted. In all other cases the base class decides.
        if (super.connection.implConnection.usesDynamicPrepare() && super.connection.isRestricted()) {
            return false;
        }
        return super.requiresSingleExecution();        
    }

    /**
     * Batch command execution.
     *
     * @exception SQLException A batch exception will be thrown if any individual commands or system errors occur.
     * @return The array of update counts for each individual commands executed.
     */    
    @Override
    public int[] executeBatch() throws SQLException {

        // Stays null unless one of the execution paths fills it. A null result is reported after
        // the lock is released.
        int results[] = null;

        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // An empty batch returns a zero-length array without clearing warnings or touching
            // impl.
            if (batchCount == 0) {
                return new int[0];
            }
            try {
                // inBatch must be true before execution starts, so bindParameters uses the rows
                // already collected instead of replacing row 0 with the current parameters.
                inBatch = true;
                super.messageHandler.clearWarnings();
    
                // The native path is taken only when impl.hasMoreResults() is true and single
                // execution is not required. Otherwise executeBatchRows chooses among chunked,
                // inline-literal and base row-wise execution.
                if (super.impl.hasMoreResults() && !requiresSingleExecution()) {
                    // Native batch execution.
                    setExecutionMode(1);
                    super.inNativeBatch = true;
                    try {
                        executeStatement();
                    } catch (SQLException e) {
                        // A recoverable error triggers one reconnect and one retry. A second
                        // failure is not retried and reaches the outer catch, where it is wrapped.
                        // A non-recoverable error is processed first and then rethrown.
                        if (super.connection.isRecoverable(e)) {
                            super.connection.recover(this);
                            executeStatement();                          
                        }
                        else {
                            processException(e);
                            throw e;
                        }
                    }
                    results = super.impl.getBatchResults();
                } else {
                    results = executeBatchRows(batches);
                }    
            }
            catch (SQLException e) {
                // BatchUpdateExceptions built by the row-wise paths keep their partial counts. Any
                // other SQLException is wrapped with an empty count array.
                if (e instanceof BatchUpdateException) {
                    throw e;
                }
                throw new BatchUpdateWrapper(e, new int[0]);
            }
        
            finally {
                // Runs on success and failure alike, so a failed batch is discarded and the
                // statement leaves batch mode.
                resetBatch();
                inBatch = false;
                super.inNativeBatch = false;
            }
        }
        // Any path that returns no count array is reported as error 6090, wrapped in a
        // BatchUpdateWrapper with no counts.
        if (results == null) {
            throw new BatchUpdateWrapper(super.errorFactory.createWithCode(6090), new int[0]);
        }
        return results;
    }

    /**
     * Determines if a statement is currently in a batch.
     */
    @Override
    final boolean isInBatch() {
        return inBatch;
    }

    /**
     * Order of preference: chunked multi-row prepared execution, then multi-row SQL with inlined
     * literals, then the base class's row-wise handling.
     */
    @Override
    protected final int[] executeBatchRows(macromedia.sybaseutil.ObjectList batchList)
    throws SQLException {
        if (super.impl.useChunkedBatch()) {
            return executeChunkedBatch();
        }
        
        if (super.impl.useStatementBatch()) {
            return executeBatchWithStatement();
        }
        
        return super.executeBatchRows(batchList);
    }
                              
    /**
     * Builds one statement by repeating the original SQL once per row, separated by impl's escape
     * character. All rows' values are copied into a single ParameterList of batchCount ×
     * parameterCount entries and executed once. The original SQL, mode and parameter list are
     * restored afterwards.
     */
    @Override
    protected final int[] executeMultiValueBatch()
    throws SQLException {
        ParameterList origParams = parameters;
        BaseSQLParser pss = ((SybaseStatement)super.impl).statementState;
        String origSql = pss.getSql();
        String newSql = null;
        int j = ((SybaseStatement)super.impl).statementState.getParameterCount();
        int params = batchCount * j;
        ParameterList newParams = 
            new ParameterList(params, super.errorFactory, super.connection);
        StringBuilder buf = new StringBuilder();
        
        for (int ii = 0; ii < batchCount; ii++) {
            ParameterList valList = (ParameterList)batches.get(ii);
            ParameterValue value = null;
            for (int jj = 1; jj <= valList.getParameterCount(); jj++) {
                value = valList.getParameter(jj, 1);
                // getParameter returning null means the row was never filled, reported like any
                // incomplete row.
                if (value == null) {
                    throw super.errorFactory.createWithState(6010, "07009");
                }
                
                // Values are laid out row by row.
                newParams.setParameter(ii * valList.getParameterCount() + jj, 1, value);
            }
            // Separator goes before every row except the first. For 3 rows the text is SQL, sep,
            // SQL, sep, SQL.
            if (ii != 0) {
                buf.append(super.impl.getEscapeChar());
            }
            buf.append(((SybaseStatement)super.impl).statementState.getSql());
        }   
        
        try {
            macromedia.sybaseutil.ObjectList batchList = 
                new macromedia.sybaseutil.ObjectList();
            batchList.add(newParams);
            setExecutionMode(1);
            super.impl.setSync(batchList);                              
            newSql = buf.toString();
            BaseSQLParser newPss = new BaseSQLParser(newSql, 
            super.impl.getParamType(newSql), 
                ((SybaseImplConnection)super.connection.implConnection).sqlSyntaxMode, 
                super.connection.getSqlOptions(), 
                super.errorFactory);
            super.impl.setStatementState(newPss);
            // Binding and execution run against the temporary parser. A recoverable failure is
            // retried once after reconnecting, without rebinding.
            try {
                super.bindParameters();
                super.impl.execute();
                super.finishExecution(true);
            } catch (SQLException e) {
                if (super.connection.isRecoverable(e)) {
                    super.connection.recover(this);
                    super.impl.execute();
                    super.finishExecution(true);                            
                }
                else {
                    processException(e);
                    throw e;
                }
            }
            // Asks for one count per original batch row, even though the server saw one combined
            // statement.
            return getUpdateCounts(batchCount);
    
        }
        finally {
        // Revert to the original values.
            setSql(origSql);
            setExecutionMode(1);
            parameters = origParams;
        }
    }
    
    /**
     * Sends the batch in chunks, each one prepared statement whose SQL is the original text
     * followed by ", valueTemplate" for every extra row. All rows' values go into one parameter
     * list. Statement handles are cached across chunks of equal size, and impl's original state,
     * handle, mode and parameters are restored in the finally block.
     */
    protected final int[]
    executeChunkedBatch()
    throws SQLException {
        int [] results = null;
        int chunkSize;
        int []chunkResults;
        int batchIdx = 0;
        int params;
        boolean rebuild;
        ParameterValue value = null;
    
        ParameterList origParams = parameters;
        ParameterList newParams;
        BaseSQLParser pss = ((SybaseStatement)super.impl).statementState;
        String origSql = pss.getSql();
    
        // The template is extracted once from a throwaway parse of the original SQL and then
        // cached in the field for all later batches on this statement.
        if (valueTemplate == null) {
            BaseSQLParser dummy = new BaseSQLParser(origSql, 
                super.impl.getParamType(origSql),
                ((SybaseImplConnection)super.connection.implConnection).sqlSyntaxMode, 
                super.connection.getSqlOptions(), 
                super.errorFactory);
            valueTemplate = dummy.getValuesClause();
        }
        // The handle in effect before chunking is saved so the finally block can reinstall it.
        String origValues = super.impl.getStatementHandle();
        // The row limit from impl caps how many parameters one chunk may carry.
        int packetSize = super.impl.getMaxRowsLimit();
        
        results = new int[batchCount];
        
        // Create chunks of size chunkSize.
        int n = pss.getParameterCount();
        // Example: a limit of 1000 and 3 parameters per row give chunks of 333 rows. A limit at or
        // below the parameter count falls back to one row per chunk.
        if (packetSize > n) {
            chunkSize = packetSize / n;
        }
        else {
            chunkSize = 1;
        }
        
        StringBuilder buf = new StringBuilder();
        int units = 0;
        try {
            while (batchIdx < batchCount) {
                // The last chunk takes the remainder. 700 rows with chunkSize 333 run as 333, 333
                // and 34.
                if (batchCount - batchIdx < chunkSize) {
                    units = batchCount - batchIdx;
                }
                else {
                    units = chunkSize;
                }
                
                params = units  * n;
                // The SQL is rebuilt only when the parameter total differs from the previous
                // chunk's. Consecutive full chunks, and a new batch whose first chunk matches the
                // saved lastBatchSize, reuse currentSql and the lastSql handle.
                if (params != lastBatchSize) {
                    rebuild = true;
                }
                else {
                    rebuild = false;
                }
                
                // Each chunk gets a fresh list sized to units × n, so values from an earlier chunk
                // are never resent.
                newParams = new ParameterList(params, super.errorFactory, super.connection);
                if (rebuild) {
                    buf.setLength(0);
                }
                
                // batchIdx advances across chunks, so each chunk continues from the next unsent
                // row.
                for (int ii = 0; ii < units; ii++) {
                    ParameterList valList = (ParameterList)batches.get(batchIdx);
                    ParameterValue prevValues[] = null;
                    ColumnInfo prevCol = null;
                    for (int jj = 1; jj <= valList.getParameterCount(); jj++) {
                        value = valList.getParameter(jj, 1);
                        ColumnInfo col = valList.getColumnInfo(jj-1);
                        if (value == null) {
                            throw super.errorFactory.createWithState(6010, "07009");
                        }
                        
                        // Values are laid out row by row.
                        newParams.setParameter(ii * valList.getParameterCount() + jj, 1, value);
                        // Column info slots are zero-based while parameter slots are one-based,
                        // hence the -1. Row 1, parameter 2 of a 3-parameter row fills parameter 6
                        // and column slot 5.
                        newParams.setColumnInfo(ii * valList.getParameterCount() + jj - 1, col);
                    }
                    // Only during a rebuild: the first row contributes the full original SQL, and
                    // each later row adds a comma and the values template.
                    if (rebuild) {
                        if (ii != 0) {
                            buf.append(',');
                            buf.append(valueTemplate);
                        } 
                        else {
                            buf.append(origSql);
                        }
                    }
                    batchIdx++;
                }
                // Size and text are saved only after a rebuild. Otherwise the previous chunk's
                // currentSql is used unchanged.
                if (rebuild) {
                    lastBatchSize = params;
                    currentSql = buf.toString();
                }
                macromedia.sybaseutil.ObjectList batchList =
                    new macromedia.sybaseutil.ObjectList();
                batchList.add(newParams);
                setExecutionMode(1);
                super.impl.setSync(batchList);
                
                // impl gets a fresh parsed state for every chunk, even when the SQL text is
                // reused.
                BaseSQLParser newPss = new BaseSQLParser(currentSql, 
                    super.impl.getParamType(currentSql),
                    ((SybaseImplConnection)super.connection.implConnection).sqlSyntaxMode,
                    super.connection.getSqlOptions(),
                    super.errorFactory);
                                        
                super.impl.setStatementState(newPss);
                super.bindParameters();
    
                // On a rebuild, the handle of the previous size is released first. executeWith
                // then prepares the new SQL and its handle is saved in lastSql. Equal-size chunks
                // only reinstall the saved handle.
                if (rebuild) {
                    if (lastSql != null) {    
                        super.impl.setStatementHandle(lastSql);                
                        super.impl.releaseStatement();
                    }
                    super.impl.executeWith(newParams);
                    lastSql = super.impl.getStatementHandle();
                }
                else {
                    super.impl.setStatementHandle(lastSql);
                }
                super.impl.execute();
                super.finishExecution(true);        
                chunkResults = getUpdateCounts(units);
                // Adds each chunk's first update count into results[0]. The other slots of results
                // are not written here and keep their initial 0.
                results[0] += chunkResults[0] ;
                
            }
        }    
        catch (SQLException ex) {
            // impl builds the batch exception from the failure and the counts gathered so far.
            throw super.impl.buildBatchException(ex, results);
        }
        finally {
            // Revert to the original values.
            BaseSQLParser dummy = new BaseSQLParser(origSql, 
                super.impl.getParamType(origSql),
                ((SybaseImplConnection)super.connection.implConnection).sqlSyntaxMode,
                super.connection.getSqlOptions(),
                super.errorFactory);
            super.impl.setStatementState(dummy);                              
            super.impl.setStatementHandle(origValues);                            
            setExecutionMode(1);                        
            parameters = origParams;
        }                
        
        return results;
    }
    
    /**
     * Same chunking as executeChunkedBatch, but each value is rendered by impl.buildSql and
     * substituted into the multi-row text. Each chunk runs as a plain update through the helper
     * Statement, with no prepared handle.
     */
    protected final int[]
    executeBatchWithStatement()
    throws SQLException {
        int [] results = null;
        int chunkSize;
        int batchIdx;
        ParameterValue value = null;
    
        BaseSQLParser pss = ((SybaseStatement)super.impl).statementState;
        String origSql = pss.getSql();
    
        if (valueTemplate == null) {
            BaseSQLParser dummy = new BaseSQLParser(origSql, 
                super.impl.getParamType(origSql),
                ((SybaseImplConnection)super.connection.implConnection).sqlSyntaxMode, 
                super.connection.getSqlOptions(), 
                super.errorFactory);
            
            valueTemplate = dummy.getValuesClause();
        }

        results = new int[batchCount];
        
        // n holds impl's row limit here. Inside the loop it is reused for the parameter total of
        // the current chunk.
        int n = super.impl.getMaxRowsLimit();
        
        int m = pss.getParameterCount();
        if (n > m) {
            chunkSize = n / m;
        }
        else {
            chunkSize = 1;
        }

        batchIdx = 0;
        // Reset per call, so the first chunk of every batch builds its text from scratch.
        lastBatchSize = 0;
        int units = 0;
        while (batchIdx < batchCount) {
            if (batchCount - batchIdx < chunkSize) {
                units = batchCount - batchIdx;
            }
            else {
                units = chunkSize;
            }
            
            n = units  * m;
            // The text is built in full only for the first chunk. A smaller final chunk is
            // produced by trimming rows off the end instead.
            if (n != lastBatchSize) {
                if (0 == lastBatchSize) {    
                    StringBuilder buf = new StringBuilder();
                    for (int ii = 0; ii < units; ii++) {
                        if (ii != 0) {
                            buf.append(',');
                            buf.append(valueTemplate);
                        } 
                        else {
                            buf.append(origSql);
                        }                    
                    }
                    currentSql = buf.toString();
                }
                else {
                    // Each dropped row is one comma plus the template. Example: m=2, a first chunk
                    // of 5 rows (n=10) and a last chunk of 2 rows (n=4) remove (10-4)×(len+1)/2 =
                    // 3×(len+1) characters, leaving 2 rows.
                    currentSql = 
                        currentSql.substring(0, currentSql.length() -
                            (lastBatchSize - n) * 
                            (valueTemplate.length() + 1) / m);
                }
                lastBatchSize = n;
            }
            
            // Parsed anew for every chunk, because setParameter below writes rendered literals
            // into this parser.
            BaseSQLParser newPss = new BaseSQLParser(currentSql, 
                super.impl.getParamType(currentSql), 
                ((SybaseImplConnection)super.connection.implConnection).sqlSyntaxMode,            
                super.connection.getSqlOptions(), 
                super.errorFactory);
                        
            for (int ii = 0; ii < units; ii++) {
                ParameterList valList = (ParameterList)batches.get(batchIdx);
                ParameterValue prevValues[] = null;
                for (int jj = 1; jj <= valList.getParameterCount(); jj++) {
                    value = valList.getParameter(jj, 1);
                    if (value == null) {
                        throw super.errorFactory.createWithState(6010, "07009");
                    }
                    
                    // Values are laid out row by row.
                    newPss.setParameter(ii * valList.getParameterCount() + jj - 1,
                        super.impl.buildSql(value));
                }
                batchIdx++;
            }    

            // Created once and kept across chunks and batches. close() releases it.
            if (helperStatement == null) {
                helperStatement = super.connection.createStatement();
            }
            int ret = helperStatement.executeUpdate(newPss.getSqlTextRaw());
            // Each chunk's update count is summed into results[0]. The other slots keep their
            // initial 0.
            results[0] += ret;
            
        }
        return results;
    }
     
    /**
     * Runs each stored row as its own execution. batches is temporarily replaced by an empty list
     * so that addBatch in replace mode puts just that row at position 0. Each result kind is
     * translated into a JDBC update count.
     */
    @Override
    protected final int[] executeBatchOneByOne()
    throws SQLException {
        int[] results = new int[batchCount];
        // Saved so the caller's rows can be read by index and put back both on success and on
        // failure.
        macromedia.sybaseutil.ObjectList origBatches = batches;
        batches = new macromedia.sybaseutil.ObjectList();
        ParameterList origParams = parameters;
        
        // Captured before the loop because each addBatch call in replace mode resets batchCount to
        // 1.
        int size = batchCount;
        
        for (int ii = 0; ii < size; ii++) {
            try {
                parameters = (ParameterList)origBatches.get(ii);
                addingToBatch = true;
                addBatch();
                addingToBatch = false;
                setExecutionMode(1);
                try {
                    // A recoverable failure gets one reconnect and retry. Others are processed and
                    // rethrown to the per-row handler below.
                    executeStatement();
                } catch (SQLException e) {
                    if (super.connection.isRecoverable(e)) {
                        super.connection.recover(this);
                        executeStatement();
                    }
                    else {
                        processException(e);
                        throw e;
                    }
                }
                // Result kind 0 gives SUCCESS_NO_INFO, kind 1 gives 0, kind 2 (a result set) fails
                // the batch with 6053, and kind 3 uses impl's row count.
                switch (super.resultKind) {
                case 0 :
                    results[ii] = java.sql.Statement.SUCCESS_NO_INFO;
                    break;
                case 1 :
                    results[ii] = 0;
                    break;
                case 2 :
                    throw super.errorFactory.createWithCode(6053);
                case 3 :
                    results[ii] = super.impl.getRowCount();
                    break;
                }
                
            } catch (SQLException e) {
                SQLException exceptions = null;
                int[] partial_results = null;
                // Only rows that finished are reported. A failure on the third row (ii=2) yields a
                // two-entry array.
                if (ii > 0) {
                    partial_results = new int[ii];
                }
                else {
                    partial_results = new int[0];
                }
                for (int jj = 0; jj < ii; jj++) {
                    partial_results[jj] = results[jj];
                }
                batches = origBatches;
                throw new BatchUpdateWrapper(e, partial_results);
            } finally {
                // Restores the user's parameter list after every row, whether it succeeded or not.
                parameters = origParams;
            }            
        }
        // Restores the caller's row list after the loop, just as the error path does before
        // throwing.
        batches = origBatches;
        return results;
    }    

    /**
     * Sets a parameter to an SQL NULL.
     *
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param sqlType the SQL type code defined in java.sql.Types
     * @exception SQLException Thrown on error
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
        
        // NULL and OTHER carry no usable type, so those nulls are stored as CHAR with block type
        // 10. Other codes take their block type from BaseData.getDataType.
        int jdbcType = mapSqlType(sqlType);
        if ((jdbcType == java.sql.Types.NULL)
            || (jdbcType == java.sql.Types.OTHER))
        {
            // Can't tell the type from this so let's assume character
            setParameterValue(parameterIndex, null, 10, 
                              java.sql.Types.CHAR, -1);
        }
        else {
            setParameterValue(parameterIndex, null, 
                        BaseData.getDataType(jdbcType), jdbcType, -1);
        }
        }
    }

    /**
     * Sets a boolean parameter.
     *
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x the value of the parameter
     * @exception SQLException Thrown on error
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        // Each primitive setter follows the same steps: fetch the slot, flag typesChanged only if
        // its SQL type differs from the new one, store the value, then record the new type.
        ParameterValue current = parameters.getValue(parameterIndex);

        // Setting the same index twice as boolean leaves typesChanged untouched. Switching it
        // from, say, INTEGER to BIT raises the flag.
        if (current.sqlType != java.sql.Types.BIT) {
            parameters.typesChanged = true;
        }
        current.setValue(x);
        current.sqlType = java.sql.Types.BIT;
        }
    }

    /**
     * Sets a byte parameter.
     *
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setByte(int parameterIndex, byte x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        // Same pattern as setBoolean, with TINYINT as the recorded type.
        ParameterValue current = parameters.getValue(parameterIndex);

        if (current.sqlType != java.sql.Types.TINYINT) {
            parameters.typesChanged = true;
        }
        current.setValue(x);
        current.sqlType = java.sql.Types.TINYINT;
        }                    
     }

    /**
     * Sets a short parameter.
     *
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setShort(int parameterIndex, short x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        // Same pattern, recording SMALLINT.
        ParameterValue current = parameters.getValue(parameterIndex);
        
        if (current.sqlType != java.sql.Types.SMALLINT) {
            parameters.typesChanged = true;
        }
        current.setValue(x);
        current.sqlType = java.sql.Types.SMALLINT;
        }   
        
     }

    /**
     * Sets an int parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setInt(int parameterIndex, int x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        // Same pattern, recording INTEGER.
        ParameterValue current = parameters.getValue(parameterIndex);

        if (current.sqlType != java.sql.Types.INTEGER) {
            parameters.typesChanged = true;
        }
        current.setValue(x);
        current.sqlType = java.sql.Types.INTEGER;
        }
     }

    /**
     * Sets a long parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setLong(int parameterIndex, long x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
        
        // Same pattern, recording BIGINT.
        ParameterValue current = parameters.getValue(parameterIndex);

        if (current.sqlType != java.sql.Types.BIGINT) {
            parameters.typesChanged = true;
        }

        current.setValue(x);
        current.sqlType = java.sql.Types.BIGINT;
        }                  
     }

    /**
     * Sets a float parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setFloat(int parameterIndex, float x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        // Same pattern, recording REAL.
        ParameterValue current = parameters.getValue(parameterIndex);
        if (current.sqlType != java.sql.Types.REAL) {
            parameters.typesChanged = true;
        }
        current.setValue(x);
        current.sqlType = java.sql.Types.REAL;
        }
     }

    /**
     * Sets a double parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setDouble(int parameterIndex, double x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
        
        // Same pattern, recording DOUBLE.
        ParameterValue current = parameters.getValue(parameterIndex);
        

        if (current.sqlType != java.sql.Types.DOUBLE) {
            parameters.typesChanged = true;
        }
        current.setValue(x);
        current.sqlType = java.sql.Types.DOUBLE;
        }
        
     }

    /**
     * Set a BigDecimal parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
        
        // Scale -1 means setParameterValue stores the BigDecimal as given, without the scale
        // conversion.
        setParameterValue(parameterIndex, x, 8,
                          java.sql.Types.NUMERIC, -1);
        }
     }

    /**
     * Set a String parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setString(int parameterIndex, String x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        ParameterValue current = parameters.getValue(parameterIndex);
        // The type is updated before the value here, unlike the numeric setters. A null string is
        // passed through to setValue with block type 10.
        if (current.sqlType != java.sql.Types.VARCHAR)
        {
            current.sqlType = java.sql.Types.VARCHAR;
            parameters.typesChanged = true;
        }
        current.setValue(10, x);
        }
        
     }

    /**
     * Set byte array parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setBytes(int parameterIndex, byte x[]) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        // Byte arrays go through setParameterValue, so checkResultSetType and the typesChanged
        // logic apply as usual.
        setParameterValue(parameterIndex, x, 
                          2, java.sql.Types.VARBINARY, -1);
        }

     }

    /**
     * Set a java.sql.Date parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
        // Work on a copy of the caller's value.
        if (x != null) {
            // The value is only stored now and is sent at execution time, so a copy keeps later
            // changes to the caller's Date out of the bound value.
            x = (java.sql.Date)x.clone();
        }
        
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        // Dates without a calendar use block type 11. The calendar overload uses 13.
        setParameterValue(parameterIndex, x, 
            11,
                java.sql.Types.DATE, -1);
            
        }
     }

    /**
     * Set a java.sql.Time parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
        
        // Work on a copy of the caller's value.
        if (x != null) {
            // Copied for the same reason as setDate.
            x = (Time) x.clone();         
        }
        
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
            
        setParameterValue(parameterIndex, x, 12,
                          java.sql.Types.TIME, -1);
        }
     }

    /**
     * Set a java.sql.Timestamp parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setTimestamp(int parameterIndex, java.sql.Timestamp x)
     throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        // A null timestamp is stored directly. A non-null one is wrapped with a null calendar,
        // unlike the calendar overload further down.
        if (x == null) {
            setParameterValue(parameterIndex, null, 13,
                              java.sql.Types.TIMESTAMP, -1);
        }
        else {
            // Timestamps are wrapped in a DateTimeValue.
            setParameterValue(parameterIndex, new DateTimeValue(x, null),
                              13,
                        java.sql.Types.TIMESTAMP, -1);
        }
        }
     }

    /**
     * Set an ascii stream parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @param length - the number of bytes in the stream.
     * @exception SQLException Thrown on error
     */
     public void setAsciiStream(int parameterIndex, java.io.InputStream x, 
                               int length) throws SQLException {
        synchronized (super.syncLock) {
            // Widens the int length and reuses the long-length overload, which holds the guard.
            setAsciiStream(parameterIndex, x, (long)length);
        }
     }

    /**
     * Set a unicode stream parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @param length - the number of bytes in the stream.
     * @exception SQLException Thrown on error
     */
     public void setUnicodeStream(int parameterIndex, java.io.InputStream x, 
                                 int length) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
         || (super.connection.implConnection == null)
         || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
        }

        // After the usual guard, connections that don't support this call fail with 6003, naming
        // it.
        if (!super.connection.implConnection.supportsUnicodeStream()) {
            String[] msgParams = {"PreparedStatement.setUnicodeStream"};
            throw super.connection.exceptionFactory.createWithArgsDefault(6003, msgParams);
        }

        
        if (x != null) {
            // The stream is wrapped with the declared length, and getTotalLength is called on the
            // wrapper before the value is stored.
            TrackedInputStream tis = new TrackedInputStream(x, length, 
                super.connection, super.errorFactory);

            tis.getTotalLength();
            // dbType -1 passes checkResultSetType and is recorded as the slot's SQL type.
            setParameterValue(parameterIndex, tis, 17, 
                              -1, -1);
        }
        else {
            setParameterValue(parameterIndex, null, 17,
                              -1, -1);
        }
        }
     }

    /**
     * Set an binary stream parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @param length - the number of bytes in the stream.
     * @exception SQLException Thrown on error
     */
     public void setBinaryStream(int parameterIndex, java.io.InputStream x,
                                int length) throws SQLException {
        synchronized (super.syncLock) {
            // Delegates to the long overload, which stores block type 14 as LONGVARBINARY.
            setBinaryStream(parameterIndex, x, (long)length);
        }
     }

    /**
     * Clear the Parameters for this statement.
     * @exception SQLException Thrown on error
     */
     public void clearParameters() throws SQLException
     {
        synchronized (super.syncLock) {
        // close() calls this before nulling parameters, and the null check lets later calls after
        // close do nothing.
        if (parameters != null) {
            parameters.clear();
        }        
        }
     }

    /**
     * Sets a generic Array value.
     *
     * @param i the first parameter is 1, the second is 2, ...
     * @param v an object representing a SQL array
     * @exception SQLException Thrown on error
     */
    public void setArray(int i, java.sql.Array v) throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // Arrays need connection support. Otherwise the call fails with 6003 before the slot
            // is touched.
            if (!super.connection.implConnection.supportsArray()) {
                String[] msgParams = {"PreparedStatement.setArray"};
                throw super.errorFactory.createWithArgsDefault(6003, msgParams);
            }
            ParameterValue current = parameters.getValue(i);
            if (current.sqlType != Types.ARRAY) {

                current.sqlType = Types.ARRAY;
                parameters.typesChanged = true;
            }
            // setParameterValue finds the type already set to ARRAY and accepts only a
            // SybaseArray, storing its source.
            setParameterValue(i, v, 22, Types.ARRAY, -1);
        }
    }

    /**
     * Sets the Object value for a parameter.
     */
    protected void setParameterValue(int i, Object x,
                                     int blockType, int dbType, int scale)
    throws SQLException {
	    // Do validation on the type we are requested to use.
	    checkResultSetType(dbType);

        // Numeric values with an explicit scale are converted up front.
        if (scale != -1) {
            
            // Only NUMERIC and DECIMAL with an explicit scale are converted here. Example:
            // setObject(i, value, NUMERIC, 2) builds a data object at scale 2, after which the
            // block type becomes 8 and the scale -1, so the value is stored already scaled.
            if ((dbType == java.sql.Types.NUMERIC)
                || (dbType == java.sql.Types.DECIMAL)) {
                x = super.connection.implConnection.createDataObjectWithValue(blockType, ZeroCounter.ZERO, x)
                        .withScale(scale, super.errorFactory);
                blockType = 8;
                scale = -1;
            }
        }

        ParameterValue current = parameters.getValue(i);
        // Any change of SQL type on a slot raises typesChanged on the whole list.
        if ( current.sqlType != dbType) {
            current.sqlType = dbType;
            parameters.typesChanged = true;
        }

        // STRUCT values must be this driver's StructImpl and ARRAY values its SybaseArray. Their
        // underlying source is stored, and any other object fails with 6185. Null stores a null
        // BaseData.
        if (dbType == java.sql.Types.STRUCT) {
            if (x == null) {
                current.setValue((BaseData)null);
            }
            else {
                if (!(x instanceof StructImpl)) {
                    String[] msgParams = {"java.sql.Types.STRUCT"};
                    throw super.errorFactory.createWithArgsDefault(6185, msgParams);
                }
                current.setValue(((StructImpl)x).getSource());
            }
        }
        else if (dbType == java.sql.Types.ARRAY) {
            if (x == null) {
                current.setValue((BaseData)null);
            }
            else {
                if (!(x instanceof SybaseArray)) {
                    String[] msgParams = {"java.sql.Types.ARRAY"};
                    throw super.errorFactory.createWithArgsDefault(6185, msgParams);
                }
                current.setValue(((SybaseArray)x).getSource());
            }
        }
        else {
            
            // Everything else keeps its block type. The scale stays as given, which is -1 unless a
            // non-numeric type was called with a scale.
            current.setValue(blockType, x);
            current.scale = scale;
        }
        
    }
    
    
    /**
     * Set the value of a parameter using an object.
     */
    public void setObject(int parameterIndex,
        Object input,
                              int targetType, int scale)
    throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // The code is normalized first, so -8 and -10 are treated as NCHAR and NCLOB in the
            // checks below on 1.6+.
            targetType = mapSqlType(targetType);
            // A null with Types.NULL is stored as a CHAR null, like setNull.
            if (input == null && targetType == java.sql.Types.NULL) {
                setParameterValue(parameterIndex, null,
                                  10,
                                  java.sql.Types.CHAR,
                                  -1);
                return;
            }
            
            int blockType = 
                BaseData.blockTypeFor(input, targetType);
            // No block type for this object and target combination fails with 6069. The
            // three-argument overload uses 6033 for the same case.
            if (blockType == 0)
            {
                throw super.errorFactory.createWithCode(6069);
            }
            
            // The Clob is not ours, so let's do this internally as a stream.
            if ((blockType == 20) &&
                (!(input instanceof ClobImpl) 
                 || ((ClobImpl)input).connection != super.connection))
            {
                if (input == null) {
                    setCharacterStream(parameterIndex, null, 0);
                } else if (isNationalCharType(targetType)) {
                    setNCharacterStream(parameterIndex,
                        ((java.sql.Clob)input).getCharacterStream(),
                        (int)((java.sql.Clob)input).length());
                } else {
                    setCharacterStream(parameterIndex,
                        ((java.sql.Clob)input).getCharacterStream(),
                        (int)((java.sql.Clob)input).length());
                }
            } 
            else if ((blockType == 19) &&
                (!(input instanceof SybaseBlob) 
                 || ((SybaseBlob)input).connection != super.connection)) {
                setBinaryStream(parameterIndex, 
                    input == null ? null : ((java.sql.Blob)input).getBinaryStream(),
                    input == null ? 0 : (int)((java.sql.Blob)input).length());
            }
            else {
                // Timestamps are wrapped in a DateTimeValue.
                if (blockType == 13) {
                    if (input != null) {
                        input = new DateTimeValue((Timestamp)input, null);
                    }
                }
                else {
                    // The scale argument doubles as the stream length. setObject(i, reader, CLOB,
                    // 500) wraps the reader with length 500, while non-stream objects pass through
                    // unchanged.
                    input = wrapStream(input, (long)scale);
                }
                
                // For OTHER the SQL type is derived from the block type.
                if (targetType != java.sql.Types.OTHER) {
                    setParameterValue(parameterIndex, input, 
                        blockType, targetType, scale);
                }
                else {
                    // The protocol connection translates the block type into the SQL type that is
                    // recorded for the slot.
                    ProtocolBase implConnection =
                        ((SybaseStatement)super.impl).connection;
                    setParameterValue(parameterIndex, input, blockType,
                        implConnection.toJdbcType(blockType), scale);
                }
                
            }
        }
    }

    /**
     * Sets the value of a parameter using an object and a target SQL type.
     */
    public void setObject(int parameterIndex, Object input, int targetType)
    throws SQLException
    {
        synchronized (super.syncLock) {            
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // OTHER is handed to the two-argument overload, which derives both block type and SQL
            // type from the object alone.
            targetType = mapSqlType(targetType);
            // Handle OTHER separately
            if (targetType == java.sql.Types.OTHER) {
                setObject(parameterIndex, input);
                return;
            }

            if (input == null && targetType == java.sql.Types.NULL) {
                setParameterValue(parameterIndex, null,
                                  10,
                                  java.sql.Types.CHAR,
                                  -1);
                return;
            }

            int blockType = BaseData.blockTypeFor(input, 
                targetType);
            if (blockType == 0)
            {
                throw super.errorFactory.createWithCode(6033);
            }

            // The Clob is not ours, so let's do this internally as a stream.
            if ((blockType == 20) &&
                (!(input instanceof ClobImpl) 
                 || ((ClobImpl)input).connection != super.connection))
            {
                if (input == null) {
                    setCharacterStream(parameterIndex, null, 0);
                } else if (isNationalCharType(targetType)) {
                    setNCharacterStream(parameterIndex,
                        ((java.sql.Clob)input).getCharacterStream(),
                        (int)((java.sql.Clob)input).length());
                } else {
                    setCharacterStream(parameterIndex,
                        ((java.sql.Clob)input).getCharacterStream(),
                        (int)((java.sql.Clob)input).length());
                }
            } 
            else if ((blockType == 19) &&
                (!(input instanceof SybaseBlob) 
                 || ((SybaseBlob)input).connection != super.connection)) {
                if (input == null) {
                    setBinaryStream(parameterIndex, null, 0);
                } else {
                    setBinaryStream(parameterIndex, 
                        ((java.sql.Blob)input).getBinaryStream(),
                        (int)((java.sql.Blob)input).length());
                }
            }
            else {
                // Timestamps are wrapped in a DateTimeValue.
                if (blockType == 13) {
                    if (input != null) {
                        input = new DateTimeValue((Timestamp)input, null);
                    }
                }
                else {
                // Streams and readers are wrapped with unknown length (-1), since this overload
                // has no length or scale.
                input = wrapStream(input, -1L);
                }
                // The scale is fixed at -1, so NUMERIC values are stored without the conversion in
                // setParameterValue.
                setParameterValue(parameterIndex, input, blockType,
                                  targetType, -1);
            }
        }
    }



    /**
     * Sets the value of a parameter using an object; the SQL type is
     * derived from the object.
     */
    public void setObject(int parameterIndex, Object input)
    throws SQLException
    {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            
            // Check for supported types
            int blockType = 
                BaseData.getTypeCode(input);
            if (blockType == 0)
            {
                throw super.errorFactory.createWithCode(6033);
            }

            // The Clob is not ours, so let's do this internally as a stream.
            if ((blockType == 20) &&
                (!(input instanceof ClobImpl) 
                 || ((ClobImpl)input).connection != super.connection))
            {
                // Foreign Clob and Blob objects are streamed as in the typed overloads.
                setCharacterStream(parameterIndex,
                    ((java.sql.Clob)input).getCharacterStream(),
                    (int)((java.sql.Clob)input).length());
            } 
            else if ((blockType == 19) &&
                (!(input instanceof SybaseBlob) 
                 || ((SybaseBlob)input).connection != super.connection)) {
                setBinaryStream(parameterIndex, 
                    ((java.sql.Blob)input).getBinaryStream(),
                    (int)((java.sql.Blob)input).length());
        }
        else {
            // Timestamps are wrapped in a DateTimeValue.
                if (blockType == 13) {
                // Timestamps get a DateTimeValue with no calendar. Other values go through
                // wrapStream with unknown length.
                input = new DateTimeValue((Timestamp)input, null);
            }
                else {
                    input = wrapStream(input, -1L);
            }
                ProtocolBase implConnection =
                    ((SybaseStatement)super.impl).connection;
                // The recorded SQL type is derived from the block type by the protocol connection.
                setParameterValue(parameterIndex, input, blockType,
                    implConnection.toJdbcType(blockType), -1);
        }
    }
    }

    /**
     * Executes any SQL statement or RPC.
     */
    public boolean execute()
    throws SQLException
    {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // Mode 2 as for the other single executions. The base executeInternal reports whether
            // a result set came back.
            setExecutionMode(2);
            return super.executeInternal();
        }
    }

    @Override
    public boolean execute(String sql)
    throws SQLException
    {
        String msgParams[] = {"execute(String sql)"};
        throw super.errorFactory.createWithArgsDefault(6011, msgParams);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys)
    throws SQLException
    {
        String msgParams[] = {"execute(String sql, int autoGeneratedKeys)"};
        throw super.errorFactory.createWithArgsDefault(6011, msgParams);
    }

    /**
     * Adds the current parameter values to the batch.
     * @exception SQLException Thrown on error
     */
    public void addBatch()
    throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // Internal replace mode puts the current list at row 0 (appending only if the list is
            // empty) and forces the count to 1, discarding any collected rows from this
            // execution's view.
            if (addingToBatch) {
                // The current parameters form the only batch row.
                if (batches.size() == 0) {
                    batches.add(parameters);
                }
                else {
                    batches.replace(parameters, 0);
                }
                batchCount = 1;
            }
            else {
                // Operator precedence makes this requiresBatchLimit() OR (restricted AND statement
                // type 4). The limit checks apply in either case.
                if (super.impl.requiresBatchLimit()
                    || super.connection.isRestricted()
                        && super.impl.getStatementState().getStatementType() == 4) {
                    // With limits enabled, a maximum of -1 means unlimited. Otherwise a batch
                    // fails with 6173 once batchRowCount reaches the maximum. Without limits
                    // enabled, an unlicensed setup fails with 6172.
                    if (super.connection.batchLimitEnabled) {
                        long maxRows = ConnectionLimits.getMaxBatchRows();
                        if (maxRows != -1L && batchRowCount >= maxRows) {
                            throw super.errorFactory.createWithCode(6173);
                        }
                        batchRowCount++;
                    }
                    else if (!ConnectionLimits.isLicensed()) {
                        throw super.errorFactory.createWithCode(6172);
                    }
                }
                // Reuse a previously allocated row where possible.
                ParameterList next;
                // With no spare list at position batchCount, the current list is appended and a
                // new list is built from it. Otherwise the spare list is reused: values are copied
                // into it, unless it is the current list itself, in which case a new one is built.
                // The current list then takes the spare's slot.
                if (batches.size() <= batchCount) {
                    batches.add(parameters);
                    next = new ParameterList(parameters, super.errorFactory, super.connection);
                }
                else {
                    next = (ParameterList)batches.get(batchCount);
                    if (next == parameters) {
                        next = new ParameterList(parameters, super.errorFactory, super.connection);
                    }
                    else {
                        next.copyFrom(parameters, super.errorFactory, super.connection);
                    }
                    batches.replace(parameters, batchCount);
                }
                // Setters now write into a list that is not stored in batches, so editing the next
                // row never changes the row just added.
                parameters = next;
                batchCount++;
            }
        }
    }

    /**
     * Add a statement to the batch.
     * @exception SQLException Thrown on error
     */
    @Override
    public void addBatch(String sql)
    throws SQLException {
        String msgParams[] = {"addBatch(String sql)"};
        throw super.errorFactory.createWithArgsDefault(6011, msgParams);
    }

    /* 
     * Remove all statements from the current batch
     *
     */
     @Override
     final void resetBatch()
     throws SQLException
     {
        // Only the count is reset. The ParameterList objects stay in batches for addBatch to
        // reuse.
        batchCount = 0;
     }

    /**
     * Set a character stream parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @param length - the number of bytes in the stream.
     * @exception SQLException Thrown on error
     */
     public void setCharacterStream(int parameterIndex, java.io.Reader x, 
                                   int length) throws SQLException {
        synchronized (super.syncLock) {
            // Widens the length and uses the long overload, which stores block type 18.
            setCharacterStream(parameterIndex, x, (long)length);
        }
     }

    /**
     * Set a Ref parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setRef(int parameterIndex, Ref x) throws SQLException {
        // Always fails with 6003, naming the method.
        String[] msgParams = {"PreparedStatement.setRef"};
        throw super.errorFactory.createWithArgsDefault(6003, msgParams);
    }

    /**
     * Set a Blob parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
    public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
        
        // A Blob that is not this driver's SybaseBlob on this connection is streamed in with its
        // full length. Null or a local Blob is stored directly as BLOB with block type 19.
        if (x != null && 
            (!(x instanceof SybaseBlob) 
             || ((SybaseBlob)x).connection != super.connection)) {
            // Blob does not belong to this connection so we stream it in.
            setBinaryStream(parameterIndex, x.getBinaryStream(), x.length());
        }
        else {
            setParameterValue(parameterIndex, x, 
                              19,
                              java.sql.Types.BLOB, -1);
            }
        }
    }

    /**
     * Set a Clob parameter.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
        
        // Same rule for Clobs, with the length narrowed to int. Local or null Clobs are stored as
        // CLOB with block type 20.
        if (x != null && 
            (!(x instanceof ClobImpl) 
             || ((ClobImpl)x).connection != super.connection)) {
            // Clob does not belong to this connection so we stream it in.
            setCharacterStream(parameterIndex, 
                x.getCharacterStream(),
                (int)x.length());
        }
        else {
            setParameterValue(parameterIndex, x, 
                              20,
                              java.sql.Types.CLOB, -1);
            }
        }                 
    }

    /**
     * Gets the ResultSetMetaData object.
     * @return Returns the ResultSetMetaData.
     * @exception SQLException Thrown on error
     */
    public ResultSetMetaData getMetaData()
    throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // describe fills resultColumns. A statement with no result columns, such as an update,
            // yields null instead of an empty metadata object.
            describe();
            if (super.resultColumns == null) {
                return null;
            }
            return ClassCreatorFactory.classCreator.createResultSetMetaData(this, super.errorFactory);
        }
    }
    
    /**
     * Set a Date parameter using the given calendar.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @param cal the calendar for the value
     * @exception SQLException Thrown on error
     */
     public void setDate(int parameterIndex, java.sql.Date x,
     java.util.Calendar cal) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
            
        // Unlike setDate without a calendar, this stores block type 13. Non-null dates are turned
        // into a Timestamp with the same milliseconds and wrapped with the calendar.
        if (x == null) {
            setParameterValue(parameterIndex, null, 13,
                              java.sql.Types.DATE, -1);
        }
        else {
            java.sql.Timestamp ts = new java.sql.Timestamp(x.getTime());
            DateTimeValue dt = new DateTimeValue(ts, cal);
                setParameterValue(parameterIndex, dt,
                13,
                java.sql.Types.DATE, -1); 
        }
        }
        
     }

    /**
     * Set a Time parameter using the given calendar.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @param cal the calendar for the value
     * @exception SQLException Thrown on error
     */
     public void setTime(int parameterIndex, java.sql.Time x,
                        java.util.Calendar cal) throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }
            
        // BaseData.adjustTime applies the calendar before storing with block type 12. Null
        // handling is left to adjustTime.
        setParameterValue(parameterIndex, BaseData.adjustTime(x, cal, true), 12,
            java.sql.Types.TIME, -1);           
        }
     }

    /**
     * Set a Timestamp parameter using the given calendar.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @param cal the calendar for the value
     * @exception SQLException Thrown on error
     */
     public void setTimestamp(int parameterIndex, java.sql.Timestamp x,
                             java.util.Calendar cal)
     throws SQLException {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        if (x == null) {
            setParameterValue(parameterIndex, null, 13,
                              java.sql.Types.TIMESTAMP, -1);
        }
        else {
            // Timestamps are wrapped in a DateTimeValue.
            setParameterValue(parameterIndex, new DateTimeValue(x, cal),
                              13,
                        java.sql.Types.TIMESTAMP, -1);  
        }
        }
     }

    /**
     * Set the value of a parameter to SQL null.  The first parameter is 1, the second is 2, ...
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param sqlType the SQL type of the parameter
     * @param typeName the name of the type
     */
     public void setNull(int parameterIndex, int sqlType, String typeName) 
     throws SQLException
     {
        synchronized (super.syncLock) {
        if (super.statementState == 4
                || (super.connection.implConnection == null)
                || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
            throw super.errorFactory.createWithCode(6009);
        }

        int jdbcType = mapSqlType(sqlType);
        if ((jdbcType == java.sql.Types.NULL)
            || (jdbcType == java.sql.Types.OTHER))
        {
            // Can't tell the type from this so let's assume character
            setParameterValue(parameterIndex, null, 10, 
                              java.sql.Types.CHAR, -1);
        }
        else {
            setParameterValue(parameterIndex, null, 
                        BaseData.getDataType(jdbcType), jdbcType, -1);
        }

        // parameterIndex is one-based while values is zero-based, so index 1 records the type name
        // at values[0].
        parameters.values[parameterIndex-1].typeName = typeName;
        }        
     }
     
    /**
     * Wraps streams and readers so they can be sent as parameter values.
     * @param x the value of the parameter
     * @param length - the number of bytes in the stream.
     */
    final Object wrapStream(Object x, long length) throws SQLException {
        // Streams get a TrackedInputStream and readers a LengthLimitedReader, each built with the
        // given length (-1 when unknown). Any other object is returned unchanged.
        if (x instanceof java.io.InputStream) { 
            TrackedInputStream tis = new TrackedInputStream(
                (java.io.InputStream)x, length, super.connection, 
                super.errorFactory);

            // The length query runs on the wrapper before it replaces x.
            tis.getTotalLength();
            x = tis;
        }
        else if (x instanceof java.io.Reader) {
            LengthLimitedReader llr = new LengthLimitedReader(
                (java.io.Reader)x, length, super.connection, 
                super.errorFactory);          
            llr.getLength();
            x = llr;            
        }
        
        return x;
        
    }

    /**
     * Set a parameter of type URL.
     * @param parameterIndex the first parameter is 1, the second, 2, ...
     * @param x or the value of the parameter
     * @exception SQLException Thrown on error
     */
     public void setURL(int parameterIndex, URL x) throws SQLException {
        // Always fails with 6003, naming the method.
        String[] msgParams = {"PreparedStatement.setURL"};
        throw super.errorFactory.createWithArgsDefault(6003, msgParams);
    }
    
    /**
     * Get the meta data on the parameters of the this PreparedStatement.
     * @return Returns a ParameterMetaData object that can
     * be used to get infomation about the types of parameters.
     */
    public ParameterMetaData getParameterMetaData()
    throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // The parameters must be described before the metadata object is built from the
            // current list.
            prepareParameterMetaData();
            return ParameterMetaDataImpl.create(parameters);
        }
    }

    /**
     * We cannot retrieve the parameter metadata
     * for parameters that have not been set.
     * Use this method to either describe the parameters or use a guess for their
     * types.
     */
     public final void prepareParameterMetaData()
     throws SQLException
     {
        // Runs once, and only when the statement has parameters. The list is registered with impl,
        // and column info is inferred when missing: statement type 1 uses describeParameters, any
        // other type describeColumns.
        if (!parametersBound && parameters.getParameterCount() > 0) {
            super.impl.addBatch(parameters);
            if (!parameters.hasColumnInfo()) {                       
                if (((SybaseStatement)super.impl).statementState.getStatementType() == 1)
                {
                    describeParameters(parameters);
                }
                else
                {
                    describeColumns(parameters);
            }
            }
            // Set even when describing found nothing, so a failed inference is not retried.
            parametersBound = true;
        }

        // Make accessing parameter metadata for batches easier.
        if (batchCount > 0
            && ((ParameterList)batches.get(0)).columnInfos == null)
        {
            for (int ii=0; ii<batchCount; ii++)
            {
                ((ParameterList)batches.get(ii)).columnInfos = parameters.columnInfos;
            }
        }

    } 

    /**
     * Skips the tokens of a quoted string that the tokenizer split apart.
     */
    final void skipQuotedString(SqlTokenizer t) {
        // The tokenizer splits a quoted literal at whitespace, so 'New York' arrives as the tokens
        // 'New and York'. When a token opens a quote without closing it, tokens are consumed until
        // one ends in a quote.
        String s = t.getValue();
        if (s != null) {
            // A token that both starts and ends with a quote, such as 'abc', is already whole and
            // nothing is skipped.
            if (s.charAt(0) == '\'' && s.charAt(s.length()-1) != '\'') {
                t.nextToken();
                s = t.getValue();
                // Tokens with no value, such as punctuation, are stepped over while searching for
                // the closing quote.
                while (s == null || s.charAt(s.length()-1) != '\'') {
                    t.nextToken();
                    s = t.getValue();
                }
            }
        }
    }

    /**
     * Runs a small state machine over the tokens of an INSERT, UPDATE or DELETE. It collects the
     * table name, the named columns and the positions of literal values. It returns null when the
     * quote string cannot be read or the statement doesn't fit the expected shape (state 1).
     */
    protected ParsedInsert parseTableInfo(String sql) {
        ParsedInsert pi = new ParsedInsert();

        SqlTokenizer st = null;
        int token = SqlTokenizer.UNKNOWN;
        int prevToken = -2;
        int state = 0;
        int markerCount = 0;

        try {
            String qs = 
                super.connection.getMetaData().getIdentifierQuoteString();
            // The identifier quote string from the connection metadata tells the tokenizer which
            // character starts quoted identifiers.
            st = new SqlTokenizer(sql, qs);
        } catch (Exception e) {
            return null;
        }

        // States 1 (reject) and 2 (done) end the loop. Every other state reads one more token.
        while (state != 2 && state != 1) {
            // The previous token is kept so a literal following an operator can be recognized in
            // SET and WHERE clauses.
            prevToken = token;
            token = st.nextToken();
            switch (state) {
            // Worked trace: INSERT INTO t (a, b) VALUES (?, ?) moves 0→3→6. t sets the table name
            // and goes to 12. The parenthesis goes to 4, where a and b are collected. ) returns to
            // 12, VALUES goes to 8, and the two markers and the closing parenthesis end in state
            // 2.
            case 0 : // Start.
                switch (token) {
                case SqlTokenizer.INSERT :
                    state = 3;
                    break;
                case SqlTokenizer.UPDATE :
                    state = 5;
                    break;
                case SqlTokenizer.DELETE :
                    state = 13;
                    break;
                default :
                    state = 1;
                }
                break;
            case 3 : // insert.
                switch (token) {
                case SqlTokenizer.INTO :
                    state = 6;
                    break;
                default :
                    state = 1;
                }
                break;
            // Only identifiers and commas are allowed inside the column list. Anything else
            // rejects the statement.
            case 4 : // Column list after the table name.
                switch (token) {
                case SqlTokenizer.RPAREN :
                    state = 12;
                    break;
                case SqlTokenizer.COMMA :
                    break;
                case SqlTokenizer.IDENT :
                    {
                        pi.columns.add(st.getValue());
                        break;
                    }
                default :
                    state = 1;
                }
                break;
            case 5 : // update
            case 6 : // insert into
            case 14: // delete from
                switch (token) {
                case SqlTokenizer.IDENT :
                    // In INSERT INTO TABLE t, the word table is skipped and t becomes the table
                    // name.
                    if (6 == state
                        && st.getValue().equalsIgnoreCase("table")) {
                        break;
                    }
                    pi.tableName = st.getValue();
                    state = 12;
                    break;
                default :
                    state = 1;
                }
                break;
            case 7 : // set clause
            case 9 : // where clause
                // Trace for UPDATE t SET a = ?, b = 5 WHERE c = ?: a and b are collected. 5
                // follows an operator, so b is removed and WHERE moves to state 9. c is collected
                // and end of string finishes with columns a and c.
                switch (token) {
                case SqlTokenizer.EOS :
                    state = 2;
                    break;
                case SqlTokenizer.WHERE :
                case SqlTokenizer.COMMA :
                    // In the SET clause commas and WHERE pass through. Inside the WHERE clause
                    // either one rejects the statement, since only a single comparison chain is
                    // expected.
                    if (state == 9) {
                        state = 1;
                    }
                    break;
                case SqlTokenizer.LPAREN :
                case SqlTokenizer.RPAREN :
                case SqlTokenizer.QMARK :
                case SqlTokenizer.OPERATOR :
                case SqlTokenizer.LOGICAL :
                    break;
                case SqlTokenizer.IDENT :
                    // The value after an operator is a literal, so the column just added does not
                    // correspond to a parameter and is removed.
                    if (prevToken == SqlTokenizer.OPERATOR) {
                        // The value is not a parameter marker, so the
                        // preceding column is not a parameter.
                        skipQuotedString(st);
                        // Consumes the rest of the literal. Ending the text finishes the parse and
                        // WHERE switches to the WHERE clause, while other tokens keep the current
                        // state.
                        do {
                            token = st.nextToken();
                        } while (token == SqlTokenizer.IDENT);
                        if (token == SqlTokenizer.EOS) {
                            state = 2;
                        }
                        else if (token == SqlTokenizer.WHERE) {
                            state = 9;
                        }
                        ArrayList cols = pi.columns;
                        cols.remove(cols.size() - 1);
                        break;
                    }
                    pi.columns.add(st.getValue());
                    break;
                default :
                    state = 1;
                }
                break;
            case 8 : // insert value list.
                switch (token) {
                case SqlTokenizer.LPAREN :
                case SqlTokenizer.COMMA :
                    break;
                case SqlTokenizer.RPAREN :
                    state = 2;
                    break;
                case SqlTokenizer.QMARK :
                    markerCount++;
                    break;
                case SqlTokenizer.IDENT :
                    // A literal in the VALUES list is skipped through to the next comma or closing
                    // parenthesis. A closing parenthesis ends the parse.
                    skipQuotedString(st);
                    // Gobble the rest.
                    token = st.nextToken();
                    while (token != SqlTokenizer.COMMA 
                        && token != SqlTokenizer.RPAREN) {
                        token = st.nextToken();
                    }
                    if (token == SqlTokenizer.RPAREN) {
                        state = 2;
                    }
                    // The flag index counts all earlier values, markers and literals. In VALUES
                    // (?, 5, ?) the literal is position 1 and flags ignoredFlags[1].
                    int idx = markerCount + pi.columnCount;
                    // The flag array doubles when full. Reaching index 100 in a 100-slot array
                    // grows it to 200 before the flag is set.
                    if (idx >= pi.ignoredFlags.length) {
                        boolean newIgnore[] = new boolean[idx << 1];
                        System.arraycopy(pi.ignoredFlags, 0, newIgnore, 0, 
                            pi.ignoredFlags.length);
                        pi.ignoredFlags = newIgnore;
                    }
                    pi.ignoredFlags[idx] = true;
                    pi.columnCount++;
                    break;
                default :
                    state = 1;
                }
                break;
            case 12 : // After the table name.
                switch (token) {
                case SqlTokenizer.WHERE :
                    state = 9;
                    break;
                case SqlTokenizer.SET :
                    state = 7;
                    break;
                case SqlTokenizer.VALUES :
                    state = 8;
                    break;
                case SqlTokenizer.LPAREN :
                    state = 4;
                    break;
                default :
                    state = 1;
                }
                break;
            case 13 : // delete
                switch (token) {
                case SqlTokenizer.FROM :
                    state = 14;
                    break;
                default :
                    state = 1;
                }
                break;
            }
        }

        // A rejected statement yields null, which describeColumns treats as "cannot describe".
        if (state == 1) {
            return null;
        }
                    
        return pi;
    }
   
    /**
     * Sends a SELECT of the parsed columns (or * when none were named) from the parsed table, with
     * WHERE 0=1 so no rows return but metadata does. That metadata is copied into the parameter
     * list's column infos.
     */
    private final void describeColumns(ParameterList columns) 
    throws SQLException {
        // A cursor name, when impl has one, is parsed instead of the statement SQL.
        ParsedInsert pi = parseTableInfo(((SybaseStatement)super.impl).cursorName != null ? 
            ((SybaseStatement)super.impl).cursorName : 
            ((SybaseStatement)super.impl).statementState.getSql());

        if (pi != null) {
            StringBuilder buf = new StringBuilder();
            buf.append("SELECT ");
            int len = pi.columns.size();
            if (len > 0) {
                for (int ii = 0; ii < len; ii++) {
                    if (ii != 0) {
                        buf.append(", ");
                    }
                    buf.append((String)pi.columns.get(ii));
                }
            }
            else {
                // With no named columns, as in INSERT INTO t VALUES (...), every column of the
                // table is selected.
                buf.append("* ");
            }
            buf.append(" FROM ");
            buf.append(pi.tableName);
            buf.append(" WHERE 0=1");

            StatementBase statement = null;
            ResultSet results = null;
            try
            {
                // A separate forward-only, read-only statement runs the probe so this statement's
                // own state is not disturbed.
                statement = ClassCreatorFactory.classCreator.createStatementImpl(super.connection,
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                        super.connection.implConnection.getDefaultHoldability());
                results = statement.executeQuery(buf.toString());
                ResultSetMetaDataImpl md = (ResultSetMetaDataImpl)results.getMetaData();
                int cnt = md.getColumnCount();
                // Column info is assigned only when the probe's column count equals parameters
                // plus literal values. Otherwise the columns cannot be matched to parameters and
                // nothing is set.
                if (cnt == columns.getParameterCount() + pi.columnCount) {
                    int len1 = pi.ignoredFlags.length;
                    int ignored = 0;
                    for (int ii=1; ii <= cnt; ii++) {
                        // Literal positions are skipped and later columns shift down. For (a, b,
                        // c) VALUES (?, 5, ?), column 1 fills slot 0, column 2 is skipped, and
                        // column 3 fills slot 3-1-1 = 1.
                        if (ii <= len1 && pi.ignoredFlags[ii-1]) {
                            ignored++;
                        }
                        else {
                            ColumnInfo ci = new ColumnInfo();
                            ci.typeName = md.getColumnTypeName(ii);
                            ci.loadTypeInfo(md.getColumnType(ii));
                            ci.parameterMode = 0;
                            ci.nullable = md.isNullable(ii);
                            ci.precision = md.getPrecision(ii);
                            ci.scale = md.getScale(ii);
                            ci.className = md.getColumnClassName(ii);
                            ci.signed = md.isSigned(ii);
                            ci.sourceType = md.getServerType(ii);
                            columns.setColumnInfo(ii-ignored-1, ci);
                        }
                    }
                }
                // Closed here on success. The catch below closes quietly on any failure and leaves
                // the parameters without column info.
                results.close();
                statement.close();
            }
            catch (Exception e)
            {
                // Not much to do here...
                try {
                    if (results != null) {
                        results.close();
                    }
                } catch (Exception e2) {
                }
                try {
                    if (statement != null) {
                        statement.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * For each parameter, the parser supplies SQL fragments that reference the related column. The
     * first fragment whose prepared metadata has exactly one column provides that parameter's
     * column info. A "charish" marker with no character type found falls back to the widest
     * VARCHAR or NVARCHAR type the server reports.
     */
    private final void describeParameters(ParameterList params) {

        try {
            BaseSQLParser pss = new BaseSQLParser(((SybaseStatement)super.impl).statementState, 12);
            macromedia.sybaseutil.ObjectList sqlParts = pss.getReferencedColumns();
            // Inference runs only when there is exactly one fragment list per parameter, so
            // indexes line up.
            if (sqlParts != null 
                && sqlParts.size() == pss.getParameterCount()) {
                int size = sqlParts.size();
                for (int ii=0; ii<size; ii++) {
                    macromedia.sybaseutil.ObjectList sqlTypes = 
                        (macromedia.sybaseutil.ObjectList)sqlParts.get(ii);
                    boolean found = false;
                    boolean charish = false;
                    boolean needfip = false;
                    int size1 = sqlTypes.size();
                    for (int jj=0; jj<size1; jj++) {
                        String sqlPart = (String)sqlTypes.get(jj);
                        // The marker only records that the parameter is character-like. It is not
                        // itself prepared.
                        if (sqlPart.equals("charish")) {
                            charish = true;
                        }
                        else {
                            PreparedStatement ps = null;
                            try
                            {
                                ps = super.connection.prepareStatement(sqlPart);
                            }
                            catch (Exception e) {
                                // A fragment that cannot be prepared is skipped and the next one
                                // is tried.
                                continue;
                            }
                            try {
                            ResultSetMetaData p = ps.getMetaData();
                            if (p != null
                                && p.getColumnCount() == 1) {
                                    ColumnInfo ci = new ColumnInfo();
                                    ci.typeName = p.getColumnTypeName(1);
                                    ci.loadTypeInfo(p.getColumnType(1));
                                    ci.parameterMode = 0;
                                    ci.nullable = p.isNullable(1);
                                    ci.precision = p.getPrecision(1);
                                    ci.scale = p.getScale(1);
                                    ci.className = p.getColumnClassName(1);
                                    ci.signed = p.isSigned(1);
                                    params.setColumnInfo(ii, ci);
                                    // A character type from real metadata makes the getTypeInfo
                                    // fallback unnecessary for this parameter.
                                    if (ci.type == java.sql.Types.VARCHAR ||
                                    	ci.type == java.sql.Types.NVARCHAR ||
                                        ci.type == java.sql.Types.CHAR ||
                                        ci.type == -8 ||
                                        ci.type == java.sql.Types.NCHAR) {
                                        // A character type was found.
                                        needfip = true;
                                    }
                                    ps.close();
                                    found = true;
                                    break;
                                }
                            } finally {
                                ps.close();
                            }
                        }
                    }

                    // Use the character type with the largest precision.
                    if (charish && !needfip)
                    {
                        // Scans getTypeInfo for VARCHAR and NVARCHAR rows and keeps the one with
                        // the largest PRECISION (column 3). NULLABLE (column 7) and column 15 are
                        // taken from the same row.
                        ResultSet rs = 
                            super.connection.getMetaData().getTypeInfo();
                        int lastTypeFound = 0;
                        ColumnInfo ci = null;
                        try {
                        while (rs.next())
                        {
                            String t = rs.getString(1);
                            int type = rs.getInt(2);
                            if (type == java.sql.Types.VARCHAR
                                || type == java.sql.Types.NVARCHAR)
                            {
                                int max = rs.getInt(3);
                                if (max > lastTypeFound)
                                {
                                    lastTypeFound = max;
                                    if (ci == null)
                                    {
                                        ci = new ColumnInfo();
                                    }
                                    ci.typeName = t;
                                    ci.loadTypeInfo(type);
                                    ci.parameterMode = 0;
                                    ci.precision = max;
                                    ci.nullable = rs.getInt(7);
                                    ci.scale = rs.getInt(15);
                                    ci.className = "java.lang.String";
                                }
                            }
                        }
                        } finally {
                            rs.close();
                        }
                        params.setColumnInfo(ii, ci);

                        found = true;
                    }

                // Didn't find anything...
                if (!found)
                    return;
            }
        }
    }
    catch (SQLException e)
    {
        // Any SQL failure during inference is dropped, and parameters described so far keep their
        // info.
        return;
    }
 }
    
    public void setAsciiStream(int parameterIndex, InputStream x) 
    throws SQLException {
        synchronized (super.syncLock) {
            // -1 marks the length as unknown for the wrapped stream.
            setAsciiStream(parameterIndex, x, -1L);
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, 
                               long length) 
    throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1))
            {
                throw super.errorFactory.createWithCode(6009);
            }

            // ASCII streams are stored with block type 15 and SQL type -1, with the stream wrapped
            // and its length queried first.
            if (x != null) {
                TrackedInputStream tis = new TrackedInputStream(x, length, 
                    super.connection, super.errorFactory);
    
                tis.getTotalLength();
                setParameterValue(parameterIndex, tis, 15, 
                                  -1, -1);
            }
            else {
                setParameterValue(parameterIndex, null, 15,
                                  -1, -1);                
            }
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x) 
    throws SQLException {
        synchronized (super.syncLock) {
            // Length -1 marks an unknown length, as in the other stream overloads without a
            // length.
            setBinaryStream(parameterIndex, x, -1L);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x,
                                long length) 
    throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
            // Binary streams are stored with block type 14 and SQL type LONGVARBINARY. A null
            // stream stores a null of that type.
            if (x != null) {
                TrackedInputStream tis = new TrackedInputStream(x, length, 
                    super.connection, super.errorFactory);
    
                tis.getTotalLength();
                setParameterValue(parameterIndex, tis, 14, 
                                  java.sql.Types.LONGVARBINARY, -1);
            }
            else {
                setParameterValue(parameterIndex, null, 14,
                    java.sql.Types.LONGVARBINARY, -1);
            }
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream) 
    throws SQLException {
        synchronized (super.syncLock) {
            // A Blob given as a stream is bound exactly like setBinaryStream.
            setBinaryStream(parameterIndex, inputStream, -1L);
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream, 
                        long length)
    throws SQLException {
        synchronized (super.syncLock) {
            setBinaryStream(parameterIndex, inputStream, length);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader)
    throws SQLException {
        synchronized (super.syncLock) {
            // Unknown length is passed as -1.
            setCharacterStream(parameterIndex, reader, -1L);
        }
    }
    
    public void setCharacterStream(int parameterIndex, Reader reader, 
                                   long length) 
    throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
        }

            // Readers are wrapped in a LengthLimitedReader and stored with block type 18 and SQL
            // type -1.
            if (reader != null) {
                LengthLimitedReader llr = new LengthLimitedReader(reader, length,
                    super.connection, super.errorFactory);
    
                llr.getLength();
                setParameterValue(parameterIndex, llr, 18, 
                                  -1, -1);
            }
            else {
                setParameterValue(parameterIndex, null, 18,
                                  -1, -1);
            }
        }
    }

    public void setClob(int parameterIndex, Reader reader)
    throws SQLException {
        synchronized (super.syncLock) {
            // A Clob given as a reader is bound exactly like setCharacterStream.
            setCharacterStream(parameterIndex, reader, -1L);
        }
    }
    
    public void setClob(int parameterIndex, Reader reader, long length) 
    throws SQLException {
        synchronized (super.syncLock) {
            setCharacterStream(parameterIndex,reader, length);
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader value) 
    throws SQLException {
        synchronized (super.syncLock) {
            // Unknown length is passed as -1.
            setNCharacterStream(parameterIndex, value, -1L);
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader value, 
                                    long length) 
    throws SQLException {
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }

            // Same as setCharacterStream except that the SQL type is LONGNVARCHAR, which
            // checkResultSetType accepts.
            if (value != null) {
                LengthLimitedReader llr = new LengthLimitedReader(
                    value, length, super.connection, super.errorFactory);

                llr.getLength();
                setParameterValue(parameterIndex, llr, 18,
                                  java.sql.Types.LONGNVARCHAR, -1);
            } else {
                setParameterValue(parameterIndex, null, 18,
                                  java.sql.Types.LONGNVARCHAR, -1);
            }
        }
    }

    public void setNClob(int parameterIndex, Reader reader)
    throws SQLException {
        synchronized (super.syncLock) {
            // An NClob given as a reader is bound exactly like setNCharacterStream.
            setNCharacterStream(parameterIndex, reader, -1L);
        }
    }
    
    public void setNClob(int parameterIndex, Reader reader, long length) 
    throws SQLException {
        synchronized (super.syncLock) {
            setNCharacterStream(parameterIndex, reader, length);
        }
    }

    /**
     * Set the parameter value to a Java String as NVARCHAR.
     *
     * @param parameterIndex
     * @param x
     * @throws SQLException
     */

    public void setNString(int parameterIndex, String x)
    throws SQLException { 
        synchronized (super.syncLock) {
            if (super.statementState == 4
                    || (super.connection.implConnection == null)
                    || (((SybaseImplConnection)super.connection.implConnection).protocolVersion == 1)) {
                throw super.errorFactory.createWithCode(6009);
            }
        
            // Same pattern as setString, recording NVARCHAR instead of VARCHAR, with block type
            // 10.
            ParameterValue current = parameters.getValue(parameterIndex);

            if (current.sqlType != java.sql.Types.NVARCHAR)
            {
                current.sqlType = java.sql.Types.NVARCHAR;
                parameters.typesChanged = true;
            }
            current.setValue(10, x);
        }
    }
    
    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        // Reads the NClob's character stream and full length and binds them as a national
        // character stream, which also performs the state guard.
        setNCharacterStream(parameterIndex, value.getCharacterStream(), value.length());
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML value) throws SQLException {
        // SQLXML is sent as a character stream of unknown length. A null value binds a null
        // stream.
        setCharacterStream(parameterIndex, (value == null) ? null : value.getCharacterStream());
    }

    public void setRowId(int parameterIndex, java.sql.RowId value) throws SQLException {
        // Always fails with 6137, naming the method.
        String msgParams[] = {"PreparedStatement.setRowId(int parameterIndex, RowId x)"};
        throw super.errorFactory.createWithArgsDefault(6137, msgParams);
    }

    @Override
    public void activate() {
        // Only forwards to the base class.
        super.activate();
    }
    
    @Override
    public void passivate() {
        // Only forwards to the base class.
        super.passivate();
    }
    
    //Inner class SqlTokenizer
    
    class SqlTokenizer
    {
        /**
         * Splits SQL into keyword, identifier, punctuation and operator tokens for parseTableInfo.
         * pos is the read cursor, buf collects the current word, and value holds its text (null
         * for punctuation and end of string).
         */
        private String sql;
        private String quoteString;
        private int pos = 0;
        private StringBuilder buf = new StringBuilder();
        private String value;
        private int type = UNKNOWN;

        /**
         * UNKNOWN is the starting type before any token is read, and EOS is returned once the text
         * is exhausted.
         */
        final static int UNKNOWN = -2;
        final static int EOS = -1;
        final static int INSERT = 0;
        final static int UPDATE = 1;
        final static int WHERE = 2;
        final static int SET = 3;
        final static int INTO = 4;
        final static int VALUES = 5;
        final static int LPAREN = 8;
        final static int RPAREN = 9;
        final static int COMMA = 10;
        final static int QMARK = 11;
        final static int OPERATOR = 12;
        final static int LOGICAL = 13;
        final static int IDENT = 14;
        final static int DELETE = 15;
        final static int FROM = 16;


        /**
         * Only the first character of the quote string is used, to recognize quoted identifiers.
         */
        SqlTokenizer(String sql, String qs) {
            this.sql = sql;
            quoteString = qs;
        }

        /**
         * State 0 skips whitespace and returns single characters ( ) , ? = < > as tokens. Any
         * other character starts a word, and state 1 extends it until whitespace, one of those
         * characters, or the end. A word is then classified case-insensitively as a keyword or as
         * IDENT.
         */
        final int nextToken() {
            value = null;
            buf.setLength(0);
            type = UNKNOWN;
            int state = 0;
            boolean done = false;
            boolean quoted = false;
            char curChar = 0;

            do {
                // Reaching the end sets done without reading a character. State 0 turns that into
                // EOS, while state 1 uses it to finish the pending word.
                if (pos == sql.length()) {
                    done = true;
                }
                else {
                    curChar = sql.charAt(pos++);
                }
                switch (state) {
                case 0 : // search for token.
                    if (done) {
                        state = 2;
                        type = EOS;
                    }
                    // Skip to ident start for some chars.
                    else if (curChar == quoteString.charAt(0)) {
                        buf.append(curChar);
                        quoted = true;
                        state = 1;
                    }
                    else if (!isWhitespace(curChar)) {
                        switch (curChar) {
                        case '(' :
                            state = 2;
                            type = LPAREN;
                        break;
                        case ')' :
                            state = 2;
                            type = RPAREN;
                        break;
                        case ',' :
                            state = 2;
                            type = COMMA;
                        break;
                        case '?' :
                            state = 2;
                            type = QMARK;
                            break;
                        case '=' :
                        case '<' :
                        case '>' :
                            state = 2;
                            type = OPERATOR;
                            break;
                        default :
                            buf.append(curChar);
                            state = 1;
                        }
                    }
                    break;
                    
                case 1 : // assemble value.
                    // Check for termination.
                    if (!done && isWhitespace(curChar) && quoted) {
                        buf.append(curChar);
                    }
                    else if (done 
                        || isWhitespace(curChar)
                        || curChar == '(' // allow things like VALUES(?,?)
                        || curChar == ')'
                        || curChar == ','
                        || curChar == '?'
                        || curChar == '='
                        || curChar == '<'
                        || curChar == '>') {
                        // Punctuation directly after a word, as in VALUES(?,?), ends the word.
                        state = 2;
                        if (!done) {
                            // The terminating character is pushed back so the next call returns it
                            // as its own token.
                            pos--;
                        }
                        value = buf.toString();
                        // Example: "Values" gives VALUES, "and"/"or" give LOGICAL, and a number
                        // like 5 or a name like dbo.t gives IDENT.
                        if (value.equalsIgnoreCase("insert")) {
                            type = INSERT;
                        }
                        else if (value.equalsIgnoreCase("update")) {
                            type = UPDATE;
                        }
                        else if (value.equalsIgnoreCase("where")) {
                            type = WHERE;
                        }
                        else if (value.equalsIgnoreCase("set")) {
                            type = SET;
                        }
                        else if (value.equalsIgnoreCase("into")) {
                            type = INTO;
                        }
                        else if (value.equalsIgnoreCase("values")) {
                            type = VALUES;
                        }
                        else if (value.equalsIgnoreCase("and")) {
                            type = LOGICAL;
                        }
                        else if (value.equalsIgnoreCase("or")) {
                            type = LOGICAL;
                        }
                        else if (value.equalsIgnoreCase("delete")) {
                            type = DELETE;
                        }
                        else if (value.equalsIgnoreCase("from")) {
                            type = FROM;
                        }
                        else {
                            type = IDENT;
                        }
                        
                    }
                    else {
                        buf.append(curChar);
                    }
                    break;
                }
            }
            while (state != 2);

            return type;
        }

        final String getValue() {
            return value;
        }

        private final boolean isWhitespace(char ch) {
            // Treats every control character and the space as whitespace, but not NUL. Tabs and
            // newlines therefore separate tokens.
            if (ch <= ' ' && ch != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Holds the result of parseTableInfo. columns lists the named columns, and columnCount counts
     * literal values found in a VALUES list. ignoredFlags marks zero-based value positions holding
     * literals; it starts at 100 entries and is doubled as needed.
     */
    class ParsedInsert 
    {
        String tableName = null;
        ArrayList columns = new ArrayList();
        int columnCount = 0;
        boolean ignoredFlags [] = new boolean[100]; 
    }

}
