/*
 * Turns a list of parameter rows into a row source. fetch walks the list with a cursor and builds
 * each row array from one ParameterList, converting each value to an object by its SQL type.
 * getColumnCount reads the width from the first row only.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

/**
 * The rows of a statement batch: one ParameterList per row, its input values as the columns.
 */
public class BatchSource2 extends RowSource2 {
    private static String footprint = "$Revision$";

    private final ObjectList rows;
    /**
     * Moves forward once per fetch, and fetch returns false once it reaches rows.size().
     */
    private int index = 0;

    private BatchSource2(ObjectList rows, ExceptionFactory exceptions) {
        this.rows = rows;
        this.exceptions = exceptions;
    }

    public static BatchSource2 forList(ObjectList rows, ExceptionFactory exceptions) {
        return new BatchSource2(rows, exceptions);
    }

    protected boolean fetch() throws SQLException {
        if (index >= rows.size()) {
            return false;
        }
        ParameterList values = (ParameterList) rows.get(index++);
        row = new Object[values.getParameterCount()];
        for (int i = 0; i < row.length; i++) {
            // Parameters are read from position 1; a null or SQL NULL value leaves its slot null.
            ParameterValue value = values.getParameter(i + 1, 1);
            if (value != null && !value.isNull()) {
                row[i] = value.toObject(BaseData.getDataType(value.sqlType), -1, null, exceptions);
            }
        }
        return true;
    }

    public int getColumnCount() throws SQLException {
        return (rows.size() == 0) ? 0 : ((ParameterList) rows.get(0)).getParameterCount();
    }
}
