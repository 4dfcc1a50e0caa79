package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

/**
 *
 * Holds data as a <code>byte[]</code>.
 *
 */
public class ByteArrayData extends BaseData
{
	private static String footprint = "$Revision$";

	/** Actual bytes being held */
	private byte[] bytes;

	/** A flag used to determine if the streams created by this object are wrapped. */
	private boolean useStreams = true;

	/** Default constructor */
	public ByteArrayData()
	{
		type = 101;
	}


	/**
	 * This method sets a flag which tells this object if it should wrap the character and binary streams it creates.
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
			if (from instanceof ByteArrayData)
				bytes = ((ByteArrayData)from).bytes;
			else
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
		}

		type = 101;
	}


	/**
	 * See BaseData.readParameter() for description
	 *
	 */
	protected void readParameter()
	throws SQLException
	{
		byte[] temp = (byte[])values[0];

		if (temp == null)
			isNull = true;
		else
			isNull = false;

		// A null bound value clears the bytes as well as setting the null flag.
		bytes  = temp;
	}


	/**
	 * Redefined method from BaseData, see the description there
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
			bytes = null;
		}
		else
		{
			isNull = false;
			bytes = (byte[])arg2;
		}
	}


	/**
	 * Redefined method from BaseData, see the description there.
	 *
	 */
	public Object getObject() throws SQLException
	{
		if (isNull)
			return null;

		return toHexString();
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public InputStream getAsciiStream(int limit, BaseConnection conn, ExceptionFactory myEF)
	throws SQLException
	{
		InputStream stream = null;

		if (isNull)
			return null;

		try
		{
			String hexString = toHexString();
			stream = macromedia.sybaseutil.ByteUtil.stringToStream(hexString);
			int length = hexString.length();

			// The length given to the tracking wrapper counts hex characters (36), not the sixteen
			// stored bytes.
			if (stream != null)
			{
				// Don't wrap if it has already been done
				if (!(stream instanceof TrackedInputStream))
					stream = new TrackedInputStream (stream, length, conn, myEF);

				// Set new length limit
				if (limit != -1)
					((TrackedInputStream)stream).limit = limit;
			}
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return stream;
	}
	
	
	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public InputStream getAsciiStream(int limit, BaseConnection conn, ExceptionFactory myEF, boolean newStream)
		throws SQLException
	{
		InputStream stream = null;

		if (isNull)
			return null;

		try
		{
			String hexString = toHexString();
			stream = macromedia.sybaseutil.ByteUtil.stringToStream(hexString);
			int length = hexString.length();

			if (stream != null)
			{
				// Don't wrap if it has already been done
				if (!(stream instanceof TrackedInputStream))
					stream = new TrackedInputStream (stream, length, conn, myEF);

				// Set new length limit
				if (limit != -1)
					((TrackedInputStream)stream).limit = limit;
			}
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return stream;
	}	


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public byte[] getBytes() throws SQLException
	{
		// Returns the held array itself, so callers can change the stored value; null when the
		// value is null.
		return bytes;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public byte[] getBytes(int limit, macromedia.sybaseutil.Transliterator ignore, ExceptionFactory myEF) throws SQLException
	{
		byte[] bytes2;

		if (isNull)
			return null;

		try
		{
			bytes2 = bytes;

			// A limit of -1 means no limit; otherwise the result is a truncated copy and the held
			// array stays whole.
			if (limit != -1 && bytes2.length > limit)
			{
				byte[] b2 = new byte[limit];
				System.arraycopy(bytes2, 0, b2, 0, limit);
				bytes2 = b2;
			}
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return bytes2;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public Reader getCharacterStream(int limit, BaseConnection conn, ExceptionFactory myEF) throws SQLException
	{
		Reader charStream;
		String hexString;
		int length;

		if (isNull)
			return null;

		try
		{
			hexString = toHexString();
			charStream = new StringReader(hexString);
			length = hexString.length();

			// Wrap the stream only if it is not null and the useStreams flag is set
			if (charStream != null && useStreams)
			{
				// Don't wrap if it has already been done
				if (!(charStream instanceof LengthLimitedReader))
					charStream = new LengthLimitedReader(charStream, length, conn, myEF);

				// Set new length limit
				if (limit != -1)
					((LengthLimitedReader)charStream).limit = limit / 2;
			}
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return charStream;
	}


	public Reader getCharacterStream(int limit, BaseConnection conn, ExceptionFactory myEF, boolean newStream)
		throws SQLException
	{
		Reader charStream;
		String hexString;
		int length;

		if (isNull)
			return null;

		try
		{
			hexString = toHexString();
			charStream = new StringReader(hexString);
			length = hexString.length();

			// Wrap the stream only if it is not null and the useStreams flag is set
			if (charStream != null && useStreams)
			{
				// Don't wrap if it has already been done
				if (!(charStream instanceof LengthLimitedReader))
					charStream = new LengthLimitedReader(charStream, length, conn, myEF);

				// Set new length limit
				if (limit != -1)
					((LengthLimitedReader)charStream).limit = limit / 2;
			}
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return charStream;
	}

	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public String getString() throws SQLException
	{
		// Like getObject, this returns null when the value is null.
		if (isNull)
			return null;

		return toHexString();
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public String getString(int limit, ExceptionFactory myEF) throws SQLException
	{
		String hexString;

		if (isNull)
			return null;

		try
		{
			hexString = toHexString();

			// Now limit it to the given length:
			if (limit != -1 && hexString.length() > limit)
				hexString = hexString.substring(0, limit);
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return hexString;
	}



	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public InputStream getBinaryStream(int limit, BaseConnection conn, ExceptionFactory myEF) throws SQLException
	{
		InputStream stream;
		int length;

		if (isNull)
			return null;

		try
		{
			stream = new ByteArrayInputStream(bytes);
			length = bytes.length;

			// Wrap the stream only if it is not null and the useStreams flag is set
			if (stream != null && useStreams)
			{
				// Don't wrap if it has already been done
				if (!(stream instanceof TrackedInputStream))
					stream = new TrackedInputStream (stream, length, conn, myEF);

				// Set new length limit
				if (limit != -1)
					((TrackedInputStream)stream).limit = limit;
			}
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return stream;
	}


	public InputStream getBinaryStream(int limit, BaseConnection conn, ExceptionFactory myEF, boolean newStream) throws SQLException
	{
		InputStream stream;
		int length;

		if (isNull)
			return null;

		try
		{
			stream = new ByteArrayInputStream(bytes);
			length = bytes.length;

			// Wrap the stream only if it is not null and the useStreams flag is set
			if (stream != null && useStreams)
			{
				// Don't wrap if it has already been done
				if (!(stream instanceof TrackedInputStream))
					stream = new TrackedInputStream (stream, length, conn, myEF);

				// Set new length limit
				if (limit != -1)
					((TrackedInputStream)stream).limit = limit;
			}
		}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return stream;
	}

	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void writeValue(ValueWriter data) throws SQLException
	{
		// A length of -1 marks null; readData reads that same marker back.
		if (isNull)
			data.writeInt (-1);
		else
		{
			data.writeInt(bytes.length);
			data.writeBytes (bytes, 0, bytes.length);
		}
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void readValue(ValueReader data) throws SQLException
	{
		int getlen = data.readInt();

		if (getlen == -1)
			isNull = true;
		else
		{
			// The existing array is reused when its length already matches, so a previously
			// returned getBytes array may be overwritten.
			if (bytes == null || bytes.length != getlen)
				bytes = new byte[getlen];

			data.readBytes(bytes, 0, getlen);
			isNull = false;
		}

		dirty = false;
		values = null;
	}


	/**
	 * Formats the 16 held bytes as a GUID-style hex string.
	 *
	 */
	private final String toHexString()
	{
		// The hex form reads exactly sixteen bytes, so a shorter array fails here with an index
		// exception and bytes past the sixteenth are ignored.
		byte[] at = bytes;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				     'A', 'B', 'C', 'D', 'E', 'F' };

		// Thirty-six chars: 32 hex digits plus four dashes at 8, 13, 18 and 23.
		char ac[] = new char[36];

		// The first three groups are written byte-reversed (bytes 3..0, then 5..4, then 7..6),
		// while bytes 8..15 keep stored order; for bytes 00 01 02 03 ... the string begins
		// "03020100-".
		ac[ 0] = hexDigits[( at[ 3] >> 4) & 0xf];
		ac[ 1] = hexDigits[( at[ 3]     ) & 0xf];
		ac[ 2] = hexDigits[( at[ 2] >> 4) & 0xf];
		ac[ 3] = hexDigits[( at[ 2]     ) & 0xf];
		ac[ 4] = hexDigits[( at[ 1] >> 4) & 0xf];
		ac[ 5] = hexDigits[( at[ 1]     ) & 0xf];
		ac[ 6] = hexDigits[( at[ 0] >> 4) & 0xf];
		ac[ 7] = hexDigits[( at[ 0]     ) & 0xf];
		ac[ 8] = '-';
		ac[ 9] = hexDigits[( at[ 5] >> 4) & 0xf];
		ac[10] = hexDigits[( at[ 5]     ) & 0xf];
		ac[11] = hexDigits[( at[ 4] >> 4) & 0xf];
		ac[12] = hexDigits[( at[ 4]     ) & 0xf];
		ac[13] = '-';
		ac[14] = hexDigits[( at[ 7] >> 4) & 0xf];
		ac[15] = hexDigits[( at[ 7]     ) & 0xf];
		ac[16] = hexDigits[( at[ 6] >> 4) & 0xf];
		ac[17] = hexDigits[( at[ 6]     ) & 0xf];
		ac[18] = '-';
		ac[19] = hexDigits[( at[ 8] >> 4) & 0xf];
		ac[20] = hexDigits[( at[ 8]     ) & 0xf];
		ac[21] = hexDigits[( at[ 9] >> 4) & 0xf];
		ac[22] = hexDigits[( at[ 9]     ) & 0xf];
		ac[23] = '-';
		ac[24] = hexDigits[( at[10] >> 4) & 0xf];
		ac[25] = hexDigits[( at[10]     ) & 0xf];
		ac[26] = hexDigits[( at[11] >> 4) & 0xf];
		ac[27] = hexDigits[( at[11]     ) & 0xf];
		ac[28] = hexDigits[( at[12] >> 4) & 0xf];
		ac[29] = hexDigits[( at[12]     ) & 0xf];
		ac[30] = hexDigits[( at[13] >> 4) & 0xf];
		ac[31] = hexDigits[( at[13]     ) & 0xf];
		ac[32] = hexDigits[( at[14] >> 4) & 0xf];
		ac[33] = hexDigits[( at[14]     ) & 0xf];
		ac[34] = hexDigits[( at[15] >> 4) & 0xf];
		ac[35] = hexDigits[( at[15]     ) & 0xf];

		return new String(ac);
	}
}
