package macromedia.jdbc.sybasebase;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A read-only, scroll-insensitive result set that is built on an array of values, with one value
 * per row.
 */
public class ValueArrayResultSet extends ResultSetBase {
    private static String footprint = "$Revision$";

    /** Element array. */
    private Object[] values;

    /** Start index. */
    private int startIndex;

    public ValueArrayResultSet(Object[] values, int startIndex, ProtocolBase protocol) {
        this.values = values;
        this.startIndex = startIndex;
        this.currentRow = 0;
        // rowCount is the length of the array. startIndex is stored but never used here.
        this.rowCount = this.values.length;
        this.protocol = protocol;
    }

    @Override
    public int getKind() {
        return 2;
    }

    @Override
    public BaseData getColumnValue(int field, int index) throws SQLException {
        // Rows start at 1, so currentRow must be moved off 0 before the first read. The field and
        // index arguments are ignored, and each array element must be a BaseData.
        return (BaseData)(values[currentRow - 1]);
    }

    //
    // compliant ResultSet state
    //

    @Override
    public int getScrollType() {
        return (ResultSet.TYPE_SCROLL_INSENSITIVE);
    }

    @Override
    public int getConcurrency() {
        return (ResultSet.CONCUR_READ_ONLY);
    }
}
