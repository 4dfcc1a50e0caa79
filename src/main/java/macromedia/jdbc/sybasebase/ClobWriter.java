package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

/**
 * This class wraps a ClobBase and provides a Writer
 * interface on it.  Unless the ClobBase throws an exception,
 * the written characters are passed on to the ClobBase.
 */
public class ClobWriter extends Writer
{
	private static String footprint =
		"$Revision$";

	/**
	 * Back-pointer at the Clob.
	 */
	private ClobImpl clob;

	/**
	 * The ClobBase that everything will write to.
	 */
	private ClobBase /*final*/ nativeClob;

	/**
	 * The lock object, which could be the BaseConnection, for
	 * synchronization.
	 */
	private Object /*final*/ lock;

	/**
	 * The position of the next write.
	 */
	private long position;

	/*final*/ ExceptionFactory errorFactory;

	/**
	 * Closed flag, cleared when the writer is constructed.
	 */
	private boolean closed;

	/**
	 * Construct a ClobWriter for the given ClobBase at the given
	 * position.
	 * @param clob - the clob to write to (with synchnronization on
	 * lock).
	 * @param lock - connection
	 * @param position - a java.sql.Clob start position; values below 1 become 1
	 */
	public ClobWriter( ClobImpl clob, ClobBase nativeClob, long position, Object lock, ExceptionFactory errorFactory )
	{
		this.clob = clob;
		this.nativeClob = nativeClob;
		this.lock = lock;
		this.errorFactory = errorFactory;
		// Positions below 1 are clamped to 1; ClobImpl already refuses pos <= 0 before building
		// one.
		if( position >= 1 )
			this.position = position;
		else
			this.position = 1;
		closed = false;
	}

	/**
	 * Writes a character to the ClobBase.  Invokes the write(char[], int, int)
	 * method.
	 * @param c - char to be written.
	 * @throws IOException
	 */
	@Override
	public void write( int c ) throws IOException
	{
		char [] buffer = new char[1];

		buffer[0] = (char)c;
		write( buffer, 0, 1 );
	}

	/**
	 * Writes an array of chars to the ClobBase.
	 * @param cArr - chars to write to the clob
	 * @throws IOException
	 */
	@Override
	public void write( char[] cArr ) throws IOException
	{
		write( cArr, 0, cArr.length );
	}

	/**
	 * writes an array of chars to the ClobBase with
	 * offset off and length len.
	 * @param cArr - chars to write to the ClobBase
	 * @param off - offset in the char array
	 * @param len - number of chars to write
	 * @throws IOException
	 */
	@Override
	public void write( char[] cArr, int off, int len ) throws IOException
	{
		int writeCount;

		synchronized( lock )
		{
			// After close, nativeClob is null, and any write, even one of zero chars, fails here
			// with 6009.
			checkOpen();

			if( len == 0 )
				return;
			if( off < 0 || off + len > cArr.length )
				throw new IOException(errorFactory.createWithArgsDefault( 6069,
					new String[] {"write"} ).getMessage());
			try
			{
				writeCount = nativeClob.writeChars( position, cArr, off, len );
				// Position moves only by the count actually written
				// before the 6079 check.
				position += writeCount;
				if( writeCount != len )
					throw errorFactory.createWithCode( 6079 );
			}
			catch(SQLException sqle)
			{
				throw new IOException( sqle.getMessage() );
			}
		}
	}

	/**
	 * Each write goes straight to the ClobBase, so flush has nothing to push.
	 */
	@Override
	public void flush() throws IOException
	{
	}

	/**
	 * Closes this writer so that no more writes can occur.
	 * @throws IOException
	 */
	@Override
	public void close( ) throws IOException
	{
		// Closing only nulls the ClobBase reference; the closed flag is never set, and checkOpen
		// relies on the null instead.
		nativeClob = null;
	}

	/**
	 * Checks to make sure that the stream has not yet been nulled.
	 * This will typically occur from a close() call.
	 * @throws IOException if already closed.
	 */
	final void checkOpen( ) throws IOException
	{
		if( nativeClob == null )
		{
			Exception e = errorFactory.createWithCode( 6009 );
			throw new IOException( e.getMessage() );
		}
	}
}
