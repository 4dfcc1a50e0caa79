/*
 * Serves one statement result through the JDBC ResultSet interface. initialize copies the
 * statement's connection, error factory, lock and limits into this set and points the raw row
 * source at the connection. It may then wrap that source in a cache (an in-memory buffer, a
 * key-lookup cursor or a temp-file buffer), and whichever is chosen becomes rowData. A set built
 * with the no-argument constructor has no rowData and counts as closed until initialize runs.
 * Navigation keeps its own currentRow and afterLastRow and caps positions at maxRows, and the
 * supported typed getters all funnel through getValue. Row changes go into the InMemoryBuffer and
 * reach the table through ResultSetUpdater.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The JDBC ResultSet over the rows of one result. rowData delivers the rows: the protocol's row
 * source itself for a forward-only result, or a client-side cache over it for a scrollable one.
 * Rows are numbered from 1; 0 is before the first row.
 */
public class ArrayResultSet implements ResultSet {
    private static String footprint = "$Revision$";

    /**
     * Statement that produced this set. Its type, concurrency, holdability, maxFieldSize and
     * message handler are read afresh on each call, and close clears its currentResultSet only if
     * that still points here.
     */
    public StatementBase owner;
    public BaseConnection context;
    public ExceptionFactory exceptionFactory;
    /**
     * The statement's syncLock. next, absolute, afterLast, isLast, close, updateObject, updateRow,
     * insertRow and deleteRow synchronize on it, so they run one at a time with any other code
     * that holds the same lock.
     */
    public Object lock;
    public ColumnList columns;
    /**
     * Number of columns of kind 1 in columns. getValue and updateObject use 1..columnCount as a
     * quick range test and consult checkColumnIndex only outside it.
     */
    public int columnCount;
    /**
     * The row source every read goes through; it is a cache over the raw rows when initialize
     * wrapped them. It is null once closed, which is what isClosed and checkOpen test.
     */
    public ResultSetBase rowData;
    /**
     * Set only when initialize found exactly one table in an updatable statement with
     * internalConcurrency 2. In that case rowData is an InMemoryBuffer, which is why updateRow,
     * insertRow and deleteRow cast it after checkUpdatable passes.
     */
    protected ResultSetUpdater updater;
    /**
     * Passed unchanged to BaseData.getObject; nothing in this class assigns it after the initial
     * 0.
     */
    protected int options = 0;
    /**
     * Set by every getValue call, so it describes the last column read. Typed getters test it
     * instead of the returned object and return their JDBC default (null, false or 0) when it is
     * set.
     */
    protected boolean wasNull = false;
    /**
     * Index of the last column read by getValue. It is reset to 0 whenever next or absolute moves,
     * and refreshRow hands it to fetchColumn.
     */
    protected int lastColumn = 0;
    protected boolean needsRecheck = true;
    protected boolean usesFastPath = false;
    /**
     * Set by beginUpdate when updateObject stores a value. flushPending clears it after updateRow
     * or insertRow, and so does cancelRowUpdates.
     */
    protected boolean pendingFlush = false;
    /**
     * 1-based position of the current row, with 0 meaning before the first. Once past the end it
     * holds one more than the last row reached (4 after three rows), and getRow then reports 0.
     */
    int currentRow = 0;
    boolean afterLastRow = false;
    /**
     * Copied from the statement at initialize, so later changes to the statement's limit don't
     * reach this set. 0 means no limit; otherwise next and absolute never go past row maxRows.
     */
    int maxRows = 0;
    /**
     * Copied from the statement and replaced by setFetchSize, which also forwards the new value to
     * rowData.
     */
    int fetchSize = 0;
    /**
     * Only stored and returned; no row source receives it.
     */
    int fetchDirection = ResultSet.FETCH_FORWARD;

    /**
     * Leaves every field unset, so the set reports itself closed (rowData is null) and checkOpen
     * rejects reads until initialize is called.
     */
    public ArrayResultSet() {
    }

    public ArrayResultSet(StatementBase statement, ColumnList columns, ResultSetBase rows) throws SQLException {
        initialize(statement, columns, rows);
    }

    /**
     * A scrollable result keeps its rows as they are read: in a paged buffer with its long values
     * in a temporary file, or, when it is updatable, as value objects in memory that take the
     * changes. A scroll-sensitive one over a single table whose key column the server marks keeps
     * the keys and reads each row again by its key; without such a key it is cached as well.
     */
    public void initialize(StatementBase statement, ColumnList columns, ResultSetBase rows) throws SQLException {
        this.owner = statement;
        this.context = statement.connection;
        this.exceptionFactory = statement.errorFactory;
        this.lock = statement.syncLock;
        this.columns = columns;
        this.columnCount = columns.getCountByKind(1);
        this.maxRows = statement.maxRows;
        this.fetchSize = statement.fetchSize;
        // The raw row source gets the statement, the connection's protocol object (as both
        // protocol and value factory), the error factory and the statement's message handler. This
        // happens before any wrapping, so the source can fetch rows whether it is used directly or
        // read by a cache.
        rows.statement = statement.impl;
        rows.protocol = context.implConnection;
        rows.valueFactory = context.implConnection;
        rows.context = exceptionFactory;
        rows.rowBuffer = statement.messageHandler;
        // A cache is used unless internalType is 1 and internalConcurrency is not 2. Examples:
        // type 1 with concurrency 1 keeps the raw rows; concurrency 2 always gets an
        // InMemoryBuffer, even with type 4; type 4 with concurrency 1 tries a key-lookup cursor;
        // any other type gets a TempFileBuffer.
        if (statement.internalType != 1 || statement.internalConcurrency == 2) {
            AbstractRowCursor cache = (statement.internalConcurrency == 2) ? new InMemoryBuffer()
                    : (statement.internalType == 4) ? createKeyLookup(statement) : null;
            // Reached when the type isn't 4, or when createKeyLookup found no usable key column,
            // so such results fall back to the temp-file buffer.
            if (cache == null) {
                cache = new TempFileBuffer(context);
            }
            // The cache reads from the raw rows set up above and shares their statement, protocol,
            // value factory and error factory.
            cache.resultSet = rows;
            cache.metadata = columns;
            cache.statement = statement.impl;
            cache.protocol = context.implConnection;
            cache.valueFactory = context.implConnection;
            cache.context = exceptionFactory;
            // From here rowData is the cache, so navigation and getters never read the raw rows
            // directly.
            rows = cache;
            // Only the key-lookup cursor is opened here, with its rowCount preset to maxRows
            // before open; the other caches are handed over unopened.
            if (cache instanceof KeyLookupCursor) {
                cache.rowCount = maxRows;
                cache.open();
            }
        }
        this.rowData = rows;
        // The updater is built only when the parser calls the statement updatable and names
        // exactly one table. With zero or several tables, or without concurrency 2, updater stays
        // null and every update method fails in checkUpdatable.
        BaseSQLParser sql = statement.impl.getStatementState();
        macromedia.sybaseutil.ObjectList tables = (statement.internalConcurrency == 2 && sql != null
                && sql.checkUpdatable(true)) ? sql.getOrderKeys() : null;
        if (tables != null && tables.size() == 1) {
            updater = new ResultSetUpdater(context, ((QualifiedName) tables.get(0)).toText(), columns, exceptionFactory);
        }
    }

    /**
     * The key cursor for a select from one table with a key column that the select list names as
     * the table does (not under an alias); null when there is none.
     */
    private KeyLookupCursor createKeyLookup(StatementBase statement) throws SQLException {
        BaseSQLParser sql = statement.impl.getStatementState();
        // Same updatability test as initialize. Without a parser or an updatable statement no key
        // cursor is built, and the caller falls back to the temp-file buffer.
        macromedia.sybaseutil.ObjectList tables = (sql != null && sql.checkUpdatable(true)) ? sql.getOrderKeys() : null;
        SelectListItem[] items = (tables != null) ? sql.getSelectItems() : null;
        // The loop runs only with select items and exactly one table. It returns on the first
        // column, in column order, that is a primary-key ValueHolder matched by its select item.
        for (int i = 1; items != null && tables.size() == 1 && i <= columnCount; i++) {
            ColumnInfo key = columns.getColumn(i);
            // With a lone star item, the column's own baseName stands in for the item text, so any
            // key column matches. Otherwise the i-th item's trimmed text is used, and columns past
            // the end of the select list compare against an empty string.
            String item = (items.length == 1 && items[0].isStarSelect()) ? key.baseName
                    : (i <= items.length) ? items[i - 1].getText().trim() : "";
            // Matches the bare name or a qualified name ending in it, ignoring case. For baseName
            // id, the items id, ID and t.id match, while id AS k or a computed expression do not.
            if (key instanceof macromedia.jdbc.sybase.ValueHolder && ((macromedia.jdbc.sybase.ValueHolder) key).primaryKey
                    && (item.equalsIgnoreCase(key.baseName) || item.toLowerCase().endsWith("." + key.baseName.toLowerCase()))) {
                QualifiedName table = (QualifiedName) tables.get(0);
                // The statement's WHERE text is carried over only when the statement has no
                // parameters, and it is passed in the form AND (where). With parameters the cursor
                // gets null instead.
                String where = (sql.getParameterCount() == 0) ? sql.getWhereText() : null;
                // The cursor gets the table's text followed by a space and its alias, the original
                // select text, the key column's name and its 1-based index.
                return new KeyLookupCursor(context, table.toText() + " " + table.getAlias(), sql.getSelectString(),
                        (where == null) ? null : "AND (" + where + ")", key.baseName, i);
            }
        }
        return null;
    }

    /**
     * Counts the set as closed when rowData is gone, when the connection has no protocol object,
     * or when that object's protocolVersion is 1. Every getter reaches this check through
     * getValue.
     */
    final void checkOpen() throws SQLException {
        if (rowData == null || context.implConnection == null || context.implConnection.protocolVersion == 1) {
            throw exceptionFactory.createWithCode(6009);
        }
    }

    /**
     * Asks ColumnList, which may accept indices beyond columnCount; the error carries the index as
     * text.
     */
    protected void checkColumnIndex(int columnIndex) throws SQLException {
        if (!columns.isValidIndex(columnIndex)) {
            throw exceptionFactory.createWithArgsDefault(6006, new String[] {String.valueOf(columnIndex)});
        }
    }

    /**
     * findColumnIndex answers below 1 for an unknown label, which becomes an error carrying the
     * label. Every by-label getter and updater resolves its label here before any open or position
     * check.
     */
    protected int resolveColumnIndex(String columnLabel) throws SQLException {
        int index = columns.findColumnIndex(columnLabel);
        if (index < 1) {
            throw exceptionFactory.createWithArgsDefault(6014, new String[] {columnLabel});
        }
        return index;
    }

    /**
     * absolute and the position methods built on it need a cache. The raw row source is not an
     * AbstractRowCursor and is rejected.
     */
    private final void checkScrollable() throws SQLException {
        if (!(rowData instanceof AbstractRowCursor)) {
            throw exceptionFactory.createWithCode(6013);
        }
    }

    /**
     * The value of a column of the current row, read as the given internal type (0: the column's
     * own type); wasNull is set from it.
     */
    protected BaseData getValue(int columnIndex, int kind) throws SQLException {
        checkOpen();
        // The quick range test runs first. Only indices outside 1..columnCount reach
        // checkColumnIndex, which throws for the indices ColumnList rejects.
        if (columnIndex <= 0 || columnIndex > columnCount) {
            checkColumnIndex(columnIndex);
        }
        // Fails before the first row, after the last, and on a key-lookup row that rowDeleted
        // reports.
        if (currentRow < 1 || afterLastRow || rowDeleted()) {
            throw exceptionFactory.createWithCode(6015);
        }
        // Kind 0 means the column's declared type, mapped by BaseData.getDataType; getBlob and
        // getClob pass their own kinds instead.
        if (kind == 0) {
            kind = BaseData.getDataType(columns.getColumn(columnIndex).type);
        }
        lastColumn = columnIndex;
        BaseData value = rowData.getColumnValue(columnIndex, kind);
        // A missing value object also counts as null, so callers that test wasNull never
        // dereference a null value.
        wasNull = (value == null) || value.isNull();
        return value;
    }

    /**
     * Reads the current row again, so that a column before the last one read can be read.
     */
    protected void fetchColumn(int columnIndex) throws SQLException {
        // Only a cache can read its current row again; on the raw row source this does nothing.
        if (rowData instanceof AbstractRowCursor) {
            ((AbstractRowCursor) rowData).fetchCurrent();
        }
    }

    /**
     * Only clears the pending flag set by beginUpdate.
     */
    protected void flushPending() throws SQLException {
        pendingFlush = false;
    }

    /**
     * Only a result set whose statement asked for CONCUR_UPDATABLE and which has an updater can be
     * changed.
     */
    protected void checkUpdatable(boolean forUpdate) throws SQLException {
        // Both conditions are needed: the statement must still report CONCUR_UPDATABLE, and
        // initialize must have built an updater.
        if (updater == null || owner.jdbcConcurrency != ResultSet.CONCUR_UPDATABLE) {
            throw exceptionFactory.createWithCode(6017);
        }
    }

    protected void prepareUpdate(int columnIndex) throws SQLException {
        // A value may be set either on a current row or, after moveToInsertRow, on the
        // InMemoryBuffer's insert row even when no row is current.
        if ((currentRow < 1 || afterLastRow) && !(rowData instanceof InMemoryBuffer && ((InMemoryBuffer) rowData).insertRow != null)) {
            throw exceptionFactory.createWithCode(6015);
        }
    }

    protected void beginUpdate() throws SQLException {
        pendingFlush = true;
    }

    /**
     * The Timestamp constructor takes the milliseconds, then setNanos replaces the whole fraction
     * of the second with the value's nanoseconds. For example, 1500 ms with 500000123 ns gives
     * 1.500000123 s. A null DateTimeValue gives null.
     */
    private static Timestamp toTimestamp(DateTimeValue dt) {
        if (dt == null) {
            return null;
        }
        Timestamp ts = new Timestamp(dt.getMillis());
        ts.setNanos(dt.getNanos());
        return ts;
    }

    /**
     * Builds the error naming the method, such as ResultSet.getRef. It returns rather than throws,
     * so callers write throw unsupported(...).
     */
    private final SQLException unsupported(String method) throws SQLException {
        return exceptionFactory.createWithArgsDefault(6137, new String[] {"ResultSet." + method});
    }

    // ------------------------------ navigation ------------------------------

    public boolean next() throws SQLException {
        synchronized (lock) {
            checkOpen();
            // Once afterLastRow is set, later calls answer false without asking rowData again.
            if (afterLastRow) {
                return false;
            }
            lastColumn = 0;
            // The maxRows test comes first, so the row beyond the limit is never fetched. With
            // maxRows 3, the fourth call finds currentRow 3, marks the end without reading, and
            // moves currentRow to 4.
            if ((maxRows > 0 && currentRow >= maxRows) || !rowData.next(0)) {
                afterLastRow = true;
                // currentRow goes one past the last row, which lets previous return to that row
                // through relative(-1).
                currentRow++;
                return false;
            }
            currentRow++;
            return true;
        }
    }

    public boolean absolute(int row) throws SQLException {
        synchronized (lock) {
            checkOpen();
            checkScrollable();
            AbstractRowCursor cursor = (AbstractRowCursor) rowData;
            // A negative row counts from the end: row plus one is added to the limit-capped
            // rowCount, read after cursor.advance(-1). With 10 rows, -1 gives 10 and -3 gives 8;
            // with maxRows 5, -1 gives 5; -11 gives 0, which lands before the first row.
            if (row < 0) {
                cursor.advance(-1);
                int count = (maxRows > 0 && cursor.rowCount > maxRows) ? maxRows : cursor.rowCount;
                row = count + 1 + row;
            }
            lastColumn = 0;
            // Rows 0 and below put both this set and the cursor before the first row.
            if (row <= 0) {
                currentRow = 0;
                cursor.currentRow = 0;
                afterLastRow = false;
                return false;
            }
            // Past maxRows, or past the rows the cursor can fetch, the set moves after the last
            // row. currentRow becomes rowCount plus one, capped at maxRows plus one; with 10 rows
            // and maxRows 5, absolute(8) leaves currentRow at 6.
            if ((maxRows > 0 && row > maxRows) || !cursor.fetchRow(row)) {
                cursor.advance(-1);
                currentRow = cursor.rowCount + 1;
                if (maxRows > 0 && currentRow > maxRows + 1) {
                    currentRow = maxRows + 1;
                }
                afterLastRow = true;
                return false;
            }
            // On success, this set and the cursor agree on the current row.
            currentRow = row;
            cursor.currentRow = row;
            afterLastRow = false;
            return true;
        }
    }

    public boolean relative(int rows) throws SQLException {
        // Moves from currentRow, clamped below at 0, so relative(-20) from row 3 lands before the
        // first row. From after the last of 10 rows, where currentRow is 11, relative(-1) reaches
        // row 10.
        return absolute(Math.max(currentRow + rows, 0));
    }

    public boolean previous() throws SQLException {
        return relative(-1);
    }

    public boolean first() throws SQLException {
        return absolute(1);
    }

    public boolean last() throws SQLException {
        // absolute(-1) resolves to the last row counted from the end, capped by maxRows.
        return absolute(-1);
    }

    public void beforeFirst() throws SQLException {
        absolute(0);
    }

    public void afterLast() throws SQLException {
        // Positions the set the same way absolute does for an out-of-range row, but without
        // fetching a row.
        synchronized (lock) {
            checkOpen();
            checkScrollable();
            AbstractRowCursor cursor = (AbstractRowCursor) rowData;
            cursor.advance(-1);
            currentRow = cursor.rowCount + 1;
            if (maxRows > 0 && currentRow > maxRows + 1) {
                currentRow = maxRows + 1;
            }
            afterLastRow = true;
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        // True only at currentRow 0. After next on an empty result, currentRow is 1 with
        // afterLastRow set, so this answers false there.
        checkOpen();
        return currentRow == 0;
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return afterLastRow;
    }

    public boolean isFirst() throws SQLException {
        // The afterLastRow test matters because an empty result ends with currentRow 1.
        checkOpen();
        return currentRow == 1 && !afterLastRow;
    }

    public boolean isLast() throws SQLException {
        synchronized (lock) {
            // Needs a cache. After advance(-1), the cursor is fetched back to currentRow and its
            // currentRow is reset, so later value reads see the row this set reports. The result
            // is also true at row maxRows, which can't match when maxRows is 0 because currentRow
            // is at least 1 here.
            checkOpen();
            checkScrollable();
            if (currentRow < 1 || afterLastRow) {
                return false;
            }
            AbstractRowCursor cursor = (AbstractRowCursor) rowData;
            cursor.advance(-1);
            cursor.fetchRow(currentRow);
            cursor.currentRow = currentRow;
            return currentRow == cursor.rowCount || currentRow == maxRows;
        }
    }

    public int getRow() throws SQLException {
        // Reports 0 both before the first row and after the last, although currentRow is non-zero
        // after the last.
        checkOpen();
        return (afterLastRow) ? 0 : currentRow;
    }

    public void close() throws SQLException {
        synchronized (lock) {
            // A second close returns at once.
            if (rowData == null) {
                return;
            }
            ResultSetBase rows = rowData;
            // rowData is cleared before finish runs, so the set counts as closed even if finish
            // throws.
            rowData = null;
            // The row source is finished only while the connection still has its protocol object.
            if (context.implConnection != null) {
                rows.finish();
            }
            // Detaches from the statement only if it still points at this set, which leaves a
            // newer result in place.
            if (owner.currentResultSet == this) {
                owner.currentResultSet = null;
            }
        }
    }

    public boolean isClosed() throws SQLException {
        // Unlike checkOpen, this tests rowData alone, so a set whose connection lost its protocol
        // object is not reported closed.
        return rowData == null;
    }

    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        return resolveColumnIndex(columnLabel);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // Builds a new metadata object through the class-creator factory on each call.
        checkOpen();
        return ClassCreatorFactory.classCreator.createResultSetMetaData(this, exceptionFactory);
    }

    public Statement getStatement() throws SQLException {
        return owner;
    }

    public SQLWarning getWarnings() throws SQLException {
        // Warnings belong to the statement's message handler, which the statement shares.
        // clearWarnings below clears them for both and works even after close.
        checkOpen();
        return owner.messageHandler.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        owner.messageHandler.clearWarnings();
    }

    public String getCursorName() throws SQLException {
        throw unsupported("getCursorName");
    }

    public int getType() throws SQLException {
        // Type, concurrency and holdability come from the statement, not from the row source that
        // initialize chose.
        return owner.jdbcResultSetType;
    }

    public int getConcurrency() throws SQLException {
        return owner.jdbcConcurrency;
    }

    public int getHoldability() throws SQLException {
        return owner.holdability;
    }

    public void setFetchDirection(int direction) throws SQLException {
        // Stored without validation or forwarding.
        fetchDirection = direction;
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    public void setFetchSize(int rows) throws SQLException {
        // Negative sizes are rejected before either this set or rowData changes.
        if (rows < 0) {
            throw exceptionFactory.createWithArgsDefault(6002, new String[] {"fetchSize"});
        }
        fetchSize = rows;
        rowData.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    // ------------------------------ column values ------------------------------

    public String getString(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        // A maxFieldSize of 0 (no limit) is passed to BaseData as -1.
        return wasNull ? null : value.getString(owner.maxFieldSize == 0 ? -1 : owner.maxFieldSize, exceptionFactory);
    }

    public String getNString(int columnIndex) throws SQLException {
        // Same value and length limit as getString.
        return getString(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        // Null reads give the JDBC defaults here and in the other primitive getters: false or 0.
        return wasNull ? false : value.getBoolean(exceptionFactory);
    }

    public byte getByte(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? 0 : value.getByte(exceptionFactory);
    }

    public short getShort(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? 0 : value.getShort(exceptionFactory);
    }

    public int getInt(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? 0 : value.getInt(exceptionFactory);
    }

    public long getLong(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? 0 : value.getLong(exceptionFactory);
    }

    public float getFloat(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? 0 : value.getFloat(exceptionFactory);
    }

    public double getDouble(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? 0 : value.getDouble(exceptionFactory);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : value.getBigDecimal(exceptionFactory);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal value = getBigDecimal(columnIndex);
        // Rounds half up to the requested scale: 2.345 at scale 2 gives 2.35, and 2.344 gives
        // 2.34.
        return (value == null) ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        // -1 means no byte limit, and null means no transliterator.
        return wasNull ? null : value.getBytes(-1, null, exceptionFactory);
    }

    public Date getDate(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : value.getDate(-1, exceptionFactory);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : value.getDateWithCalendar(-1, cal, exceptionFactory);
    }

    public Time getTime(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : value.getTime(-1, exceptionFactory);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : value.getTimeWithCalendar(-1, cal, exceptionFactory);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        // BaseData gives a DateTimeValue, which toTimestamp turns into a Timestamp with full
        // nanoseconds.
        return wasNull ? null : toTimestamp(value.getDateTime(-1, exceptionFactory));
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : toTimestamp(value.getDateTimeWithCalendar(-1, cal, exceptionFactory));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : value.getAsciiStream(-1, context, exceptionFactory);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw unsupported("getUnicodeStream");
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : value.getBinaryStream(-1, context, exceptionFactory);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        return wasNull ? null : value.getCharacterStream(-1, context, exceptionFactory);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        // Asks rowData for kind 19 instead of the column's own type; getClob does the same with
        // kind 20.
        BaseData value = getValue(columnIndex, 19);
        return wasNull ? null : value.getBlob(context, exceptionFactory);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 20);
        return wasNull ? null : value.getClob(context, exceptionFactory);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        throw unsupported("getNClob");
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw unsupported("getSQLXML");
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        throw unsupported("getRowId");
    }

    public Ref getRef(int columnIndex) throws SQLException {
        throw unsupported("getRef");
    }

    public Array getArray(int columnIndex) throws SQLException {
        throw unsupported("getArray");
    }

    public URL getURL(int columnIndex) throws SQLException {
        throw unsupported("getURL");
    }

    public Object getObject(int columnIndex) throws SQLException {
        BaseData value = getValue(columnIndex, 0);
        // The Java type is chosen from the column's declared type, not from the kind the value was
        // read as. options and -9999 are passed through unchanged.
        return wasNull ? null : value.getObject(BaseData.getDataType(columns.getColumn(columnIndex).type),
                options, -9999, context, exceptionFactory);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // Converts the plain getObject result with BaseData.asType, so a null column reaches
        // asType as null.
        return BaseData.asType(getObject(columnIndex), type, exceptionFactory);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return getObject(resolveColumnIndex(columnLabel));
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(resolveColumnIndex(columnLabel));
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(resolveColumnIndex(columnLabel), type);
    }

    // ------------------------------ updates ------------------------------

    public boolean rowUpdated() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    /**
     * A row read again by its key that no longer matches shows as deleted.
     */
    public boolean rowDeleted() throws SQLException {
        // For any row source other than a key-lookup cursor this is false.
        return rowData instanceof KeyLookupCursor && ((KeyLookupCursor) rowData).isAtEnd();
    }

    /**
     * The new value goes into the current row of the row store; updateRow writes it.
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        synchronized (lock) {
            checkOpen();
            if (columnIndex <= 0 || columnIndex > columnCount) {
                checkColumnIndex(columnIndex);
            }
            // Position is checked before updatability, so a set with no current row reports the
            // position error even when it isn't updatable.
            prepareUpdate(columnIndex);
            beginUpdate();
            checkUpdatable(true);
            // A null value is stored as no data object at all. Anything else is converted by the
            // connection from its Java type, so primitives from updateInt and the like arrive
            // boxed.
            rowData.setValue(columnIndex, (x == null) ? null : context.implConnection.createDataObjectFor(x, ZeroCounter.ZERO));
        }
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        updateObject(columnIndex, x);
    }

    /**
     * Writes the changed columns of the current row to the table.
     */
    public void updateRow() throws SQLException {
        synchronized (lock) {
            checkOpen();
            checkUpdatable(true);
            prepareUpdate(0);
            InMemoryBuffer rows = (InMemoryBuffer) rowData;
            // The updater gets both forms of the current row, getRow(true) and getRow(false),
            // before keepChanges runs on the buffer and the pending flag is cleared.
            updater.update(rows.getRow(true), rows.getRow(false));
            rows.keepChanges();
            flushPending();
        }
    }

    public void insertRow() throws SQLException {
        synchronized (lock) {
            checkOpen();
            checkUpdatable(true);
            InMemoryBuffer rows = (InMemoryBuffer) rowData;
            // Needs moveToInsertRow first; without an insert row, the position error is raised.
            if (rows.insertRow == null) {
                throw exceptionFactory.createWithCode(6015);
            }
            updater.insert(rows.insertRow);
            // A fresh empty insert row replaces the written one, so the set stays on the insert
            // row for the next insert.
            rows.insertRow = new BaseData[columnCount];
            flushPending();
        }
    }

    public void deleteRow() throws SQLException {
        synchronized (lock) {
            checkOpen();
            checkUpdatable(true);
            prepareUpdate(0);
            InMemoryBuffer rows = (InMemoryBuffer) rowData;
            // Hands getRow(true) to the updater, then runs dropChanges on the buffer, as
            // cancelRowUpdates does.
            updater.delete(rows.getRow(true));
            rows.dropChanges();
        }
    }

    public void refreshRow() throws SQLException {
        checkOpen();
        // Goes through fetchColumn, so it has an effect only when rowData is a cache.
        fetchColumn(lastColumn);
    }

    public void cancelRowUpdates() throws SQLException {
        checkOpen();
        // Clears the pending flag for any row source, but only an InMemoryBuffer gets dropChanges.
        pendingFlush = false;
        if (rowData instanceof InMemoryBuffer) {
            ((InMemoryBuffer) rowData).dropChanges();
        }
    }

    public void moveToInsertRow() throws SQLException {
        checkOpen();
        // The new insert row holds one null slot per column and lets prepareUpdate accept values
        // while no row is current. The cast relies on checkUpdatable, whose updater exists only
        // over an InMemoryBuffer.
        checkUpdatable(true);
        ((InMemoryBuffer) rowData).insertRow = new BaseData[columnCount];
    }

    public void moveToCurrentRow() throws SQLException {
        checkOpen();
        // Dropping the insert row makes prepareUpdate require a current row again; other row
        // sources have no insert row to leave.
        if (rowData instanceof InMemoryBuffer) {
            ((InMemoryBuffer) rowData).insertRow = null;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperSupport.unwrapChecked(iface, this);
    }

    // ------------------------------ by column label ------------------------------

    public boolean getBoolean(String columnLabel) throws SQLException {
        // Every by-label method resolves the label before delegating. An unknown label therefore
        // fails even on a closed set, where the index form would report the set as closed.
        return getBoolean(resolveColumnIndex(columnLabel));
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getByte(resolveColumnIndex(columnLabel));
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(resolveColumnIndex(columnLabel));
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(resolveColumnIndex(columnLabel));
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(resolveColumnIndex(columnLabel));
    }

    public int getInt(String columnLabel) throws SQLException {
        return getInt(resolveColumnIndex(columnLabel));
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(resolveColumnIndex(columnLabel));
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(resolveColumnIndex(columnLabel));
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        // Resolves the label, then fails as unsupported, like the index form.
        return getUnicodeStream(resolveColumnIndex(columnLabel));
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(resolveColumnIndex(columnLabel));
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(resolveColumnIndex(columnLabel));
    }

    public String getNString(String columnLabel) throws SQLException {
        return getNString(resolveColumnIndex(columnLabel));
    }

    public String getString(String columnLabel) throws SQLException {
        return getString(resolveColumnIndex(columnLabel));
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(resolveColumnIndex(columnLabel));
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(resolveColumnIndex(columnLabel), scale);
    }

    public URL getURL(String columnLabel) throws SQLException {
        return getURL(resolveColumnIndex(columnLabel));
    }

    public Array getArray(String columnLabel) throws SQLException {
        return getArray(resolveColumnIndex(columnLabel));
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(resolveColumnIndex(columnLabel));
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(resolveColumnIndex(columnLabel));
    }

    public Date getDate(String columnLabel) throws SQLException {
        return getDate(resolveColumnIndex(columnLabel));
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(resolveColumnIndex(columnLabel), cal);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(resolveColumnIndex(columnLabel));
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(resolveColumnIndex(columnLabel));
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(resolveColumnIndex(columnLabel));
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(resolveColumnIndex(columnLabel));
    }

    public Time getTime(String columnLabel) throws SQLException {
        return getTime(resolveColumnIndex(columnLabel));
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(resolveColumnIndex(columnLabel), cal);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(resolveColumnIndex(columnLabel));
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(resolveColumnIndex(columnLabel), cal);
    }

    public long getLong(String columnLabel) throws SQLException {
        return getLong(resolveColumnIndex(columnLabel));
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(resolveColumnIndex(columnLabel));
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        // Every typed updater below ends in updateObject(int, Object), so all of them share its
        // position, updatability and conversion rules.
        updateObject(columnIndex, x);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        updateArray(resolveColumnIndex(columnLabel), x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        updateObject(columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        // The long length is cast to int before it reaches the three-argument updateObject.
        updateObject(columnIndex, x, (int) length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateAsciiStream(resolveColumnIndex(columnLabel), x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateAsciiStream(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateAsciiStream(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        updateBigDecimal(resolveColumnIndex(columnLabel), x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        updateObject(columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateObject(columnIndex, x, (int) length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateBinaryStream(resolveColumnIndex(columnLabel), x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateBinaryStream(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateBinaryStream(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        updateObject(columnIndex, x, (int) length);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        updateBlob(resolveColumnIndex(columnLabel), x);
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        updateBlob(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateBlob(resolveColumnIndex(columnLabel), x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        // x is boxed to Boolean before it reaches updateObject; the other primitive updaters box
        // the same way.
        updateObject(columnIndex, x);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateBoolean(resolveColumnIndex(columnLabel), x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(resolveColumnIndex(columnLabel), x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(resolveColumnIndex(columnLabel), x);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        updateObject(columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x, (int) length);
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateCharacterStream(resolveColumnIndex(columnLabel), x);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        updateCharacterStream(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateCharacterStream(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x, (int) length);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        updateClob(resolveColumnIndex(columnLabel), x);
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        updateClob(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        updateClob(resolveColumnIndex(columnLabel), x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        updateDate(resolveColumnIndex(columnLabel), x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(resolveColumnIndex(columnLabel), x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(resolveColumnIndex(columnLabel), x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(resolveColumnIndex(columnLabel), x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(resolveColumnIndex(columnLabel), x);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x, (int) length);
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateNCharacterStream(resolveColumnIndex(columnLabel), x);
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateNCharacterStream(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x, (int) length);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        updateNClob(resolveColumnIndex(columnLabel), x);
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        updateNClob(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        updateNClob(resolveColumnIndex(columnLabel), x);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        updateNString(resolveColumnIndex(columnLabel), x);
    }

    public void updateNull(int columnIndex) throws SQLException {
        // Passes null, which updateObject stores as no data object at all.
        updateObject(columnIndex, null);
    }

    public void updateNull(String columnLabel) throws SQLException {
        updateNull(resolveColumnIndex(columnLabel));
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(resolveColumnIndex(columnLabel), x);
    }

    public void updateObject(String columnLabel, Object x, int length) throws SQLException {
        updateObject(resolveColumnIndex(columnLabel), x, length);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        updateRef(resolveColumnIndex(columnLabel), x);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateRowId(resolveColumnIndex(columnLabel), x);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        updateSQLXML(resolveColumnIndex(columnLabel), x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(resolveColumnIndex(columnLabel), x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        updateString(resolveColumnIndex(columnLabel), x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        updateTime(resolveColumnIndex(columnLabel), x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        updateTimestamp(resolveColumnIndex(columnLabel), x);
    }
}
