/*
 * Reads only the key values from the initial result set, then fetches each full row on demand with
 * a parameterized single-key SELECT. reset must run before fetchRow: it collects the keys from the
 * key column (up to rowCount when that is not -1), finishes the initial result set and prepares
 * the lookup statement with internal mode set and the connection's row limit cleared. fetchRow
 * binds the key for the requested row, runs the query and points resultSet at the returned row
 * data, or sets atEnd when the query returns no row. getColumnValue then reads from that row.
 */
package macromedia.jdbc.sybasebase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class KeyLookupCursor extends AbstractRowCursor {
    private static String footprint = "$Revision$";
    /**
     * Key values in row order: row n is looked up with keys.get(n - 1).
     */
    private macromedia.sybaseutil.ObjectList keys;
    private BaseConnection connection;
    private PreparedStatement statement;
    private boolean atEnd;
    private String tableName;
    private String keyColumn;
    private String columnList;
    private String whereClause;
    /**
     * Position of the key column in the initial result set, 1-based.
     */
    private int keyIndex;
    
    KeyLookupCursor(final BaseConnection conn, final String tableName, final String columnList, final String whereClause, final String keyColumn, final int keyIndex) {
        this.connection = conn;
        this.tableName = tableName;
        this.columnList = columnList;
        this.whereClause = whereClause;
        this.keyColumn = keyColumn;
        this.keyIndex = keyIndex;
    }

    @Override
    public int getTypeCode() {
        return 1005;
    }

    @Override
    public void finish() throws SQLException {
        // The row data came from this statement's last query, so it is dropped together with the
        // statement.
        if (this.statement != null) {
            this.statement.close();
            this.statement = null;
            super.resultSet = null;
        }
        super.finish();
        this.keys = null;
    }

    @Override
    public void markClosed() throws SQLException {
        // Unlike finish, references are dropped without closing the statement.
        if (this.statement != null) {
            this.statement = null;
            super.resultSet = null;
        }
        super.markClosed();
        this.keys = null;
    }

    @Override
    public void reset() throws SQLException {
        super.reset();

        int i = 0;
        this.keys = new macromedia.sybaseutil.ObjectList();
        // Row numbers given to next start at 1. Example: with rowCount 3 reading stops after three
        // keys even if more rows remain; with rowCount -1 it reads until the source ends.
        while (super.resultSet.next(i + 1)) {
            this.keys.add(super.resultSet.getColumnValue(this.keyIndex, 10).getObject());
            ++i;
            if (super.rowCount != -1 && i == super.rowCount) {
                break;
            }
        }
        // Only the keys are kept; from here on every row comes from the lookup statement.
        super.resultSet.finish();
        super.resultSet = null;
        // The count becomes the number of keys actually read, which can be fewer than the limit.
        super.rowCount = i;


        // Example: columns "a, b", table t and key id give "SELECT a, b FROM t WHERE id = ? "
        // followed by the extra clause as-is, so that clause has to start with a word joining it
        // to the key test, such as AND.
        final StringBuilder sbBase = new StringBuilder();
        sbBase.append("SELECT ");
        sbBase.append(this.columnList);
        sbBase.append(" FROM ");
        sbBase.append(this.tableName);
        sbBase.append(" WHERE ");
        sbBase.append(this.keyColumn);
        sbBase.append(" = ? ");
        if (this.whereClause != null) {
            sbBase.append(this.whereClause);
        }

        // The limit is saved so the statement is prepared with no row limit, and the connection's
        // own setting comes back even if preparing fails.
        final int oldSoRows = this.connection.rowLimit;
        try {
            this.connection.internalMode = 2;
            this.connection.rowLimit = 0;
            this.statement = this.connection.prepareStatement(sbBase.toString());
            if (this.statement != null) {
                ((SybasePreparedStatement)this.statement).markInternal();
            }
        } finally {
            this.connection.internalMode = 0;
            this.connection.rowLimit = oldSoRows;
        }
    }

    @Override
    public boolean fetchRow(final int currentRow) throws SQLException {
        try {
            // A request past the last key returns false without touching the statement.
            if (currentRow > this.keys.size()) {
                return false;
            }
            this.atEnd = false;
            this.statement.setObject(1, keys.get(currentRow - 1));
            // Cleared first, so a failed query leaves no row data from the previous lookup.
            super.resultSet = null;
            this.connection.internalMode = 2;
            final ArrayResultSet result = (ArrayResultSet)this.statement.executeQuery();
            // An empty result still returns true but sets atEnd, which isAtEnd reports.
            if (result.next()) {
                super.resultSet = result.rowData;
            }
            else {
                this.atEnd = true;
            }
            return true;
        }
        finally {
            // Internal mode is reset whether or not the query succeeds.
            this.connection.internalMode = 0;
        }
    }

    @Override
    protected void fetchCurrent() throws SQLException {
        // Re-runs the lookup, so the current row reflects the table at the time of the call.
        this.fetchRow(super.currentRow);
    }

    @Override
    public boolean isAtEnd() throws SQLException {
        return this.atEnd;
    }

    @Override
    public BaseData getColumnValue(final int column, final int type) throws SQLException {
        // Reads from the row data of the last lookup; resultSet is null when that lookup found no
        // row.
        return super.resultSet.getColumnValue(column, type);
    }
}
