package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import macromedia.sybaseutil.ByteUtil;

/**
 * This class wraps a ClobBase and provides an OutputStream
 * interface on it.  Unless the ClobBase throws an exception,
 * the written bytes are passed on to the ClobBase as characters.
 */
public class ClobOutputStream extends OutputStream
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
	 * Closed flag, cleared when the stream is constructed.
	 */
	private boolean closed;

	/**
	 * Construct a ClobOutputStream for the given ClobBase at the given
	 * position.
	 * @param clob - the clob to write to (with synchnronization on
	 * lock).
	 * @param lock - connection
	 * @param position - a java.sql.Clob start position; values below 1 become 1
	 */
	public ClobOutputStream( ClobImpl clob, ClobBase nativeClob, long position, Object lock, ExceptionFactory errorFactory )
	{
		this.clob = clob;
		this.nativeClob = nativeClob;
		this.lock = lock;
		this.errorFactory = errorFactory;
		// Positions below 1 are clamped to 1 instead of rejected; ClobImpl already refuses pos <=
		// 0 before getting here.
		if( position >= 1 )
			this.position = position;
		else
			this.position = 1;
		closed = false;
	}

	/**
	 * Writes a byte to the ClobBase.  Invokes the write(byte[], int, int)
	 * method.
	 * @param b - byte to be written.
	 * @throws IOException
	 */
	@Override
	public void write( int b ) throws IOException
	{
		byte [] buffer = new byte[1];

		buffer[0] = (byte)b;
		write( buffer, 0, 1 );
	}
	/**
	 * Writes an array of bytes to the ClobBase.
	 * @param b - bytes to write to the clob
	 * @throws IOException
	 */
	@Override
	public void write( byte[] b ) throws IOException
	{
		write( b, 0, b.length );
	}
	/**
	 * writes an array of bytes to the ClobBase with
	 * offset off and length len.
	 * @param b - bytes to write to the ClobBase
	 * @param off - offset in the byte array
	 * @param len - number of bytes to write
	 * @throws IOException
	 */
	@Override
	public void write( byte[] b, int off, int len ) throws IOException
	{
		int writeCount;

		synchronized( lock )
		{
			// A closed stream throws 6009 even for a zero-length write.
			checkOpen();

			if( len == 0 )
				return;
			if( off < 0 || off + len > b.length )
				throw new IOException(errorFactory.createWithArgsDefault( 6069,
					new String[] {"write"} ).getMessage());
			try
			{
				// The converted buffer holds only the len chars taken from off, so it is
				// written from its start.
				char[] writeBuffer = ByteUtil.bytesToCharArray( b, off, len );
				writeCount = nativeClob.writeChars( position, writeBuffer, 0, len );
				
				// position moves by the chars actually written, and the 6079 error is
				// raised after that.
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
	 * Closes this output stream so that no more writes can occur.
	 * @throws IOException
	 */
	@Override
	public void close( ) throws IOException
	{
		// Closing only nulls the ClobBase reference; nothing is flushed, and closed is never set.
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
