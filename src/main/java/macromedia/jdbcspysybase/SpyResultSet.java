/*
 * Stands in for a driver result set: each ResultSet method logs its name and arguments to a
 * SpyLogger, forwards to the wrapped realResultSet, then logs "OK" with any result, or turns any
 * Throwable into whatever logger.sqlException builds and throws that. Each forwarded call sits
 * between enterLog and exitLog, and exitLog runs on both the success and the failure path so the
 * two stay paired. A few getters hand back spy objects in place of driver ones: CLOBs become
 * SpyClob, metadata comes from SpyClassUtility.creator, and getStatement returns the spy statement
 * when one was given. An instance needs init, directly or through a constructor, before any other
 * call, since every method reads logger and realResultSet.
 */
package macromedia.jdbcspysybase;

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
 * Logs each ResultSet call with its arguments and result.
 */
public class SpyResultSet implements ResultSet {
    static private String footprint = "$Revision$";

    /**
     * The wrapped result set; bulk load reads it to reach the driver's own result set.
     */
    public ResultSet realResultSet;
    /**
     * Receives every log line and builds the exception thrown on failure; it is null until init
     * runs.
     */
    protected SpyLogger logger;
    /**
     * Stored by init next to the logger; the methods below never read it.
     */
    protected SpyConnection connection;
    /**
     * The statement that produced this result set, or null.
     */
    protected SpyStatement statement;

    /**
     * Unique id number for this instance.
     */
    private int id;
    /**
     * Shared counter behind id, read and bumped only under the SpyResultSet class lock in init.
     */
    private static int nextId = 0;

    /**
     * Leaves every field null, so one of the init methods must run before any other call, or the
     * first logger.println throws NullPointerException.
     */
    public SpyResultSet() {
        super();
    }

    /**
     * Sets up a wrapper with no owning spy statement, so getStatement will return the driver's own
     * statement.
     */
    public SpyResultSet(ResultSet resultSet, SpyLogger logger, SpyConnection connection) {
        super();
        init(resultSet, logger, connection);
    }

    /**
     * Each call draws a fresh id, so running init again on a reused instance renumbers it; for
     * example, the third init across all instances yields ResultSet[3]. After Integer.MAX_VALUE
     * calls the counter wraps to negative ids.
     */
    public void init(ResultSet resultSet, SpyLogger logger, SpyConnection connection) {
        this.realResultSet = resultSet;
        this.logger = logger;
        this.connection = connection;
        // Without the lock, two threads could read the same nextId and end up with the same id.
        synchronized (SpyResultSet.class) {
            this.id = ++SpyResultSet.nextId;
        }
    }

    /**
     * Same as the three-argument constructor but also records the producing spy statement for
     * getStatement.
     */
    public SpyResultSet(SpyStatement statement, ResultSet resultSet, SpyLogger logger, SpyConnection connection) {
        super();
        init(statement, resultSet, logger, connection);
    }

    /**
     * Delegates first so that the id and logger are set, then records the statement; the
     * three-argument init never touches statement, so a reused instance keeps an earlier statement
     * unless this overload runs.
     */
    public void init(SpyStatement statement, ResultSet resultSet, SpyLogger logger, SpyConnection connection) {
        init(resultSet, logger, connection);
        this.statement = statement;
    }

    /**
     * Arguments are logged before the driver call, so a failing call still shows which row was
     * asked for; for example, absolute(-1) logs "row = -1" and, under JDBC rules, targets the last
     * row.
     */
    public boolean absolute(int row) throws SQLException {
        logger.println("\n" + this + ".absolute(int row)");
        logger.println("row = " + row);
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.absolute(row);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        // The success path closes the bracket before the OK line, so the result line is written
        // outside it.
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Void calls log a bare OK with no result in parentheses; the cursor moves only in the driver
     * result set, since this class keeps no position of its own.
     */
    public void afterLast() throws SQLException {
        logger.println("\n" + this + ".afterLast()");
        logger.enterLog();
        try {
            realResultSet.afterLast();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A forward-only driver result set rejects this; the rejection reaches the caller through the
     * catch path, and no OK line is written.
     */
    public void beforeFirst() throws SQLException {
        logger.println("\n" + this + ".beforeFirst()");
        logger.enterLog();
        try {
            realResultSet.beforeFirst();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Pending update values live in the driver result set, so discarding them needs no state on
     * the spy side.
     */
    public void cancelRowUpdates() throws SQLException {
        logger.println("\n" + this + ".cancelRowUpdates()");
        logger.enterLog();
        try {
            realResultSet.cancelRowUpdates();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Clears only the driver's warning chain; getWarnings reads that same chain, so under JDBC it
     * then logs OK (null) until a new warning arrives.
     */
    public void clearWarnings() throws SQLException {
        logger.println("\n" + this + ".clearWarnings()");
        logger.enterLog();
        try {
            realResultSet.clearWarnings();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Only the driver result set is closed; the fields stay set, so later calls still log and
     * forward, and the driver decides whether they fail. SpyClob objects handed out earlier are
     * left as they are.
     */
    public void close() throws SQLException {
        logger.println("\n" + this + ".close()");
        logger.enterLog();
        try {
            realResultSet.close();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Deletes the current row in the driver and in the database; the log shows only that it was
     * called, not which row.
     */
    public void deleteRow() throws SQLException {
        logger.println("\n" + this + ".deleteRow()");
        logger.enterLog();
        try {
            realResultSet.deleteRow();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Returns the driver's 1-based index for the label; an unknown label fails in the driver and
     * is rethrown through logger.sqlException with no OK line.
     */
    public int findColumn(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".findColumn(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        int result;
        try {
            result = realResultSet.findColumn(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The boolean logged is the driver's answer, so OK (false) means an empty result, not a
     * failure.
     */
    public boolean first() throws SQLException {
        logger.println("\n" + this + ".first()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.first();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The Array is passed back unwrapped, so calls made on it are not logged; the OK line shows
     * the Array's own toString.
     */
    public Array getArray(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getArray(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Array result;
        try {
            result = realResultSet.getArray(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload of getArray; the column number is logged as given, and a number out of range
     * fails in the driver.
     */
    public Array getArray(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getArray(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Array result;
        try {
            result = realResultSet.getArray(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The stream goes back unwrapped, so the bytes read from it never reach the log, unlike reads
     * through SpyReader.
     */
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getAsciiStream(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        InputStream result;
        try {
            result = realResultSet.getAsciiStream(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; a SQL NULL column yields null, which string concatenation logs as OK (null).
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getAsciiStream(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        InputStream result;
        try {
            result = realResultSet.getAsciiStream(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label and scale are logged on separate lines before the call, and the scale is passed
     * through unchanged.
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(String columnLabel, int scale)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("scale = " + scale);
        logger.enterLog();
        BigDecimal result;
        try {
            result = realResultSet.getBigDecimal(columnLabel, scale);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Without a scale argument the driver picks the precision; the OK line uses
     * BigDecimal.toString, so large or small values may print in exponent form.
     */
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        BigDecimal result;
        try {
            result = realResultSet.getBigDecimal(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index and scale variant; the scale value is logged first, so a rejected scale still shows in
     * the trace.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(int columnIndex, int scale)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("scale = " + scale);
        logger.enterLog();
        BigDecimal result;
        try {
            result = realResultSet.getBigDecimal(columnIndex, scale);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant with no scale; a NULL column returns null rather than zero, so it needs no
     * wasNull check.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        BigDecimal result;
        try {
            result = realResultSet.getBigDecimal(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Raw binary stream from the driver; only its object identity is logged, never its content.
     */
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBinaryStream(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        InputStream result;
        try {
            result = realResultSet.getBinaryStream(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; reading the stream after moving the cursor depends on the driver, because
     * nothing here buffers it.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBinaryStream(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        InputStream result;
        try {
            result = realResultSet.getBinaryStream(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Unlike getClob, the Blob is returned as the driver built it, so later Blob calls bypass the
     * log.
     */
    public Blob getBlob(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBlob(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Blob result;
        try {
            result = realResultSet.getBlob(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload, also unwrapped; a NULL column logs OK (null).
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBlob(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Blob result;
        try {
            result = realResultSet.getBlob(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Under JDBC a SQL NULL reads as false, so the log alone cannot tell NULL from false; a
     * following wasNull call appears as a separate entry.
     */
    public boolean getBoolean(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBoolean(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.getBoolean(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; conversion errors from the driver, such as a non-numeric string, come back
     * through the catch path.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBoolean(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.getBoolean(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A NULL column reads as 0; a value that does not fit in a byte is left to the driver to
     * reject or convert.
     */
    public byte getByte(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getByte(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        byte result;
        try {
            result = realResultSet.getByte(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; the byte is logged as a signed decimal, so 0xFF appears as -1.
     */
    public byte getByte(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getByte(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        byte result;
        try {
            result = realResultSet.getByte(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Byte arrays are the one result logged through formatBytes rather than concatenation.
     */
    public byte[] getBytes(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBytes(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        byte[] result;
        try {
            result = realResultSet.getBytes(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // formatBytes renders the array for the log; plain concatenation would show only the array
        // type and hash code.
        logger.println("OK (" + logger.formatBytes(result) + ")");
        return result;
    }

    /**
     * Index overload, formatted the same way as the label version.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBytes(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        byte[] result;
        try {
            result = realResultSet.getBytes(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + logger.formatBytes(result) + ")");
        return result;
    }

    /**
     * The returned reader is the driver's own; no SpyReader is wrapped around it here, so its
     * reads are not logged.
     */
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getCharacterStream(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Reader result;
        try {
            result = realResultSet.getCharacterStream(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; like the label version it returns the driver's reader directly.
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getCharacterStream(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Reader result;
        try {
            result = realResultSet.getCharacterStream(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The only getter pair besides getMetaData and getStatement that changes the returned object.
     */
    public Clob getClob(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getClob(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Clob result;
        try {
            result = realResultSet.getClob(columnLabel);
            // Only a non-null CLOB is wrapped: a SQL NULL column returns null and logs OK (null).
            if (result != null) {
                // From here on the caller holds the SpyClob, so its calls log through the same
                // logger.
                result = new SpyClob(result, logger);
            }
        } catch (Throwable cause) {
            // A failure while building the SpyClob also lands here and is rethrown the same way as
            // a driver failure.
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload with the same wrapping rule: non-null CLOBs become SpyClob, and null passes
     * through.
     */
    public Clob getClob(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getClob(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Clob result;
        try {
            result = realResultSet.getClob(columnIndex);
            if (result != null) {
                result = new SpyClob(result, logger);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The result is logged as the raw int constant, not its ResultSet constant name.
     */
    public int getConcurrency() throws SQLException {
        logger.println("\n" + this + ".getConcurrency()");
        logger.enterLog();
        int result;
        try {
            result = realResultSet.getConcurrency();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Positioned-update cursor name from the driver; a driver without named cursors may return
     * null, logged as OK (null).
     */
    public String getCursorName() throws SQLException {
        logger.println("\n" + this + ".getCursorName()");
        logger.enterLog();
        String result;
        try {
            result = realResultSet.getCursorName();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * cal is logged through Calendar.toString, which prints its full field dump, before the driver
     * uses it for the conversion.
     */
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getDate(String columnLabel, Calendar cal)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("cal = " + cal);
        logger.enterLog();
        Date result;
        try {
            result = realResultSet.getDate(columnLabel, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label overload without a calendar; the driver applies its default time zone.
     */
    public Date getDate(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getDate(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Date result;
        try {
            result = realResultSet.getDate(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload with a calendar; the calendar is passed on as given, not copied by this
     * class.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getDate(int columnIndex, Calendar cal)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("cal = " + cal);
        logger.enterLog();
        Date result;
        try {
            result = realResultSet.getDate(columnIndex, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload without a calendar; the Date logs in yyyy-mm-dd form through Date.toString.
     */
    public Date getDate(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getDate(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Date result;
        try {
            result = realResultSet.getDate(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A 0.0 read from a SQL NULL looks the same in the log as a real zero; see wasNull.
     */
    public double getDouble(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getDouble(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        double result;
        try {
            result = realResultSet.getDouble(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; NaN and infinities log through Double.toString as NaN and Infinity.
     */
    public double getDouble(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getDouble(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        double result;
        try {
            result = realResultSet.getDouble(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Logged as the raw direction constant from the driver.
     */
    public int getFetchDirection() throws SQLException {
        logger.println("\n" + this + ".getFetchDirection()");
        logger.enterLog();
        int result;
        try {
            result = realResultSet.getFetchDirection();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Reports the driver's current hint; 0 under JDBC means the driver chooses.
     */
    public int getFetchSize() throws SQLException {
        logger.println("\n" + this + ".getFetchSize()");
        logger.enterLog();
        int result;
        try {
            result = realResultSet.getFetchSize();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label overload; a NULL column gives 0.0.
     */
    public float getFloat(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getFloat(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        float result;
        try {
            result = realResultSet.getFloat(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; the float is widened only for string concatenation, so the logged digits are
     * Float.toString's.
     */
    public float getFloat(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getFloat(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        float result;
        try {
            result = realResultSet.getFloat(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Holdability constant from the driver, logged as an int.
     */
    public int getHoldability() throws SQLException {
        logger.println("\n" + this + ".getHoldability()");
        logger.enterLog();
        int result;
        try {
            result = realResultSet.getHoldability();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * For example, a column holding 42 logs OK (42); a NULL column logs OK (0).
     */
    public int getInt(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getInt(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        int result;
        try {
            result = realResultSet.getInt(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; an index of 0 or past the last column fails in the driver.
     */
    public int getInt(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getInt(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        int result;
        try {
            result = realResultSet.getInt(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label overload for 64-bit values.
     */
    public long getLong(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getLong(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        long result;
        try {
            result = realResultSet.getLong(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; the long is logged in full decimal form.
     */
    public long getLong(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getLong(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        long result;
        try {
            result = realResultSet.getLong(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Besides getStatement and getClob, the one place where a driver object is swapped for a spy
     * one.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        logger.println("\n" + this + ".getMetaData()");
        logger.enterLog();
        ResultSetMetaData result;
        try {
            result = realResultSet.getMetaData();
            // Null metadata skips the factory and is returned as null.
            if (result != null) {
                // The factory in SpyClassUtility picks the metadata wrapper and gets the same
                // logger, so metadata calls join this log.
                result = SpyClassUtility.creator.createResultSetMetaData(result, logger);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * National-character reader, handed back as the driver's reader without a spy wrapper.
     */
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getNCharacterStream(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Reader result;
        try {
            result = realResultSet.getNCharacterStream(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload of the national-character reader.
     */
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getNCharacterStream(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Reader result;
        try {
            result = realResultSet.getNCharacterStream(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The NClob is not wrapped in SpyClob here, so its calls are not logged even though getClob's
     * are.
     */
    public NClob getNClob(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getNClob(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        NClob result;
        try {
            result = realResultSet.getNClob(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload, also returned unwrapped.
     */
    public NClob getNClob(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getNClob(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        NClob result;
        try {
            result = realResultSet.getNClob(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * National-character string; a NULL column logs OK (null).
     */
    public String getNString(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getNString(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        String result;
        try {
            result = realResultSet.getNString(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload of getNString.
     */
    public String getNString(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getNString(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        String result;
        try {
            result = realResultSet.getNString(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The logged signature drops the type parameter; the type line shows the class, for example
     * "type = class java.lang.String".
     */
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        logger.println("\n" + this + ".getObject(String columnLabel, Class type)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("type = " + type);
        logger.enterLog();
        T result;
        try {
            result = realResultSet.getObject(columnLabel, type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The map is logged through its toString, which lists every type mapping on one line.
     */
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        logger.println("\n" + this + ".getObject(String columnLabel, Map map)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("map = " + map);
        logger.enterLog();
        Object result;
        try {
            result = realResultSet.getObject(columnLabel, map);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Generic getter; the OK line shows whatever Java type the driver picked, through its
     * toString.
     */
    public Object getObject(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getObject(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Object result;
        try {
            result = realResultSet.getObject(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index form of the typed getter; an unsupported target type fails in the driver.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        logger.println("\n" + this + ".getObject(int columnIndex, Class type)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("type = " + type);
        logger.enterLog();
        T result;
        try {
            result = realResultSet.getObject(columnIndex, type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index form with a type map, logged the same way as the label form.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        logger.println("\n" + this + ".getObject(int columnIndex, Map map)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("map = " + map);
        logger.enterLog();
        Object result;
        try {
            result = realResultSet.getObject(columnIndex, map);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index form of the untyped getter.
     */
    public Object getObject(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getObject(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Object result;
        try {
            result = realResultSet.getObject(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Driver Ref returned unwrapped.
     */
    public Ref getRef(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getRef(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Ref result;
        try {
            result = realResultSet.getRef(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload of getRef.
     */
    public Ref getRef(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getRef(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Ref result;
        try {
            result = realResultSet.getRef(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Under JDBC, 0 means there is no current row, so OK (0) after next() returned false is
     * expected.
     */
    public int getRow() throws SQLException {
        logger.println("\n" + this + ".getRow()");
        logger.enterLog();
        int result;
        try {
            result = realResultSet.getRow();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The RowId is logged through its own toString; its bytes are not passed through formatBytes.
     */
    public RowId getRowId(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getRowId(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        RowId result;
        try {
            result = realResultSet.getRowId(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload of getRowId.
     */
    public RowId getRowId(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getRowId(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        RowId result;
        try {
            result = realResultSet.getRowId(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The SQLXML object is returned as the driver built it; reads of its content are not logged.
     */
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getSQLXML(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        SQLXML result;
        try {
            result = realResultSet.getSQLXML(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload of getSQLXML.
     */
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getSQLXML(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        SQLXML result;
        try {
            result = realResultSet.getSQLXML(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label overload; a NULL column reads as 0.
     */
    public short getShort(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getShort(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        short result;
        try {
            result = realResultSet.getShort(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload for short values.
     */
    public short getShort(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getShort(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        short result;
        try {
            result = realResultSet.getShort(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    public Statement getStatement() throws SQLException {
        logger.println("\n" + this + ".getStatement()");
        logger.enterLog();
        Statement result;
        try {
            // The driver call still runs first, so a closed result set fails here even when a spy
            // statement is known.
            result = realResultSet.getStatement();
            // With a spy statement the driver's own statement is dropped, so callers stay inside
            // the logged layer; without one, as after the three-argument init, the driver's
            // statement is returned as is.
            if (statement != null) {
                result = statement;
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The string is logged whole, so very long values make long log lines.
     */
    public String getString(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getString(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        String result;
        try {
            result = realResultSet.getString(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; an empty string logs as OK () and a NULL as OK (null), which keeps the two
     * apart.
     */
    public String getString(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getString(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        String result;
        try {
            result = realResultSet.getString(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Calendar-aware time read; the calendar is logged before the call.
     */
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTime(String columnLabel, Calendar cal)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("cal = " + cal);
        logger.enterLog();
        Time result;
        try {
            result = realResultSet.getTime(columnLabel, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label overload without a calendar.
     */
    public Time getTime(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getTime(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Time result;
        try {
            result = realResultSet.getTime(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload with a calendar.
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTime(int columnIndex, Calendar cal)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("cal = " + cal);
        logger.enterLog();
        Time result;
        try {
            result = realResultSet.getTime(columnIndex, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload; the Time logs as hh:mm:ss through Time.toString.
     */
    public Time getTime(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getTime(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Time result;
        try {
            result = realResultSet.getTime(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Calendar-aware timestamp read by label.
     */
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(String columnLabel, Calendar cal)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("cal = " + cal);
        logger.enterLog();
        Timestamp result;
        try {
            result = realResultSet.getTimestamp(columnLabel, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label overload; Timestamp.toString keeps the fractional seconds in the log.
     */
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        Timestamp result;
        try {
            result = realResultSet.getTimestamp(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload with a calendar.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(int columnIndex, Calendar cal)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("cal = " + cal);
        logger.enterLog();
        Timestamp result;
        try {
            result = realResultSet.getTimestamp(columnIndex, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload without a calendar.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        Timestamp result;
        try {
            result = realResultSet.getTimestamp(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Scroll type constant from the driver, logged as an int.
     */
    public int getType() throws SQLException {
        logger.println("\n" + this + ".getType()");
        logger.enterLog();
        int result;
        try {
            result = realResultSet.getType();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A malformed URL value fails in the driver and surfaces through logger.sqlException.
     */
    public URL getURL(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getURL(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        URL result;
        try {
            result = realResultSet.getURL(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload of getURL.
     */
    public URL getURL(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getURL(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        URL result;
        try {
            result = realResultSet.getURL(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Passed through like the other streams; the driver decides whether this old getter is
     * supported.
     */
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getUnicodeStream(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        InputStream result;
        try {
            result = realResultSet.getUnicodeStream(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index overload of getUnicodeStream.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getUnicodeStream(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        InputStream result;
        try {
            result = realResultSet.getUnicodeStream(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The SQLWarning is logged through Throwable.toString, showing the class and message of the
     * first warning only; chained warnings are not walked here.
     */
    public SQLWarning getWarnings() throws SQLException {
        logger.println("\n" + this + ".getWarnings()");
        logger.enterLog();
        SQLWarning result;
        try {
            result = realResultSet.getWarnings();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Inserts the insert-row buffer through the driver; it needs a prior moveToInsertRow, which is
     * logged as its own entry.
     */
    public void insertRow() throws SQLException {
        logger.println("\n" + this + ".insertRow()");
        logger.enterLog();
        try {
            realResultSet.insertRow();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Cursor-state query, answered by the driver alone.
     */
    public boolean isAfterLast() throws SQLException {
        logger.println("\n" + this + ".isAfterLast()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.isAfterLast();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Answered by the driver; on an empty result JDBC returns false.
     */
    public boolean isBeforeFirst() throws SQLException {
        logger.println("\n" + this + ".isBeforeFirst()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.isBeforeFirst();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Answered by the driver, so it reflects the close call above even though this class kept its
     * fields.
     */
    public boolean isClosed() throws SQLException {
        logger.println("\n" + this + ".isClosed()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.isClosed();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Cursor-state query forwarded unchanged.
     */
    public boolean isFirst() throws SQLException {
        logger.println("\n" + this + ".isFirst()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.isFirst();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Some drivers must fetch ahead to answer this; any failure comes back through the catch path.
     */
    public boolean isLast() throws SQLException {
        logger.println("\n" + this + ".isLast()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.isLast();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Only the driver result set is asked, so the answer reflects its wrappers, not this spy
     * class.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        logger.println("\n" + this + ".isWrapperFor(Class iface)");
        logger.println("iface = " + iface);
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.isWrapperFor(iface);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Moves the driver cursor to the last row; OK (false) means there are no rows.
     */
    public boolean last() throws SQLException {
        logger.println("\n" + this + ".last()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.last();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Leaves the insert row; the driver keeps the remembered position.
     */
    public void moveToCurrentRow() throws SQLException {
        logger.println("\n" + this + ".moveToCurrentRow()");
        logger.enterLog();
        try {
            realResultSet.moveToCurrentRow();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Enters the driver's insert-row buffer; the following update calls then fill that buffer.
     */
    public void moveToInsertRow() throws SQLException {
        logger.println("\n" + this + ".moveToInsertRow()");
        logger.enterLog();
        try {
            realResultSet.moveToInsertRow();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * For example, a two-row result logs OK (true), OK (true), then OK (false) across three calls.
     */
    public boolean next() throws SQLException {
        logger.println("\n" + this + ".next()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.next();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Backward move; a forward-only driver result set fails here through the catch path.
     */
    public boolean previous() throws SQLException {
        logger.println("\n" + this + ".previous()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.previous();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Re-reads the current row in the driver; values fetched earlier are not refreshed, since
     * nothing here caches them.
     */
    public void refreshRow() throws SQLException {
        logger.println("\n" + this + ".refreshRow()");
        logger.enterLog();
        try {
            realResultSet.refreshRow();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * rows may be negative or zero; relative(0) leaves the cursor where it is and is still logged.
     */
    public boolean relative(int rows) throws SQLException {
        logger.println("\n" + this + ".relative(int rows)");
        logger.println("rows = " + rows);
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.relative(rows);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Driver-detected deletion flag, forwarded unchanged.
     */
    public boolean rowDeleted() throws SQLException {
        logger.println("\n" + this + ".rowDeleted()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.rowDeleted();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Driver-detected insertion flag.
     */
    public boolean rowInserted() throws SQLException {
        logger.println("\n" + this + ".rowInserted()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.rowInserted();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Driver-detected update flag.
     */
    public boolean rowUpdated() throws SQLException {
        logger.println("\n" + this + ".rowUpdated()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.rowUpdated();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The direction is logged as a raw int, and the driver decides whether it is valid.
     */
    public void setFetchDirection(int direction) throws SQLException {
        logger.println("\n" + this + ".setFetchDirection(int direction)");
        logger.println("direction = " + direction);
        logger.enterLog();
        try {
            realResultSet.setFetchDirection(direction);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Only a hint; under JDBC a negative value makes the driver throw, and that reaches the caller
     * through the catch.
     */
    public void setFetchSize(int rows) throws SQLException {
        logger.println("\n" + this + ".setFetchSize(int rows)");
        logger.println("rows = " + rows);
        logger.enterLog();
        try {
            realResultSet.setFetchSize(rows);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Because this delegates, the returned object comes from the driver, and calls made on it
     * bypass the log.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        logger.println("\n" + this + ".unwrap(Class iface)");
        logger.println("iface = " + iface);
        logger.enterLog();
        T result;
        try {
            result = realResultSet.unwrap(iface);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The Array argument is logged through its toString and passed on unchanged.
     */
    public void updateArray(String columnLabel, Array x) throws SQLException {
        logger.println("\n" + this + ".updateArray(String columnLabel, Array x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateArray(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateArray.
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
        logger.println("\n" + this + ".updateArray(int columnIndex, Array x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateArray(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Only the stream object and length are logged; the content is read later by the driver, not
     * by this class.
     */
    public void updateAsciiStream(String columnLabel, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String columnLabel, InputStream inputStream, int length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateAsciiStream(columnLabel, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Same as the int-length form but with a long length for large values.
     */
    public void updateAsciiStream(String columnLabel, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String columnLabel, InputStream inputStream, long length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateAsciiStream(columnLabel, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * With no length, the driver reads the stream to its end.
     */
    public void updateAsciiStream(String columnLabel, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String columnLabel, InputStream inputStream)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            realResultSet.updateAsciiStream(columnLabel, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with an int length.
     */
    public void updateAsciiStream(int columnIndex, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int columnIndex, InputStream inputStream, int length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateAsciiStream(columnIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with a long length.
     */
    public void updateAsciiStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int columnIndex, InputStream inputStream, long length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateAsciiStream(columnIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with no length.
     */
    public void updateAsciiStream(int columnIndex, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int columnIndex, InputStream inputStream)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            realResultSet.updateAsciiStream(columnIndex, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The BigDecimal is logged through toString before the driver stores it.
     */
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        logger.println("\n" + this + ".updateBigDecimal(String columnLabel, BigDecimal x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateBigDecimal(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateBigDecimal.
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        logger.println("\n" + this + ".updateBigDecimal(int columnIndex, BigDecimal x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateBigDecimal(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Binary stream update; the bytes are not copied or logged here, so the caller must keep the
     * stream open until the driver reads it.
     */
    public void updateBinaryStream(String columnLabel, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String columnLabel, InputStream inputStream, int length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateBinaryStream(columnLabel, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Long-length variant by label.
     */
    public void updateBinaryStream(String columnLabel, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String columnLabel, InputStream inputStream, long length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateBinaryStream(columnLabel, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * No-length variant by label.
     */
    public void updateBinaryStream(String columnLabel, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String columnLabel, InputStream inputStream)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            realResultSet.updateBinaryStream(columnLabel, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with an int length.
     */
    public void updateBinaryStream(int columnIndex, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int columnIndex, InputStream inputStream, int length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateBinaryStream(columnIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with a long length.
     */
    public void updateBinaryStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int columnIndex, InputStream inputStream, long length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateBinaryStream(columnIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with no length.
     */
    public void updateBinaryStream(int columnIndex, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int columnIndex, InputStream inputStream)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            realResultSet.updateBinaryStream(columnIndex, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Stream-backed Blob update; the content is not logged.
     */
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String columnLabel, InputStream inputStream, long length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateBlob(columnLabel, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * No-length variant of the stream Blob update.
     */
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String columnLabel, InputStream inputStream)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            realResultSet.updateBlob(columnLabel, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Blob is passed through as given; a Blob from getBlob here is the driver's own object.
     */
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String columnLabel, Blob x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateBlob(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with a long length.
     */
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int columnIndex, InputStream inputStream, long length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateBlob(columnIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with no length.
     */
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int columnIndex, InputStream inputStream)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            realResultSet.updateBlob(columnIndex, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload taking a Blob object.
     */
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int columnIndex, Blob x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateBlob(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The boolean is logged as true or false before the driver stores it.
     */
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        logger.println("\n" + this + ".updateBoolean(String columnLabel, boolean x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateBoolean(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateBoolean.
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        logger.println("\n" + this + ".updateBoolean(int columnIndex, boolean x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateBoolean(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Logged as a signed decimal value.
     */
    public void updateByte(String columnLabel, byte x) throws SQLException {
        logger.println("\n" + this + ".updateByte(String columnLabel, byte x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateByte(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateByte.
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
        logger.println("\n" + this + ".updateByte(int columnIndex, byte x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateByte(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        logger.println("\n" + this + ".updateBytes(String columnLabel, byte[] x)");
        logger.println("columnLabel = " + columnLabel);
        // The argument bytes go through formatBytes, matching how getBytes logs its results.
        logger.println("x = " + logger.formatBytes(x));
        logger.enterLog();
        try {
            realResultSet.updateBytes(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        logger.println("\n" + this + ".updateBytes(int columnIndex, byte[] x)");
        logger.println("columnIndex = " + columnIndex);
        // Index overload, formatted the same way.
        logger.println("x = " + logger.formatBytes(x));
        logger.enterLog();
        try {
            realResultSet.updateBytes(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The reader is passed on without a SpyReader wrapper, so what the driver reads from it is not
     * logged.
     */
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String columnLabel, Reader reader, int length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateCharacterStream(columnLabel, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Long-length variant by label.
     */
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String columnLabel, Reader reader, long length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateCharacterStream(columnLabel, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * No-length variant; the driver reads until the reader is exhausted.
     */
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String columnLabel, Reader reader)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            realResultSet.updateCharacterStream(columnLabel, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with an int length.
     */
    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int columnIndex, Reader reader, int length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateCharacterStream(columnIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with a long length.
     */
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int columnIndex, Reader reader, long length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateCharacterStream(columnIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with no length.
     */
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int columnIndex, Reader reader)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            realResultSet.updateCharacterStream(columnIndex, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Reader-backed CLOB update; only the reader's identity and length reach the log.
     */
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateClob(String columnLabel, Reader reader, long length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateClob(columnLabel, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * No-length variant by label.
     */
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateClob(String columnLabel, Reader reader)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            realResultSet.updateClob(columnLabel, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A SpyClob obtained from getClob is passed on as the spy object itself, not unwrapped to the
     * driver CLOB.
     */
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        logger.println("\n" + this + ".updateClob(String columnLabel, Clob x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateClob(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with a long length.
     */
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateClob(int columnIndex, Reader reader, long length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateClob(columnIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with no length.
     */
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateClob(int columnIndex, Reader reader)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            realResultSet.updateClob(columnIndex, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload taking a Clob object, passed on as given.
     */
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        logger.println("\n" + this + ".updateClob(int columnIndex, Clob x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateClob(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Date logs in yyyy-mm-dd form.
     */
    public void updateDate(String columnLabel, Date x) throws SQLException {
        logger.println("\n" + this + ".updateDate(String columnLabel, Date x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateDate(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateDate.
     */
    public void updateDate(int columnIndex, Date x) throws SQLException {
        logger.println("\n" + this + ".updateDate(int columnIndex, Date x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateDate(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The double is logged through Double.toString.
     */
    public void updateDouble(String columnLabel, double x) throws SQLException {
        logger.println("\n" + this + ".updateDouble(String columnLabel, double x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateDouble(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateDouble.
     */
    public void updateDouble(int columnIndex, double x) throws SQLException {
        logger.println("\n" + this + ".updateDouble(int columnIndex, double x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateDouble(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Label overload for float values.
     */
    public void updateFloat(String columnLabel, float x) throws SQLException {
        logger.println("\n" + this + ".updateFloat(String columnLabel, float x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateFloat(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateFloat.
     */
    public void updateFloat(int columnIndex, float x) throws SQLException {
        logger.println("\n" + this + ".updateFloat(int columnIndex, float x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateFloat(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * For example, updateInt("qty", 7) logs "columnLabel = qty", then "x = 7", then OK once the
     * driver accepts it.
     */
    public void updateInt(String columnLabel, int x) throws SQLException {
        logger.println("\n" + this + ".updateInt(String columnLabel, int x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateInt(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateInt.
     */
    public void updateInt(int columnIndex, int x) throws SQLException {
        logger.println("\n" + this + ".updateInt(int columnIndex, int x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateInt(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Label overload for long values.
     */
    public void updateLong(String columnLabel, long x) throws SQLException {
        logger.println("\n" + this + ".updateLong(String columnLabel, long x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateLong(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateLong.
     */
    public void updateLong(int columnIndex, long x) throws SQLException {
        logger.println("\n" + this + ".updateLong(int columnIndex, long x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateLong(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * National-character reader update with a length; the content is not logged.
     */
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(String columnLabel, Reader reader, long length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateNCharacterStream(columnLabel, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * No-length variant by label.
     */
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(String columnLabel, Reader reader)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            realResultSet.updateNCharacterStream(columnLabel, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with a length.
     */
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(int columnIndex, Reader reader, long length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateNCharacterStream(columnIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with no length.
     */
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(int columnIndex, Reader reader)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            realResultSet.updateNCharacterStream(columnIndex, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Reader-backed NClob update by label.
     */
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String columnLabel, Reader reader, long length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateNClob(columnLabel, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * No-length variant by label.
     */
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String columnLabel, Reader reader)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            realResultSet.updateNClob(columnLabel, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The NClob object is passed on as given.
     */
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String columnLabel, NClob x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateNClob(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with a length.
     */
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int columnIndex, Reader reader, long length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateNClob(columnIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with no length.
     */
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int columnIndex, Reader reader)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            realResultSet.updateNClob(columnIndex, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload taking an NClob object.
     */
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int columnIndex, NClob x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateNClob(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * National-character string update; null logs as "x = null".
     */
    public void updateNString(String columnLabel, String x) throws SQLException {
        logger.println("\n" + this + ".updateNString(String columnLabel, String x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateNString(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateNString.
     */
    public void updateNString(int columnIndex, String x) throws SQLException {
        logger.println("\n" + this + ".updateNString(int columnIndex, String x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateNString(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Only the column is logged, since there is no value argument.
     */
    public void updateNull(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".updateNull(String columnLabel)");
        logger.println("columnLabel = " + columnLabel);
        logger.enterLog();
        try {
            realResultSet.updateNull(columnLabel);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateNull.
     */
    public void updateNull(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".updateNull(int columnIndex)");
        logger.println("columnIndex = " + columnIndex);
        logger.enterLog();
        try {
            realResultSet.updateNull(columnIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * length is the extra int of this JDBC overload and is logged as given; the object logs
     * through its toString.
     */
    public void updateObject(String columnLabel, Object x, int length) throws SQLException {
        logger.println("\n" + this + ".updateObject(String columnLabel, Object x, int length)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateObject(columnLabel, x, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The driver maps the object's Java type to a column type.
     */
    public void updateObject(String columnLabel, Object x) throws SQLException {
        logger.println("\n" + this + ".updateObject(String columnLabel, Object x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateObject(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload with the extra int.
     */
    public void updateObject(int columnIndex, Object x, int length) throws SQLException {
        logger.println("\n" + this + ".updateObject(int columnIndex, Object x, int length)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            realResultSet.updateObject(columnIndex, x, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload without it.
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        logger.println("\n" + this + ".updateObject(int columnIndex, Object x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateObject(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Ref is passed on unchanged.
     */
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        logger.println("\n" + this + ".updateRef(String columnLabel, Ref x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateRef(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateRef.
     */
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        logger.println("\n" + this + ".updateRef(int columnIndex, Ref x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateRef(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Sends the pending column updates to the database through the driver; each earlier update
     * call appears as its own log entry.
     */
    public void updateRow() throws SQLException {
        logger.println("\n" + this + ".updateRow()");
        logger.enterLog();
        try {
            realResultSet.updateRow();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The RowId is logged through its toString.
     */
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        logger.println("\n" + this + ".updateRowId(String columnLabel, RowId x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateRowId(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateRowId.
     */
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        logger.println("\n" + this + ".updateRowId(int columnIndex, RowId x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateRowId(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The SQLXML object is passed on as given; its content is not logged.
     */
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        logger.println("\n" + this + ".updateSQLXML(String columnLabel, SQLXML x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateSQLXML(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateSQLXML.
     */
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        logger.println("\n" + this + ".updateSQLXML(int columnIndex, SQLXML x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateSQLXML(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Label overload for short values.
     */
    public void updateShort(String columnLabel, short x) throws SQLException {
        logger.println("\n" + this + ".updateShort(String columnLabel, short x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateShort(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateShort.
     */
    public void updateShort(int columnIndex, short x) throws SQLException {
        logger.println("\n" + this + ".updateShort(int columnIndex, short x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateShort(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The string is logged whole before the driver stores it.
     */
    public void updateString(String columnLabel, String x) throws SQLException {
        logger.println("\n" + this + ".updateString(String columnLabel, String x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateString(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateString.
     */
    public void updateString(int columnIndex, String x) throws SQLException {
        logger.println("\n" + this + ".updateString(int columnIndex, String x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateString(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Time logs as hh:mm:ss.
     */
    public void updateTime(String columnLabel, Time x) throws SQLException {
        logger.println("\n" + this + ".updateTime(String columnLabel, Time x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateTime(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateTime.
     */
    public void updateTime(int columnIndex, Time x) throws SQLException {
        logger.println("\n" + this + ".updateTime(int columnIndex, Time x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateTime(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Timestamp update by label, with fractional seconds kept in the log.
     */
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        logger.println("\n" + this + ".updateTimestamp(String columnLabel, Timestamp x)");
        logger.println("columnLabel = " + columnLabel);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateTimestamp(columnLabel, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Index overload of updateTimestamp.
     */
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        logger.println("\n" + this + ".updateTimestamp(int columnIndex, Timestamp x)");
        logger.println("columnIndex = " + columnIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            realResultSet.updateTimestamp(columnIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Reports on the driver's last column read, which in this log is the most recent getter entry
     * for this result set.
     */
    public boolean wasNull() throws SQLException {
        logger.println("\n" + this + ".wasNull()");
        logger.enterLog();
        boolean result;
        try {
            result = realResultSet.wasNull();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Used as the prefix of every log line; for example, the fifth instance to run init prints
     * ResultSet[5].
     */
    @Override
    public String toString() {
        return "ResultSet[" + id + "]";
    }
}
