/*
 * Holds a binary column value whose bytes encode a date, and serves it either as raw bytes and
 * streams or as a date built from those bytes. Values arrive through setObject, readParameter,
 * copyFrom or readValue. Every date and string getter goes through buildDate, which uses the first
 * `length` bytes and lays the decoded day onto the connection's calendar. copyFrom and duplicate
 * share the byte array with the other object, while readValue allocates a fresh one. writeValue
 * and readValue form a pair: a -1 prefix marks null; otherwise the length, the bytes, the
 * precision and the flag follow in that fixed order.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import macromedia.sybaseutil.Transliterator;

public class BaseDataBytes extends BaseData
{
    private static String footprint = "$Revision$";
    
    // The byte array holding the data value given by the user:
    private byte[] bytes;
    /**
     * Carried only through writeValue, readValue, copyFrom and duplicate; no getter in this class
     * reads it.
     */
    private int precision;
    private boolean isFlagged;
    /**
     * Number of bytes that make up the value. writeValue and buildDate use it instead of
     * bytes.length, so it has to be kept in step whenever bytes is replaced.
     */
    private int length;
    /**
     * When false, getBinaryStream returns the plain ByteArrayInputStream, without the
     * TrackedInputStream wrapper or its limit.
     */
    private boolean streamable;

    /**
     * New instances start with type 112, no flag, zero length and stream wrapping on; bytes stays
     * null until a value is set.
     */
    public BaseDataBytes()
    {
        precision = 0;
        isFlagged = false;
        length = 0;
        streamable = true;
        super.type = 112;
    }
    
    @Override
    public void setWrapStreams(boolean streamable)
    {
        this.streamable = streamable;
    }
    
    /**
     * super.copyFrom must run first because the branch below reads the isNull it leaves. A null
     * source of any class is accepted. Only a non-null source that is not a BaseDataBytes is
     * rejected, with SQLSTATE HY000. Whatever the source's type, the type is reset to 112
     * afterwards.
     */
    @Override
    public void copyFrom(BaseData source) throws SQLException
    {
        // First call the super class's copyFrom() method:
        super.copyFrom(source);
        
        // Then, if the source column is not NULL, we can use its value:
        if(!isNull)
        {
            if(source instanceof BaseDataBytes)
            {
                // Share the source's byte array directly:
                BaseDataBytes sourceBinary = (BaseDataBytes)source;
                this.isFlagged = sourceBinary.isFlagged;
                this.length = sourceBinary.length;
                this.precision = sourceBinary.precision;
                // Only the reference is taken, so an in-place change to the source's array also
                // shows in this object.
                this.bytes = sourceBinary.bytes;
            }
            else
            {
                // Wrong type!
                String message = "It is a development-time error to call " +
                    "'populate' with this BaseData object.";
                throw new SQLException(message, "HY000");
            }
        }
        
        // Set the data type;
        super.type = 112;
    }

    /**
     * values[0] must hold a byte[] or null, since it is cast without a check. A null element marks
     * the value null. Otherwise length is taken from the array; the type and the dirty flag are
     * left as they are.
     */
    @Override
    protected void readParameter() throws SQLException
    {
        byte[] byteValue = (byte[]) values[0];
        
        if(byteValue == null)
        {
            isNull = true;
        }
        else
        {
            isNull = false;
            length = byteValue.length;
        }
        
        this.bytes = byteValue;
    }

    /**
     * Drops the value and any pending parameter values; length, precision and the flag keep their
     * old values.
     */
    @Override
    public void clear()
    {
        isNull = true;
        bytes = null;
        dirty = false;
        values = null;
    }

    /**
     * Unlike the constructor and copyFrom, this stores the caller's dataType as the type instead
     * of 112. The object must be a byte[], and it is kept by reference, not copied.
     */
    @Override
    public void setObject(int dataType, Object objectValue) throws SQLException
    {
        super.type = dataType;
        dirty = false;
        values = null;
        if(objectValue == null)
        {
            isNull = true;
            bytes = null;
        }
        else
        {
            isNull = false;
            // Length follows the new array, so buildDate and serialize read the whole value.
            bytes = (byte[]) objectValue;
            length = bytes.length;
        }
    }

    /**
     * A non-null value comes back as a java.sql.Date built by buildDate, not as the raw bytes.
     */
    @Override
    public Object getObject() throws SQLException
    {
        if(isNull)
        {
            return null;
        }
        else
        {
            return buildDate(false);
        }
    }

    /**
     * Returns the internal array itself, or null when no value is set, so a caller that modifies
     * it changes this object's value.
     */
    @Override
    public byte[] getBytes() throws SQLException
    {
        return bytes;
    }

    /**
     * Here dataType acts as a maximum byte count, with -1 meaning no limit. For a 10-byte value
     * and a dataType of 4, a new 4-byte array holding the first 4 bytes is returned. When no cut
     * is needed, the internal array itself comes back. Failures other than SQLException become
     * error 6024 from exFac.
     */
    @Override
    public byte[] getBytes(int dataType, Transliterator cvt, ExceptionFactory exFac) throws SQLException
    {
        if(isNull)
        {
            return null;
        }
        else
        {
            try
            {
                // Take the byte array:
                byte[] byteArray = null;
                byteArray = bytes;
                
                // Check the client buffer length:
                if(dataType != -1 && byteArray.length > dataType)
                {
                  byte[] truncated = null;
                  truncated = new byte[dataType];
                  System.arraycopy(byteArray, 0, truncated, 0, dataType);
                  byteArray = truncated;
                }
                
                return byteArray;
            }
            catch(Exception ex)
            {
                // Something went wrong. If it's already a SQLException,
                // we can just rethrow it.
                if(ex instanceof SQLException)
                {
                    throw (SQLException) ex;
                }
                else
                {
                    // Just throw a new generic Data Conversion Error.
                    throw exFac.createWithCode(6024);
                }
            }
        }
    }

    @Override
    public String getString() throws SQLException
    {
        // Like getString(int, ...), a null value gives null.
        if(isNull)
        {
            return null;
        }
        // java.sql.Date.toString gives the yyyy-mm-dd form, so the result is always the decoded
        // date as text.
        return buildDate(false).toString();
    }

    /**
     * dataType caps the number of characters: a date rendered as 2020-03-15 with a dataType of 4
     * comes back as 2020, and -1 leaves it whole.
     */
    @Override
    public String getString(int dataType, ExceptionFactory exFac) throws SQLException
    {
        if(isNull)
        {
            return null;
        }
        else
        {
            try
            {
                // Create the string:
                String result = buildDate(false).toString();
                // Check the string buffer length
                if(dataType != -1 && result.length() > dataType)
                {
                    result = result.substring(0, dataType);
                }
                return result;
            }
            catch(Exception ex)
            {
                if(ex instanceof SQLException)
                {
                    // If it's already a SQLException, we can just rethrow it here.
                    throw (SQLException) ex;
                }
                else
                {
                    // Just throw a new generic Data Conversion Error.
                    throw exFac.createWithCode(6024);
                }
            }
        }
    }

    /**
     * The cast always succeeds because buildDate(false) builds a java.sql.Date. Decoding failures
     * other than SQLException turn into error 6024.
     */
    @Override
    public Date getDate(int dataType, ExceptionFactory exFac) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        else
        {
            try
            {
                return (java.sql.Date) buildDate(false);
            }
            catch(Exception ex)
            {
                if(ex instanceof SQLException)
                {
                    // If it's already a SQLException, we can just rethrow it here.
                    throw (SQLException) ex;
                }
                else
                {
                    throw exFac.createWithCode(6024);
                }
            }
        }
    }

    /**
     * Gets the plain date through getDate, then hands it and the caller's calendar to the
     * inherited adjustDate.
     */
    @Override
    public Date getDateWithCalendar(int dataType, Calendar calendar, ExceptionFactory exFac) throws SQLException
    {
        if (isNull)
        {
            return null;
        }
        else
        {
            try
            {
                return adjustDate(getDate(dataType, exFac), calendar, false);
            }
            catch(Exception ex)
            {
                if(ex instanceof SQLException)
                {
                    // If it's already a SQLException, we can just rethrow it here.
                    throw (SQLException) ex;
                }
                else
                {
                    throw exFac.createWithCode(6024);
                }
            }
        }

    }

    /**
     * Asks buildDate for a DateTimeValue whose hour, minute, second and fraction are all zero and
     * whose last argument is null, so only the date part carries information.
     */
    @Override
    public DateTimeValue getDateTime(int YEAR, ExceptionFactory exFac) throws SQLException {
        if(isNull)
        {
            return null;
        }
        else
        {
            try
            {
                return (DateTimeValue) buildDate(true);
            }
            catch(Exception ex)
            {
                if(ex instanceof SQLException)
                {
                    // If it's already a SQLException, we can just rethrow it here.
                    throw (SQLException) ex;
                }
                else
                {
                    throw exFac.createWithCode(6024);
                }
            }
        }
    }

    /**
     * Builds the calendar-adjusted date as getDateWithCalendar does. The connection then wraps
     * that date in a new data object of type 11, and the DateTimeValue comes from that object's
     * getDateTime.
     */
    @Override
    public DateTimeValue getDateTimeWithCalendar(int dataType, Calendar calendar, ExceptionFactory exFac) throws SQLException
    {
        if (isNull)
        {
            return null;
        } else
        {
            try
            {
                Date d = (Date)buildDate(false);

                return super.connection.implConnection.createDataObjectWithValue(11, ZeroCounter.ZERO, adjustDate(d, calendar, false)).getDateTime(dataType, exFac);
            }
            catch (Exception ex)
            {
                if (ex instanceof SQLException)
                {
                    throw (SQLException)ex;
                } else
                {
                    throw exFac.createWithCode(6024);
                }
            }
        }
    }
    
    /**
     * ByteArrayInputStream reads the array directly rather than a copy. With streamable set, the
     * stream is wrapped in a TrackedInputStream sized to the full array and given conn and exFac,
     * and limit is applied unless it is -1.
     */
    @Override
    public InputStream getBinaryStream(int limit, BaseConnection conn, ExceptionFactory exFac) throws SQLException
    {
        // Sanity check:
        if(isNull)
        {
            return null;
        }
        else
        {
            try
            {
                // Wrap the byte array in a stream:
                InputStream binaryStream = new ByteArrayInputStream(bytes);
                
                // Wrap the stream in a TrackedInputStream:
                int streamLength = bytes.length;
                if(binaryStream != null && streamable)
                {
                    if(!(binaryStream instanceof TrackedInputStream))
                    {   
                        binaryStream = new TrackedInputStream(binaryStream, streamLength,
                                conn, exFac);
                    }
                    if(limit != -1)
                    {
                        ((TrackedInputStream)binaryStream).limit = limit;
                    }
                }
                
                return binaryStream;
            }
            catch(Exception ex)
            {
                // Something went wrong. If it's already a SQLException,
                // we can just rethrow it.
                if(ex instanceof SQLException)
                {
                    throw (SQLException) ex;
                }
                else
                {
                    // Just throw a new generic Data Conversion Error.
                    throw exFac.createWithCode(6024);
                }
            }
        }
    }
    
    /**
     * Gives the same result as the three-argument overload; adsRowData does not change what is
     * returned.
     */
    @Override
    public InputStream getBinaryStream(int limit, BaseConnection conn, ExceptionFactory exFac, boolean adsRowData) throws SQLException
    {
        // Sanity check:
        if(isNull)
        {
            return null;
        }
        else
        {
            try
            {
                // Wrap the byte array in a stream:
                InputStream binaryStream = new ByteArrayInputStream(bytes);
                
                // Wrap the stream in a TrackedInputStream:
                int streamLength = bytes.length;
                if(binaryStream != null && streamable)
                {
                    if(!(binaryStream instanceof TrackedInputStream))
                    {   
                        binaryStream = new TrackedInputStream(binaryStream, streamLength,
                                conn, exFac);
                    }
                    if(limit != -1)
                    {
                        ((TrackedInputStream)binaryStream).limit = limit;
                    }
                }
                
                return binaryStream;
            }
            catch(Exception ex)
            {
                // Something went wrong. If it's already a SQLException,
                // we can just rethrow it.
                if(ex instanceof SQLException)
                {
                    throw (SQLException) ex;
                }
                else
                {
                    // Just throw a new generic Data Conversion Error.
                    throw exFac.createWithCode(6024);
                }
            }
        }
    }
    
    /**
     * Null is written as a single -1. Otherwise the order is length, that many bytes from index 0,
     * precision, then the flag, and readValue must consume the fields in exactly this order.
     */
    @Override
    public void writeValue(ValueWriter vw) throws SQLException
    {
        if(isNull)
        {
            vw.writeInt(-1);
        }
        else
        {
            vw.writeInt(length);
            vw.writeBytes(bytes, 0, length);
            vw.writeInt(precision);
            vw.writeBoolean(isFlagged);
        }
    }
    
    /**
     * Mirrors writeValue: a -1 prefix means null, and nothing further is read. Otherwise exactly l
     * bytes are read, then the precision and the flag. Either way the dirty flag is cleared and
     * pending parameter values are dropped.
     */
    @Override
    public void readValue(ValueReader vr) throws SQLException
    {
        int l = vr.readInt();
        if(l == -1)
        {
            isNull = true;
            bytes = null;
        }
        else
        {
            // A new array is allocated for each value, so an array shared with another object is
            // never overwritten.
            bytes = new byte[l];
            length = l;
            vr.readBytes(bytes, 0, l);
            precision = vr.readInt();
            isFlagged = vr.readBoolean();
            isNull = false;
        }
        dirty = false;
        values = null;
    }

    /**
     * The copy shares this object's byte array rather than cloning it. For a null value it gets no
     * bytes and a zero length. Its type is always the constructor's 112, whatever this object's
     * type is.
     */
    @Override
    public BaseData duplicate() throws SQLException
    {
        BaseDataBytes bd;
            bd = new BaseDataBytes();
            bd.isFlagged = isFlagged;
            bd.precision = precision;
        if (!isNull)
        {
            bd.bytes = bytes;
            bd.length = length;
        }
        return bd;
    }
    
    /**
     * Expects bytes and length to hold a non-null value; every caller checks isNull first.
     * decodeDate is given offset 0 and length, and only parts[0] is used. Moving the Gregorian
     * change to the earliest possible instant makes the shared connection calendar purely
     * Gregorian, and that setting stays on the connection calendar after the call. Calendar fields
     * 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
     */
    private final Object buildDate(boolean asDateTime)
    {
        int offset = 0;
        int len = length;
        int parts[] = new int[3];
        decodeDate(offset, len, parts, bytes);
        ((GregorianCalendar)super.connection.calendar).setGregorianChange(new java.util.Date(Long.MIN_VALUE));
        // Count the decoded days forward from January 1 of year 1:
        super.connection.calendar.set(1, 0, parts[0]);
        // DateTimeValue takes the calendar's zero-based month as it is and zeroes the time. The
        // java.sql.Date constructor needs the year minus 1900, so a calendar year of 2020 becomes
        // 120.
        if (asDateTime)
        {
            return new DateTimeValue(super.connection.calendar.get(1), super.connection.calendar.get(2),
                                     super.connection.calendar.get(5), 0, 0, 0, 0, null);
        } else
        {
            return new Date(super.connection.calendar.get(1) - 1900, super.connection.calendar.get(2), super.connection.calendar.get(5));
        }
    }

    
}
