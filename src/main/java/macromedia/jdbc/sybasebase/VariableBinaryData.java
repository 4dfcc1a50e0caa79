package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Arrays;
import java.util.Calendar;

/**
 * <code>VariableBinaryData</code> Class is used for time values stored
 * as a variable length byte array.
 * 
 */
public class VariableBinaryData extends BaseData
{
	private static String footprint = "$Revision$";

	private byte[] bytes;

	// streaming indicated if the stream returns should be streaming or not
	private boolean streaming = true;

	/**
	 * scale is passed on to decodeScaledValue to interpret the bytes.
	 */
	private int scale;

	// Indicates if the data is date based or normal time
	private boolean dateBased = true;
	
	// Number of valid bytes in the data array
	private int length;
	
	// ============================================================
	// Constructors
	// ============================================================

	public VariableBinaryData()
	{
		super();
		
		this.type = 113;
	}

	/**
	 * @param enable - Data at execs Streaming flag
	 */
	public void setWrapStreams(boolean enable)
	{
		this.streaming = enable;
	}


	/**
	 * Utility function to move data blocks from one data<br>
	 * areas container to another one.
	 */
	@SuppressWarnings("cast")
	public void copyFrom(BaseData data) throws SQLException
	{

		super.copyFrom(data);
		if (!isNull)
		{
			if (data instanceof VariableBinaryData)
			{
				VariableBinaryData vdata = (VariableBinaryData)data;
				this.dateBased = vdata.dateBased;
				this.length = vdata.length;
				this.scale = vdata.scale;
				// The array is shared with the source, not copied.
				this.bytes = vdata.bytes;
			}
			else
			{
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			}
		}
		// The type is reset to 113 even when the source was null or of another type.
		this.type = 113;
	}
	

	/**
	 * <code>readValues</code> Uses the values to populate the object
	 * with the data.
	 *
	 * the first read value is expected to be a Byte Array containing the data
	 * that this object represents.
	 *
	 * @exception SQLException - if the object does not conform to spec.
	 */
	protected void readParameter() throws SQLException
	{
		byte[] timeBytes = (byte[])values[0];
	
		if(timeBytes == null)
		{
			isNull = true;
		}
		else
		{
			isNull = false;
		}

		// length follows the new array so buildValue decodes the right number of bytes.
		bytes = timeBytes;
		length = (timeBytes == null) ? 0 : timeBytes.length;
	}

	/**
	 * <code>clear</code> empties byte array.
	 *
	 * Note:  not actually garbage collected until collector runs.
	 *
	 */
	public void clear()
	{
		isNull = true;
		bytes = null;
		dirty = false;
		values = null;
	}

	/**
	 * <code>setTypedValue</code>
	 * 
	 * @param type type of the object
	 * @param value the byte[] to store
	 */
	public void setObject(int type, Object value) throws SQLException
	{

		this.type = type;
		dirty = false;
		values = null;

		if(value == null)
		{
			isNull = true;
			bytes = null;
		}
		else
		{
			isNull = false;
			// length follows the new array so buildValue decodes the right number of bytes.
			bytes = (byte[])value;
			length = bytes.length;
		}
	}
	
	// ============================================================
	// Retrieving Data
	// ============================================================

	/**
	 * Will return the date/time/datetime values in calendar
	 * format
	 */
	public Object getObject() throws SQLException
	{
		if (isNull)
			return null;

		// dateBased decides whether a DateTimeValue or a Time is returned.
		return buildValue(this.dateBased);
	}

	/**
	 *	Returns the byte value if unloading to an OutputStream
	 */
	public byte[] getBytes() throws SQLException
	{
		// Only the first length bytes are valid, so a longer reused array is trimmed.
		if (bytes == null || bytes.length == length)
			return bytes;
		return Arrays.copyOf(bytes, length);
	}

	// ------------------------------------------------------------
	// Retrieving character types
	// ------------------------------------------------------------

	public byte[] getBytes(int maxLen, 
									macromedia.sybaseutil.Transliterator caller,
									ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			byte[] ret = getBytes();
	
			// A maxLen of -1 means no limit; the cut is made against the valid bytes only.
			if( (maxLen != -1) && (ret.length > maxLen)) 
			{
				// The array needs to be shrunk
				byte[] smaller = new byte[maxLen];
				System.arraycopy(ret,0,smaller,0,maxLen);

				ret = smaller;
			}

			return(ret);
		}
		// Something went wrong.
		catch(Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}

	/**
	 *	Return the String value if unloading to a Reader
	 */
	public String getString() throws SQLException
	{
		if (isNull)
			return null;

		if (this.dateBased)
		    return ((DateTimeValue)buildValue(true)).toString();

	   return ((Time)buildValue(false)).toString();
	}

	/**
	 * <code>getStringLimited</code> is used by getString(x,length) to force
	 * the returned string to a specific length. It operates by just throwing
	 * away the rest of the string.
	 *
	 * For example if the returned value is "abc" and the length to be returned
	 * is "2" then "ab" is returned.
	 *
	 * @param maxLen int
	 * @return String - forced length.
	 */
	public String getString(int maxLen,ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			String ret = null;
			if (this.dateBased)
			    ret = ((DateTimeValue)buildValue(true)).toString();

			else
			    ret = ((Time)buildValue(false)).toString();
	
			// A maxLen of -1 means no limit; for example "12:30:00" with maxLen 5 gives "12:30".
			if( (maxLen != -1) && (ret.length() > maxLen)) 
			{
				// The string needs to be shrunk
				ret = ret.substring(0,maxLen);
			}
	
			return(ret);
		}
		// Something went wrong.
		catch(Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}

	// ------------------------------------------------------------
	// Retrieving dates and times
	// ------------------------------------------------------------

	/**
	 *	Returns the Time value.
	 */
	public Time getTime(int dummyloc, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			return  (Time)buildValue(false);
		}
		// Something went wrong.
		catch(Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}

	/**
	 *  Returns the Time value adjusted with the given Calendar.
	 */
	public Time getTimeWithCalendar(int dummyloc, Calendar c, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			Time nval = getTime(dummyloc, factory);
			return adjustTime(nval, c, false);
		}

		// Something went wrong.
		catch(Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}


	/**
	 * <code>getCalendarValue</code>
	 */
	public DateTimeValue getDateTime(int dummyloc, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			DateTimeValue tmp = (DateTimeValue)buildValue(true);
			if (this.dateBased)
			    return tmp;
			
			// Time-based values are rebuilt without nanos and with no calendar, so fractional
			// seconds are dropped.
			return new DateTimeValue(tmp.getYear(), tmp.getMonth(),
			                         tmp.getDay(), tmp.getHour(), tmp.getMinute(),
			                         tmp.getSecond(), 0, null);
		}
		// Something went wrong.
		catch(Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}


	/**
	 * <code>getCalendarValueWithCalendar</code>
	 */
	public DateTimeValue getDateTimeWithCalendar(int dummyloc, Calendar c, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			DateTimeValue tmp = (DateTimeValue)buildValue(true);
			if (!this.dateBased)
			{
			    // The rebuilt time-based value takes calendar c, drops its nanos, and is then
			    // rebased to c.
			    tmp = new DateTimeValue(tmp.getYear(), tmp.getMonth(),
			                              tmp.getDay(), tmp.getHour(), tmp.getMinute(),
			                              tmp.getSecond(), 0, c);
			}
			
			return DateTimeValue.rebase(tmp, c);
		}
		// Something went wrong.
		catch(Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}


	// ------------------------------------------------------------
	// Retrieving streams
	// ------------------------------------------------------------

	public InputStream getBinaryStream(int dummyPos, BaseConnection connection, ExceptionFactory factory) throws SQLException
	{
	    
		if (isNull)
			return null;

		try
		{
			// Everything is already loaded
			InputStream is = new ByteArrayInputStream(bytes, 0, this.length);
			// Wrap the InputStream in a tracking stream
			int length = this.length;
			// The stream is wrapped only when streaming is on, and dummyPos then acts as its
			// limit, with -1 meaning no limit.
			if(is != null && streaming)
			{
				// Check to see if we are already wrapped,
				if(!(is instanceof TrackedInputStream))
				{
					is = (InputStream) new TrackedInputStream(is,length,connection, factory);
				}
				if (dummyPos != -1)
				{
					// Now set the limit of the wrapped stream
					((TrackedInputStream) is).limit = dummyPos;
				}
			}				
			return is;
		}
		// Something went wrong.
		catch(Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}

	public InputStream getBinaryStream(int dummyPos, BaseConnection connection, ExceptionFactory factory, boolean dealWithLimit) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// Everything is already loaded
			InputStream is = new ByteArrayInputStream(bytes, 0, this.length);
			// Wrap the InputStream in a tracking stream
			int length = this.length;
			if(is != null && streaming)
			{
				// Check to see if we are already wrapped,
				if(!(is instanceof TrackedInputStream))
				{
					is = (InputStream) new TrackedInputStream(is,length,connection, factory);
				}
				// dummyPos is the stream limit here; dealWithLimit is never read in this method.
				if (dummyPos != -1)
				{
					// Now set the limit of the wrapped stream
					((TrackedInputStream) is).limit = dummyPos;
				}
			}				
			return is;
		}
		// Something went wrong.
		catch(Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}

	// ============================================================
	// Serialization methods
	// ============================================================

	/**
	 * Write data
	 * @see macromedia.jdbc.sybasebase.BaseData#writeValue(ValueWriter)
	 */
	public void writeValue(ValueWriter wtr) throws SQLException
	{
		if (isNull)
			wtr.writeInt(-1);
		else {
			// Only the first length bytes are written, followed by scale and dateBased, which
			// readValue reads back in the same order.
			wtr.writeInt(length);
			wtr.writeBytes(bytes, 0, length);
			wtr.writeInt(scale);
			wtr.writeBoolean(dateBased);
		}
	}

	/**
	 * Read data
	 * <p>
	 * @throws SQLException 
	 * @see macromedia.jdbc.sybasebase.BaseData#readValue(ValueReader)
	 */
	public void readValue(ValueReader rdr) throws SQLException
	{
		int len = rdr.readInt();
		if (len == -1)
		{
			isNull = true;
			bytes = null;
		}
		else
		{
			// A new array each time, because the old one may be shared with a copy.
			bytes = new byte [len];
			length = len;
			rdr.readBytes(bytes, 0, len);
			scale = rdr.readInt();
			dateBased = rdr.readBoolean();
			isNull = false;
		}
		
		// Clearing loaded and values keeps stale decoded values from being used.
		dirty = false;
		values = null;
	}
	
	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.BaseData#duplicate()
	 */
	public BaseData duplicate() throws SQLException 
	{
		VariableBinaryData vb = new VariableBinaryData();
		vb.dateBased = this.dateBased;
		vb.scale = this.scale;

		// The copy shares the data array
		if (!isNull)
		{
			// The copy shares the array; a null source leaves the copy's bytes null and its length
			// zero.
			byte[] newData = bytes;
			vb.bytes = newData;
			vb.length = this.length;
		}
		
		return vb;
	}


	private final Object buildValue(boolean calendar)
	{
	    int[] vals = new int[3]; 
	    // decodeScaledValue fills vals from the first length bytes; only vals[1] (seconds) and
	    // vals[2] (nanos) are used.
	    decodeScaledValue(0, this.length, vals, this.scale, this.bytes);
	    // Seconds are added onto 1970-01-01 at midnight, so values past 59 carry into minutes and
	    // hours.
	    DateTimeValue tmp  = new DateTimeValue(1970, 0, 1, 0, 0, vals[1], vals[2], null);
	    if (calendar)
	        return tmp;
	    
	    
	    // This Time drops nanoseconds.
	    return new Time(tmp.getHour(), tmp.getMinute(), tmp.getSecond());
	}
}
