package macromedia.jdbc.sybasebase;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import macromedia.sybaseutil.DebugLog;
import macromedia.sybaseutil.LimitedReader;

/**
 * This class provides a wrapper around ClobBase to provide
 * the java.sql.Clob interface.  Only one InputStream, one Reader
 * and one OutputStream or Writer are kept open at a time: opening
 * a new one closes the previous one of the same kind.<p>
 *
 * When buffering is disabled and the underlying ClobBase does not
 * support searching, it is wrapped in a SearchableClob.  Buffering
 * is turned off when position() is called.
 */
public class ClobImpl implements Clob
{
	private static String footprint =
		"$Revision$";

	/**
	 * The underlying Clob implementation that we wrap.
	 */
	private ClobBase /*final*/ nativeClob;

	/**
	 * The owner's exception factory.
	 */
	/*final*/ ExceptionFactory errorFactory;

	/**
	 * The owner connection.  When present, everything is
	 * synchronized on this object.
	 */
	BaseConnection connection;

	/**
	 * The object used for locking.  If the BaseConnection is null,
	 * it is this ClobImpl.  Otherwise, it points to BaseConnection.
	 */
	Object syncLock;

	/**
	 * The last InputStream opened on this Clob.  It is closed
	 * when another InputStream is opened or when the Clob is freed.
	 */
	private InputStream inputStream;

	/**
	 * Like the previous instance, this is the last Reader opened on
	 * this Clob.
	 */
	private Reader characterReader;

	/**
	 * Holds the last open OutputStream or Writer, so that
	 * they can be automatically closed.
	 */
	private Object lastOutputStream;

	/**
	 * If buffering is enabled, then the underlying ClobBase
	 * is assumed to be searchable.  Else, a wrapper will be
	 * put around it.
	 */
	private boolean autoBuffer;

	/**
	 * Instantiate a ClobBase object wrapper for the implementing
	 * ClobBase derivative.
	 * @param nativeClob - the implementation to use for all
	 * underlying operations.
	 * @param connection - the owner connection.  Right now, only
	 * used if not null, to determine that locking should be to
	 * this object.
	 * @param errorFactory - the exception generator.
	 */
	public ClobImpl( ClobBase nativeClob, BaseConnection connection, ExceptionFactory errorFactory )
	throws SQLException
	{
		// The delegated constructor has already set connection and syncLock; repeating them here
		// leaves the same values.
		this( nativeClob, connection, true, errorFactory );
		this.connection = connection;
		if( connection != null )
			syncLock = connection;
		else
			syncLock = this;
	}

	/**
	 * Instantiate a ClobBase object wrapper for the implementing
	 * ClobBase derivative.
	 * @param nativeClob - the implementation to use for all
	 * underlying operations.
	 * @param autoBuffer - If buffering is enabled, then the underlying
	 * ClobBase is assumed to be searchable.  Else, a wrapper will be
	 * put around it.
	 * @param errorFactory - The exception generator to use
	 */
	public ClobImpl( ClobBase nativeClob, BaseConnection connection, boolean autoBuffer, ExceptionFactory errorFactory )
	throws SQLException
	{
		DebugLog.log( "Must supply a native Clob implementation", nativeClob != null );
		DebugLog.log( "Must supply a BaseExceptions object", errorFactory != null );

		this.nativeClob = nativeClob;
		this.autoBuffer = autoBuffer;
		this.errorFactory = errorFactory;
		this.connection = connection;
		if( connection != null )
			syncLock = connection;
		else
			syncLock = this;

		// start with nothing
		inputStream = null;
		characterReader = null;
		lastOutputStream = null;

		wrapStorage();
	}

	/**
	 * Return the number of characters in the stream.
	 * @return the number of characters.
	 * @throws SQLException if there is an underlying SQLException
	 * from retrieving the length.
	 */
	public long length() throws SQLException
	{
		synchronized( syncLock )
		{
			// Every entry point rejects a freed Clob (nativeClob null) and, when a connection is
			// present, a missing protocol or protocol version 1, with error 6009.
			if (nativeClob == null ||
				(connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			long result = 0;
			try
			{
				result = nativeClob.length();
			}
			catch(SQLException sqle)
			{
				// connection may be null here, as the guard above allows it, so it is checked
				// before use.
				if (connection != null && connection.isConnectionFailure(sqle))
				{
					// On a connection failure the connection is marked closed and nativeClob is
					// dropped, so every later call fails the guard with 6009 instead of reaching a
					// dead link.
					connection.markClosed(null);
					nativeClob = null;
					throw errorFactory.createWithCode( 6150 );
				}
				throw sqle;
			}

			return result;
		}
	}

	/**
	 * Returns a copy of the specified substring in the <code>Clob</code> object.
	 * The substring begins at position <code>pos</code> and has up to <code>length</code>
	 * consecutive characters.
	 * @param pos - the first character of the substring to be extracted.  The first
	 * character is at position 1.
	 * @param length - the number of consecutive characters to be copied
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public String getSubString( long pos, int length ) throws SQLException
	{
		String result = null;
		if( ( pos <= 0 ) || ( length < 0 ) )
			throw errorFactory.createWithArgsDefault( 6069,
				new String[] {"Clob.getSubString"} );
		synchronized( syncLock )
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			// length() takes syncLock again; the lock is reentrant because this thread already
			// holds it.
			long maxLength = length();
			// pos is 1-based. pos - 1 == length is allowed and gives an empty string, for example
			// pos 11 on a 10-character Clob.
			if( ( pos - 1 ) > ( maxLength ) )
				throw errorFactory.createWithCode( 6077 );

			// The request is clipped to the end of data: pos 8 with length 5 on 10 chars reads 3
			// chars.
			if( ( pos - 1 + length ) > ( maxLength ) )
				length = (int)(maxLength - (pos-1));
			char[] resultBuffer = new char[length];
			try
			{
				int resultDataLength = nativeClob.readChars( resultBuffer, 0, pos, length );
				// readChars may return fewer chars than asked for, so only the returned count
				// becomes the string.
				result = new String( resultBuffer, 0, resultDataLength );
			}
			catch(SQLException sqle)
			{
				if (connection != null && connection.isConnectionFailure(sqle))
				{
					connection.markClosed(null);
					nativeClob = null;
					throw errorFactory.createWithCode( 6150 );
				}
				throw sqle;
			}
		}
		return result;
	}

	/**
	 * Returns a character stream containing the character data of the <code>CLOB</code>.
	 * @return A character stream containing the characters data
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public Reader getCharacterStream() throws SQLException
	{
		synchronized( syncLock )
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			long length = nativeClob.length();
			Reader reader = new ClobReader( this, nativeClob, errorFactory );

			// Create a limited reader so that it stops when the input data ends.
			if (connection != null && connection.implConnection.isTransactional() && length > 0)
				reader = new LimitedReader(reader, length);

			reader = new LengthLimitedReader(reader, length, connection, errorFactory );
							   
			// Opening this reader closes any reader opened earlier on this Clob.
			setCharacterReader( reader );
			return reader;
		}
	}

	/**
	 * Returns a character stream containing the character data of the <code>CLOB</code>.
	 * @param closeClobOnStreamClose Close Clob when stream is closed
	 * @return A character stream containing the characters data
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public Reader openCharacterStream(boolean closeClobOnStreamClose) throws SQLException
	{
		Reader result;

		synchronized( syncLock )
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			ClobReader clobReader = new ClobReader(this,nativeClob,errorFactory);
			Reader userReader = clobReader;

			// Create a limited reader so that it stops when the input data ends, but pass the clobReader to
			//  it so we can still access it later if needed.
			if (connection.implConnection.isTransactional())
				userReader = new LimitedReader(clobReader, Long.MAX_VALUE);

			// Set on the raw ClobReader, not on the wrappers, so closing the outer reader flushes
			// the Clob only if the wrappers pass close down.
			clobReader.closeClobOnClose = closeClobOnStreamClose;
			result = userReader;

			// Wrap the reader in a length limited one when the length is available.
			if (nativeClob.isLengthKnown())
			{
				long length = nativeClob.length();
				result = new LengthLimitedReader(userReader, length, connection, errorFactory);
			}

			setCharacterReader( result );
		}
		return result;
	}

	/**
	 * Returns a stream in which the <code>CLOB</code> value can be read as ASCII
	 * characters. Each byte in the stream is one ASCII characters.
	 * @return The stream in which the CLOB value can be read as a stream of ASCII
	 * characters
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public InputStream getAsciiStream() throws SQLException
	{
		TrackedInputStream result = null;
		synchronized( syncLock )
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			long length = nativeClob.length();
			if( length == 0 )
				return new ByteArrayInputStream( new byte[0] );
			InputStream inputStream = new ClobInputStream( this, nativeClob, errorFactory );

			// Buffer the stream, with a buffer of at most 128K.
			if (connection != null && connection.implConnection.isTransactional())
				inputStream = new BufferedInputStream( inputStream, (int)((length < 128*1024)? length : 128*1024) );

			result = new TrackedInputStream( inputStream, length, connection, errorFactory );
			setInputStream( result );
		}
		return result;
	}

	/**
	 * Returns a stream in which the <code>CLOB</code> value can be read as binary data.
	 * @param closeClobOnStreamClose Close Clob when stream is closed
	 * @return The stream in which the CLOB value can be read as binary data
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public InputStream openBinaryStream(boolean closeClobOnStreamClose) throws SQLException
	{
		InputStream result = null;
		synchronized( syncLock )
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			long length = nativeClob.length();
			if( length == 0 )
				return new ByteArrayInputStream( new byte[0] );
			ClobInputStream clobInputStream = new ClobInputStream( this, nativeClob, errorFactory );
			InputStream stream = null;

			// Buffer the stream, with a buffer of at most 128K.
			if ( connection != null && connection.implConnection.isTransactional())
			{
				stream = new BufferedInputStream(clobInputStream, (int) ((length < 128 * 1024) ? length : 128 * 1024));
			}
			else
			{
				stream = clobInputStream;
			}

			clobInputStream.closeClobOnClose = closeClobOnStreamClose;

			result = new TrackedInputStream( stream, length, connection, errorFactory );
			setInputStream( result );
		}
		return result;
	}

	/**
	 * Determines the character position at which the specified substring occurs in the
	 * <code>Clob</code> object.  The search begins at position <code>start</code>.
	 * @param pattern the substring for which to search
	 * @param start the position to begin searching from
	 * @return the position at which the substring appers in the <code>Clob</code>
	 * object.  The first character is at position 1.
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public long position( String pattern, long start ) throws SQLException
	{
		if( ( pattern == null ) || ( start <= 0 ) )
			throw errorFactory.createWithArgsDefault( 6069,
				new String[] {"Clob.position"} );
		// Checked before the lock and before the buffering switch; start == length + 1 is rejected
		// here, unlike getSubString.
		if( start > this.length() )
			throw errorFactory.createWithCode( 6077 );

		long result = -1;

		synchronized(syncLock)
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			if( autoBuffer )
			{
				// The first search turns buffering off for good and wraps storage so it can be
				// searched; this happens under syncLock.
				autoBuffer = false;
				wrapStorage();
			}

			try
			{
				result = nativeClob.position( pattern, start );
			}
			catch(SQLException sqle)
			{
				if (connection != null && connection.isConnectionFailure(sqle))
				{
					connection.markClosed(null);
					nativeClob = null;
					throw errorFactory.createWithCode( 6150 );
				}
				throw sqle;
			}
		}
		return result;
	}

	/**
	 * Determines the character position at which the specified <code>Clob</code>
	 * object <code>searchstr</code> appears in this <code>Clob</code> object.  The
	 * search begins at position <code>start</code>.
	 * @param searchstr the substring for which to search
	 * @param start the position at which to begin the search.  The first character
	 * is at position 1.
	 * @return the position at which the specified <code>Clob</code> object appears,
	 * otherwise -1
	 * @exception SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public long position( Clob searchstr, long start ) throws SQLException
	{
		if( ( searchstr == null ) || ( start <= 0 ) )
			throw errorFactory.createWithArgsDefault( 6069,
				new String[] {"Clob.position"} );
		if( start > this.length() )
			throw errorFactory.createWithCode( 6077 );

		long result = -1;

		synchronized(syncLock)
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			if( autoBuffer )
			{
				autoBuffer = false;
				wrapStorage();
			}

			// The whole search Clob is loaded into a String; a length above Integer.MAX_VALUE
			// wraps negative when cast.
			int length = (int)( searchstr.length() );
			try
			{
				result = nativeClob.position(searchstr.getSubString(1, length), start);
			}
			catch(SQLException sqle)
			{
				if (connection != null && connection.isConnectionFailure(sqle))
				{
					connection.markClosed(null);
					nativeClob = null;
					throw errorFactory.createWithCode( 6150 );
				}
				throw sqle;
			}
		}
		return result;
	}

	/**
	 * Retrieves a stream to be used to write Ascii characters to the <code>Clob</code>
	 * object at the position <code>pos</code>.
	 * @param pos the position at which to start writing to the <code>Clob</code>
	 * object.  The first character is at position 1.
	 * @return a stream to which ASCII encoded characters can be written
	 * @exception SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public OutputStream setAsciiStream( long pos ) throws SQLException
	{
		synchronized(syncLock)
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			if( pos <= 0 )
				throw errorFactory.createWithArgsDefault( 6069,
					new String[] {"setAsciiStream"} );
			// The new stream shares syncLock with this Clob and closes any OutputStream or Writer
			// opened earlier, since both kinds share one slot.
			OutputStream clobOutputStream = new ClobOutputStream( this, nativeClob, pos, syncLock, errorFactory );
			this.setOutputStream( clobOutputStream );
			return clobOutputStream;
		}
	}

	/**
	 * Retrieves a stream to be used to write a stream of characters to the
	 * <code>Clob</code> object at position <code>pos</code>.
	 * @param pos the position at which to start writing to the <code>Clob</code>
	 * object.  The first character is at position 1.
	 * @return the stream to which Unicode encoded characters can be written
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public Writer setCharacterStream( long pos ) throws SQLException
	{
		synchronized(syncLock)
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			if( pos <= 0 )
				throw errorFactory.createWithArgsDefault( 6069,
					new String[] {"setCharacterStream"} );
			ClobWriter clobWriter = new ClobWriter( this, nativeClob, pos, syncLock, errorFactory );
			this.setOutputStream( clobWriter );
			return clobWriter;
		}
	}

	/**
	 * Writes the given Java <code>String</code> to the <code>Clob</code> object starting
	 * at position <code>pos</code>.
	 * @param pos the position at which to start writing to the <code>Clob</code> object.
	 * @param str the string to be written to the <code>Clob</code> object
	 * @return the number of characters written
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public int setString( long pos, String str ) throws SQLException
	{
		// A null str throws NullPointerException here, before any check.
		return setString( pos, str, 0, str.length() );
	}

	/**
	 * Writes the given Java <code>String</code> to the <code>Clob</code> object starting
	 * at position <code>pos</code>.
	 * @param pos the position at which to start writing to the <code>Clob</code> object.
	 * @param str the string to be written to the <code>Clob</code> object
	 * @param offset the offset in <code>str</code> at which to start reading in the characters
	 * @param length the number of characters to be written
	 * @return the number of characters written
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public int setString( long pos, String str, int offset, int length ) throws SQLException
	{
		synchronized(syncLock)
		{
			int result = 0;
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			// A zero length returns before the argument checks, so pos and offset are not
			// validated in that case.
			if (length == 0)
				return 0;
			// offset + length can overflow int for very large values and slip past this check.
			if( pos <= 0 || length < 0 || offset < 0 || offset + length > str.length() )
				throw errorFactory.createWithArgsDefault( 6069,
					new String[] {"setString"} );
			char [] chars = str.toCharArray();
			result = 0;
			try
			{
				result = this.nativeClob.writeChars(pos,chars,offset,length);
			}
			catch(SQLException sqle)
			{
				if (connection != null && connection.isConnectionFailure(sqle))
				{
					connection.markClosed(null);
					nativeClob = null;
					throw errorFactory.createWithCode( 6150 );
				}
				throw sqle;
			}
			return result;
		}
	}

	/**
	 * Truncates the <code>Clob</code> to <code>len</code> characters.  <code>len</code>
	 * must not be negative or greater than the current length.
	 * @param len the length to which the <code>Clob</code> object should be truncated
	 * @throws SQLException if there is an error accessing the <code>Clob</code> object.
	 */
	public void truncate( long len ) throws SQLException
	{
		synchronized(syncLock)
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			// Truncating to the current length is allowed; only negative values or growth are
			// refused.
			if( len < 0 || len > length() )
				throw errorFactory.createWithArgsDefault( 6069,
					new String[] {"truncate"} );

			try
			{
				nativeClob.truncate(len);
			}
			catch(SQLException sqle)
			{
				if (connection != null && connection.isConnectionFailure(sqle))
				{
					connection.markClosed(null);
					nativeClob = null;
					throw errorFactory.createWithCode( 6150 );
				}
				throw sqle;
			}
		}
	}
	/**
	 * Streams are closed before the flush so pending writer data reaches nativeClob first;
	 * afterwards the null nativeClob makes every call fail with 6009. A second call only re-closes
	 * empty slots.
	 */
	private final void freeResources() throws SQLException
	{
		closeInputStream();
		closeCharacterReader();
		closeOutputStream();
		if( nativeClob != null )
		{
			nativeClob.flush();
			nativeClob = null;
		}
	}

	/**
	 * Wrap the underlying ClobBase derivative with a class that can
	 * do more advanced stuff, like enable the ChunkedClob and SearchableClob.
	 */
	private final void wrapStorage() throws SQLException
	{
		// Order matters: chunking wraps first, so the search check asks the chunked wrapper
		// whether it supports search.
		int chunkSize = (int)( nativeClob.getChunkSize() );
		// If a chunked implementation is available (> 0), enable it
		if( chunkSize > 0 )
			nativeClob = new ChunkedClob( chunkSize, nativeClob, errorFactory );

		// If buffering is disabled and the underlying ClobBase
		// doesn't support searching, then enable the searchable clob.
		if( ( autoBuffer == false ) && ( nativeClob.supportsSearch() == false ) )
			nativeClob = new SearchableClob( nativeClob, errorFactory );
	}

	/**
	 * When a Reader is created, it should be cached in the Clob.
	 * When future Readers are created, this one should be closed.
	 */
	private final void setCharacterReader( Reader reader )
	{
		closeCharacterReader();
		characterReader = reader;
	}

	/**
	 * Closes the underlying characterReader, if it exists.
	 */
	private final void closeCharacterReader()
	{
		if( characterReader != null )
		{
			try
			{
				characterReader.close();
			}
			catch( IOException e )
			{
				// if it's closed, don't worry about it
			}
			characterReader = null;
		}
	}

	/**
	 * When an InputStream is created, it should be cached in the Clob.
	 * When future InputStreams are created, this one should be closed.
	 */
	private final void setInputStream( InputStream stream )
	{
		closeInputStream();
		inputStream = stream;
	}

	/**
	 * Closes the underlying InputStream, if it exists.
	 */
	private final void closeInputStream()
	{
		if( inputStream != null )
		{
			try
			{
				inputStream.close();
			}
			catch( IOException e )
			{
				//if it's already closed/invalid, don't worry about it
			}
			inputStream = null;
		}
	}

	/**
	 * When an OutputStream or Writer is created, it should be
	 * cached in the Clob.  When future OutputStreams or Writers are
	 * created, this one should be closed.
	 */
	private final void setOutputStream( Object output )
	{
		closeOutputStream();
		lastOutputStream = output;
	}

	/**
	 * Closes the underlying OutputStream or Writer, if it exists.
	 */
	private final void closeOutputStream()
	{
		if( lastOutputStream != null )
		{
			try
			{
				if( lastOutputStream instanceof OutputStream )
					((OutputStream)lastOutputStream).close();
				else if( lastOutputStream instanceof Writer )
					((Writer)lastOutputStream).close();
				else
				{
					// Only OutputStream or Writer instances are ever stored here; anything else is
					// only logged and then dropped.
					DebugLog.log( "Invalid lastOutputStream object", false );
				}
			}
			catch( IOException e )
			{
				// if it's closed, don't worry about it
			}
			lastOutputStream = null;
		}
	}

	public void free()
	throws SQLException
	{
		// Clear everything, free's the resources
		freeResources();
	}
	public Reader getCharacterStream(long startPos, long length)
	throws SQLException
	{
		Reader result;
		if( ( startPos <= 0 ) || ( length < 0 ) )
			throw errorFactory.createWithArgsDefault( 6069,
				new String[] {"Clob.getCharacterStream"} );
		synchronized( syncLock )
		{
			if (nativeClob == null ||
			    (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1)))
				throw errorFactory.createWithCode( 6009 );

			long maxLength = nativeClob.length();
			// Unlike getSubString, a range that runs past the end is an argument error (6069)
			// rather than being clipped.
			if( ( startPos - 1 ) > ( maxLength ) )
				throw errorFactory.createWithCode( 6077 );
	
			if( ( startPos - 1 + length ) > ( maxLength ) )
				 throw errorFactory.createWithArgsDefault( 6069, new String[] 
					{"Clob.getCharacterStream"} );
			// This reader starts at startPos and stops after length chars, so the
			// LengthLimitedReader limit matches its range.
			ClobReader reader = new ClobReader( this, nativeClob, startPos, length, errorFactory );
			Reader userReader = reader;

			// Create a limited reader so that it stops when the input data ends.
			if (connection != null && connection.implConnection.isTransactional())
				userReader = new LimitedReader(reader, length);
			
			result = new LengthLimitedReader(userReader,length,connection, errorFactory);
			setCharacterReader( result );
		}
		return result;
	}
}
