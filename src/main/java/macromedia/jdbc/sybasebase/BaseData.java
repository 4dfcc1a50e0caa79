package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.Transliterator;

/**
 * Root of every column and parameter value: a typed holder that converts its value on request,
 * reads deferred parameters, serializes itself for the row caches and copies itself.
 */
public abstract class BaseData {
    private static String footprint = "$Revision$";

    protected int type;
    protected boolean isNull = true;
    protected BaseConnection connection;
    protected Object[] values;
    protected boolean dirty;

    public int getType() {
        return type;
    }

    public boolean isNull() {
        return isNull;
    }

    public boolean isCompatible(int otherType) {
        return type == otherType;
    }

    public boolean supportsStreaming() {
        return false;
    }

    public boolean isBlobValue() {
        return false;
    }

    public boolean isClobValue() {
        return false;
    }

    public boolean hasRawValue() {
        return false;
    }

    public Object getRawValue() throws SQLException {
        return getObject();
    }

    public void setNull() {
        clear();
    }

    public void setValue(int type, Object value) throws SQLException {
        setObject(type, value);
    }

    public void setValue(Object value) throws SQLException {
        setObject((value == null) ? type : getTypeCode(value), value);
    }

    /**
     * A copy of this value cut to the given size: streams and readers are limited to that length,
     * anything else becomes a decimal (type 8) with that scale.
     */
    public BaseData convertTo(int size, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return this;
        Object v = getObject();
        if (v instanceof Reader)
            return connection.implConnection.createDataObjectWithValue(type, ZeroCounter.ZERO,
                    new LengthLimitedReader((Reader) v, size, connection, ef));
        if (v instanceof InputStream)
            return connection.implConnection.createDataObjectWithValue(type, ZeroCounter.ZERO,
                    new TrackedInputStream((InputStream) v, size, connection, ef));
        return connection.implConnection.createDataObjectWithValue(8, ZeroCounter.ZERO, withScale(size, ef));
    }

    /**
     * A value as the class asked for; one that is not of that class fails as an unsupported
     * conversion.
     */
    public static <T> T asType(Object value, Class<T> type, ExceptionFactory ef) throws SQLException {
        if (value != null && !type.isInstance(value))
            throw ef.createWithCode(6024);
        return type.cast(value);
    }

    /**
     * The value as a decimal with the given scale, rounded half up.
     */
    public BigDecimal withScale(int scale, ExceptionFactory ef) throws SQLException {
        return isNull ? null : getBigDecimal(ef).setScale(scale, RoundingMode.HALF_UP);
    }

    public void setWrapStreams(boolean wrap) {
    }

    public void copyFrom(BaseData src) throws SQLException {
        isNull = src.isNull;
        type = src.type;
        dirty = false;
        values = null;
    }

    protected void readParameter() throws SQLException {
    }

    public void clear() {
        isNull = true;
        dirty = false;
        values = null;
    }

    public abstract void setObject(int type, Object value) throws SQLException;

    public abstract Object getObject() throws SQLException;

    /**
     * The value as the Java object a result set returns for the given internal type; maxLength
     * caps strings and bytes (-9999 or -1 for none). The options are not used by the values here.
     */
    public Object getObject(int asType, Object options, int maxLength, BaseConnection conn, ExceptionFactory ef)
    throws SQLException {
        if (isNull)
            return null;
        int max = (maxLength < 0) ? -1 : maxLength;
        switch (asType) {
            case 1:
            case 3:
            case 4: return Integer.valueOf(getInt(ef));
            case 5: return Long.valueOf(getLong(ef));
            case 6: return Float.valueOf(getFloat(ef));
            case 7: return Double.valueOf(getDouble(ef));
            case 8: return getBigDecimal(ef);
            case 9: return Boolean.valueOf(getBoolean(ef));
            case 2:
            case 14: return getBytes(max, null, ef);
            case 10:
            case 15:
            case 16:
            case 17:
            case 18: return getString(max, ef);
            case 11: return getDate(max, ef);
            case 12: return getTime(max, ef);
            case 13: return getDateTime(max, ef).toTimestamp();
            case 19: return getBlob(conn, ef);
            case 20: return getClob(conn, ef);
            default: return getObject();
        }
    }

    /**
     * A copy that no later change of this value reaches: a new value of the same type code, filled
     * through copyFrom. Classes whose copyFrom shares mutable state override this.
     */
    public BaseData duplicate() throws SQLException {
        BaseData copy = connection.implConnection.createDataObject(type, ZeroCounter.ZERO);
        copy.copyFrom(this);
        return copy;
    }

    public void writeValue(ValueWriter writer) throws SQLException {
        throw new SQLException("Values of type " + type + " cannot be cached.", "HY000");
    }

    public void readValue(ValueReader reader) throws SQLException {
        throw new SQLException("Values of type " + type + " cannot be cached.", "HY000");
    }

    protected SQLException handleError(ExceptionFactory ef) throws SQLException {
        return ef.createWithCode(6024);
    }

    public void setBoolean(boolean v) throws SQLException {
        setObject(9, Boolean.valueOf(v));
    }

    public void setByte(byte v) throws SQLException {
        setObject(1, Byte.valueOf(v));
    }

    public void setShort(short v) throws SQLException {
        setObject(3, Short.valueOf(v));
    }

    public void setInt(int v) throws SQLException {
        setObject(4, Integer.valueOf(v));
    }

    public void setLong(long v) throws SQLException {
        setObject(5, Long.valueOf(v));
    }

    public void setFloat(float v) throws SQLException {
        setObject(6, Float.valueOf(v));
    }

    public void setDouble(double v) throws SQLException {
        setObject(7, Double.valueOf(v));
    }

    public void setString(String v) throws SQLException {
        setObject(10, v);
    }

    public void setString(String v, int type) throws SQLException {
        setObject(type, v);
    }

    public String getString() throws SQLException {
        return getString(-1, connection.exceptionFactory);
    }

    public byte[] getBytes() throws SQLException {
        return getBytes(-1, null, connection.exceptionFactory);
    }

    public boolean getBoolean(ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public byte getByte(ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public short getShort(ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public int getInt(ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public long getLong(ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public float getFloat(ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public double getDouble(ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public BigDecimal getBigDecimal(ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public macromedia.sybaseutil.FixedPoint getNumber(ExceptionFactory ef) throws SQLException {
        BigDecimal d = getBigDecimal(ef);
        return (d == null) ? null : new macromedia.sybaseutil.FixedPoint(d.unscaledValue().longValue(), d.scale());
    }

    public String getString(int maxLength, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public byte[] getBytes(int maxLength, macromedia.sybaseutil.Transliterator codec, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public Date getDate(int maxLength, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public Date getDateWithCalendar(int maxLength, Calendar cal, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public Time getTime(int maxLength, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public Time getTimeWithCalendar(int maxLength, Calendar cal, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public DateTimeValue getDateTime(int maxLength, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public DateTimeValue getDateTimeWithCalendar(int maxLength, Calendar cal, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public InputStream getBinaryStream(int maxLength, BaseConnection conn, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public InputStream getBinaryStream(int maxLength, BaseConnection conn, ExceptionFactory ef, boolean track) throws SQLException {
        return getBinaryStream(maxLength, conn, ef);
    }

    public InputStream getBinaryStreamView(int maxLength, BaseConnection conn, ExceptionFactory ef) throws SQLException {
        return getBinaryStream(maxLength, conn, ef);
    }

    public InputStream getAsciiStream(int maxLength, BaseConnection conn, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public InputStream getAsciiStream(int maxLength, BaseConnection conn, ExceptionFactory ef, boolean track) throws SQLException {
        return getAsciiStream(maxLength, conn, ef);
    }

    public Reader getCharacterStream(int maxLength, BaseConnection conn, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public Reader getCharacterStream(int maxLength, BaseConnection conn, ExceptionFactory ef, boolean track) throws SQLException {
        return getCharacterStream(maxLength, conn, ef);
    }

    public Blob getBlob(BaseConnection conn, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    public Clob getClob(BaseConnection conn, ExceptionFactory ef) throws SQLException {
        throw ef.createWithCode(6024);
    }

    /**
     * Moves a date between the default time zone and the calendar's: with toLocal the fields read
     * in the calendar's zone are rebuilt in the default zone, otherwise the other way round.
     */
    public static Date adjustDate(Date d, Calendar cal, boolean toLocal) {
        return (d == null || cal == null) ? d : new Date(shiftZone(d, cal, toLocal));
    }

    public static Time adjustTime(Time t, Calendar cal, boolean toLocal) {
        return (t == null || cal == null) ? t : new Time(shiftZone(t, cal, toLocal));
    }

    private static long shiftZone(java.util.Date d, Calendar cal, boolean toLocal) {
        Calendar from = toLocal ? (Calendar) cal.clone() : Calendar.getInstance();
        Calendar to = toLocal ? Calendar.getInstance() : (Calendar) cal.clone();
        from.setTime(d);
        to.clear();
        to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
                from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
        to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
        to.set(Calendar.ERA, from.get(Calendar.ERA));
        return to.getTimeInMillis();
    }

    /**
     * Reads len little-endian bytes at off as a day count from January 1 of year 1 and stores it
     * in out[0] as a day of month of that January (day 0 is the 1st).
     */
    protected static void decodeDate(int off, int len, int[] out, byte[] b) {
        out[0] = (int) readLittleEndian(b, off, len) + 1;
    }

    /**
     * Reads len little-endian bytes at off as a count of 10^-scale seconds, and stores the whole
     * seconds in out[1] and the rest as nanoseconds in out[2].
     */
    protected static void decodeScaledValue(int off, int len, int[] out, int scale, byte[] b) {
        long ticks = readLittleEndian(b, off, len);
        long unit = 1;
        for (int i = 0; i < scale; i++)
            unit *= 10;
        out[1] = (int) (ticks / unit);
        long nanos = ticks % unit;
        for (int i = scale; i < 9; i++)
            nanos *= 10;
        out[2] = (int) nanos;
    }

    private static long readLittleEndian(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--)
            v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    /**
     * The internal type code for a java.sql.Types code (the inverse of ProtocolBase.toJdbcType);
     * 0 when the driver has no value class for it.
     */
    public static int getDataType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT: return 1;
            case Types.BINARY:
            case Types.VARBINARY: return 2;
            case Types.SMALLINT: return 3;
            case Types.INTEGER: return 4;
            case Types.BIGINT: return 5;
            case Types.REAL: return 6;
            case Types.FLOAT:
            case Types.DOUBLE: return 7;
            case Types.NUMERIC:
            case Types.DECIMAL: return 8;
            case Types.BIT:
            case Types.BOOLEAN: return 9;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.NULL: return 10;
            case Types.DATE: return 11;
            case Types.TIME: return 12;
            case Types.TIMESTAMP: return 13;
            case Types.LONGVARBINARY: return 14;
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR: return 18;
            case Types.BLOB: return 19;
            case Types.CLOB:
            case Types.NCLOB: return 20;
            case Types.ARRAY: return 22;
            case Types.STRUCT: return 23;
            default: return 0;
        }
    }

    /**
     * The internal type code for a value: taken from its class, or from the SQL type when the
     * value is null.
     */
    public static int getDataType(Object value, int sqlType) {
        return (value == null) ? getDataType(sqlType) : getTypeCode(value);
    }

    /**
     * The internal type a value is sent as for the given target SQL type: a null takes the
     * target's type, a byte stream aimed at a character type is sent as an ASCII stream, any other
     * value keeps the type of its class.
     */
    public static int blockTypeFor(Object value, int sqlType) {
        if (value == null)
            return getDataType(sqlType);
        int target = getDataType(sqlType);
        if (value instanceof InputStream && (target == 10 || target == 18 || target == 20))
            return 15;
        return getTypeCode(value);
    }

    /**
     * The internal type code of a value's class; 0 for classes the driver cannot send.
     */
    public static int getTypeCode(Object value) {
        if (value instanceof String) return 10;
        if (value instanceof Integer) return 4;
        if (value instanceof BigDecimal) return 8;
        if (value instanceof Short) return 3;
        if (value instanceof Long) return 5;
        if (value instanceof Boolean) return 9;
        if (value instanceof Byte) return 1;
        if (value instanceof Float) return 6;
        if (value instanceof Double) return 7;
        if (value instanceof byte[]) return 2;
        if (value instanceof Date) return 11;
        if (value instanceof Time) return 12;
        if (value instanceof Timestamp || value instanceof DateTimeValue) return 13;
        if (value instanceof Blob) return 19;
        if (value instanceof Clob) return 20;
        if (value instanceof InputStream) return 14;
        if (value instanceof Reader) return 18;
        if (value instanceof Array) return 22;
        if (value instanceof Struct) return 23;
        return 0;
    }

    public static boolean hasScale(int sqlType) {
        return sqlType == Types.NUMERIC || sqlType == Types.DECIMAL;
    }

    public static String classNameForType(int sqlType) {
        switch (getDataType(sqlType)) {
            case 1: return "java.lang.Byte";
            case 2:
            case 14: return "[B";
            case 3: return "java.lang.Short";
            case 4: return "java.lang.Integer";
            case 5: return "java.lang.Long";
            case 6: return "java.lang.Float";
            case 7: return "java.lang.Double";
            case 8: return "java.math.BigDecimal";
            case 9: return "java.lang.Boolean";
            case 10:
            case 18: return "java.lang.String";
            case 11: return "java.sql.Date";
            case 12: return "java.sql.Time";
            case 13: return "java.sql.Timestamp";
            case 19: return "java.sql.Blob";
            case 20: return (sqlType == Types.NCLOB) ? "java.sql.NClob" : "java.sql.Clob";
            case 22: return "java.sql.Array";
            case 23: return "java.sql.Struct";
            default: return "java.lang.Object";
        }
    }

    /**
     * Precision, display size, scale and internal type code of a java.sql.Types code; -1 where
     * the type has no fixed value for that slot.
     */
    public static int[] getTypeInfo(int sqlType) {
        int p = -1, d = -1, s = -1;
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN: p = 1; d = 1; s = 0; break;
            case Types.TINYINT: p = 3; d = 3; s = 0; break;
            case Types.SMALLINT: p = 5; d = 6; s = 0; break;
            case Types.INTEGER: p = 10; d = 11; s = 0; break;
            case Types.BIGINT: p = 19; d = 20; s = 0; break;
            case Types.REAL: p = 7; d = 13; s = 0; break;
            case Types.FLOAT:
            case Types.DOUBLE: p = 15; d = 22; s = 0; break;
            case Types.DATE: p = 10; d = 10; s = 0; break;
            case Types.TIME: p = 8; d = 8; s = 0; break;
            case Types.TIMESTAMP: p = 23; d = 23; s = 3; break;
        }
        return new int[] {p, d, s, getDataType(sqlType)};
    }

    /**
     * Compares two values of the given internal type for sorting; nulls sort first, strings use
     * the sort order when one is given.
     */
    public static int compareValues(BaseData a, BaseData b, int type, java.text.Collator sortOrder, ExceptionFactory ef)
    throws SQLException {
        if (a.isNull() || b.isNull())
            return (a.isNull() ? 0 : 1) - (b.isNull() ? 0 : 1);
        switch (type) {
            case 1: case 3: case 4: case 5: case 9:
                return Long.compare(a.getLong(ef), b.getLong(ef));
            case 6: case 7:
                return Double.compare(a.getDouble(ef), b.getDouble(ef));
            case 8:
                return a.getBigDecimal(ef).compareTo(b.getBigDecimal(ef));
            case 11: case 12: case 13:
                return Long.compare(a.getDateTime(-1, ef).getMillis(), b.getDateTime(-1, ef).getMillis());
            case 2: case 14: {
                byte[] x = a.getBytes(-1, null, ef), y = b.getBytes(-1, null, ef);
                for (int i = 0; i < x.length && i < y.length; i++)
                    if (x[i] != y[i])
                        return (x[i] & 0xff) - (y[i] & 0xff);
                return x.length - y.length;
            }
            default: {
                String x = a.getString(-1, ef), y = b.getString(-1, ef);
                return (sortOrder != null) ? sortOrder.compare(x, y) : x.compareTo(y);
            }
        }
    }

    /**
     * Encodes text with the codec; without a codec the platform charset is used.
     */
    protected static byte[] stringToBytes(String s, Transliterator codec, ExceptionFactory ef) throws SQLException {
        if (s == null)
            return null;
        if (codec == null)
            return s.getBytes();
        try {
            return codec.encodeString(s);
        } catch (CodecException e) {
            throw ef.translateException(e);
        }
    }

    /**
     * A double as plain decimal text, never in exponent form: 1.0E10 gives "10000000000".
     */
    protected static String formatDouble(double d, char[] buffer) {
        if (Double.isNaN(d) || Double.isInfinite(d))
            return String.valueOf(d);
        String s = new BigDecimal(Double.toString(d)).toPlainString();
        return (s.indexOf('.') < 0) ? s + ".0" : s;
    }

    protected static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return new BigDecimal(s.trim()).longValue();
        }
    }

    protected static double parseDouble(String s) {
        return Double.parseDouble(s.trim());
    }

    /**
     * Reads a raw server date-time: 8 bytes hold the days since 1900-01-01 and the 1/300 seconds
     * since midnight, 4 bytes the days since 1900-01-01 and the minutes since midnight (both
     * little-endian). The fields are taken in the calendar's zone when one is given.
     */
    protected DateTimeValue toDateTime(Calendar cal, byte[] b) {
        long days, millis;
        if (b.length == 4) {
            days = readLittleEndian(b, 0, 2);
            millis = readLittleEndian(b, 2, 2) * 60000L;
        } else {
            days = (int) readLittleEndian(b, 0, 4);
            millis = (readLittleEndian(b, 4, 4) * 10 + 1) / 3;
        }
        Calendar c = new GregorianCalendar(1900, 0, 1);
        c.add(Calendar.DATE, (int) days);
        int secs = (int) (millis / 1000);
        return new DateTimeValue(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE),
                secs / 3600, secs / 60 % 60, secs % 60, (int) (millis % 1000) * 1000000, cal);
    }

    protected DateTimeValue toDateTime(byte[] b) {
        return toDateTime(null, b);
    }

    protected DateTimeValue toDateTimeValue(Calendar cal, byte[] b) {
        return toDateTime(cal, b);
    }

    protected Date toDate(Calendar cal, byte[] b) {
        DateTimeValue dt = toDateTime(cal, b);
        Calendar c = (cal == null) ? Calendar.getInstance() : (Calendar) cal.clone();
        c.clear();
        c.set(dt.getYear(), dt.getMonth(), dt.getDay());
        return new Date(c.getTimeInMillis());
    }

    protected Time toTime(Calendar cal, byte[] b) {
        DateTimeValue dt = toDateTime(cal, b);
        Calendar c = (cal == null) ? Calendar.getInstance() : (Calendar) cal.clone();
        c.clear();
        c.set(1970, 0, 1, dt.getHour(), dt.getMinute(), dt.getSecond());
        return new Time(c.getTimeInMillis());
    }
}
