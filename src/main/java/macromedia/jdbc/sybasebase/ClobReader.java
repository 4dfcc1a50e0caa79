package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import macromedia.sybaseutil.DebugLog;

/**
 * This class wraps a ClobBase and provides a Reader
 * interface on it.
 */
public class ClobReader extends Reader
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
	 * The position at which the stream ends.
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
	 * Create a ClobReader reading the whole ClobBase from its start.
	 * @param owner - the ClobImpl this reader belongs to.
	 * @param nativeClob - the ClobBase that everything will be read from.
	 * @param errorFactory - the exception generator.
	 */
	public ClobReader( ClobImpl owner, ClobBase nativeClob, ExceptionFactory errorFactory )
	throws SQLException
	{
		DebugLog.log("Must supplay a BaseImplClob derivative", nativeClob!=null );
		DebugLog.log("Must supply an exception generator", errorFactory != null );
		this.owner = owner;
		this.position = 0;
		this.mark = 0;
		this.nativeClob = nativeClob;
		this.errorFactory = errorFactory;
		// Reads cover the whole Clob: positions 0 up to, but not including, length.
		length = nativeClob.length();
	}

	public ClobReader( ClobImpl owner, ClobBase nativeClob, long startPos, long lengthToRead, ExceptionFactory errorFactory )
	throws SQLException
	{
		DebugLog.log("Must supplay a BaseImplClob derivative", nativeClob!=null );
		DebugLog.log("Must supply an exception generator", errorFactory != null );
		this.owner = owner;
		// startPos is 1-based while position is 0-based, so startPos 5 with lengthToRead 3 reads
		// positions 4 to 6 and stops at length 7.
		this.position = startPos-1;
		this.nativeClob = nativeClob;
		this.errorFactory = errorFactory;
		length = (startPos -1) + lengthToRead;
		// The mark starts at startPos - 1, so reset with no prior mark moves back to the start
		// of the requested range.
		this.mark = startPos-1;
	}

	@Override
	public int read() throws IOException
	{
		char [] buffer = new char[1];
		int returnedChar = 0;

		if( position >= length )
			return -1;

		try
		{
			int charsRead = 0;
			// The + 1 converts the 0-based position to the 1-based ClobBase position.
			charsRead = nativeClob.readChars( buffer, 0, position + 1, 1 );

			// nothing was read: end of data
			if (charsRead ==0)
				return -1;

			// the char is returned whole, like read(char[], int, int) does
			returnedChar = buffer[0] ;
			position ++;
		}
		catch(SQLException sqle)
		{
			throw new IOException( sqle.getMessage() );
		}

		return returnedChar;
	}

	@Override
	public int read (char cbuf[] ) throws IOException {
		return read (cbuf, 0, cbuf.length);
	}

	@Override
	public int read (char cbuf[], int off, int len) throws IOException {

		if( position >= length )
			return -1;

		// The internal operations use ints: bytesAvailable and toCopy are internal values
		long bytesAvailablel64 = length - position;
		int byesAvailable;
		// With more than Integer.MAX_VALUE chars left, len is used as given.
		if( bytesAvailablel64 < ((long)Integer.MAX_VALUE) )
		{
			byesAvailable = (int) bytesAvailablel64;
			if( len > byesAvailable )
				len = byesAvailable;
		}

		// ClobBase positions start at 1
		long adjustedPosit = position + 1;

		int charsRead = 0;
		try
		{
			// readChars may return fewer than len chars; only the count returned moves the
			// position.
			charsRead = nativeClob.readChars( cbuf, off, adjustedPosit, len );
		} catch( SQLException sqle )
		{
			throw new IOException( sqle.getMessage() );
		}

		position += charsRead;
		return charsRead;
	}

	/**
	 * Close this reader.  The underlying ClobBase is flushed only
	 * when closeClobOnClose is set.
	 */
	@Override
	public void close( ) throws IOException
	{
		try {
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
	 * @throws IllegalArgumentException if readAheadLimit is negative.
	 */
	@Override
	public void mark(int readAheadLimit) throws IOException
	{
		// readAheadLimit is checked only for its sign; the mark never expires.
		if(readAheadLimit < 0)
			throw new IllegalArgumentException();

		mark = position;
	}

	/**
	 * Move back to the mark. If the mark is -1, then throw
	 * an IOException.
	 */
	@Override
	public void reset( ) throws IOException
	{
		// mark is never -1, so this check never triggers.
		if( -1 == mark ) throw new IOException();
		position = mark;
	}
}
