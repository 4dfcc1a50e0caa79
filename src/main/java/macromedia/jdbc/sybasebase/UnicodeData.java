package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 *
 * Holds String data.
 *
 */
public class UnicodeData extends BaseData
{
	private static String footprint = "$Revision$";

	/**
	 * The string value we are holding
	 */
	protected String text;

	/**
	 * A flag used to determine if the character streams created by this object are wrapped.
	 */
	private boolean useStreams = true;

	/**
	 * Default constructor
	 *
	 */
	public UnicodeData()
	{
		type = 10;
	}


	/**
	 * This method sets a flag which tells this object if it should wrap the character streams it creates.
	 *
	 */
	public void setWrapStreams(boolean flag)
	{
		useStreams = flag;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void copyFrom(BaseData from) throws SQLException
	{
		super.copyFrom(from);

		if (!isNull)
		{
			// Other types are turned into text through getStringWithLimit with no limit.
			if (from instanceof UnicodeData)
				text = ((UnicodeData)from).text;
			else
				text = from.getString(-1, connection.exceptionFactory);
		}

		type = 10;
	}


	/**
	 * See BaseData.readParameter() for description
	 *
	 */
	protected void readParameter()
	throws SQLException
	{
		String temp = (String)values[0];

		if (temp == null)
			isNull = true;
		else
			isNull = false;

		text  = temp;
	}


	/**
	 * This method sets this object to the new value
	 *
	 */
	public void setObject(int arg, Object arg2) throws SQLException
	{
		type = arg;
		dirty = false;
		values = null;

		if (arg2 == null)
		{
			isNull = true;
			text = null;
		}
		else
		{
			isNull = false;
			text = (String)arg2;
		}
	}


	/**
	 * This method sets this object to the new value, taking the type code from the value itself.
	 *
	 */
	public void setObjectValue(Object arg) throws SQLException
	{
		setObject(getTypeCode(arg), arg);
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void clear()
	{
		isNull = true;
		text = null;
		dirty = false;
		values = null;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void setString(String value) throws SQLException
	{
		type = 10;
		dirty = false;
		values = null;

		if (value == null)
		{
			isNull = true;
			text = null;
		}
		else
		{
			isNull = false;
			text = value;
		}
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public Object getObject()
	throws SQLException
	{
		return (Object)((isNull) ? null : text);
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public InputStream getAsciiStream(int limit, BaseConnection conn, ExceptionFactory ef)
		throws SQLException
	{
		InputStream stream;

		if (isNull)
			return null;

		stream = macromedia.sybaseutil.ByteUtil.stringToStream(text);
		int length = text.length();

		if (stream != null)
		{
			// Don't wrap if it has already been done
			if (!(stream instanceof TrackedInputStream))
				stream = new TrackedInputStream (stream, length, conn, ef);

			// Set new length limit
			if (limit != -1)
				((TrackedInputStream)stream).limit = limit;
		}

		return stream;
	}
	
	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public InputStream getAsciiStream(int limit, BaseConnection conn, ExceptionFactory ef, boolean newStream)
		throws SQLException
	{
		InputStream stream;

		if (isNull)
			return null;

		stream = macromedia.sybaseutil.ByteUtil.stringToStream(text);
		int length = text.length();

		if (stream != null)
		{
			// Don't wrap if it has already been done
			if (!(stream instanceof TrackedInputStream))
				stream = new TrackedInputStream (stream, length, conn, ef);

			// Set new length limit
			if (limit != -1)
				((TrackedInputStream)stream).limit = limit;
		}

		return stream;
	}
	

	/**
	 * This method performs conversions to a BigDecimal data type.
	 *
	 */
	public BigDecimal getBigDecimal(ExceptionFactory myEF)
	throws SQLException
	{
		BigDecimal bd;

		if (isNull)
			return null;

		try
		{
			bd = new BigDecimal (text.trim());
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return bd;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public boolean getBoolean(ExceptionFactory myEF)
	throws SQLException
	{
		String temptext;
		boolean res;

		if (isNull)
			return false; 

		// Only a value of type code 10 uses the raw text; other type codes go through
		// getStringWithLimit.
		if( type == 10 )
			temptext = text.trim();
		else
			temptext = getString(-1, myEF).trim();

		// Only true/t/1 and false/f/0 are accepted, in any case, after trimming; anything else is
		// a conversion error.
		if( temptext.equalsIgnoreCase( "true" ) ||
			temptext.equalsIgnoreCase( "t" ) ||
			temptext.equalsIgnoreCase( "1" ) ) { 

			res = true;

		} else if( temptext.equalsIgnoreCase( "false" ) ||
			   temptext.equalsIgnoreCase( "f" ) ||
			   temptext.equalsIgnoreCase( "0" ) ) { 

			res = false;

		} else {

			throw myEF.createWithCode(6024);
		}

		return res;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public byte getByte(ExceptionFactory myEF)
	throws SQLException
	{
		byte b;

		if (isNull)
			return 0;

		try
		{
			b = Byte.parseByte(text.trim());
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return b;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public byte[] getBytes(int limit, macromedia.sybaseutil.Transliterator tc, ExceptionFactory myEF) throws SQLException
	{
		byte[] b;

		if (isNull)
			return null;

		b = stringToBytes(text, tc, myEF);

		if (limit != -1 && b.length > limit)
		{
			byte[] b2 = new byte[limit];
			System.arraycopy(b, 0, b2, 0, limit);
			b = b2;
		}

		return b;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public Reader getCharacterStream(int limit, BaseConnection conn, ExceptionFactory myEF) throws SQLException
	{
		Reader charStream;

		if (isNull)
			return null;
		
		charStream = new StringReader(text);
		int length = text.length();

		// Wrap the stream only if it is not null and the useStreams flag is set
		if (charStream != null && useStreams)
		{
			// Don't wrap if it has already been done
			if (!(charStream instanceof LengthLimitedReader))
				charStream = new LengthLimitedReader (charStream, length, conn, myEF);

			// Set new length limit
			if (limit != -1)
				((LengthLimitedReader)charStream).limit = limit / 2;
		}

		return charStream;
	}


	public Reader getCharacterStream(int limit, BaseConnection conn, ExceptionFactory myEF, boolean newStream) throws SQLException
	{
		Reader charStream;

		if (isNull)
			return null;
		
		charStream = new StringReader(text);
		int length = text.length();

		// Wrap the stream only if it is not null and the useStreams flag is set
		if (charStream != null && useStreams)
		{
			// Don't wrap if it has already been done
			if (!(charStream instanceof LengthLimitedReader))
				charStream = new LengthLimitedReader (charStream, length, conn, myEF);

			// Set new length limit
			if (limit != -1)
				((LengthLimitedReader)charStream).limit = limit / 2;
		}

		return charStream;
	}	

	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public short getShort(ExceptionFactory myEF)
	throws SQLException
	{
		short s;

		if (isNull)
			return 0;

		try
		{
			s = Short.parseShort(text.trim());
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return s;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public int getInt(ExceptionFactory myEF)
	throws SQLException
	{
		int i;

		if (isNull)
			return 0;

		try
		{
			i = Integer.parseInt(text.trim());
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return i;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public long getLong(ExceptionFactory myEF)
	throws SQLException
	{
		long l;

		if (isNull)
			return 0;

		try
		{
			l = parseLong(text.trim());
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return l;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public float getFloat(ExceptionFactory myEF)
	throws SQLException
	{
		float f;

		if (isNull)
			return 0;

		try
		{
			f = Float.valueOf(text.trim()).floatValue();
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return f;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public double getDouble(ExceptionFactory myEF)
	throws SQLException
	{
		double d;

		if (isNull)
			return 0;

		try
		{
			// This is the only numeric getter that passes the text without trimming it.
			d = parseDouble(text);
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return d;

	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public String getString() throws SQLException
	{
		// A null copied in by copyFrom leaves the old text, so the flag decides.
		if (isNull)
			return null;
		return text;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public String getString(int limit, ExceptionFactory myEF) throws SQLException
	{
		String resString;

		if (isNull)
			return null;
		else
			resString = text;

		// Now limit it to the given length:
		if (limit != -1 && resString.length() > limit)
			resString = resString.substring(0, limit);

		return resString;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public Date getDate(int limit, ExceptionFactory myEF)
	throws SQLException
	{
		Date d;

		if (isNull)
			return null;

		try
		{
			d = Date.valueOf(text.trim());
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return d;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public Time getTime(int limit, ExceptionFactory myEF)
	throws SQLException
	{
		Time t;

		if (isNull)
			return null;

		try
		{
			t = Time.valueOf(text.trim());
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return t;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public DateTimeValue getDateTime(int limit, ExceptionFactory myEF)
	throws SQLException
	{
		DateTimeValue dtv;

		// A limit of -9999 selects the trimmed parse with error mapping; every other limit parses
		// the untrimmed text against the connection.
		if (!isNull && limit != -9999)
			return DateTimeValue.parse(text, connection);

		if (isNull)
			return null;

		try
		{
			dtv = DateTimeValue.parse(text.trim());
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return dtv;
	}


	/**
	 * See the parent class for the description of this method.
	 *
	 */
	public Clob getClob(BaseConnection conn, ExceptionFactory myEF)
	throws SQLException
	{
		if (isNull)
			return null;

		// Wrapping is switched off so the Clob gets a plain reader without the length-limit
		// wrapper, then switched back on.
		useStreams = false;		// Turn off streams
		Reader r = getCharacterStream(-1, conn, myEF);	// Read the stream
		useStreams = true;		// Turn it back on

		Utf16Clob s = new Utf16Clob(myEF, r);

		return new ClobImpl(s, conn, myEF);

	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void writeValue(ValueWriter data) throws SQLException
	{
		// Null is written as an int -1, while readData detects null from readString returning
		// null.
		if (isNull)
			data.writeInt(-1);
		else
			data.writeString(text);
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void readValue(ValueReader data) throws SQLException
	{
		String temp = data.readString();

		if (temp == null)
		{
			isNull = true;
			text = null;
		}
		else
		{
			text = temp;
			isNull = false;
		}

		dirty = false;
		values = null;
	}
}
