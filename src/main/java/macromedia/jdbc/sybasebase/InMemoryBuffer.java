/*
 * Keeps the rows of a forward-only source result set in memory as copied arrays of column values,
 * so rows can be revisited by number. fetchRow pulls rows from the source on demand, then tries to
 * read one row beyond the requested one, and fixes the row count once the source runs out; advance
 * drains whatever is left. Row numbers are 1-based and map to list index currentRow - 1. setValue,
 * getRow, keepChanges and dropChanges share one saved copy of an edited row, so its read values
 * can still be served or put back.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.ArrayList;

public final class InMemoryBuffer extends AbstractRowCursor {
    private static String footprint = "$Revision$";
    /**
     * Rows in read order: index n holds row n + 1. Set to null by finish.
     */
    private ArrayList<BaseData[]> rows;
    private int loadedRows;
    private boolean exhausted;
    /**
     * Copy of the edited row as it was before its first change; null while no row has pending
     * changes.
     */
    private BaseData[] original;
    private int changedRow;
    /**
     * While non-null, setValue writes here instead of into a buffered row.
     */
    BaseData[] insertRow;

    public InMemoryBuffer() {
        this.rows = new ArrayList<BaseData[]>();
        this.exhausted = false;
    }

    @Override
    public void reset() throws SQLException {
        super.reset();
        // Buffers the first row, and tries the one after it, so row 1 is readable straight after a
        // reset.
        this.fetchRow(1);
    }

    @Override
    public void finish() throws SQLException {
        super.finish();
        this.rows = null;
    }

    @Override
    public int getTypeCode() {
        return 1004;
    }

    @Override
    public int getCursorMode() {
        return 2;
    }

    @Override
    public boolean fetchRow(final int currentRow) throws SQLException {
        boolean result = true;
        // Example: with 3 rows loaded, a request for row 5 loads 2 more rows; then, because 6 > 5,
        // one further row is tried, which sets the row count at once if row 5 was the last.
        if (currentRow > this.loadedRows) {
            result = this.loadRows(currentRow - this.loadedRows);
        }
        if (result && currentRow + 1 > this.loadedRows) {
            this.loadRows(1);
        }
        return result;
    }

    private final boolean loadRows(final int rowsToLoad) throws SQLException {
        boolean result = true;
        for (int i = 0; result && i < rowsToLoad; ++i) {
            // Once the source has ended it is not read again.
            if (this.exhausted) {
                result = false;
            }
            else {
                result = super.resultSet.next(0);
            }
            if (result) {
                ++this.loadedRows;
                this.appendRow();
            }
            else {
                this.exhausted = true;
                // The row total becomes known only here, when the source reports no further row.
                super.rowCount = this.loadedRows;
            }
        }
        return result;
    }

    private final void appendRow() throws SQLException {
        final int cols = super.metadata.getCountByKind(0);
        final BaseData[] row = new BaseData[cols];
        for (int i = 0; i < cols; ++i) {
            final ColumnInfo info = super.metadata.getColumn(i + 1);
            // A duplicate is stored, so the buffered row does not share the holder object the
            // source returns.
            row[i] = super.resultSet.getColumnValue(i + 1, info.sourceType).duplicate();
        }
        this.rows.add(row);
    }

    @Override
    public BaseData getColumnValue(final int column, final int type) throws SQLException {
        // The current row must already be buffered by fetchRow; both the row and the column are
        // 1-based.
        return this.rows.get(super.currentRow - 1)[column - 1];
    }

    /**
     * A changed value goes into the current row, or into the insert row while there is one; the
     * row as it was read is kept until its changes are written or dropped.
     */
    @Override
    public void setValue(final int column, final BaseData value) throws SQLException {
        if (this.insertRow != null) {
            this.insertRow[column - 1] = value;
            return;
        }
        // An edit to a different row first restores the row changed earlier, so at most one row
        // holds pending changes.
        if (this.original != null && this.changedRow != super.currentRow) {
            this.dropChanges();
        }
        final BaseData[] row = this.rows.get(super.currentRow - 1);
        if (this.original == null) {
            // The clone copies the array but shares the value objects; it is what dropChanges puts
            // back.
            this.original = row.clone();
            this.changedRow = super.currentRow;
        }
        row[column - 1] = value;
    }

    BaseData[] getRow(final boolean asRead) {
        // With asRead true, the saved pre-change copy is returned while one exists; otherwise the
        // live array of the current row.
        return (asRead && this.original != null) ? this.original : this.rows.get(super.currentRow - 1);
    }

    /**
     * Accepting changes only forgets the saved copy; the edited array stays in the list.
     */
    void keepChanges() {
        this.original = null;
    }

    void dropChanges() {
        if (this.original != null) {
            // Puts the saved array back at its row's index, discarding the edited array.
            this.rows.set(this.changedRow - 1, this.original);
        }
        this.original = null;
    }

    @Override
    protected boolean advance(final int rowsToParse) throws SQLException {
        // loadRows stops at the first failed next, so this drains the source without ever reaching
        // the count.
        this.loadRows(Integer.MAX_VALUE);
        return true;
    }
}
