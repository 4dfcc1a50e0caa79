/*
 * Wraps a ResultSetMetaData and writes each call, its column or class argument, and its outcome to
 * a SpyLogger, then returns the delegate's own answer. Every method follows the same sequence:
 * print the call under this object's numbered name, print the argument, call enterLog, call the
 * delegate, call exitLog on both the success and the failure path, then either throw what
 * logger.sqlException builds from the failure or print OK with the result. An instance cannot be
 * used until init has set the delegate and the logger, which the two-argument constructor does at
 * once.
 */
package macromedia.jdbcspysybase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Logs each ResultSetMetaData call with its argument and result.
 */
public class SpyResultSetMetaData implements ResultSetMetaData {
    static private String footprint = "$Revision$";

    /**
     * The real metadata that every call forwards to; only init sets it, so it is null until then.
     */
    protected ResultSetMetaData delegate;
    /**
     * Receives every log line this wrapper writes; it may be shared with other spy objects.
     */
    protected SpyLogger logger;

    /**
     * Unique id number for this instance.
     */
    private int id;
    /**
     * Last id handed out across all instances; init pre-increments it, so the first instance gets
     * 1, the second gets 2, and so on. After Integer.MAX_VALUE instances the counter wraps around
     * to negative ids.
     */
    private static int nextId = 0;

    /**
     * Leaves the delegate and the logger null, so any call made before init fails with a
     * NullPointerException on its first logger.println.
     */
    public SpyResultSetMetaData() {
        super();
    }

    public SpyResultSetMetaData(ResultSetMetaData resultSetMetaData, SpyLogger logger) {
        super();
        init(resultSetMetaData, logger);
    }

    /**
     * Binds the delegate and the logger and draws a fresh id. Calling it again on the same object
     * rebinds both and gives the object a new id.
     */
    public void init(ResultSetMetaData resultSetMetaData, SpyLogger logger) {
        this.delegate = resultSetMetaData;
        this.logger = logger;
        // Locking on the class makes the read, increment and write of the shared counter atomic,
        // so two threads building wrappers at the same moment cannot receive the same id.
        synchronized (SpyResultSetMetaData.class) {
            this.id = ++SpyResultSetMetaData.nextId;
        }
    }

    public String getCatalogName(int column) throws SQLException {
        // The leading newline separates the block for each call in the log; through toString this
        // prints, for example, ResultSetMetaData[1].getCatalogName(int column).
        logger.println("\n" + this + ".getCatalogName(int column)");
        logger.println("column = " + column);
        // Each enterLog is paired with exactly one exitLog below, whether the delegate returns or
        // throws.
        logger.enterLog();
        String result;
        try {
            result = delegate.getCatalogName(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // Reached only on success; string concatenation prints a null catalog name as OK (null).
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The column index goes to the delegate unchecked, so an out-of-range index surfaces as the
     * delegate's own failure, converted in the same way as above.
     */
    public String getColumnClassName(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnClassName(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        String result;
        try {
            result = delegate.getColumnClassName(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Takes no argument, so no argument line is printed; a result with three columns logs OK (3).
     */
    public int getColumnCount() throws SQLException {
        logger.println("\n" + this + ".getColumnCount()");
        logger.enterLog();
        int result;
        try {
            result = delegate.getColumnCount();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The int width is logged as a plain number, for example OK (10).
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnDisplaySize(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        int result;
        try {
            result = delegate.getColumnDisplaySize(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Logs the label exactly as the delegate reports it; a null label prints as OK (null).
     */
    public String getColumnLabel(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnLabel(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        String result;
        try {
            result = delegate.getColumnLabel(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Forwarded and logged in the same way as the label, under its own call name, so the two
     * appear as separate entries in the log.
     */
    public String getColumnName(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnName(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        String result;
        try {
            result = delegate.getColumnName(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The type is logged as its raw java.sql.Types integer, not as a name; a
     * java.sql.Types.INTEGER column, for instance, appears as OK (4).
     */
    public int getColumnType(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnType(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        int result;
        try {
            result = delegate.getColumnType(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The database-specific type name is printed exactly as the delegate returns it.
     */
    public String getColumnTypeName(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnTypeName(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        String result;
        try {
            result = delegate.getColumnTypeName(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Precision is logged as a raw int; a DECIMAL(10,2) column logs OK (10) here and OK (2) from
     * getScale.
     */
    public int getPrecision(int column) throws SQLException {
        logger.println("\n" + this + ".getPrecision(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        int result;
        try {
            result = delegate.getPrecision(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Scale is the digit count to the right of the decimal point, logged as a raw int.
     */
    public int getScale(int column) throws SQLException {
        logger.println("\n" + this + ".getScale(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        int result;
        try {
            result = delegate.getScale(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A null or empty schema name from the delegate is returned and logged as is.
     */
    public String getSchemaName(int column) throws SQLException {
        logger.println("\n" + this + ".getSchemaName(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        String result;
        try {
            result = delegate.getSchemaName(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public String getTableName(int column) throws SQLException {
        logger.println("\n" + this + ".getTableName(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        String result;
        try {
            result = delegate.getTableName(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Boolean answers print as OK (true) or OK (false); the other boolean is-methods below log
     * theirs in the same way.
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        logger.println("\n" + this + ".isAutoIncrement(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isAutoIncrement(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        logger.println("\n" + this + ".isCaseSensitive(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isCaseSensitive(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public boolean isCurrency(int column) throws SQLException {
        logger.println("\n" + this + ".isCurrency(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isCurrency(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        logger.println("\n" + this + ".isDefinitelyWritable(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isDefinitelyWritable(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Unlike the boolean checks, this result is an int code logged as a number: columnNoNulls is
     * 0, columnNullable is 1 and columnNullableUnknown is 2.
     */
    public int isNullable(int column) throws SQLException {
        logger.println("\n" + this + ".isNullable(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        int result;
        try {
            result = delegate.isNullable(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public boolean isReadOnly(int column) throws SQLException {
        logger.println("\n" + this + ".isReadOnly(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isReadOnly(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public boolean isSearchable(int column) throws SQLException {
        logger.println("\n" + this + ".isSearchable(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isSearchable(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public boolean isSigned(int column) throws SQLException {
        logger.println("\n" + this + ".isSigned(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isSigned(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The argument is printed through Class.toString, for example iface = interface
     * java.sql.ResultSetMetaData, before the delegate is asked; SpyResultSetMetaData40 overrides
     * this method without logging.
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

    public boolean isWritable(int column) throws SQLException {
        logger.println("\n" + this + ".isWritable(int column)");
        logger.println("column = " + column);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.isWritable(column);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The delegate's unwrap result is returned as is and is not wrapped in a spy, so calls made on
     * it are not logged; only its toString appears in the OK line.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        logger.println("\n" + this + ".unwrap(Class iface)");
        logger.println("iface = " + iface);
        logger.enterLog();
        T result;
        try {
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
        return "ResultSetMetaData[" + id + "]";
    }
}
