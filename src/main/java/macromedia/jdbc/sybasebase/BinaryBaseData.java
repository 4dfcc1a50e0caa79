package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public abstract class BinaryBaseData extends BaseData
{
	private static String footprint = "$Revision$";

	/**
	 * Holds the raw value; populate and setTypedValue share the array rather than copy it.
	 */
	protected byte[] bytes;
	
	protected final int typeCode;

	private boolean streaming = true;

	public BinaryBaseData(int typeCode)
	{
		this.typeCode = typeCode;
	}


	/* (non-Javadoc)
	 * @see macromedia.jdbc.sybasebase.BaseData#setWrapStreams(boolean)
	 */
	public void setWrapStreams(boolean streaming)
	{
		this.streaming = streaming;
	}
    

	public void copyFrom(BaseData data) throws SQLException
	{
		super.copyFrom(data);
		if (!isNull)
		{
			if (data instanceof BinaryBaseData)
			{
				// The array is shared with the source object, so later changes to its contents
				// show up in both objects.
				bytes = ((BinaryBaseData)data).bytes;
			}
			else
			{
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			}
		}
	}
	
	/**
	 * <code>readValues</code>
	 *
	 * @exception SQLException - <code>bytes</code> is not a Byte object.
	 */
	protected void readParameter() throws SQLException
	{
        // A null first value marks the column as SQL NULL.
        byte[] mBytes = (byte[])values[0];
        if (mBytes == null)
            isNull = true;
        else
            isNull = false;

        bytes = mBytes;
 	}

	/**
	 * <code>clear</code> empties all bytes.
	 * Note:  not actually garbage collected until collector runs.
	 *
	 */
	public void clear()
	{
		isNull = true;
		bytes = null;
		dirty = false;
		// Dropping values and loaded means that the next access must reload the value.
		values = null;
	}
    
	/**
	 * <code>setTypedValue</code>
	 *
	 * @param type type of the object
	 * @param value the byte[] to store
	 */
	public void setObject(
			int type,
			Object value)
	throws SQLException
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
			bytes = (byte[])value;
		}
	}


	// ============================================================
	// Retrieving Data
	// ============================================================

	/**
	 * Will return the date values in calendar format
	 */
	public Object getObject() throws SQLException
	{
		if (isNull)
			return null;

		// A null calendar makes the subclass build its value in a new default calendar.
		return toDateValue(null);
	}


	@Override
	public byte[] getBytes() throws SQLException
	{
		// This returns the internal array itself, or null when the value is null.
		return bytes;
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
			byte[] ret = bytes;
	
			// A maxLen of -1 means no limit; a shorter array is returned unchanged.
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
			// SQLExceptions are passed through, and any other failure becomes error 6024.
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw factory.createWithCode(6024);
		}
	}


	/**
	 * <code>getString</code>
	 */
	public String getString() throws SQLException
	{
		// Like the other getters, a null value gives null.
		if (isNull)
			return null;
		return toDateValue(null).format(super.connection.dateFormat, typeCode);
	}


	public String getString(int maxLen, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			String ret = toDateValue(null).format(super.connection.dateFormat, typeCode);

			if( (maxLen != -1) && (ret.length() > maxLen)) 
			{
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

	public Date getDate(int whichParam, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			DateTimeValue date = toDateValue(null);
			
			// constructs a Date object with 12 AM hour, minutes, and seconds.
			return new Date(date.getYearSince1900(), date.getMonth(), date.getDay());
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


	public Date getDateWithCalendar(int whichParam, Calendar cal, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// getDate builds its value in the default zone, and adjustDate then shifts it to the
			// given calendar.
			return adjustDate(getDate(whichParam, factory), cal, false);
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


	public Time getTime(int whichParam, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			DateTimeValue date = toDateValue(null);
			
			// constructs a Time object with 1970 for the year, month is January, and day is 1.
			return new Time(date.getHour(), date.getMinute(), date.getSecond());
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


	public Time getTimeWithCalendar(int whichParam, Calendar cal, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			return adjustTime(getTime(whichParam, factory), cal, false);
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


	public DateTimeValue getDateTime(int whichParam, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			return toDateValue(null);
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


	public DateTimeValue getDateTimeWithCalendar(int whichParam, Calendar cal, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			return toDateValue(cal);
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

	public InputStream getBinaryStream(int maxLen, BaseConnection connection, ExceptionFactory factory, boolean forceLim) throws SQLException
	{
		if (isNull)
			return null;

		try
		{

			InputStream is = new ByteArrayInputStream(bytes);
			// Wrap the InputStream in a tracking stream
			int length = bytes.length;
			// Wrapping only happens when streaming is on; otherwise the plain byte stream is
			// returned with no limit applied.
			if(is != null && streaming)
			{
				// Check to see if we are already wrapped,
				if(!(is instanceof TrackedInputStream))
				{
					is = (InputStream) new TrackedInputStream(is,length,connection, factory);
				}
				// A maxLen of -1 leaves the tracked stream without a limit.
				if (maxLen != -1)
				{
					// Now set the limit of the wrapped stream
					((TrackedInputStream) is).limit = maxLen;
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


	public InputStream getBinaryStream(int maxLen, BaseConnection connection, ExceptionFactory factory) throws SQLException
	{
		if (isNull)
			return null;

		try
		{

			InputStream is = new ByteArrayInputStream(bytes);
			// Wrap the InputStream in a tracking stream
			int length = bytes.length;
			if(is != null && streaming)
			{
				// Check to see if we are already wrapped,
				if(!(is instanceof TrackedInputStream))
				{
					is = (InputStream) new TrackedInputStream(is,length,connection, factory);
				}
				if (maxLen != -1)
				{
					// Now set the limit of the wrapped stream
					((TrackedInputStream) is).limit = maxLen;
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


	// ------------------------------------------------------------
	// Serialization methods
	// ------------------------------------------------------------

	/**
	 * Write data
	 * @see macromedia.jdbc.sybasebase.BaseData#writeValue(ValueWriter)
	 */
	public void writeValue(ValueWriter wtr) throws SQLException
	{
		// A length of -1 marks null, and readValue uses the same marker.
		if (isNull)
			wtr.writeInt(-1);
		else
		{
			wtr.writeInt(bytes.length);
			wtr.writeBytes(bytes, 0, bytes.length);
		}
	}


	/**
	 * <code>readValue</code>
	 *
	 * @param rdr src data stream
	 *
	 * @exception SQLException
	 *
	 * @see macromedia.jdbc.sybasebase.BaseData#readValue(ValueReader)
	 */
	public void readValue(ValueReader rdr) throws SQLException
	{
		int len = rdr.readInt();
		if (len == -1)
			isNull = true;
		else
		{
			// The array is reused only when its length matches exactly, because bytes.length is
			// the value's length here.
			if (bytes == null || bytes.length != len)
				bytes = new byte [len];
			rdr.readBytes(bytes, 0, len);
			isNull = false;
		}
		
		// Reset after reading so that values derived earlier are not used with the new bytes.
		dirty = false;
		values = null;
	}


	protected abstract DateTimeValue toDateValue(Calendar cal) throws SQLException;
}
