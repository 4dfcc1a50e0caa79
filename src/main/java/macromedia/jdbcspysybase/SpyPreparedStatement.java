/*
 * Wraps a JDBC PreparedStatement so that every call on it is written to a SpyLogger before and
 * after being passed to the real statement. Each method prints a header line made of this object's
 * toString and the Java signature, then one "name = value" line per argument, calls enterLog,
 * invokes the same method on delegate, and calls exitLog on both the normal and the failing path.
 * Failures of any Throwable kind are passed to logger.sqlException and the returned exception is
 * thrown. Returned result sets and metadata objects are replaced by spy wrappers from
 * SpyClassUtility.creator, so calls on them are logged too.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Logs each PreparedStatement call with its parameters and result.
 */
public class SpyPreparedStatement extends SpyStatement implements PreparedStatement {
    static private String footprint = "$Revision$";

    /**
     * The same object that init hands to SpyStatement, kept here with its PreparedStatement type
     * so the parameter and execute methods can be called on it without casting; it is null until
     * init runs.
     */
    protected PreparedStatement delegate;

    /**
     * Leaves delegate null, so init must be called before any other method here, or each delegate
     * call would fail with a NullPointerException.
     */
    public SpyPreparedStatement() {
        super();
    }

    /**
     * Builds a ready-to-use wrapper in one step by running init right after the superclass
     * constructor.
     */
    public SpyPreparedStatement(PreparedStatement preparedStatement, SpyLogger logger, SpyConnection connection) {
        super();
        init(preparedStatement, logger, connection);
    }

    /**
     * Lets a wrapper created with the no-argument constructor be attached to a real statement
     * later; the superclass receives the same statement, logger and connection before delegate is
     * set.
     */
    public void init(PreparedStatement preparedStatement, SpyLogger logger, SpyConnection connection) {
        super.init(preparedStatement, logger, connection);
        this.delegate = preparedStatement;
    }

    /**
     * Logs a header such as "PreparedStatement[3].addBatch()" preceded by a blank line, then "OK"
     * only if the delegate call returned normally.
     */
    public void addBatch() throws SQLException {
        logger.println("\n" + this + ".addBatch()");
        logger.enterLog();
        // Catching Throwable rather than SQLException means runtime exceptions and errors from the
        // driver are also logged and converted through logger.sqlException.
        try {
            delegate.addBatch();
        } catch (Throwable cause) {
            // exitLog runs before the throw so that every enterLog is matched by exactly one
            // exitLog, whether the call succeeds or fails.
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Clears the delegate's bound values; the values previously logged by the setters stay in the
     * log, so the log still shows what was bound before this point.
     */
    public void clearParameters() throws SQLException {
        logger.println("\n" + this + ".clearParameters()");
        logger.enterLog();
        try {
            delegate.clearParameters();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The boolean from the delegate is printed as "OK (true)" or "OK (false)" and returned
     * unchanged.
     */
    public boolean execute() throws SQLException {
        logger.println("\n" + this + ".execute()");
        logger.enterLog();
        // Declared outside the try so it can be logged and returned after exitLog; the catch
        // always throws, so result is assigned on every path that reaches the log line.
        boolean result;
        try {
            result = delegate.execute();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns a logging wrapper around the delegate's result set rather than the raw one, so row
     * fetching and column reads on it are logged as well.
     */
    public ResultSet executeQuery() throws SQLException {
        logger.println("\n" + this + ".executeQuery()");
        logger.enterLog();
        ResultSet result;
        try {
            result = delegate.executeQuery();
            // A null result is not wrapped and is logged as "OK (null)"; the wrapping happens
            // inside the try, so a failure while creating the wrapper is logged and converted like
            // a driver failure.
            if (result != null) {
                // This statement and the inherited connection are passed along with the raw result
                // set and logger, and the wrapper replaces the local result before it is logged.
                result = SpyClassUtility.creator.createStatementResultSet(this, result, logger, connection);
            }
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // The logged value is the wrapper's own toString, not the driver result set's.
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The count returned by the delegate is logged as "OK (n)" and returned unchanged, e.g. an
     * update touching 4 rows logs "OK (4)".
     */
    public int executeUpdate() throws SQLException {
        logger.println("\n" + this + ".executeUpdate()");
        logger.enterLog();
        int result;
        try {
            result = delegate.executeUpdate();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Column metadata is wrapped like executeQuery's result set, but the creator here receives
     * only the metadata and the logger, not this statement or the connection.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        logger.println("\n" + this + ".getMetaData()");
        logger.enterLog();
        ResultSetMetaData result;
        try {
            result = delegate.getMetaData();
            // A null from the driver passes through unwrapped and is logged as "OK (null)".
            if (result != null) {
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
     * Parameter metadata follows the same pattern: a non-null value is replaced by a logging
     * wrapper built from it and the logger, and null is returned as is.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        logger.println("\n" + this + ".getParameterMetaData()");
        logger.enterLog();
        ParameterMetaData result;
        try {
            result = delegate.getParameterMetaData();
            if (result != null) {
                result = SpyClassUtility.creator.createParameterMetaData(result, logger);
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
     * Every setter below follows one order: header, one line per argument, enterLog, delegate
     * call, exitLog, then "OK"; argument lines are printed before the call, so they appear even
     * when the call fails.
     */
    public void setArray(int parameterIndex, Array x) throws SQLException {
        logger.println("\n" + this + ".setArray(int parameterIndex, Array x)");
        logger.println("parameterIndex = " + parameterIndex);
        // String concatenation calls toString on the argument, so a null array is logged as "x =
        // null" instead of throwing.
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setArray(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The int-length and long-length overloads print different signature text, which is how the
     * log shows which overload the caller picked.
     */
    public void setAsciiStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".setAsciiStream(int parameterIndex, InputStream inputStream, int length)");
        logger.println("parameterIndex = " + parameterIndex);
        // Only the stream object's toString is logged; nothing is read from it, so the stream is
        // left unconsumed for the delegate.
        logger.println("inputStream = " + inputStream);
        // The length is logged exactly as given, including negative or zero values, and it is the
        // delegate that decides whether it is acceptable.
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setAsciiStream(parameterIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Same as the int-length overload apart from the wider length type passed through to the
     * delegate.
     */
    public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".setAsciiStream(int parameterIndex, InputStream inputStream, long length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setAsciiStream(parameterIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * With no length given, the log has only the index and stream lines, and the delegate decides
     * how much of the stream to read.
     */
    public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".setAsciiStream(int parameterIndex, InputStream inputStream)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            delegate.setAsciiStream(parameterIndex, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * BigDecimal's toString is used for the logged value, so large or small numbers may show in
     * exponent form, e.g. "x = 1E+10".
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        logger.println("\n" + this + ".setBigDecimal(int parameterIndex, BigDecimal x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setBigDecimal(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Binary streams are logged the same way as ASCII streams: the stream reference's text and the
     * length, never the bytes themselves.
     */
    public void setBinaryStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".setBinaryStream(int parameterIndex, InputStream inputStream, int length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setBinaryStream(parameterIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Passes the long length straight to the delegate, with no narrowing to int here.
     */
    public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".setBinaryStream(int parameterIndex, InputStream inputStream, long length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setBinaryStream(parameterIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Length-free binary stream binding, logged with just the index and the stream reference.
     */
    public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".setBinaryStream(int parameterIndex, InputStream inputStream)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            delegate.setBinaryStream(parameterIndex, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Binds a blob from a stream; the signature text in the header distinguishes it from the
     * Blob-object overload further down.
     */
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".setBlob(int parameterIndex, InputStream inputStream, long length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setBlob(parameterIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Stream-only blob binding; the delegate, not this wrapper, handles how the stream is read.
     */
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".setBlob(int parameterIndex, InputStream inputStream)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            delegate.setBlob(parameterIndex, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Blob object is logged through its toString, so its contents do not appear in the log.
     */
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        logger.println("\n" + this + ".setBlob(int parameterIndex, Blob x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setBlob(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Booleans log as "x = true" or "x = false".
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        logger.println("\n" + this + ".setBoolean(int parameterIndex, boolean x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setBoolean(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The byte is logged as a signed decimal number, e.g. a byte of 0xFF appears as "x = -1".
     */
    public void setByte(int parameterIndex, byte x) throws SQLException {
        logger.println("\n" + this + ".setByte(int parameterIndex, byte x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setByte(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Unlike the other setters, the array is formatted by logger.formatBytes instead of
     * concatenation, which for an array would only print its type and identity hash rather than
     * its contents.
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        logger.println("\n" + this + ".setBytes(int parameterIndex, byte[] x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + logger.formatBytes(x));
        logger.enterLog();
        try {
            delegate.setBytes(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Reader's toString is logged, not its characters, so the reader is passed to the delegate
     * unread.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        logger.println("\n" + this + ".setCharacterStream(int parameterIndex, Reader reader, int length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setCharacterStream(parameterIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Long-length variant of the character stream setter, with its own signature text in the
     * header.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".setCharacterStream(int parameterIndex, Reader reader, long length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setCharacterStream(parameterIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * No length argument, so the log shows only the index and the reader.
     */
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".setCharacterStream(int parameterIndex, Reader reader)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            delegate.setCharacterStream(parameterIndex, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Binds a clob from a reader with a length; the header text separates it from the reader-only
     * and Clob-object overloads.
     */
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".setClob(int parameterIndex, Reader reader, long length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setClob(parameterIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Reader-only clob binding, passed through without any length check here.
     */
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".setClob(int parameterIndex, Reader reader)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            delegate.setClob(parameterIndex, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Clob object is logged by its toString; its text is not read.
     */
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        logger.println("\n" + this + ".setClob(int parameterIndex, Clob x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setClob(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Calendar is logged through its toString, which prints its full field state, so this
     * header is followed by a much longer "cal = " line than the others.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".setDate(int parameterIndex, Date x, Calendar cal)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.println("cal = " + cal);
        logger.enterLog();
        try {
            delegate.setDate(parameterIndex, x, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * java.sql.Date's toString prints the value as yyyy-mm-dd, so the time part is never shown in
     * the log.
     */
    public void setDate(int parameterIndex, Date x) throws SQLException {
        logger.println("\n" + this + ".setDate(int parameterIndex, Date x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setDate(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The double is logged with Java's default formatting, e.g. 0.1 logs as "x = 0.1" and large
     * values switch to exponent form.
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        logger.println("\n" + this + ".setDouble(int parameterIndex, double x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setDouble(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Float values print with float precision, e.g. 1.1f logs as "x = 1.1" rather than the widened
     * double form.
     */
    public void setFloat(int parameterIndex, float x) throws SQLException {
        logger.println("\n" + this + ".setFloat(int parameterIndex, float x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setFloat(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A typical call logs three lines plus the result, e.g. "PreparedStatement[3].setInt(int
     * parameterIndex, int x)", "parameterIndex = 1", "x = 42", then "OK".
     */
    public void setInt(int parameterIndex, int x) throws SQLException {
        logger.println("\n" + this + ".setInt(int parameterIndex, int x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setInt(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The long is logged in plain decimal and passed through unchanged.
     */
    public void setLong(int parameterIndex, long x) throws SQLException {
        logger.println("\n" + this + ".setLong(int parameterIndex, long x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setLong(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * National-character stream with a length; only the reader's toString is logged.
     */
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".setNCharacterStream(int parameterIndex, Reader reader, long length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setNCharacterStream(parameterIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * National-character stream without a length, passed through like setCharacterStream.
     */
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".setNCharacterStream(int parameterIndex, Reader reader)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            delegate.setNCharacterStream(parameterIndex, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Binds an NClob from a reader and a length; the reader is not read here.
     */
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".setNClob(int parameterIndex, Reader reader, long length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setNClob(parameterIndex, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Reader-only NClob binding, logged with just the index and reader.
     */
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".setNClob(int parameterIndex, Reader reader)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            delegate.setNClob(parameterIndex, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The NClob object is logged through its toString, so its contents are not in the log.
     */
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        logger.println("\n" + this + ".setNClob(int parameterIndex, NClob x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setNClob(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The full string value is written to the log; a null string appears as "x = null" and is
     * still passed to the delegate.
     */
    public void setNString(int parameterIndex, String x) throws SQLException {
        logger.println("\n" + this + ".setNString(int parameterIndex, String x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setNString(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The sqlType is logged as its raw int code, not a type name; typeName is logged as given and
     * may print "null".
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        logger.println("\n" + this + ".setNull(int parameterIndex, int sqlType, String typeName)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("sqlType = " + sqlType);
        logger.println("typeName = " + typeName);
        logger.enterLog();
        try {
            delegate.setNull(parameterIndex, sqlType, typeName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Two-argument form without a type name, with the same raw int logging of sqlType.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        logger.println("\n" + this + ".setNull(int parameterIndex, int sqlType)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("sqlType = " + sqlType);
        logger.enterLog();
        try {
            delegate.setNull(parameterIndex, sqlType);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The third and fourth int arguments, named scale and scale2 here, are logged and passed to
     * the four-argument setObject in that order.
     */
    public void setObject(int parameterIndex, Object x, int scale, int scale2) throws SQLException {
        logger.println("\n" + this + ".setObject(int parameterIndex, Object x, int scale, int scale2)");
        logger.println("parameterIndex = " + parameterIndex);
        // The object's own toString decides what appears here, so the log text depends on the
        // runtime class of x.
        logger.println("x = " + x);
        logger.println("scale = " + scale);
        logger.println("scale2 = " + scale2);
        logger.enterLog();
        try {
            delegate.setObject(parameterIndex, x, scale, scale2);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The int named scale is passed to the delegate as the third argument of the three-argument
     * setObject.
     */
    public void setObject(int parameterIndex, Object x, int scale) throws SQLException {
        logger.println("\n" + this + ".setObject(int parameterIndex, Object x, int scale)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.println("scale = " + scale);
        logger.enterLog();
        try {
            delegate.setObject(parameterIndex, x, scale);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Plain object binding; the delegate infers the SQL type from the object, and the log shows
     * only its toString.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        logger.println("\n" + this + ".setObject(int parameterIndex, Object x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setObject(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Ref is logged through its toString and passed through unchanged.
     */
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        logger.println("\n" + this + ".setRef(int parameterIndex, Ref x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setRef(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The RowId is logged through its toString and passed through unchanged.
     */
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        logger.println("\n" + this + ".setRowId(int parameterIndex, RowId x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setRowId(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The SQLXML object's toString is logged; its XML content is not read.
     */
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        logger.println("\n" + this + ".setSQLXML(int parameterIndex, SQLXML x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setSQLXML(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The short is logged in decimal and passed through unchanged.
     */
    public void setShort(int parameterIndex, short x) throws SQLException {
        logger.println("\n" + this + ".setShort(int parameterIndex, short x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setShort(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The full string value is logged, so any text bound here, including long values, appears
     * verbatim in the log.
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        logger.println("\n" + this + ".setString(int parameterIndex, String x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setString(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * As with setDate, the Calendar's full toString follows the time value in the log.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".setTime(int parameterIndex, Time x, Calendar cal)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.println("cal = " + cal);
        logger.enterLog();
        try {
            delegate.setTime(parameterIndex, x, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * java.sql.Time's toString prints hh:mm:ss, so fractions of a second are not shown in the log.
     */
    public void setTime(int parameterIndex, Time x) throws SQLException {
        logger.println("\n" + this + ".setTime(int parameterIndex, Time x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setTime(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Timestamp with a Calendar; both values are logged through their toString before the delegate
     * call.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".setTimestamp(int parameterIndex, Timestamp x, Calendar cal)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.println("cal = " + cal);
        logger.enterLog();
        try {
            delegate.setTimestamp(parameterIndex, x, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Timestamp's toString includes fractional seconds, e.g. "x = 2000-01-01 00:00:00.5".
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        logger.println("\n" + this + ".setTimestamp(int parameterIndex, Timestamp x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setTimestamp(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The URL's toString form is logged and the same URL object is passed to the delegate.
     */
    public void setURL(int parameterIndex, URL x) throws SQLException {
        logger.println("\n" + this + ".setURL(int parameterIndex, URL x)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setURL(parameterIndex, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Logged like the other stream setters: the index, the stream reference and the int length,
     * and the stream is left unread.
     */
    public void setUnicodeStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".setUnicodeStream(int parameterIndex, InputStream inputStream, int length)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setUnicodeStream(parameterIndex, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    @Override
    public String toString() {
        return "PreparedStatement[" + id + "]";
    }
}
