/*
 * Setters store a value with a kind code and mark the slot bound. Each to* getter wraps the value
 * in a BaseData through the connection's implementation, unless it already is one, and reads it
 * with that object's conversion, so conversion rules and their errors come from the data classes.
 * toObject maps an internal type code to one of these getters. toTimestamp rebuilds a Timestamp
 * from a DateTimeValue's millis and nanos.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.Transliterator;
import macromedia.sybaseutil.TransliteratorFactory;

/**
 * One input or output parameter slot of a statement: its SQL type, scale and type name, and the
 * value bound to it with the kind of that value.
 */
public class ParameterValue
{
    private static String footprint = "$Revision$";

    public int sqlType;
    public String typeName;
    public int scale;

    protected BaseConnection connection;
    private int valueKind;
    private Object value;
    /**
     * Set by every setValue call and never cleared here, so a slot bound to SQL NULL is bound yet
     * isNull.
     */
    private boolean bound;

    /**
     * A scale of -1 means none.
     */
    public ParameterValue(int sqlType, int scale, BaseConnection connection)
    {
        this.sqlType = sqlType;
        this.scale = scale;
        this.connection = connection;
    }

    ParameterValue copy()
    {
        ParameterValue copy = new ParameterValue(sqlType, scale, connection);
        copy.typeName = typeName;
        copy.valueKind = valueKind;
        // The value reference is shared rather than copied, so a mutable bound object is seen by
        // both slots.
        copy.value = value;
        copy.bound = bound;
        return copy;
    }

    public void setValue(int kind, Object value)
    {
        this.valueKind = kind;
        this.value = value;
        this.bound = true;
    }

    public boolean isBound()
    {
        return bound;
    }

    public boolean isNull()
    {
        return value == null;
    }

    public int getValueKind()
    {
        return valueKind;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(boolean x)
    {
        // Kind codes of the primitive setters: 1 byte, 3 short, 4 int, 5 long, 6 float, 7 double,
        // 9 boolean; toObject maps the same numbers to the same Java types.
        setValue(9, Boolean.valueOf(x));
    }

    public void setValue(byte x)
    {
        setValue(1, Byte.valueOf(x));
    }

    public void setValue(short x)
    {
        setValue(3, Short.valueOf(x));
    }

    public void setValue(int x)
    {
        setValue(4, Integer.valueOf(x));
    }

    public void setValue(long x)
    {
        setValue(5, Long.valueOf(x));
    }

    public void setValue(float x)
    {
        setValue(6, Float.valueOf(x));
    }

    public void setValue(double x)
    {
        setValue(7, Double.valueOf(x));
    }

    /**
     * A data object keeps its own type as the kind; null binds SQL NULL.
     */
    public void setValue(BaseData data) throws SQLException
    {
        // A null data object binds with kind 0 and a null value, which isNull reports as SQL NULL.
        setValue(data == null ? 0 : data.getType(), data);
    }

    /**
     * The return status of a procedure call, an integer.
     */
    public void setReturnValue(int status)
    {
        // Kind 4 makes a return status look the same as an int bound with setValue(int).
        setValue(4, Integer.valueOf(status));
    }

    public Transliterator convertEncoding(String encoding) throws SQLException
    {
        try
        {
            return TransliteratorFactory.createTransliterator(encoding, null);
        }
        catch (CodecException e)
        {
            // A CodecException from the factory is turned by the connection's exception factory
            // into the exception thrown here.
            throw connection.exceptionFactory.translateException(e);
        }
    }

    /**
     * The bound value as a data object of the connection, which does the conversions.
     */
    public BaseData getRawValue() throws SQLException
    {
        // A bound data object is used as it is; any other value is wrapped anew on each call, so
        // repeated to* calls each build a fresh data object.
        if (value instanceof BaseData)
            return (BaseData) value;
        return connection.implConnection.createDataObjectWithValue(valueKind, ZeroCounter.ZERO, value);
    }

    public boolean toBoolean(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getBoolean(ef);
    }

    public byte toByte(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getByte(ef);
    }

    public short toShort(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getShort(ef);
    }

    public int toInt(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getInt(ef);
    }

    public long toLong(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getLong(ef);
    }

    public float toFloat(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getFloat(ef);
    }

    public double toDouble(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getDouble(ef);
    }

    public BigDecimal toBigDecimal(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getBigDecimal(ef);
    }

    public BigDecimal toBigDecimal(int scale, ExceptionFactory ef) throws SQLException
    {
        BigDecimal d = getRawValue().getBigDecimal(ef);
        // Rounds half up to the requested scale: 2.345 at scale 2 gives 2.35, and a null value
        // stays null.
        return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public String toStringValue(int maxLength, ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getString(maxLength, ef);
    }

    public byte[] toBytes(int maxLength, Transliterator codec, ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getBytes(maxLength, codec, ef);
    }

    public Date toDate(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getDate(-1, ef);
    }

    public Date toDate(Calendar cal, ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getDateWithCalendar(-1, cal, ef);
    }

    public Time toTime(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getTime(-1, ef);
    }

    public Time toTime(Calendar cal, ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getTimeWithCalendar(-1, cal, ef);
    }

    public DateTimeValue toDateTime(ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getDateTime(-1, ef);
    }

    public Timestamp toTimestamp(ExceptionFactory ef) throws SQLException
    {
        // Goes through toDateTime so the nanosecond field is kept, which a millisecond value alone
        // would lose.
        return toTimestamp(toDateTime(ef));
    }

    public Timestamp toTimestamp(Calendar cal, ExceptionFactory ef) throws SQLException
    {
        return toTimestamp(getRawValue().getDateTimeWithCalendar(-1, cal, ef));
    }

    private static Timestamp toTimestamp(DateTimeValue dt)
    {
        if (dt == null)
            return null;
        Timestamp ts = new Timestamp(dt.getMillis());
        // setNanos overwrites the fraction taken from the millis, so the full nanosecond part
        // survives: 123 ms with nanos 123456789 gives .123456789.
        ts.setNanos(dt.getNanos());
        return ts;
    }

    public Blob toBlob(BaseConnection conn, ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getBlob(conn, ef);
    }

    public Clob toClob(BaseConnection conn, ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getClob(conn, ef);
    }

    public Reader toReader(int maxLength, BaseConnection conn, ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getCharacterStream(maxLength, conn, ef);
    }

    public InputStream toBinaryStream(int maxLength, BaseConnection conn, ExceptionFactory ef) throws SQLException
    {
        return getRawValue().getBinaryStream(maxLength, conn, ef);
    }

    /**
     * An array parameter holds the driver's array object itself.
     */
    public Array toArray(int internalType, SybaseCallableStatement stmt) throws SQLException
    {
        // Only an Array object bound directly is returned; any other value, null included, raises
        // error 6024.
        if (value instanceof Array)
            return (Array) value;
        throw stmt.errorFactory.createWithCode(6024);
    }

    /**
     * The Java object for an internal type code (the codes of ProtocolBase.toJdbcType); a scale
     * of -1 leaves decimals as they are.
     */
    public Object toObject(int internalType, int scale, BaseConnection conn, ExceptionFactory ef) throws SQLException
    {
        // A null value returns null for every type code before any conversion runs.
        if (isNull())
            return null;
        switch (internalType)
        {
            case 1:
            case 3:
            // Codes 1, 3 and 4 all come back as Integer, so byte and short values are widened.
            case 4: return Integer.valueOf(toInt(ef));
            case 5: return Long.valueOf(toLong(ef));
            case 6: return Float.valueOf(toFloat(ef));
            case 7: return Double.valueOf(toDouble(ef));
            // A scale of -1 returns the decimal at its own scale; any other scale rounds half up.
            case 8: return (scale == -1) ? toBigDecimal(ef) : toBigDecimal(scale, ef);
            case 9: return Boolean.valueOf(toBoolean(ef));
            case 10:
            case 15:
            case 16:
            case 17:
            // Codes 10 and 15 to 18 are all returned as a String.
            case 18: return toStringValue(-1, ef);
            case 11: return toDate(ef);
            case 12: return toTime(ef);
            case 13: return toTimestamp(ef);
            case 2:
            // Codes 2 and 14 return a byte array read with no codec.
            case 14: return toBytes(-1, null, ef);
            case 19: return toBlob(conn, ef);
            case 20: return toClob(conn, ef);
            // Codes not listed fall back to the data object's own getObject.
            default: return getRawValue().getObject();
        }
    }
}
