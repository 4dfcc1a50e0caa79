/*
 * Holds a character value as a BaseData, with type code 208 unless setObject assigns another. A
 * value arrives through setObject, readParameter or copyFrom, and isNull decides whether any
 * getter returns a value at all. Reads return the text as is, truncated to a limit in characters
 * or in encoded bytes, as a platform-encoded byte stream, or parsed as a time of day after a fixed
 * date is put in front of it.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class VarcharData extends BaseData
{
    static private String footprint = "$Revision$";
    /**
     * Holds the value only while isNull is false; clear and a null setObject reset it to null.
     */
    private String text;
    /**
     * When true, getBinaryStream wraps its stream in a TrackedInputStream and applies any byte
     * limit; when false a bare ByteArrayInputStream is returned and the limit is ignored.
     */
    private boolean wrapStreams = true;
    /**
     * Starts true and is copied by copyFrom. True keeps milliseconds and makes getObject return a
     * DateTimeValue; false zeroes milliseconds in the date-time getters and makes getObject return
     * a Time.
     */
    private boolean rawDateTime = true;
    
    
    public VarcharData()
    {
        type = 208;
	}

    @Override
    public void setWrapStreams(boolean wrapStreams)
    {
        this.wrapStreams = wrapStreams;
	}

    /**
     * The isNull tested here is the state left by super.copyFrom, so only a non-null source must
     * be a VarcharData, or HY000 is thrown; the type code goes back to 208 whichever source was
     * used.
     */
    @Override
    public void copyFrom(BaseData data) throws SQLException
    {
        super.copyFrom(data);
        if (!isNull) 
        {
            if (!(data instanceof VarcharData))
                throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.","HY000");
            VarcharData other = (VarcharData)data;
            rawDateTime = other.rawDateTime;
            text = other.text;
        }
        type = 208;
    }
    
    @Override
    protected void readParameter()  throws SQLException {
		// values[0] must be a String or null; any other object fails the cast with a
		// ClassCastException.
		String data = (String)values[0];
		
		if (data==null)
			isNull = true;
		else
			isNull = false;
		text = data;
	}
	
	@Override
	public void clear() {
		isNull = true;
		text = null;
        dirty = false;
        values = null;
	}
	
	/**
	 * Unlike copyFrom, this keeps the caller's code as the type. A non-null value must be a
	 * String, and the pending values and the dirty flag are discarded.
	 */
	@Override
	public void setObject(int jdbcType, Object value) throws SQLException
    {
        type = jdbcType;
		dirty = false;
		values = null;
		if (value==null) {
			isNull = true;
			text = null;
		}
		else {
			isNull = false;
			text = (String)value;
		}
	}
	
	@Override
	public Object getObject() throws SQLException
    {
        if (isNull)
			return null;      
        
		return parseDateTime(rawDateTime);
	}
	
	/**
	 * Encodes through stringToBytes with the given transliterator; a maxRows of -1 means no limit,
	 * otherwise the bytes are cut, so 10 encoded bytes with a limit of 4 keep the first 4 even if
	 * that splits a multibyte character.
	 */
	@Override
	public byte[] getBytes(int maxRows, macromedia.sybaseutil.Transliterator sybaseCharset, ExceptionFactory exFactory) throws SQLException
    {
	    if (isNull)
            return null;
        
        try 
        {
            byte[] ret = stringToBytes(text, sybaseCharset, exFactory);
            if (maxRows!=-1 && ret.length > maxRows)
            {
                // Make sure the array is the correct length.
                byte[] temp = new byte[maxRows];
                System.arraycopy(ret, 0, temp, 0, maxRows);
                ret = temp;
            }
            return ret;
        }
        catch (Exception ex)
        {
            // SQLExceptions pass through unchanged and any other failure becomes error 6024; every
            // getter below follows the same rule.
            if(ex instanceof SQLException) throw (SQLException)ex;
            throw exFactory.createWithCode(6024);
        }
	}
	
	@Override
	public String getString() throws SQLException
    {
		// A null copied in by copyFrom leaves the old text, so the flag decides.
		if (isNull)
			return null;
		return text;
	}
    
    @Override
    public String getString(int maxFieldSize, ExceptionFactory exFactory) throws SQLException 
    {
	    if (isNull)
            return null;
        try
        {
            String ret = text;
            // The limit counts characters here, not bytes: "abcdef" with a limit of 3 gives "abc",
            // and -1 means no limit.
            if (maxFieldSize!=-1 && ret.length() > maxFieldSize)
                ret = ret.substring(0, maxFieldSize);
            return ret;
        }
        catch (Exception ex)
        {
            if(ex instanceof SQLException) throw (SQLException)ex;
            throw exFactory.createWithCode(6024);
        }
    }
	
	@Override
	public Time getTime(int session, ExceptionFactory exFactory) throws SQLException
    {
	    if (isNull)
            return null;
        try
        {
            // The text is read as a time of day, and parseDateTime returns a Time for it because
            // both is false.
            return (Time)parseDateTime(false);
        }
        catch (Exception ex)
        {
            if(ex instanceof SQLException) throw (SQLException)ex;
            throw exFactory.createWithCode(6024);
        }
	}

    @Override
    public Time getTimeWithCalendar(int session,
                                    Calendar cal,
                                    ExceptionFactory exFactory) throws SQLException {
        if (isNull)
            return null;
        try {
            // The time is first parsed in the default calendar and then shifted to cal by
            // adjustTime.
            Time timeWithDefaultCalendar = getTime(session, exFactory);
            return adjustTime(timeWithDefaultCalendar, cal, false);
        }
        catch (Exception ex) {
            if(ex instanceof SQLException) throw (SQLException)ex;
            throw exFactory.createWithCode(6024);
        }
    }
	    
	@Override
	public DateTimeValue getDateTime(int session, ExceptionFactory exFactory) throws SQLException
    {
        if (isNull)
            return null;
        try
        {
            DateTimeValue dtm = (DateTimeValue) parseDateTime(true);
            // With rawDateTime set, the parsed value is returned unchanged, milliseconds included.
            if (rawDateTime)
                return dtm;
            
            // Need to truncate milliseconds
            return new DateTimeValue(dtm.getYear(), dtm.getMonth(), dtm.getDay(),
                                     dtm.getHour(), dtm.getMinute(), dtm.getSecond(), 0, null);
        }
        catch (Exception ex)
        {
            if(ex instanceof SQLException) throw (SQLException)ex;
            throw exFactory.createWithCode(6024);
        }
	}

    
    @Override
    public DateTimeValue getDateTimeWithCalendar(int clientEncoding,
                                                 Calendar cal,
                                                 ExceptionFactory exFactory) throws SQLException {
        if (isNull)
            return null;
        try {
            DateTimeValue dateTimeWithDefaultCalendar = (DateTimeValue) parseDateTime(true);
            if (!rawDateTime) {
                // Need to truncate milliseconds
                dateTimeWithDefaultCalendar = new DateTimeValue(dateTimeWithDefaultCalendar.getYear(),
                                                                dateTimeWithDefaultCalendar.getMonth(),
                                                                dateTimeWithDefaultCalendar.getDay(),
                                                                dateTimeWithDefaultCalendar.getHour(),
                                                                dateTimeWithDefaultCalendar.getMinute(),
                                                                dateTimeWithDefaultCalendar.getSecond(),
                                                                0, cal);
            }
            // The value, truncated or not, is moved to cal by DateTimeValue.rebase.
            return DateTimeValue.rebase(dateTimeWithDefaultCalendar, cal);

        }
        catch (Exception ex) {
            if(ex instanceof SQLException) throw (SQLException)ex;
            throw exFactory.createWithCode(6024);
        }
    }

    @Override
    public InputStream getBinaryStream(int maxBytes, BaseConnection conn, ExceptionFactory exFactory) throws SQLException
    {
        if (this.isNull)
            return null;
        
        try
        {
            // getBytes() here uses the platform default charset, not a transliterator, so these
            // bytes can differ from those returned by getBytes(int, ...).
            byte[] array = text.getBytes();
            InputStream bs = new ByteArrayInputStream(array);
            int len = array.length;
            
            if (bs!=null && wrapStreams)
            {
                if ( !(bs instanceof TrackedInputStream) )
                    bs = new TrackedInputStream(bs, len, conn, exFactory);
                // A maxBytes of -1 leaves the TrackedInputStream's limit unchanged.
                if ( maxBytes != -1 )
                    ((TrackedInputStream)bs).limit = maxBytes;
            }
            
            return bs;
        }
        catch (Exception ex)
        {
            if(ex instanceof SQLException) throw (SQLException)ex;
            throw exFactory.createWithCode(6024);
        }
    }
    
	/**
	 * Same as the three-argument form; spoolInput does not change the result.
	 */
	@Override
	public InputStream getBinaryStream(int maxBytes, BaseConnection conn, ExceptionFactory exFactory, boolean spoolInput) throws SQLException
    {
        if (this.isNull)
            return null;
        
        try
        {
            byte[] array = text.getBytes();
            InputStream bs = new ByteArrayInputStream(array);
            int len = array.length;
            
            if (bs!=null && wrapStreams)
            {
                if ( !(bs instanceof TrackedInputStream) )
                    bs = new TrackedInputStream(bs, len, conn, exFactory);
                if ( maxBytes != -1 )
                    ((TrackedInputStream)bs).limit = maxBytes;
            }
            
            return bs;
        }
        catch (Exception ex)
        {
            if(ex instanceof SQLException) throw (SQLException)ex;
            throw exFactory.createWithCode(6024);
        }
	}
	
    // Construct a string of the form: "1970-01-01 ..." and pass to datetime parser
	private final Object parseDateTime(boolean both) throws SQLException
	{
        // For text 12:34:56 the parser receives 1970-01-01 12:34:56; trim only strips the ends of
        // the combined string.
        StringBuilder s = new StringBuilder("1970-01-01 ").append(text);
		DateTimeValue dtm = DateTimeValue.parse(s.toString().trim());
        if (both)
            return dtm;
		// A java.sql.Time built from hour, minute and second lies on 1 January 1970 and has no
		// milliseconds.
		return new Time(dtm.getHour(), dtm.getMinute(), dtm.getSecond());
	}
}
