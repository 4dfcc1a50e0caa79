/*
 * Records every CallableStatement call made through this object to the inherited logger and passes
 * the call unchanged to the wrapped statement, so the log shows each call, its arguments and how
 * it ended. init hands the real statement to the superclass and also keeps it in delegate, and it
 * must run before any other method. Each method follows one pattern: print a header with this
 * object and the signature, print each argument, call enterLog, invoke the delegate, call exitLog,
 * then print an OK line or turn any Throwable into the exception the logger builds. getClob is the
 * only method that wraps its result, in SpyClob, so later calls on that Clob are recorded too.
 */
package macromedia.jdbcspysybase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Logs each CallableStatement call with its parameters and result.
 */
public class SpyCallableStatement extends SpyPreparedStatement implements CallableStatement {
    static private String footprint = "$Revision$";

    /**
     * The same object the superclass gets in init, held with the CallableStatement type so that
     * the out-parameter getters and the name-based setters can be called on it directly. After the
     * no-argument constructor it stays null until init runs.
     */
    protected CallableStatement delegate;

    /**
     * Leaves the object unbound. A caller that uses this constructor must call init before
     * anything else, because every method below reaches through delegate and the logger.
     */
    public SpyCallableStatement() {
        super();
    }

    /**
     * Builds and binds in one step by running the same init a caller would run after the
     * no-argument constructor.
     */
    public SpyCallableStatement(CallableStatement callableStatement, SpyLogger logger, SpyConnection connection) {
        super();
        init(callableStatement, logger, connection);
    }

    /**
     * Public, so it can also bind an instance made with the no-argument constructor. super.init
     * gets the very same statement, so the calls the superclass forwards and the calls forwarded
     * here reach one object.
     */
    public void init(CallableStatement callableStatement, SpyLogger logger, SpyConnection connection) {
        super.init(callableStatement, logger, connection);
        // Assigned only after super.init returns, so if super.init throws, delegate keeps its old
        // value.
        this.delegate = callableStatement;
    }

    /**
     * For getArray("items") on a statement whose id is 4, the log gets a blank line, then
     * CallableStatement[4].getArray(String parameterName), then parameterName = items, and after
     * the call OK followed by the Array's toString in parentheses.
     */
    public Array getArray(String parameterName) throws SQLException {
        // The leading newline starts each call on a fresh line and leaves a blank line after the
        // previous one. Concatenating this goes through toString below, which prints the id and
        // not the delegate.
        logger.println("\n" + this + ".getArray(String parameterName)");
        logger.println("parameterName = " + parameterName);
        // enterLog and exitLog are paired on every path. The catch block and the normal path each
        // call exitLog once, so the logger's enter and exit calls stay balanced even when the
        // delegate fails.
        logger.enterLog();
        Array result;
        try {
            result = delegate.getArray(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            // exitLog runs before sqlException is evaluated, so anything the logger writes while
            // it builds the exception is already outside the call. A failed call never gets an OK
            // line.
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // Printed only after exitLog. A null Array prints as OK (null), because string
        // concatenation turns null into that text.
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The header names the int overload, so the log tells an index lookup apart from a name
     * lookup. For example, the first parameter shows as parameterIndex = 1.
     */
    public Array getArray(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getArray(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Array result;
        try {
            result = delegate.getArray(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A BigDecimal result prints through its toString, so a value of 12.50 with scale 2 keeps its
     * trailing zero and logs as OK (12.50).
     */
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        BigDecimal result;
        try {
            result = delegate.getBigDecimal(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index and the scale are each printed on their own line and then passed on unchanged. The
     * spy does no rounding, so any rounding to scale happens in the delegate.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(int parameterIndex, int scale)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("scale = " + scale);
        logger.enterLog();
        BigDecimal result;
        try {
            result = delegate.getBigDecimal(parameterIndex, scale);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * With no scale argument the delegate picks the scale, and the OK line shows whatever it
     * returned. For example, OK (3.000) and OK (3) tell a scale of 3 apart from a scale of 0.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        BigDecimal result;
        try {
            result = delegate.getBigDecimal(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Unlike getClob, the Blob is handed back exactly as the delegate returned it, so reads on it
     * are not logged.
     */
    public Blob getBlob(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getBlob(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Blob result;
        try {
            result = delegate.getBlob(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Only the Blob's toString reaches the log, so none of its bytes are read just to write the OK
     * line.
     */
    public Blob getBlob(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getBlob(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Blob result;
        try {
            result = delegate.getBlob(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The OK line shows true or false. A SQL NULL parameter cannot be seen in this line, so a
     * caller who checks wasNull next leaves that check as its own logged call.
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getBoolean(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.getBoolean(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Same pattern as the name form. Only the header text and the parameterIndex line differ.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getBoolean(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        boolean result;
        try {
            result = delegate.getBoolean(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A byte result prints as a signed decimal through string concatenation, so a value whose bits
     * are all set logs as OK (-1).
     */
    public byte getByte(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getByte(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        byte result;
        try {
            result = delegate.getByte(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getByte. The result prints the same signed way as above.
     */
    public byte getByte(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getByte(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        byte result;
        try {
            result = delegate.getByte(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The result goes through formatBytes because plain concatenation of a byte[] would print only
     * the array's type and identity hash, not its contents.
     */
    public byte[] getBytes(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getBytes(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        byte[] result;
        try {
            result = delegate.getBytes(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + logger.formatBytes(result) + ")");
        return result;
    }

    /**
     * The index form of getBytes. The result uses formatBytes for the same reason as the name
     * form.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getBytes(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        byte[] result;
        try {
            result = delegate.getBytes(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + logger.formatBytes(result) + ")");
        return result;
    }

    /**
     * Only the Reader's toString is logged, so no characters are read here and the whole stream is
     * still there for the caller.
     */
    public Reader getCharacterStream(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getCharacterStream(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Reader result;
        try {
            result = delegate.getCharacterStream(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form. Like the name form, it logs the Reader object and not its characters.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getCharacterStream(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Reader result;
        try {
            result = delegate.getCharacterStream(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The delegate's Clob is wrapped in SpyClob with the same logger, so later Clob calls are
     * logged too. The OK line then prints the wrapper's toString, not the delegate's.
     */
    public Clob getClob(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getClob(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Clob result;
        try {
            result = delegate.getClob(parameterName);
            // A null result is returned as null, so a NULL parameter never gets a wrapper around
            // nothing.
            if (result != null) {
                // The wrapping is inside the try, so a failure while building SpyClob is logged
                // and rethrown just like a delegate failure, and exitLog still runs once.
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
     * Same wrapping as the name form. Each call builds a new SpyClob, so two calls for one index
     * return two different wrapper objects around whatever the delegate returned.
     */
    public Clob getClob(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getClob(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Clob result;
        try {
            result = delegate.getClob(parameterIndex);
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
     * The Calendar prints through its own toString, which for java.util.Calendar lists the time
     * zone and every calendar field, so the cal line can be very long.
     */
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getDate(String parameterName, Calendar cal)");
        logger.println("parameterName = " + parameterName);
        logger.println("cal = " + cal);
        logger.enterLog();
        Date result;
        try {
            result = delegate.getDate(parameterName, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * With no Calendar the delegate picks the zone. The OK line shows java.sql.Date's toString,
     * which has the yyyy-mm-dd form with no time part.
     */
    public Date getDate(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getDate(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Date result;
        try {
            result = delegate.getDate(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index form with a Calendar. Both the index and the full Calendar text are logged before the
     * call.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getDate(int parameterIndex, Calendar cal)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("cal = " + cal);
        logger.enterLog();
        Date result;
        try {
            result = delegate.getDate(parameterIndex, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index form without a Calendar. The zone used is whatever the delegate applies.
     */
    public Date getDate(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getDate(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Date result;
        try {
            result = delegate.getDate(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Doubles print in Java's shortest form, so 0.1 logs as OK (0.1), and values from ten million
     * up use E notation: 1e10 logs as OK (1.0E10).
     */
    public double getDouble(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getDouble(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        double result;
        try {
            result = delegate.getDouble(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getDouble. A NULL parameter still prints a number, as whatever the
     * delegate returned for it.
     */
    public double getDouble(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getDouble(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        double result;
        try {
            result = delegate.getDouble(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A float result prints through Float's rules, so 0.1f logs as OK (0.1), not as the longer
     * text its widened double value would give.
     */
    public float getFloat(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getFloat(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        float result;
        try {
            result = delegate.getFloat(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getFloat, with the same formatting.
     */
    public float getFloat(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getFloat(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        float result;
        try {
            result = delegate.getFloat(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * For getInt("total") returning 42 on statement 7, the log reads
     * CallableStatement[7].getInt(String parameterName), then parameterName = total, then OK (42).
     */
    public int getInt(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getInt(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        int result;
        try {
            result = delegate.getInt(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * If the delegate throws for parameterIndex = 9, the log has the header and parameterIndex = 9
     * but no OK line, and the caller gets the exception built by logger.sqlException.
     */
    public int getInt(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getInt(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        int result;
        try {
            result = delegate.getInt(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A long prints in full decimal with no L suffix, so Long.MAX_VALUE logs as OK
     * (9223372036854775807).
     */
    public long getLong(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getLong(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        long result;
        try {
            result = delegate.getLong(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getLong, with the same decimal output.
     */
    public long getLong(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getLong(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        long result;
        try {
            result = delegate.getLong(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * As with getCharacterStream, only the Reader object is logged, never its characters.
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getNCharacterStream(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Reader result;
        try {
            result = delegate.getNCharacterStream(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form. Its header differs from getCharacterStream only by the leading N.
     */
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getNCharacterStream(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Reader result;
        try {
            result = delegate.getNCharacterStream(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The NClob is returned without a SpyClob wrapper and only its toString is logged, so calls on
     * it do not pass through the logger.
     */
    public NClob getNClob(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getNClob(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        NClob result;
        try {
            result = delegate.getNClob(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getNClob. It is also returned unwrapped.
     */
    public NClob getNClob(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getNClob(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        NClob result;
        try {
            result = delegate.getNClob(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The string is printed as is, without quotes, so a null result and a stored string reading
     * null look the same: OK (null).
     */
    public String getNString(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getNString(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        String result;
        try {
            result = delegate.getNString(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getNString, printed the same way.
     */
    public String getNString(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getNString(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        String result;
        try {
            result = delegate.getNString(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The header says Class type without the generic argument. The type line prints the Class's
     * toString, so Integer.class shows as type = class java.lang.Integer.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        logger.println("\n" + this + ".getObject(String parameterName, Class type)");
        logger.println("parameterName = " + parameterName);
        logger.println("type = " + type);
        logger.enterLog();
        // The result keeps the caller's type T. The spy only passes it on and does no cast of its
        // own.
        T result;
        try {
            result = delegate.getObject(parameterName, type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The map prints in the Map's own toString form, a braced list of key=value pairs, with each
     * value shown as class plus its name.
     */
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        logger.println("\n" + this + ".getObject(String parameterName, Map map)");
        logger.println("parameterName = " + parameterName);
        logger.println("map = " + map);
        logger.enterLog();
        Object result;
        try {
            result = delegate.getObject(parameterName, map);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Without a type or map the delegate picks the Java class. The OK line shows that object's
     * toString, which does not name its class.
     */
    public Object getObject(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getObject(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Object result;
        try {
            result = delegate.getObject(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form with a target Class. It is logged the same way as the name form.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        logger.println("\n" + this + ".getObject(int parameterIndex, Class type)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("type = " + type);
        logger.enterLog();
        T result;
        try {
            result = delegate.getObject(parameterIndex, type);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form with a type map. The whole map is printed before the call, even when it is
     * empty.
     */
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        logger.println("\n" + this + ".getObject(int parameterIndex, Map map)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("map = " + map);
        logger.enterLog();
        Object result;
        try {
            result = delegate.getObject(parameterIndex, map);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form with no type hint. A NULL parameter logs as OK (null).
     */
    public Object getObject(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getObject(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Object result;
        try {
            result = delegate.getObject(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The Ref is returned as the delegate gave it. Only its toString appears in the log.
     */
    public Ref getRef(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getRef(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Ref result;
        try {
            result = delegate.getRef(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getRef.
     */
    public Ref getRef(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getRef(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Ref result;
        try {
            result = delegate.getRef(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A RowId is logged by toString only, so its byte value does not show up unless that toString
     * prints it.
     */
    public RowId getRowId(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getRowId(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        RowId result;
        try {
            result = delegate.getRowId(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getRowId.
     */
    public RowId getRowId(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getRowId(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        RowId result;
        try {
            result = delegate.getRowId(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The SQLXML object is returned unwrapped, and only its toString is logged, so the spy does
     * not read its XML content.
     */
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getSQLXML(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        SQLXML result;
        try {
            result = delegate.getSQLXML(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getSQLXML.
     */
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getSQLXML(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        SQLXML result;
        try {
            result = delegate.getSQLXML(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A short result prints as a signed decimal, so the lowest value logs as OK (-32768).
     */
    public short getShort(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getShort(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        short result;
        try {
            result = delegate.getShort(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getShort.
     */
    public short getShort(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getShort(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        short result;
        try {
            result = delegate.getShort(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The string result is printed whole, with no truncation and no quotes, so long values make
     * long log lines and trailing spaces can't be seen.
     */
    public String getString(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getString(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        String result;
        try {
            result = delegate.getString(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getString, printed the same way.
     */
    public String getString(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getString(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        String result;
        try {
            result = delegate.getString(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The Calendar's full toString is logged before the call, as for getDate with a Calendar.
     */
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTime(String parameterName, Calendar cal)");
        logger.println("parameterName = " + parameterName);
        logger.println("cal = " + cal);
        logger.enterLog();
        Time result;
        try {
            result = delegate.getTime(parameterName, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Without a Calendar the delegate applies its own zone.
     */
    public Time getTime(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getTime(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Time result;
        try {
            result = delegate.getTime(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index form with a Calendar.
     */
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTime(int parameterIndex, Calendar cal)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("cal = " + cal);
        logger.enterLog();
        Time result;
        try {
            result = delegate.getTime(parameterIndex, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * java.sql.Time prints as hh:mm:ss, so fractional seconds the delegate may hold do not show in
     * this OK line.
     */
    public Time getTime(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getTime(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Time result;
        try {
            result = delegate.getTime(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Timestamp's toString includes the fractional seconds, so the OK line shows them, unlike the
     * Time getters.
     */
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(String parameterName, Calendar cal)");
        logger.println("parameterName = " + parameterName);
        logger.println("cal = " + cal);
        logger.enterLog();
        Timestamp result;
        try {
            result = delegate.getTimestamp(parameterName, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The name form without a Calendar. The delegate decides the zone.
     */
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        Timestamp result;
        try {
            result = delegate.getTimestamp(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index form with a Calendar. It logs the same three parts as the name form.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(int parameterIndex, Calendar cal)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("cal = " + cal);
        logger.enterLog();
        Timestamp result;
        try {
            result = delegate.getTimestamp(parameterIndex, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index form without a Calendar.
     */
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        Timestamp result;
        try {
            result = delegate.getTimestamp(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A URL prints in its external form, so the whole text, including any query part, appears in
     * the log.
     */
    public URL getURL(String parameterName) throws SQLException {
        logger.println("\n" + this + ".getURL(String parameterName)");
        logger.println("parameterName = " + parameterName);
        logger.enterLog();
        URL result;
        try {
            result = delegate.getURL(parameterName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The index form of getURL.
     */
    public URL getURL(int parameterIndex) throws SQLException {
        logger.println("\n" + this + ".getURL(int parameterIndex)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.enterLog();
        URL result;
        try {
            result = delegate.getURL(parameterIndex);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The spy registers nothing itself and forwards at once. Any rule about when registration is
     * allowed is enforced by the delegate, and a rejection shows up as a logged failure with no OK
     * line.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        logger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType, String typeName)");
        logger.println("parameterName = " + parameterName);
        // sqlType is printed as its raw int code, not as a constant name, so reading the log means
        // matching the number against java.sql.Types.
        logger.println("sqlType = " + sqlType);
        logger.println("typeName = " + typeName);
        logger.enterLog();
        try {
            delegate.registerOutParameter(parameterName, sqlType, typeName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        // A void call ends with a bare OK line, since there is no result to show.
        logger.println("OK");
    }

    /**
     * The variant with a scale. sqlType and scale are logged as two plain numbers in argument
     * order.
     */
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        logger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType, int scale)");
        logger.println("parameterName = " + parameterName);
        logger.println("sqlType = " + sqlType);
        logger.println("scale = " + scale);
        logger.enterLog();
        try {
            delegate.registerOutParameter(parameterName, sqlType, scale);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The two-argument name form. It logs only the name and the type code.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        logger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType)");
        logger.println("parameterName = " + parameterName);
        logger.println("sqlType = " + sqlType);
        logger.enterLog();
        try {
            delegate.registerOutParameter(parameterName, sqlType);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The index form with a type name. The typeName line is printed even when typeName is null.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        logger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType, String typeName)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("sqlType = " + sqlType);
        logger.println("typeName = " + typeName);
        logger.enterLog();
        try {
            delegate.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The index form with a scale. A scale of 0 is logged and forwarded like any other value.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        logger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType, int scale)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("sqlType = " + sqlType);
        logger.println("scale = " + scale);
        logger.enterLog();
        try {
            delegate.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The shortest registration form.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        logger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType)");
        logger.println("parameterIndex = " + parameterIndex);
        logger.println("sqlType = " + sqlType);
        logger.enterLog();
        try {
            delegate.registerOutParameter(parameterIndex, sqlType);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The int and long length overloads log different headers, so the log shows which one overload
     * resolution picked. Passing an int variable selects this one.
     */
    public void setAsciiStream(String parameterName, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".setAsciiStream(String parameterName, InputStream inputStream, int length)");
        logger.println("parameterName = " + parameterName);
        // The stream is logged by its toString, so no bytes are read before the delegate reads it.
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setAsciiStream(parameterName, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The long-length overload. A length above Integer.MAX_VALUE can only come through here, and
     * it is printed in full.
     */
    public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".setAsciiStream(String parameterName, InputStream inputStream, long length)");
        logger.println("parameterName = " + parameterName);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setAsciiStream(parameterName, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * With no length the delegate has to read to the end of the stream, and the log gives no size
     * for the value.
     */
    public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".setAsciiStream(String parameterName, InputStream inputStream)");
        logger.println("parameterName = " + parameterName);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            delegate.setAsciiStream(parameterName, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The BigDecimal argument is logged by toString, keeping its scale, so 1.50 and 1.5 look
     * different in the log.
     */
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        logger.println("\n" + this + ".setBigDecimal(String parameterName, BigDecimal x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setBigDecimal(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The int-length form. The length is logged as given, even when it does not match the stream's
     * real size.
     */
    public void setBinaryStream(String parameterName, InputStream inputStream, int length) throws SQLException {
        logger.println("\n" + this + ".setBinaryStream(String parameterName, InputStream inputStream, int length)");
        logger.println("parameterName = " + parameterName);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setBinaryStream(parameterName, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The long-length form, told apart in the log by its header.
     */
    public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".setBinaryStream(String parameterName, InputStream inputStream, long length)");
        logger.println("parameterName = " + parameterName);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setBinaryStream(parameterName, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The form without a length, so the log records no size.
     */
    public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".setBinaryStream(String parameterName, InputStream inputStream)");
        logger.println("parameterName = " + parameterName);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            delegate.setBinaryStream(parameterName, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A stream-based Blob with a length. The stream object is logged, not its bytes.
     */
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".setBlob(String parameterName, InputStream inputStream, long length)");
        logger.println("parameterName = " + parameterName);
        logger.println("inputStream = " + inputStream);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setBlob(parameterName, inputStream, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Stream-based Blob with no length.
     */
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".setBlob(String parameterName, InputStream inputStream)");
        logger.println("parameterName = " + parameterName);
        logger.println("inputStream = " + inputStream);
        logger.enterLog();
        try {
            delegate.setBlob(parameterName, inputStream);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A Blob object is forwarded as given and logged by toString.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        logger.println("\n" + this + ".setBlob(String parameterName, Blob x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setBlob(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Logged as x = true or x = false.
     */
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        logger.println("\n" + this + ".setBoolean(String parameterName, boolean x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setBoolean(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A byte argument prints as a signed decimal, the same way the byte getters print.
     */
    public void setByte(String parameterName, byte x) throws SQLException {
        logger.println("\n" + this + ".setByte(String parameterName, byte x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setByte(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The argument line uses formatBytes, as the byte[] getters do, because plain concatenation
     * would show only the array's identity.
     */
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        logger.println("\n" + this + ".setBytes(String parameterName, byte[] x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + logger.formatBytes(x));
        logger.enterLog();
        try {
            delegate.setBytes(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Reader is logged by toString, so no characters are consumed before the delegate reads
     * it.
     */
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        logger.println("\n" + this + ".setCharacterStream(String parameterName, Reader reader, int length)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setCharacterStream(parameterName, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The long-length form of setCharacterStream.
     */
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".setCharacterStream(String parameterName, Reader reader, long length)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setCharacterStream(parameterName, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The form without a length. The delegate reads the Reader to its end.
     */
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        logger.println("\n" + this + ".setCharacterStream(String parameterName, Reader reader)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            delegate.setCharacterStream(parameterName, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Clob comes from a Reader with a given length. The Reader object, not its text, is
     * logged.
     */
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".setClob(String parameterName, Reader reader, long length)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setClob(parameterName, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Reader-based Clob with no length.
     */
    public void setClob(String parameterName, Reader reader) throws SQLException {
        logger.println("\n" + this + ".setClob(String parameterName, Reader reader)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            delegate.setClob(parameterName, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Clob is forwarded as given. A SpyClob obtained from getClob therefore reaches the
     * delegate as the wrapper itself.
     */
    public void setClob(String parameterName, Clob x) throws SQLException {
        logger.println("\n" + this + ".setClob(String parameterName, Clob x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setClob(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Date prints as yyyy-mm-dd and the Calendar as its full field list.
     */
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".setDate(String parameterName, Date x, Calendar cal)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.println("cal = " + cal);
        logger.enterLog();
        try {
            delegate.setDate(parameterName, x, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Without a Calendar the delegate chooses the zone for the Date.
     */
    public void setDate(String parameterName, Date x) throws SQLException {
        logger.println("\n" + this + ".setDate(String parameterName, Date x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setDate(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The double argument is printed in Java's shortest form.
     */
    public void setDouble(String parameterName, double x) throws SQLException {
        logger.println("\n" + this + ".setDouble(String parameterName, double x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setDouble(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A float prints through Float's toString, so 1.1f logs as x = 1.1, while widening it to
     * double would print 1.100000023841858.
     */
    public void setFloat(String parameterName, float x) throws SQLException {
        logger.println("\n" + this + ".setFloat(String parameterName, float x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setFloat(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Logged as a plain decimal.
     */
    public void setInt(String parameterName, int x) throws SQLException {
        logger.println("\n" + this + ".setInt(String parameterName, int x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setInt(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Logged as a plain decimal with no L suffix.
     */
    public void setLong(String parameterName, long x) throws SQLException {
        logger.println("\n" + this + ".setLong(String parameterName, long x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setLong(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The long-length national-character form. The Reader object is logged.
     */
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".setNCharacterStream(String parameterName, Reader reader, long length)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setNCharacterStream(parameterName, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The national-character form without a length.
     */
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        logger.println("\n" + this + ".setNCharacterStream(String parameterName, Reader reader)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            delegate.setNCharacterStream(parameterName, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A Reader-based NClob with a length.
     */
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".setNClob(String parameterName, Reader reader, long length)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.println("length = " + length);
        logger.enterLog();
        try {
            delegate.setNClob(parameterName, reader, length);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A Reader-based NClob without a length.
     */
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        logger.println("\n" + this + ".setNClob(String parameterName, Reader reader)");
        logger.println("parameterName = " + parameterName);
        logger.println("reader = " + reader);
        logger.enterLog();
        try {
            delegate.setNClob(parameterName, reader);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * An NClob object is forwarded as given and logged by toString.
     */
    public void setNClob(String parameterName, NClob x) throws SQLException {
        logger.println("\n" + this + ".setNClob(String parameterName, NClob x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setNClob(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The string argument is printed whole and without quotes.
     */
    public void setNString(String parameterName, String x) throws SQLException {
        logger.println("\n" + this + ".setNString(String parameterName, String x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setNString(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * typeName is printed after sqlType, and a null typeName logs as typeName = null.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        logger.println("\n" + this + ".setNull(String parameterName, int sqlType, String typeName)");
        logger.println("parameterName = " + parameterName);
        logger.println("sqlType = " + sqlType);
        logger.println("typeName = " + typeName);
        logger.enterLog();
        try {
            delegate.setNull(parameterName, sqlType, typeName);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Logs the raw int type code that the delegate will use for the NULL.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        logger.println("\n" + this + ".setNull(String parameterName, int sqlType)");
        logger.println("parameterName = " + parameterName);
        logger.println("sqlType = " + sqlType);
        logger.enterLog();
        try {
            delegate.setNull(parameterName, sqlType);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Both int arguments are logged under their own names, scale and scale2, and passed to the
     * delegate in the same order.
     */
    public void setObject(String parameterName, Object x, int scale, int scale2) throws SQLException {
        logger.println("\n" + this + ".setObject(String parameterName, Object x, int scale, int scale2)");
        logger.println("parameterName = " + parameterName);
        // x prints through its toString. A byte[] passed here therefore shows only the array's
        // identity, since setObject does not use formatBytes.
        logger.println("x = " + x);
        logger.println("scale = " + scale);
        logger.println("scale2 = " + scale2);
        logger.enterLog();
        try {
            delegate.setObject(parameterName, x, scale, scale2);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The three-argument form. The int is logged under the name scale and forwarded in the same
     * position.
     */
    public void setObject(String parameterName, Object x, int scale) throws SQLException {
        logger.println("\n" + this + ".setObject(String parameterName, Object x, int scale)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.println("scale = " + scale);
        logger.enterLog();
        try {
            delegate.setObject(parameterName, x, scale);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * With no extra int the delegate infers how to send x from its Java class. The log shows only
     * x's toString.
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        logger.println("\n" + this + ".setObject(String parameterName, Object x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setObject(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The RowId is forwarded as given and logged by toString.
     */
    public void setRowId(String parameterName, RowId x) throws SQLException {
        logger.println("\n" + this + ".setRowId(String parameterName, RowId x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setRowId(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The SQLXML object is logged by toString only, so its content is not read here.
     */
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        logger.println("\n" + this + ".setSQLXML(String parameterName, SQLXML x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setSQLXML(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * A short argument prints as a signed decimal.
     */
    public void setShort(String parameterName, short x) throws SQLException {
        logger.println("\n" + this + ".setShort(String parameterName, short x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setShort(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The string is printed in full, without quotes, so leading or trailing spaces are not marked
     * in the log.
     */
    public void setString(String parameterName, String x) throws SQLException {
        logger.println("\n" + this + ".setString(String parameterName, String x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setString(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Time prints as hh:mm:ss, and the Calendar as its full field list.
     */
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".setTime(String parameterName, Time x, Calendar cal)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.println("cal = " + cal);
        logger.enterLog();
        try {
            delegate.setTime(parameterName, x, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Without a Calendar the delegate applies its own zone.
     */
    public void setTime(String parameterName, Time x) throws SQLException {
        logger.println("\n" + this + ".setTime(String parameterName, Time x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setTime(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The Timestamp prints with its fractional seconds, followed by the Calendar's full toString.
     */
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".setTimestamp(String parameterName, Timestamp x, Calendar cal)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.println("cal = " + cal);
        logger.enterLog();
        try {
            delegate.setTimestamp(parameterName, x, cal);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Timestamp without a Calendar.
     */
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        logger.println("\n" + this + ".setTimestamp(String parameterName, Timestamp x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setTimestamp(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * The URL is logged in its external form.
     */
    public void setURL(String parameterName, URL x) throws SQLException {
        logger.println("\n" + this + ".setURL(String parameterName, URL x)");
        logger.println("parameterName = " + parameterName);
        logger.println("x = " + x);
        logger.enterLog();
        try {
            delegate.setURL(parameterName, x);
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK");
    }

    /**
     * Takes no arguments, so enterLog follows the header directly. Its answer refers to the last
     * value the delegate read, so in the log it belongs with the getter logged just before it.
     */
    public boolean wasNull() throws SQLException {
        logger.println("\n" + this + ".wasNull()");
        logger.enterLog();
        boolean result;
        try {
            // The logging in between calls no method of the delegate, so it does not change which
            // read wasNull reports on.
            result = delegate.wasNull();
        } catch (Throwable cause) {
            logger.exitLog();
            throw logger.sqlException(cause);
        }
        logger.exitLog();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Used in every header line. It prints the inherited id and not the delegate's toString, so
     * all entries for one statement share one tag such as CallableStatement[12].
     */
    @Override
    public String toString() {
        return "CallableStatement[" + id + "]";
    }
}
