/*
 * Presents the rows of a bulk load source one at a time as an array of Java objects, and converts
 * each column on request to the type the load needs. Subclasses implement fetch to fill row. next
 * wraps fetch to skip rows before the start position and to stop after the row limit, counting in
 * rowNumber and delivered. The two factories adapt a data file reader, whose values stay strings
 * and which can copy failed rows to a discard file, and a JDBC result set. The typed getters read
 * row, so next must have returned true first.
 */
package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import macromedia.sybaseutil.ByteUtil;
import macromedia.sybaseutil.ObjectList;

/**
 * The rows a bulk load reads: from a data file, a result set or a statement batch. Each row is
 * fetched as Java objects; columns are numbered from 0. Rows before startPosition (1-based) are
 * skipped and at most rowLimit rows are delivered (0 or less: no limit).
 */
public abstract class RowSource2 {
    private static String footprint = "$Revision$";

    public int rowsPerBatch = Integer.MAX_VALUE;
    protected Object[] row;
    protected ExceptionFactory exceptions;
    protected BaseConnection connection;
    private long startPosition = 1L;
    private long rowLimit = 0L;
    /**
     * rowNumber counts every row fetched, skipped ones included, so it stays the row's position in
     * the source. delivered counts only the rows handed out and is what rowLimit is checked
     * against.
     */
    private long rowNumber = 0L;
    private long delivered = 0L;

    public static RowSource2 create(final DataFileReader reader, boolean legacyMode) {
        RowSource2 source = new RowSource2() {
            protected boolean fetch() throws SQLException {
                if (!reader.next()) {
                    return false;
                }
                int count = reader.getColumnCount();
                row = new Object[count];
                // Values stay text until read, so a value that does not convert fails its own row.
                for (int i = 0; i < count; i++) {
                    // A null value leaves its slot null, which is what isNull tests.
                    if (!reader.wasNull(i)) {
                        row[i] = reader.getString(i);
                    }
                }
                return true;
            }

            public int getColumnCount() throws SQLException {
                return reader.getColumnCount();
            }

            public int getErrorMode() {
                return 1;
            }

            public void discard(ObjectList rowNumbers, String path) throws SQLException {
                reader.copyRecords(rowNumbers, path);
            }
        };
        // The data file source takes its exception factory and connection from the reader's
        // connection, so its conversion errors use code 6024 and date parsing uses that
        // connection. The result set factory sets neither, so its failures fall back to a plain
        // SQLException with SQLState 22018.
        source.exceptions = reader.connection.getExceptionFactory();
        source.connection = reader.connection;
        return source;
    }

    public static RowSource2 create(final ResultSet rs, boolean legacyMode) {
        return new RowSource2() {
            protected boolean fetch() throws SQLException {
                if (!rs.next()) {
                    return false;
                }
                // Result set columns are 1-based, so slot i takes column i + 1.
                row = new Object[getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                return true;
            }

            public int getColumnCount() throws SQLException {
                return rs.getMetaData().getColumnCount();
            }
        };
    }

    /**
     * Loads the next row into row; false at the end of the source.
     */
    protected abstract boolean fetch() throws SQLException;

    public abstract int getColumnCount() throws SQLException;

    /**
     * 1: the numbers of rows that fail are recorded.
     */
    public int getErrorMode() {
        return 0;
    }

    /**
     * Writes the rows with the given numbers to a discard file; only a data file keeps them.
     */
    public void discard(ObjectList rowNumbers, String path) throws SQLException {
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setRowLimit(long rowLimit) {
        this.rowLimit = rowLimit;
    }

    public long getRowNumber() {
        return rowNumber;
    }

    public boolean next() throws SQLException {
        // The limit is checked before fetching, so once rowLimit rows have been delivered no
        // further row is read from the source.
        if (rowLimit > 0 && delivered >= rowLimit) {
            return false;
        }
        // Rows are fetched and counted until rowNumber reaches startPosition. With startPosition
        // 3, the first two rows are read and dropped, and the third is delivered as rowNumber 3. A
        // start of 1 or less delivers the first row.
        do {
            if (!fetch()) {
                return false;
            }
            rowNumber++;
        } while (rowNumber < startPosition);
        delivered++;
        return true;
    }

    public boolean isNull(int column) throws SQLException {
        return row[column] == null;
    }

    public String getString(int column) throws SQLException {
        Object value = row[column];
        if (value instanceof byte[]) {
            // Binary values come out as hex text, the same form getBytes reads back.
            return ByteUtil.toHex((byte[]) value, ((byte[]) value).length);
        }
        return (value == null) ? null : value.toString();
    }

    public BigDecimal getBigDecimal(int column) throws SQLException {
        Object value = row[column];
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            // A Boolean maps to 1 or 0. Any other object is parsed from its trimmed text, so "
            // 12.50 " gives 12.50.
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw (exceptions != null) ? exceptions.createWithCode(6024) : new SQLException(e.toString(), "22018");
        }
    }

    public long getLong(int column) throws SQLException {
        Object value = row[column];
        // A value that is not a Number goes through getBigDecimal, whose longValue drops any
        // fraction, so "12.7" gives 12.
        return (value instanceof Number) ? ((Number) value).longValue() : getBigDecimal(column).longValue();
    }

    public int getInt(int column) throws SQLException {
        // The value is narrowed by a plain cast with no range check, and getShort and getByte do
        // the same, so 70000 read through getShort gives 4464.
        return (int) getLong(column);
    }

    public short getShort(int column) throws SQLException {
        return (short) getLong(column);
    }

    public byte getByte(int column) throws SQLException {
        return (byte) getLong(column);
    }

    public double getDouble(int column) throws SQLException {
        Object value = row[column];
        return (value instanceof Number) ? ((Number) value).doubleValue() : getBigDecimal(column).doubleValue();
    }

    public float getFloat(int column) throws SQLException {
        return (float) getDouble(column);
    }

    public boolean getBoolean(int column) throws SQLException {
        Object value = row[column];
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        String s = getString(column).trim();
        // Only the words true and false, in any case, are taken as such. Any other text must parse
        // as a number and is true when its whole part is nonzero, so "0.5" gives false and "yes"
        // fails conversion.
        return s.equalsIgnoreCase("true") || (!s.equalsIgnoreCase("false") && getLong(column) != 0);
    }

    public byte[] getBytes(int column) throws SQLException {
        Object value = row[column];
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        // Binary data in text is written in hex digits, two to a byte (as getString gives it).
        String s = getString(column).trim();
        // An odd number of digits rounds the length up and then fails on the last byte, whose low
        // digit is missing: "0A1" gives two slots and throws, while "1f" gives the single byte
        // 0x1F.
        byte[] bytes = new byte[(s.length() + 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(s.charAt(2 * i), 16);
            int low = (2 * i + 1 < s.length()) ? Character.digit(s.charAt(2 * i + 1), 16) : -1;
            if (high < 0 || low < 0) {
                throw (exceptions != null) ? exceptions.createWithCode(6024) : new SQLException(s, "22018");
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    public DateTimeValue getDateTime(int column) throws SQLException {
        Object value = row[column];
        if (value instanceof DateTimeValue) {
            return (DateTimeValue) value;
        }
        if (value instanceof Timestamp) {
            return new DateTimeValue((Timestamp) value, null);
        }
        if (value instanceof java.util.Date) {
            return new DateTimeValue(new Timestamp(((java.util.Date) value).getTime()), null);
        }
        // A date or a time alone takes the connection's implicit date for the missing part.
        try {
            // Without a connection the text is trimmed and parsed alone. With one, the untrimmed
            // text is parsed against that connection.
            return (connection == null) ? DateTimeValue.parse(getString(column).trim())
                    : DateTimeValue.parse(getString(column), connection);
        } catch (RuntimeException e) {
            // Parse failures of either kind become error 6024 when an exception factory is set.
            // Otherwise a runtime failure is wrapped with SQLState 22018, and an SQLException
            // passes through unchanged.
            throw (exceptions != null) ? exceptions.createWithCode(6024) : new SQLException(e.toString(), "22018");
        } catch (SQLException e) {
            throw (exceptions != null) ? exceptions.createWithCode(6024) : e;
        }
    }
}
