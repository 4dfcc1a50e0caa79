package macromedia.jdbc.sybasebase;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The protocol-level source of a result's rows. Rows are numbered from 1 in currentRow; the
 * default cursor walks rowCount rows held by the subclass, and streaming subclasses override next.
 */
public abstract class ResultSetBase {
    private static String footprint = "$Revision$";

    public ProtocolBase protocol;
    public ProtocolBase valueFactory;
    public AbstractStatement statement;
    public ExceptionFactory context;
    public StatementContext rowBuffer;
    public int currentRow = 0;
    public int rowCount = 0;
    public int resultSetType = 0;

    public void reset() throws SQLException {
        rewind();
    }

    public void rewind() {
        currentRow = 0;
    }

    public int getKind() {
        return 2;
    }

    public boolean next(int index) throws SQLException {
        if (currentRow >= rowCount) {
            return false;
        }
        currentRow++;
        return true;
    }

    public BaseData getColumnValue(int column, int type) throws SQLException {
        return null;
    }

    /**
     * Replaces a column value of the current row; only an updatable row store accepts it.
     */
    public void setValue(int column, BaseData value) throws SQLException {
        throw context.createWithCode(6017);
    }

    public void finish() throws SQLException {
    }

    public void markClosed() throws SQLException {
    }

    public void setFetchSize(int size) {
    }

    public int getScrollType() {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public int getConcurrency() {
        return ResultSet.CONCUR_READ_ONLY;
    }
}
