package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;

import macromedia.sybaseutil.Transliterator;
import macromedia.sybaseutil.ByteUtil;

/**
 * Holds a character value that may be read as text or parsed as a date and time.
 */
public class StringData2 extends BaseData{

	/**  Character representation of the Class Footprint. */
	private static String footprint =
		"$Revision$";

	/** The value of the column.  */

	private String text;

	public StringData2()
	{
		super();
		// The type code is fixed at construction and again after populate.
		type = 210;
	}

	/** Whether setValue should do stream wrapping. */
	private boolean streamWrapping = true;

	private boolean dateTimeMode = false;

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
	 * @param data  the object to copy from.
	 *
	 * @exception SQLException  Thrown if the other object is not a StringData2.
	 */
	@Override
	public void copyFrom(BaseData data) throws SQLException
	{
		super.copyFrom(data);
		// A null source leaves text and dateTimeMode as they were.
		if (isNull == false)
		{
			if (data instanceof StringData2)
			{
				StringData2 cd = (StringData2)data;
				// dateTimeMode is copied with text, so getObject on the target returns the same
				// kind of value.
				text = cd.text;
				dateTimeMode = cd.dateTimeMode;
			}
			else
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
		}
		type = 210;
	}

	/**
	 * This method loads the value of the buffer into
		this object.
	 */
	@Override
	protected void
	readParameter() throws SQLException
	{
        String dt = (String)values[0];

        if (dt == null) {
        	isNull = true;
        } else {
        	isNull = false;
        }
        // A null entry in the buffer sets text null too.
        text = dt;
	}



	/**
	 * Purge my copy of my data, usually in preparation for a recycle.
	 */
	@Override
	public void clear()
	{
		isNull = true;
		text = null;
		dirty = false;
		values = null;
	}

	/**
	 * Sets the type and the String value.
	 */
	@Override
	public void setObject(int type, Object d) throws SQLException
	{
		// Any direct value discards a pending buffer so a later load cannot overwrite it.
		super.type = type;
		this.dirty = false;
		values = null;

		if (d == null)
		{
			isNull = true;
			text = null;
		}
		else
		{
			isNull = false;
			text = (String)d;
		}

	}

	/**
	 * Returns the text, or a parsed date and time in date/time mode.
	 */
	@Override
	public Object getObject() throws SQLException
	{
		if (isNull == true)
			return null;
		// dateTimeMode is never set true except by copying it in populate, so this returns the
		// text unless a source had it on.
		return parseValue(dateTimeMode);
	}

	/**
     * Returns the text as an ASCII stream.
     */
	 @Override
	 public InputStream
	getAsciiStream(int limit,
		BaseConnection conn,
		ExceptionFactory exceptions)
		throws SQLException
	{
		if (isNull)
			return null; // Don't wrap a null

		try
		{
			String valueString = null;
			int length = -1;

			valueString =  (String)parseValue(false);

			InputStream resultStream =
				ByteUtil.stringToStream(valueString);
			// The length given to the tracker is the character count, used as the stream length.
			length = valueString.length();

			// Unlike getStream, the ASCII stream is wrapped whether or not streamWrapping is set.
			if (resultStream != null)
			{
				if (!(resultStream instanceof TrackedInputStream))
					resultStream = new TrackedInputStream(
						resultStream, length, conn, exceptions);
				if (limit != -1)
					((TrackedInputStream)resultStream).limit = limit;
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
     * Returns the text as an ASCII stream.
     */
	 @Override
	 public InputStream getAsciiStream(
		int limit,
		BaseConnection conn,
		ExceptionFactory exceptions,
		boolean ignoreArg)
		throws SQLException
	{
		if (isNull)
			return null; // Don't wrap a null

		try
		{
			String valueString = null;
			int length = -1;

			valueString =  (String)parseValue(false);

			InputStream resultStream =
				ByteUtil.stringToStream(valueString);
			length = valueString.length();

			if (resultStream != null)
			{
				if (!(resultStream instanceof TrackedInputStream))
					resultStream = new TrackedInputStream(
						resultStream, length, conn, exceptions);
				if (limit != -1)
					((TrackedInputStream)resultStream).limit = limit;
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
	 * Retrieve the text as a byte array in the given encoding.
	 * if mbl is -1 that is unlimited.
	 */
	@Override
	public byte[] getBytes(
		int mbl,
		Transliterator encoding,
		ExceptionFactory exceptions)
		throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// Get "raw" bytes to return:

			byte[] retval = stringToBytes(
				text,
				encoding,
				exceptions);

			// If specified, don't return more than MBL:
			if ((mbl != -1) && (retval.length > mbl))
			{
				byte[] mblBytes = new byte[mbl];
				System.arraycopy(retval, 0, mblBytes, 0, mbl);
				retval = mblBytes;
			}

			return retval;

		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}
	}

	/**
     * Returns the text as a character stream.
     */
	 @Override
	 public Reader getCharacterStream(
		int limit,
		BaseConnection conn,
		ExceptionFactory exceptions)
		throws SQLException
	{
		if (isNull)
			return null; // Don't wrap a null

		try
		{
			String valueString = null;
			int length = -1;

			valueString =  (String)parseValue(false);

			Reader r = new java.io.StringReader(valueString);
			length = valueString.length();

			if (r != null && streamWrapping) {
				if (!(r instanceof LengthLimitedReader))
					r = new LengthLimitedReader(
						r, length, conn, exceptions);
				if (limit != -1) {
					((LengthLimitedReader)r).limit = limit/2;
				}
			}

			return r;

		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}
	}

	/**
     * Returns the text as a character stream.
     */
	 @Override
	 public Reader getCharacterStream(
		int limit,
		BaseConnection conn,
		ExceptionFactory exceptions,
		boolean ignoredFlag)
		throws SQLException
	{
		if (isNull)
			return null; // Don't wrap a null

		try
		{
			String valueString = null;
			int length = -1;

			valueString =  (String)parseValue(false);

			Reader r = new java.io.StringReader(valueString);
			length = valueString.length();

			if (r != null && streamWrapping) {
				if (!(r instanceof LengthLimitedReader))
					r = new LengthLimitedReader(
						r, length, conn, exceptions);
				if (limit != -1) {
					((LengthLimitedReader)r).limit = limit/2;
				}
			}

			return r;

		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}
	}

	/**
     * Convert to String.
     */
	@Override
	public String getString()
			throws SQLException
	{
		// Returns null for a null value, as the other getters do.
		if (isNull)
			return null;
		return text;

	}

    /**
     * Convert to String
     * if limit is -1 that is unlimited.
     */
	@Override
	public String
	getString(
		int limit,
		ExceptionFactory exceptions)
		throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// Get the String value:
			String toReturn = text;

			if (limit != -1 && toReturn.length() > limit)
			{
				toReturn = toReturn.substring (0, limit);
			}

			return toReturn;

		}
		catch (Exception ex)
		{
			if (ex instanceof SQLException)
				throw (SQLException) ex;
			throw exceptions.createWithCode( 6024);
		}
	}

	/**
	 * Returns the parsed date; the limit is unused.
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
			DateTimeValue dt = (DateTimeValue)parseValue(true);
			Date ts = new java.sql.Date( dt.getYearSince1900(),
					dt.getMonth(),
					dt.getDay());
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
	 * Returns the parsed date adjusted to the calendar.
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

        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw exceptions.createWithCode( 6024);
        }
       
    }

	/**
	 * Returns the parsed time; the limit is unused.
     */
	@Override
	public Time getTime(int unUsedLimit,
		ExceptionFactory exceptions)
				throws SQLException
    {
		if (isNull)
			return null;

		try
		{
			// Parse out time:
			DateTimeValue dt = (DateTimeValue)parseValue(true);
			Time ts = new java.sql.Time(dt.getHour(),
				dt.getMinute(),
				dt.getSecond());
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
     * Returns the parsed time adjusted to the calendar.
     */
    @Override
    public Time getTimeWithCalendar(int unUsedLimit, Calendar cal,                                    ExceptionFactory exceptions)
                throws SQLException{

        if (isNull)
            return null;

        try {          
       		Time orig = getTime(unUsedLimit, exceptions);

            return adjustTime(orig, cal, false);
        }
        catch (Exception ex) {
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            }
            throw exceptions.createWithCode( 6024);
        }
    }
	/**
	 * Returns the parsed date and time, or null if the value is database NULL.
	 */
	@Override
	public DateTimeValue getDateTime(int unUsedLimit,
		ExceptionFactory exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			return (DateTimeValue)parseValue(true);
		}
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            throw exceptions.createWithCode( 6024);
        }
	}

	 /**
	 * Returns the parsed date and time rebased to the calendar,
	 * or null if the value is database NULL.
	 */
	@Override
	public DateTimeValue getDateTimeWithCalendar(int unUsedLimit,
		Calendar cal,
		ExceptionFactory exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		try
		{
            DateTimeValue dt;

            dt = (DateTimeValue)parseValue(true);

            return DateTimeValue.rebase(dt, cal);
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
		try
                {
			// getBytes uses the platform default charset, unlike getBytesLimited which takes an
			// encoding.
			byte[] b = text.getBytes();
			InputStream resultStream = new ByteArrayInputStream(b);
			int length = b.length;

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
	 * Same as getStream; the flag argument has no effect.
	 */
	@Override
	public InputStream getBinaryStream(int mbl,
		BaseConnection conn,
		ExceptionFactory exceptions,
		boolean unusedFlag)
	throws SQLException
	{
		if (isNull)
			return null; // Don't wrap a null
		try
                {
			byte[] b = text.getBytes();
			InputStream resultStream = new ByteArrayInputStream(b);
			int length = b.length;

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
	 * This method parses the Date/Time string.
	 *
	 * @param  handling  if true, return a DateTimeValue object; else return the String.
	 *
	 * @return  a DateTimeValue object, or the String.
	 *
	 */
	private final Object parseValue(boolean handling)
            throws SQLException
	{
		// With handling false the raw text is returned and nothing is parsed.
		if(!handling)
			return text;
		// A trailing "+hh:mm" or "-hh:mm" zone offset is split off before
		// parsing and applied to the parsed value afterwards.

		StringBuilder buf = new StringBuilder();
		String stringValue = text;
		// Only a '+' after position 0 counts as a positive zone offset.
		int posNdx = stringValue.indexOf('+');
		int negNdx = -1;
		String zoneString = null;

		if (posNdx > 0) {
		// zone is positive, so move it from the full time to separate string


			buf.append(stringValue.substring(0, posNdx));
			zoneString = stringValue.substring(posNdx + 1, stringValue.length());


		}
		else {
			// A '-' after the first ten characters, i.e. not part of the date,
			// marks a negative zone; move it too.
			negNdx = stringValue.lastIndexOf('-');
			// Positions up to 10 belong to the date part, so its hyphens are not taken as a zone
			// sign.
			if (negNdx > 10) {

				buf.append(stringValue.substring(0, negNdx));
				zoneString = stringValue.substring(negNdx + 1, stringValue.length());
			}
			else {
				// No zone offset: add the full string.
				negNdx = -1;
				buf.append(stringValue);
			}
		}
		DateTimeValue dtv = DateTimeValue.parse(buf.toString().trim());


		// Only a text with a split-off zone is shifted; other values are returned as parsed.
		if ((posNdx > 0) || (negNdx > 10)) {
			// Shift the parsed value by the zone offset.

			Calendar working = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			working.set(dtv.getYear(), 
				dtv.getMonth(), 
				dtv.getDay(), 
				dtv.getHour(), 
				dtv.getMinute(),
				dtv.getSecond());
			int ml = dtv.getNanos();	

			int colon = zoneString.indexOf(':');
			// The zone must have the form hh:mm; a missing colon or non-numeric part throws, which
			// callers map to error 6024.
			int hours =  Integer.valueOf(zoneString.substring(0, colon));
			int minutes = Integer.valueOf(zoneString.substring(colon + 1, zoneString.length()));

			if (posNdx > 0) {
				// A positive offset is subtracted to reach GMT: 10:00+02:30 becomes 07:30.
				working.add(Calendar.HOUR, -hours);
				working.add(Calendar.MINUTE, -minutes);
			}
			else {				
				// A negative offset is added: 10:00-05:00 becomes 15:00.
				working.add(Calendar.HOUR, hours);
				working.add(Calendar.MINUTE, minutes);
			}

			// The fraction is kept from the parsed value since the calendar shift here works only
			// to the second.
			dtv = new DateTimeValue(working.get(Calendar.YEAR),
						working.get(Calendar.MONTH),
						working.get(Calendar.DAY_OF_MONTH),
						working.get(Calendar.HOUR_OF_DAY),
						working.get(Calendar.MINUTE),
						working.get(Calendar.SECOND), 
						ml,
						null);
				
		}
		return dtv;
	}

}
