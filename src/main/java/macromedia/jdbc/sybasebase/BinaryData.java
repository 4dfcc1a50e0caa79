package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

import macromedia.sybaseutil.Transliterator;

/**
 * A container for binary data whose bytes encode a date and time.
 */
public class BinaryData extends BaseData{


	/**  Character representation of the Class Footprint. */
	private static String footprint =
		"$Revision$";

	/** The raw bytes. */
	 private byte[] data;

	/** A boolean carried along with the bytes. */
	 private boolean flag;

	/** The number of valid bytes in data. */
	 private int length;

	/** The scale used when decoding the bytes. */
	 private int scale;

	/**
	 * The no-arg constructor
	 */
	public BinaryData()
	{
		super();

		// initialize additional fields
		flag = true;

		// The type code is fixed here and again after populate, so a copied value keeps this
		// class's code.
		type = 114;
	}

	/** Whether setValue should do stream wrapping. */
	private boolean streamWrapping = true;

	/**
	 * Indicate whether setValue should do stream wrapping.
	 * true=> do stream wrapping;
	 * false=> no wrapping
	 */
	@Override
	public void setWrapStreams(boolean bool)
	{
		streamWrapping = bool;
	}


	/**
	 * This method updates this BaseData object with the data contained in another BaseData object.
	 *
	 * @param dat  the object to copy from.
	 *
	 * @exception SQLException  Thrown if the other object is not a BinaryData.
	 */
	@Override
	public void copyFrom(BaseData dat) throws SQLException
	{
		super.copyFrom(dat);
		// isNull now reflects the source after super.populate; a null source keeps this object's
		// own fields untouched.
		if (isNull == false)
		{
			if (dat instanceof BinaryData)
			{
				BinaryData bin = (BinaryData)dat;
				flag = bin.flag;
				length = bin.length;
				scale = bin.scale;
				// The byte array is shared with the source, not copied.
				data = bin.data;
			}
			else
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
		}
		// Reasserted because super.populate may have taken the source's type code.
		type = 114;
	}

	/**
	 * This method loads the value of the buffer into
		this object.
	 */
	@Override
	protected void
	readParameter() throws SQLException
	{
        byte[] dt = (byte[])values[0];

        if (dt == null) {
        	isNull = true;
        } else {
        	isNull = false;
        	length = dt.length;
        }
        // A null entry in the buffer leaves data null as well as isNull true, so later reads
        // return null.
        data = dt;
	}



	/**
	 * Purge my copy of my data, usually in preparation for a recycle.
	 */
	@Override
	public void clear()
	{
		isNull = true;
		data = null;
		dirty = false;
		values = null;
	}

	/**
	 * Sets the type and the byte[] value.
	 */
	@Override
	public void setObject(int type, Object d) throws SQLException
	{
		// Any value set directly invalidates a pending buffer, otherwise a later load could
		// overwrite it.
		super.type = type;
		this.dirty = false;
		values = null;

		if (d == null)
		{
			isNull = true;
			data = null;
		}
		else
		{
			isNull = false;
			// Only data and length are replaced; scale keeps its earlier value, and decodeDateTime
			// reads length.
			data= (byte[]) d;
			length = data.length;
		}
	}

    /**
	 * Returns the decoded date and time, or null.
	 */
	@Override
	public Object getObject() throws SQLException
	{
		if (isNull == true)
			return null;

		return (Object) decodeDateTime();
	}

	/**
	 * Retrieve the raw byte array.
	 */
	@Override
	public byte[] getBytes() throws SQLException  {
		// Returns the shared array itself, even when the value is null.
		return data;
	}

    /**
     * Convert to Bytes
     * if limit is -1 that is unlimited.
     */
	@Override
	public byte[] getBytes(int limit,
		Transliterator encoding, ExceptionFactory exceptions)
					throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			// Get "raw" bytes to return:
			byte[] retval = data;

			// If specified, don't return more than limit:
			if ((limit != -1) && (retval.length > limit)) {
				// Truncation copies the first limit bytes; with limit 10 and 16 bytes, bytes 0 to
				// 9 are returned.
				byte[] limitBytes = new byte[limit];
				System.arraycopy(
					retval, 0, limitBytes, 0, limit);
				retval = limitBytes;
			}

			return retval;
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException)ex;
			}
			throw exceptions.createWithCode( 6024);
		}
	}


	/**
     * Convert to String.
     */
	@Override
	public String getString() throws SQLException
	{
		// Like getString(int, ...), a null value gives null.
		if (isNull)
			return null;
		return decodeDateTime().toString();
	}
    /**
     * Convert to String
     * if limit is -1 that is unlimited.
     */
	@Override
	public String getString(int limit,
			ExceptionFactory exceptions)
					throws SQLException
    {

		if (isNull)
			return null;

		try
		{
			// Get the String value:
			String s = decodeDateTime().toString();

			if (limit != -1 && s.length() > limit)
			{
				s = s.substring (0, limit);
			}

			return s;
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}

    }

	/**
	 * Returns the decoded date; the limit is unused.
     */
	@Override
	public Date getDate(int limitUnused,
		ExceptionFactory exceptions)
					throws SQLException
    {
		if (isNull)
			return null;

		try
		{
			// Parse out date:
			DateTimeValue dtv = decodeDateTime();
			// The deprecated java.sql.Date constructor takes years since 1900 and a zero-based
			// month.
			Date ts = new java.sql.Date( dtv.getYearSince1900(),
					dtv.getMonth(),
					dtv.getDay());

			return ts;

		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}

    }

	/**
	 * Returns the decoded date adjusted to the calendar.
     */
	@Override
	public Date getDateWithCalendar(int limitUnused,
		Calendar cal,
		ExceptionFactory exceptions)
					throws SQLException
    {
        if (isNull)
            return null;

        try {
            Date original = getDate(limitUnused, exceptions);

            return adjustDate(original, cal, false);

        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
			}
            throw exceptions.createWithCode( 6024);
        }
    }

	/**
	 * Returns the decoded time; the limit is unused.
     */
	@Override
	public Time getTime(int limitUnused,
		ExceptionFactory exceptions)
					throws SQLException
    {
		if (isNull)
			return null;

		try
		{
			// Parse out time:
			DateTimeValue dtv =decodeDateTime();
			Time ts = new java.sql.Time(dtv.getHour(),
				dtv.getMinute(),
				dtv.getSecond());

			return ts;
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}

    }
	/**
	 * Returns the decoded time adjusted to the calendar.
     */
    @Override
    public Time getTimeWithCalendar(int limitUnused,
                                    Calendar cal,
                                    ExceptionFactory exceptions)
                                    throws SQLException {
        if (isNull)
            return null;

        try {
            Time original = getTime(limitUnused, exceptions);

            return adjustTime(original, cal, false);

        } catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
			}
            throw exceptions.createWithCode( 6024);
        }
    }

	/**
	 * Returns the decoded date and time, or null if the value is database NULL.
	 */
	@Override
	public DateTimeValue getDateTime(int limitUnused,
		ExceptionFactory exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			return decodeDateTime();
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}

	}

	 /**
	 * Returns the decoded date and time rebased to the calendar,
	 * or null if the value is database NULL.
	 */
	@Override
	public DateTimeValue getDateTimeWithCalendar(int limitUnused,
		Calendar cal,
		ExceptionFactory exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// Parse out time:

			DateTimeValue dtv = decodeDateTime();
			return DateTimeValue.rebase(dtv, cal);
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}

	}

	/**
     *	API: getBinaryStream
     */

	@Override
	public InputStream getBinaryStream(int mbl, BaseConnection conn, ExceptionFactory exceptions) throws SQLException
	{
		if (isNull)
			return null; // Don't wrap a null
		try {
			InputStream resultStream = new ByteArrayInputStream(data) ;
			// The tracked stream is told the full array length, while the limit below may cut
			// reading shorter.
			int length = data.length;

			if (resultStream!= null && streamWrapping) {

				if (!(resultStream instanceof TrackedInputStream))
					resultStream =
						new TrackedInputStream(resultStream, length, conn, exceptions);
				// A limit of -1 leaves the stream unbounded apart from its length.
				if (mbl != -1)
					((TrackedInputStream)resultStream).limit = mbl;
			}

			return resultStream;
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}


	}

	/**
	 * Same as getStream; the flag argument has no effect.
	 */
	@Override
	public InputStream getBinaryStream(int mbl,
		BaseConnection conn,
		ExceptionFactory exceptions,
		boolean ignored)
		throws SQLException
	{
		if (isNull)
			return null; // Don't wrap a null
		try {
			InputStream resultStream = new ByteArrayInputStream(data) ;
			int length = data.length;

			if (resultStream!= null && streamWrapping) {

				if (!(resultStream instanceof TrackedInputStream))
					resultStream =
						new TrackedInputStream(resultStream, length, conn, exceptions);
				if (mbl != -1)
					((TrackedInputStream)resultStream).limit = mbl;
			}

			return resultStream;
		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}
	}

	/**
	 * Writes the length, the bytes, the scale and the flag to the ValueWriter,
	 * or -1 for a null value.
	 */
	 @Override
	 public void writeValue(ValueWriter dbos) throws SQLException
	 {
	  if (isNull == true)
		  dbos.writeInt(-1);
	  else {
		dbos.writeInt(length);
		// Only the first length bytes are written, so data may be longer than length.
		dbos.writeBytes(data, 0, length);
		dbos.writeInt(scale);
		dbos.writeBoolean(flag);
	  }
	 }

	 /**
	 * Reads the length, the bytes, the scale and the flag from the ValueReader
	 * into this object.
	 */
	 @Override
	 public void readValue(ValueReader dbis) throws SQLException
	 {
	  int len = dbis.readInt();

	  // Check if null indicator
	  if (len == -1) {
		  isNull  = true;
		  data = null;
	  }
	  else {
		// A new buffer each time, because the old one may be shared with a copy.
		data = new byte[len];
		length = len;
		dbis.readBytes(data, 0, len);
		// Read order matches writeTo: length, bytes, scale, then flag.
		scale = dbis.readInt();
		flag = dbis.readBoolean();
		isNull  = false;
	  }
	  dirty = false;
	  values = null;
	 }


	/**
	 * gets my own copy.
	 */
	@Override
	public BaseData duplicate() throws SQLException
	{
		BinaryData result = new BinaryData();
		result.flag = this.flag;
		result.scale = this.scale;

		if (this.isNull == false)
		{
			// The copy shares the byte array; a null source leaves the copy's data null and length
			// zero.
			result.data = data;
		    result.length = length;
		}
		return result;
	}

    /**
     * Decodes the bytes into a date and time, counting days from year 1.
     */
	private final DateTimeValue decodeDateTime()
	{

		// dv receives three results: a day count, a seconds count and a fraction passed on as is.
		int dv[] = new int[3];
		// The last three bytes are decoded separately from the leading length-3 bytes, so length
		// must be at least 3.
		decodeScaledValue(0, length-3, dv, scale, data);
		decodeDate(length-3, 3, dv, data);

		((GregorianCalendar)connection.calendar).setGregorianChange(new java.util.Date(java.lang.Long.MIN_VALUE));
		// Year 1, month 0 and the day count as day of month let the calendar roll the overflow;
		// the seconds count rolls into hours and minutes the same way.
		connection.calendar.set( 1, 0, dv[0], 0,0,dv[1]);

		// The connection's shared calendar is mutated, so calls on the same connection must not
		// overlap.
		DateTimeValue dtv = new DateTimeValue(connection.calendar.get(Calendar.YEAR),
				connection.calendar.get(Calendar.MONTH),
				connection.calendar.get(Calendar.DAY_OF_MONTH),
				connection.calendar.get(Calendar.HOUR_OF_DAY),
				connection.calendar.get(Calendar.MINUTE),
				connection.calendar.get(Calendar.SECOND),
				dv[2],
				null);
		return dtv;
	}


}
