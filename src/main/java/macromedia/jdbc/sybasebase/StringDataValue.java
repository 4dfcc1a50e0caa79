package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.sybaseutil.Transliterator;

/**
 * String data subclass. 
 */

public class StringDataValue extends BaseData
{
    private static String footprint = "$Revision$";

    private String  text;
    private boolean streamable;
    private boolean ready;

    /**
     * The ready flag is set here but never read in this class.
     */
    public StringDataValue()
    {
        streamable = true;
        ready = true;
        super.type = 209;
    }
    
    @Override
    public void setWrapStreams(boolean streamable)
    {
        this.streamable = streamable;
    }

    @Override
    public void copyFrom(BaseData source) throws SQLException
    {
        // First call the super class's copyFrom() method:
        super.copyFrom(source);
        
        // Then, if the source column is not NULL, we can use its value:
        if(!super.isNull)
        {
            if(source instanceof StringDataValue)
            {
                // Strings are immutable, so sharing the reference is harmless.
                text = ((StringDataValue) source).text;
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
        super.type = 209;
    }
    
    @Override
    protected void readParameter() throws SQLException
    {
        // Expects a String in the first parameter slot; any other type fails with a
        // ClassCastException.
        String stringValue = (String) values[0];
        
        if(stringValue == null)
        {
            super.isNull = true;
        }
        else
        {
            super.isNull = false;
        }
        
        this.text = stringValue;
    }
                              
    @Override
    public void clear()
    {
        super.isNull = true;
        text = null;
        dirty = false;
        values = null;
    }

    @Override
    public void setObject(int dataType, Object objectValue) throws SQLException
    {
        super.type = dataType;
        dirty = false;
        values = null;
        if(objectValue == null)
        {
            super.isNull = true;
            text = null;
        }
        else
        {
            super.isNull = false;
            text = (String) objectValue;
        }
    }

    @Override
    public Object getObject() throws SQLException
    {
        if(super.isNull)
        {
            return null;
        }
        else
        {
            // Unlike getString, getObject parses the text as a date-time, so non-date text fails
            // here.
            return ((Object) (DateTimeValue.parse(text)));
        }
    }

    @Override
    public byte[] getBytes(int dataType, Transliterator cvt, ExceptionFactory exFac) throws SQLException
    {
        if(super.isNull)
        {
            return null;
        }
        else
        {
            try
            {
                // Create the byte array:
                byte[] byteArray = stringToBytes(text, cvt, exFac);
                // Check the client buffer length:
                if(dataType != -1 && byteArray.length > dataType)
                {
                    byte[] subByteArray = new byte[dataType];
                    System.arraycopy(byteArray, 0, subByteArray, 0, dataType);
                    byteArray = subByteArray;
                }
                return byteArray;
            }
            catch(Exception ex)
            {
                // If it's already a SQLException, we can just rethrow it here.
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
    public String getString() throws SQLException {
        // A null copied in by copyFrom leaves the old text, so the flag decides.
        if(super.isNull)
        {
            return null;
        }
        // Retrieve the data
        return text;
    }

    @Override
    public String getString(int dataType, ExceptionFactory exFac) throws SQLException {
        // Is the data not valid?
        if(super.isNull)
        {
            return null;
        }
        // Else return a string
        else
        {
            try
            {
                // Retrieve the data
                String result = text;
                
                // Check the string buffer length
                if(dataType != -1 && result.length() > dataType)
                {
                    // Truncates by UTF-16 units, so a surrogate pair can be split.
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

    @Override
    public Date getDate(int dataType, ExceptionFactory exFac) throws SQLException {
        // Is the data not valid?
        if(super.isNull)
        {
            // Return null
            return null;
        }
        else
        {
            try
            {
                // The text is not trimmed here, unlike in getDateTime, so surrounding spaces reach
                // parse.
                DateTimeValue dateTime = DateTimeValue.parse(text);
                return new Date(dateTime.getYearSince1900(),
                                dateTime.getMonth(),
                                dateTime.getDay());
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

    @Override
    public Date getDateWithCalendar(int dataType, Calendar calendar, ExceptionFactory exFac)
            throws SQLException
    {
        // Is the data not valid?
        if(super.isNull)
        {
            // Return null
            return null;
        }
        else
        {
            try
            {
                // Builds the plain date first, then applies the calendar to it.
                return (adjustDate(getDate(dataType, exFac), calendar, false));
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

    @Override
    public Time getTime(int dataType, ExceptionFactory exFac) throws SQLException {
        // Is the data not valid?
        if(super.isNull)
        {
            // Return null
            return null;
        }
        else
        {
            try
            {
                DateTimeValue dateTime = DateTimeValue.parse(text);
                // Only hour, minute and second are kept.
                return new Time(dateTime.getHour(),
                                dateTime.getMinute(),
                                dateTime.getSecond());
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

    @Override
    public Time getTimeWithCalendar(int dataType, Calendar calendar, ExceptionFactory exFac)
            throws SQLException
    {
        // Is the data not valid?
        if(super.isNull)
        {
            // Return null
            return null;
        }
        else
        {
            try
            {
                return (adjustTime(getTime(dataType, exFac), calendar, false));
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

    @Override
    public DateTimeValue getDateTime(int year, ExceptionFactory exFac) throws SQLException {
        // Is the data not valid?
        if(super.isNull)
        {
            // Return null
            return null;
        }
        else
        {
            try
            {
                // Retrieve the date time object
                String localText = text.trim();
                DateTimeValue result = DateTimeValue.parse(localText);
                
                // Return our DateTimeValue value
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

    @Override
    public DateTimeValue getDateTimeWithCalendar(int dataType, Calendar calendar, ExceptionFactory exFac) throws SQLException {
        // Is the data not valid?
        if(super.isNull)
        {
            // Return null
            return null;
        }
        else
        {
            try
            {
                // Retrieve the date time object
                String localText = text.trim();
                DateTimeValue dateTime = DateTimeValue.parse(localText);
                // The parsed value is rebased to the given calendar.
                return DateTimeValue.rebase(dateTime, calendar);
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

    @Override
    public InputStream getBinaryStream(int limit, BaseConnection conn, ExceptionFactory exFac) throws SQLException
    {
        // Sanity check:
        if(super.isNull)
        {
            return null;
        }
        else
        {
            try
            {
                // Uses the platform default charset, not the connection's converter that getBytes
                // uses, so the two can produce different bytes.
                byte[] byteArray = text.getBytes();
                
                // Wrap the bytes in a TrackedInputStream:
                InputStream getStream = new ByteArrayInputStream(byteArray);
                int streamLength = byteArray.length;
                // The stream is only tracked when streamable is set. A limit of -1 leaves the
                // tracked stream unbounded.
                if(getStream != null && streamable)
                {
                    if(!(getStream instanceof TrackedInputStream))
                    {   
                        getStream = new TrackedInputStream(getStream, streamLength,
                                conn, exFac);
                    }
                    if(limit != -1)
                    {
                        ((TrackedInputStream)getStream).limit = limit;
                    }
                }
                
                return getStream;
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
    public InputStream getBinaryStream(int limit, BaseConnection conn, ExceptionFactory exFac, boolean adsRowData) throws SQLException
    {
        // Sanity check:
        if(super.isNull)
        {
            return null;
        }
        else
        {
            try
            {
                // Same as the three-argument form, including the use of the default charset;
                // adsRowData has no effect.
                byte[] byteArray = text.getBytes();
                
                // Wrap the bytes in a TrackedInputStream:
                InputStream getStream = new ByteArrayInputStream(byteArray);
                int streamLength = byteArray.length;
                if(getStream != null && streamable)
                {
                    if(!(getStream instanceof TrackedInputStream))
                    {   
                        getStream = new TrackedInputStream(getStream, streamLength,
                                conn, exFac);
                    }
                    if(limit != -1)
                    {
                        ((TrackedInputStream)getStream).limit = limit;
                    }
                }
                
                return getStream;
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
}
