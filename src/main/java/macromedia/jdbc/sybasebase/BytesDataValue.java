/*
 * Holds a binary value and serves it both as raw bytes or a stream and as dates, times and
 * date-times decoded from those bytes. Values come in through setObject, readParameter, copyFrom
 * or readValue. Each temporal getter hands the whole array to the inherited conversion helpers
 * toDateTime, toDate and toTime, so the array must hold the complete value when those run.
 * copyFrom shares the source's array, while readValue allocates a new one. The serialized form is
 * a length prefix, -1 for null, followed by the bytes.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.sybaseutil.Transliterator;

public class BytesDataValue extends BaseData
{
    private static String footprint = "$Revision$";

    // The byte array holding the data value given by the user:
    private byte[] bytes;
    /**
     * When false, getBinaryStream returns the bare ByteArrayInputStream, without the
     * TrackedInputStream wrapper or limit.
     */
    private boolean streamable;

    /**
     * New instances get type 102 with stream wrapping on; bytes stays null until a value is set.
     */
    public BytesDataValue()
    {
        streamable = true;
        super.type = 102;
    }

    @Override
    public void setWrapStreams(boolean streamable)
    {
        this.streamable = streamable;
    }

    /**
     * super.copyFrom runs first because the isNull it sets decides whether the source's array is
     * taken. A null source of any class is accepted. A non-null source of another class is
     * rejected with SQLSTATE HY000. The type goes back to 102 afterwards in every case that does
     * not throw.
     */
    @Override
    public void copyFrom(BaseData source) throws SQLException
    {
        // First call the super class's copyFrom() method:
        super.copyFrom(source);
        
        // Then, if the source column is not NULL, we can use its value:
        if(!isNull)
        {
            if(source instanceof BytesDataValue)
            {
                // Only the reference is copied, so both objects see the same array.
                bytes = ((BytesDataValue) source).bytes;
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
        super.type = 102;
    }

    /**
     * values[0] must hold a byte[] or null, since it is cast without a check, and null marks the
     * value null. Unlike setObject, this leaves the type, the dirty flag and the pending values as
     * they are.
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
        }
        
        this.bytes = byteValue;
    }

    /**
     * Returns to the null state and drops any pending parameter values; the type is kept.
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
     * Replaces the type with the caller's dataType. The array is kept by reference, not copied, so
     * later changes by the caller show through.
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
            bytes = (byte[]) objectValue;
        }
    }

    /**
     * A non-null value comes back as the DateTimeValue that toDateTime decodes, not as the byte
     * array.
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
            return toDateTime(this.bytes);
        }
    }

    /**
     * Returns the internal array itself, or null, without truncation or copying, unlike the
     * overload that takes a limit.
     */
    @Override
    public byte[] getBytes() throws SQLException
    {
        return this.bytes;
    }

    /**
     * Here dataType serves as a byte limit, with -1 meaning none. A 12-byte value with a dataType
     * of 5 yields a new 5-byte array holding the first five bytes. Shorter values return the
     * internal array itself. Failures other than SQLException surface as error 6024.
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
                byte[] sqlData = null;
                sqlData = bytes;
                
                // Check the client buffer length:
                if(dataType != -1 && sqlData.length > dataType)
                {
                    byte[] truncated = new byte[dataType];
                    System.arraycopy(sqlData, 0, truncated, 0, dataType);
                    sqlData = truncated;
                }
                
                return sqlData;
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
     * The text is whatever DateTimeValue.toString produces for the decoded value, not a rendering
     * of the raw bytes.
     */
    @Override
    public String getString() throws SQLException
    {
        // Returns null for a null value, like the overload that takes a limit.
        return isNull ? null : toDateTime(bytes).toString();
    }

    /**
     * dataType caps the character count: if the rendered text is 19 characters and dataType is 10,
     * only the first 10 are returned, and -1 keeps all of it.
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
                String result = toDateTime(this.bytes).toString();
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
     * Keeps only the date fields of the decoded DateTimeValue. getYearSince1900 supplies the
     * year-minus-1900 form that the java.sql.Date constructor takes.
     */
    @Override
    public Date getDate(int dataType, ExceptionFactory exFac) throws SQLException
    {
        if (isNull)
            return null;
        else
        {
            try
            {
                DateTimeValue dt = toDateTime(bytes);
                return new java.sql.Date(dt.getYearSince1900(), dt.getMonth(), dt.getDay());
            }
            catch(Exception ex)
            {
                if(ex instanceof SQLException)
                    throw (SQLException) ex;
                else
                    throw exFac.createWithCode(6024);
            }
        }
    }

    /**
     * Calendar handling is left entirely to the inherited toDate, which receives the whole array;
     * failures other than SQLException become error 6024.
     */
    @Override
    public Date getDateWithCalendar(int dataType, Calendar calendar, ExceptionFactory exFac) throws SQLException
    {
        if (isNull)
        {
            return null;
        } else
        {
            try
            {
                return toDate(calendar, bytes);
            }
            catch (Exception ex)
            {
                if (ex instanceof SQLException)
                    throw (SQLException)ex;
                else
                    throw exFac.createWithCode(6024);
            }
        }
    }

    /**
     * Keeps only hour, minute and second. The java.sql.Time constructor fixes the date part at
     * 1970-01-01, and any fraction of a second is dropped.
     */
    @Override
    public Time getTime(int msPrecisionSeconds, ExceptionFactory exFac) throws SQLException
    {
        if (isNull)
            return null;
        else
        {
            try
            {
                DateTimeValue dt = toDateTime(this.bytes);
                Time result = new Time(dt.getHour(),
                                       dt.getMinute(),
                                       dt.getSecond());
                return result;
            }
            catch(Exception ex)
            {
                if(ex instanceof SQLException)
                {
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
     * Passes the caller's calendar and the whole array to the inherited toTime, and only rewraps
     * failures that are not already SQLException.
     */
    @Override
    public Time getTimeWithCalendar(int msPrecisionSeconds, Calendar calendar, ExceptionFactory exFac) throws SQLException
    {
        if (isNull)
        {
            return null;
        } else
        {
            try
            {
                return toTime(calendar, bytes);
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
     * Returns the full decoded value, time fields included, whereas getDate and getTime each keep
     * only part of it.
     */
    @Override
    public DateTimeValue getDateTime(int YEAR, ExceptionFactory exFac) throws SQLException
    {
        if(isNull)
            return null;
        else
        {
            try
            {
                return toDateTime(this.bytes);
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
     * Uses the toDateTime overload that takes the caller's calendar, not the one-argument form
     * used by the other getters.
     */
    @Override
    public DateTimeValue getDateTimeWithCalendar(int msPrecisionSeconds, Calendar calendar, ExceptionFactory exFac) throws SQLException
    {
        if(isNull)
        {
            return null;
        }
        else
        {
            try
            {
                return toDateTime(calendar, bytes);
            }
            catch(Exception ex)
            {
                if(ex instanceof SQLException)
                {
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
     * ByteArrayInputStream reads the array directly. With streamable set, the stream is wrapped in
     * a TrackedInputStream sized to bytes.length with conn and exFac, and limit is applied unless
     * it is -1.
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
     * Writes only a length prefix and the bytes, using bytes.length because this class keeps no
     * separate length. A -1 stands for null, and readValue must read the fields back in the same
     * order.
     */
    @Override
    public void writeValue(ValueWriter vw) throws SQLException {
        if(isNull) {
            vw.writeInt(-1);
        }
        else {
            vw.writeInt(bytes.length);
            vw.writeBytes(bytes, 0, bytes.length);
        }
    }
    
    /**
     * A -1 prefix means null, and no bytes follow. In both branches the dirty flag is cleared and
     * any pending parameter values are dropped.
     */
    @Override
    public void readValue(ValueReader vr) throws SQLException {
        int l = vr.readInt();
        if (l == -1)
        {
            isNull = true;
            bytes = null;
        }
        else
        {
            // A new array of exactly this length is taken for each read, because the whole array is
            // the value and the previous array may be shared with another object or the caller.
            bytes = new byte[l];
            vr.readBytes(bytes, 0, l);
            isNull = false;
        }
        dirty = false;
        values = null;
    }
}
