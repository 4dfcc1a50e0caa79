package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import macromedia.sybaseutil.ByteUtil;
import macromedia.sybaseutil.DebugLog;

/**
 * This class wraps a ClobBase and provides an InputStream
 * interface on it.  The characters of the ClobBase are
 * returned as bytes.
 */
public class ClobInputStream extends InputStream
{
	private static String footprint =
		"$Revision$";

	/**
	 * The current position of the next read.
	 */
	private long position;

	/**
	 * This defines the current mark.  mark() will set
	 * it to the current position.
	 */
	private long mark;

	/**
	 * The length of the stream.
	 */
	private long length;

	/**
	 * The ClobBase that everything will be read from.
	 */
	private ClobBase nativeClob;

	/*final*/ ExceptionFactory errorFactory;


	/**
	  * Parent of this object.
	  */

	private ClobImpl owner;

	public boolean closeClobOnClose;

	/**
	 * Create a ClobInputStream reading the whole ClobBase from its start.
	 * @param owner - the ClobImpl this stream belongs to.
	 * @param nativeClob - the ClobBase that everything will be read from.
	 * @param errorFactory - the exception generator.
	 */
	public ClobInputStream( ClobImpl owner, ClobBase nativeClob, ExceptionFactory errorFactory ) throws SQLException
	{
		DebugLog.log("Must supplay a BaseImplClob derivative", nativeClob!=null );
		DebugLog.log("Must supply an exception generator", errorFactory != null );
		this.owner = owner;
		this.position = 0;
		this.mark = 0;
		this.nativeClob = nativeClob;
		this.errorFactory = errorFactory;
		// The length is captured once; later writes or a truncate on the Clob are not seen by this
		// stream.
		length = nativeClob.length();
	}

	@Override
	public int read() throws IOException
	{
		char [] buffer = new char[1];

		if( position >= length )
			return -1;

		try
		{
			int charsRead = 0;
			// ClobBase positions start at 1 while position starts at 0, hence the + 1.
			charsRead = nativeClob.readChars( buffer, 0, position + 1, 1 );

			// nothing was read: end of data
			if (charsRead ==0)
				return -1;

			position ++;
		}
		catch(SQLException sqle)
		{
			throw new IOException( sqle.getMessage() );
		}

		// The char is masked with 0xFF so the value stays within the InputStream byte range.
		return (buffer[0] & 0xFF);
	}

	@Override
	public int read (byte b[] ) throws IOException {
		return read (b, 0, b.length);
	}

	@Override
	public int read (byte b[], int off, int len) throws IOException {

		if( position >= length )
			return -1;

		// The internal operations use ints: bytesAvailable and toCopy are internal values
		long bytesAvailablel64 = length - position;
		int byesAvailable;
		// Past Integer.MAX_VALUE remaining, len is passed through unclipped, since a caller's int
		// len cannot exceed what remains.
		if( bytesAvailablel64 < ((long)Integer.MAX_VALUE) )
		{
			byesAvailable = (int) bytesAvailablel64;
			if( len > byesAvailable )
				len = byesAvailable;
		}

		int charsRead = 0;
		try
		{
			// ClobBase positions start at 1
			long adjustedPosit = position + 1;
			char [] b1 = new char[len];
			charsRead = nativeClob.readChars(b1, 0, adjustedPosit, len);
			// Each char becomes one byte through ByteUtil; only charsRead bytes are written to b.
			ByteUtil.copyCharsToBytes(b1, 0, b, off, charsRead);

			position += charsRead;
		} catch( SQLException sqle )
		{
			throw new IOException( sqle.getMessage() );
		}

		return charsRead;
	}

	/**
	 * Close this stream.  The underlying ClobBase is flushed only
	 * when closeClobOnClose is set.
	 */
	@Override
	public void close( ) throws IOException
	{
	    try {
			// Closing without closeClobOnClose does nothing, so the stream can still be read
			// afterwards.
			if (closeClobOnClose)
			{
				nativeClob.flush();
			}  
		} catch (SQLException e) {
			throw new IOException( e.getMessage() );
		}
	}

	/**
	 * Checks for mark support.
	 * @return Always true.
	 */
	@Override
	public boolean markSupported( )
	{
		return true;
	}

	/**
	 * Set the mark to the current position.
	 */
	@Override
	public void mark( int max )
	{
		mark = position;
	}

	/**
	 * Move back to the mark. If the mark is -1, then throw
	 * an IOException.
	 */
	@Override
	public void reset( ) throws IOException
	{
		// mark starts at 0 and is only ever set from position, so it never equals -1 here; reset
		// with no prior mark goes back to the start.
		if( -1 == mark ) throw new IOException();
		position = mark;
	}
}
