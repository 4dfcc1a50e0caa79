/*
 * Logs each call on a character large object and forwards it to the driver's ClobImpl. Every
 * method prints a header line with the instance label from toString, followed by its arguments,
 * and raises the logger's indent with enterLog. It then calls the delegate and lowers the indent
 * with exitLog on both the normal and the failing path. On success it prints OK, mostly with the
 * result. Any Throwable from the delegate goes through logger.sqlException and the result is
 * thrown. Only the two read streams with no arguments are wrapped in further spy classes, and only
 * while logging is on.
 */
package macromedia.jdbcspysybase;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import macromedia.jdbc.sybasebase.ClobImpl;

class SpyClob implements java.sql.Clob
{

	private static String footprint = "$Revision$";

	/**
	 * Typed as ClobImpl rather than Clob, so only the driver's own Clob class can be wrapped.
	 */
	private ClobImpl delegate;
	private SpyLogger logger;
	private int serialNumber;
	/**
	 * Shared across all instances and guarded by the SpyClob class lock; it counts how many
	 * wrappers have been built.
	 */
	private static int instanceCount = 0;

	SpyClob(Clob clob, SpyLogger logger)
	{
		// The cast happens here, so passing any other Clob implementation fails with
		// ClassCastException when the wrapper is built, not on first use.
		this.delegate = (ClobImpl)clob;
		this.logger = logger;
		// Locking on the class keeps two threads from getting the same number. The first wrapper
		// built gets 1 and the next gets 2, so toString shows Clob[1], then Clob[2].
		synchronized (SpyClob.class)
		{
			this.serialNumber = ++instanceCount;
		}
	}

	public final long length() throws SQLException
	{
		logger.println( "\n" + this + ".length()");
		logger.enterLog();

		long result = 0;

		try
		{
			result = delegate.length();
		}
		catch (Throwable t )
		{
			logger.exitLog();
			// Whatever the delegate throws, the caller gets the exception built by
			// logger.sqlException, and only after the indent has been restored.
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final String getSubString(long pos, int length) throws SQLException
	{
		logger.println( "\n" + this + ".getSubString(long pos, int length)");
		logger.println("pos = " + pos);
		logger.println("length = " + length);
		logger.enterLog();

		String result = null;

		try
		{
			result = delegate.getSubString(pos, length);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		// The whole substring is written to the log, so a large length produces a log line of that
		// size.
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final Reader getCharacterStream() throws SQLException
	{
		logger.println( "\n" + this + ".getCharacterStream()");
		logger.enterLog();

		Reader result = null;

		try
		{
			result = delegate.getCharacterStream();

			// The reader is wrapped only when logging is on and the driver returned one. Otherwise
			// the caller gets the driver's reader itself, and reads through it are not logged.
			if (logger.logEnabled && result != null)
			{
				result = new SpyReader(result, logger);
			}
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final InputStream getAsciiStream() throws SQLException
	{
		logger.println( "\n" + this + ".getAsciiStream()");
		logger.enterLog();

		InputStream result = null;

		try
		{
			result = delegate.getAsciiStream();

			if (logger.logEnabled && result != null)
			{
				// Same rule as getCharacterStream, using SpyInputStream for the byte stream.
				result = new SpyInputStream(result, logger);
			}
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final long position(String searchstr, long start) throws SQLException
	{
		logger.println( "\n" + this + ".position(String searchstr, long start)");
		logger.println("searchstr = " + searchstr);
		logger.println("start = " + start);
		logger.enterLog();

		long result = 0;

		try
		{
			result = delegate.position(searchstr, start);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final long position(Clob searchstr, long start) throws SQLException
	{
		logger.println( "\n" + this + ".position(Clob searchstr, long start)");
		logger.println("searchstr = " + searchstr);
		logger.println("start = " + start);
		logger.enterLog();

		long result = 0;

		try
		{
			result = delegate.position(searchstr, start);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final int setString(long pos, String str) throws SQLException
	{
		logger.println( "\n" + this + ".setString(long pos, String str)");
		logger.println("pos = " + pos);
		logger.println("str = " + str);
		logger.enterLog();

		int result = 0;

		try
		{
			result = delegate.setString(pos, str);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final int setString(long pos, String str, int offset, int len) throws SQLException
	{
		logger.println( "\n" + this + ".setString(long pos, String str, int offset, int len)");
		logger.println("pos = " + pos);
		logger.println("str = " + str);
		logger.println("offset = " + offset);
		logger.println("len = " + len);
		logger.enterLog();

		int result = 0;

		try
		{
			result = delegate.setString(pos, str, offset, len);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final OutputStream setAsciiStream(long pos) throws SQLException
	{
		logger.println( "\n" + this + ".setAsciiStream(long pos)");
		logger.println("pos = " + pos);
		logger.enterLog();

		OutputStream result = null;

		try
		{
			// The returned write stream is not wrapped, so writes through it are not logged; only
			// its toString value appears in the OK line.
			result = delegate.setAsciiStream(pos);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final Writer setCharacterStream(long pos) throws SQLException
	{
		logger.println( "\n" + this + ".setCharacterStream(long pos)");
		logger.println("pos = " + pos);
		logger.enterLog();

		Writer result = null;

		try
		{
			result = delegate.setCharacterStream(pos);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK (" + result + ")");

		return result;
	}

	public final void truncate(long len) throws SQLException
	{
		logger.println( "\n" + this + ".truncate(long len)");
		logger.println("len = " + len);
		logger.enterLog();

		try
		{
			delegate.truncate(len);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK");

		return;
	}

	@Override
	public final String toString()
	{
		// The serial number tells log lines from different Clob wrappers apart, and it appears in
		// the header of every logged call.
		return "Clob[" + serialNumber + "]";
	}

	// JDBC 4.0 methods

	public void free() throws SQLException
	{
		logger.println( "\n" + this + ".free()");
		logger.enterLog();

		try
		{
			delegate.free();
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK");

		return;
	}
    
	public Reader getCharacterStream(long pos, long length) throws SQLException
	{
		// Unlike the other methods, pos and length are not logged, and the reader is returned
		// unwrapped even when logging is on.
		logger.println( "\n" + this + ".getCharacterStream(long pos, long length)");
		logger.enterLog();

		Reader result = null;

		try
		{
			result = delegate.getCharacterStream( pos, length);
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK");

		return result;
	}
}
