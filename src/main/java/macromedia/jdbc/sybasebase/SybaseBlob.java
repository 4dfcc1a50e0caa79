/*
 * Implements java.sql.Blob over a LobStream delegate, guarding delegate access with a lock that is
 * the connection when one exists. Most public methods first fail with 6009 when the delegate is
 * gone, the connection has no implementation connection, or it uses protocol version 1. They then
 * call the delegate; on a fatal connection error they detach the connection and delegate and throw
 * 6150. initDelegates adds a ChunkedBlob wrapper for a positive max length and a SearchableBlob
 * wrapper when the delegate cannot search, deferring the latter until the first position call when
 * pendingSetup is set.
 */
package macromedia.jdbc.sybasebase;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import macromedia.sybaseutil.DebugLog;

/**
 * <p>Implementation of the java.sql.Blob interface.</p>
 */

public class SybaseBlob implements Blob {

private static String footprint = "$Revision$";

	/**
	 * This is the current stream, possibly wrapped by initDelegates; it becomes null after a fatal
	 * error or free, after which the guarded calls fail with 6009.
	 */
	private LobStream delegate;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Stays true while SearchableBlob wrapping is deferred; the first position call clears it.
	 */
	private boolean pendingSetup;
	BaseConnection connection;
	/**
	 * The monitor for all delegate access is the connection when present, so blobs sharing a
	 * connection share a lock; otherwise it is this blob.
	 */
	Object lock;
	ExceptionFactory exceptions;

	public SybaseBlob(LobStream blob, BaseConnection connection, ExceptionFactory exceptions)
	throws SQLException {
		// Passing true always defers search wrapping; connection and lock are then assigned the
		// same values again.
		this(blob, connection, true, exceptions);
		this.connection = connection;
		if (connection != null) {
			lock = connection;
		} else {
			lock = this;
		}
	}

	/**
	 * @param transactionScoped when true, wrapping the delegate for searching
	 * is deferred until the first call to position.
	 */
	public SybaseBlob(LobStream blob,
	                 BaseConnection connection,
	                 boolean transactionScoped,
	                 ExceptionFactory exceptions)
	throws SQLException {
		DebugLog.log(
			"Must supply a native Blob implementation",
			blob != null);
		DebugLog.log(
			"Must supply a BaseExceptions object",
			exceptions != null);
		delegate = blob;
		pendingSetup = transactionScoped;
		this.exceptions = exceptions;
		inputStream = null;
		outputStream = null;
		this.connection = connection;
		if (connection != null) {
			lock = connection;
		} else {
			lock = this;
		}
		// Must run after delegate and pendingSetup are set, because initDelegates reads both.
		initDelegates();
	}

	public long length() throws SQLException {
		long temp_length = 0;
		synchronized (lock) {
			// Each guarded method repeats this check: no delegate, a missing implementation
			// connection or protocol version 1 all fail with 6009.
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			try {
				temp_length = delegate.getLength();
			} catch (SQLException e) {
				// A fatal error drops the implementation connection and the delegate so that later
				// calls hit the 6009 guard; other errors are rethrown unchanged.
				if (connection != null && connection.isFatalError(e)) {
					connection.setImplConnection(null);
					delegate = null;
					throw exceptions.createWithCode(6150);
				}
				throw e;
			}
		}
		return temp_length;
	}

	public byte[] getBytes(long position, int length) throws SQLException {
		if (position <= 0 || length < 0) {
			String args[] = new String[1];
			args[0] = "Blob.getBytes";
			throw exceptions.createWithArgsDefault(
				6069, args);
		}

		byte[] result;

		synchronized (lock) {
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			// length() takes the same lock again, which Java's reentrant monitors allow.
			long blobLength = length();
			// A start one past the end is accepted and yields an empty array, while anything
			// further fails with 6077. Over-long reads are clipped, so for a 100-byte blob,
			// position 91 with length 20 returns 10 bytes.
			if ((position - 1) > blobLength) {
				throw exceptions.createWithCode(
					6077);
			}
			if ((position - 1) + length > blobLength) {
				try {
					length = (int) (blobLength - (position - 1));
				} catch (Exception e) {
					exceptions.createWithCode(
						6065);
				}
			}
			// The array is sized to the clipped length, so its size is what the caller receives.
			result = new byte[length];
			try {
				delegate.readBytes(result, 0, position, length);
			} catch (SQLException e) {
				if (connection != null && connection.isFatalError(e)) {
					connection.setImplConnection(null);
					delegate = null;
					throw exceptions.createWithCode(6150);
				}
				throw e;
			}
		}
		return result;
	}

	public InputStream getBinaryStream() throws SQLException {
		InputStream retVal = null;
		synchronized (lock) {
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			long length = delegate.getLength();
			// An empty blob gets a plain empty stream that is neither tracked nor swapped in as
			// the current input stream.
			if (length == 0) {
				return new ByteArrayInputStream(new byte[0]);
			}

			LOBInputStream in = new LOBInputStream(this,
			                                       delegate,
			                                       exceptions);
			// The LOB stream takes the delegate's cacheable flag; openStream instead takes it from
			// the caller.
			in.cacheable = delegate.isCacheable();

			// On a transactional connection the stream is buffered, with a buffer the size of the
			// blob capped at 65536 bytes, for example 1000 for a 1000-byte blob.
			InputStream buf = (connection != null && connection.implConnection.isTransactional()) ?
				new BufferedInputStream(
					in,
					(length < 65536) ? (int) length : 65536
				) : in;
			retVal = new TrackedInputStream(buf, length, connection, exceptions);
			// Opening a new stream closes the previous input stream held by this blob.
			replaceInputStream(retVal);
		}
		return retVal;
	}

	public InputStream openStream(boolean trackThis) throws SQLException {
		InputStream retVal = null;
		synchronized (lock) {
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			long length = delegate.getLength();
			if (length == 0) {
				return new ByteArrayInputStream(new byte[0]);
			}

			LOBInputStream in = new LOBInputStream(this,
			                                       delegate,
			                                       exceptions);
			// This matches getBinaryStream except that the caller decides the cacheable flag.
			in.cacheable = trackThis;

			InputStream buf = (connection != null && connection.implConnection.isTransactional()) ?
				new BufferedInputStream(
					in,
					(length < 65536) ? (int) length : 65536
				) : in;
			retVal = new TrackedInputStream(buf, length, connection, exceptions);
			replaceInputStream(retVal);
		}
		return retVal;
	}

	public long position(byte[] pattern, long position) throws SQLException {
		if (pattern == null || position <= 0) {
			String args[] = new String[1];
			args[0] = "Blob.position";
			throw exceptions.createWithArgsDefault(
				6069, args);
		}
		// This check runs before the lock is taken, and a start beyond the last byte fails with
		// 6077.
		if (position > length()) {
			throw exceptions.createWithCode(6077);
		}
		synchronized (lock) {
			// The first search clears the deferral and reruns initDelegates, which now adds the
			// SearchableBlob wrapper if needed. Repeating the chunk check adds no second
			// ChunkedBlob, because a ChunkedBlob reports a max length of 0.
			if (pendingSetup) {
				pendingSetup = false;
				initDelegates();
			}
		}
		long result = -1;
		synchronized (lock) {
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			try {
				result = delegate.position(pattern, position);
			} catch (SQLException e) {
				if (connection != null && connection.isFatalError(e)) {
					connection.setImplConnection(null);
					delegate = null;
					throw exceptions.createWithCode(6150);
				}
				throw e;
			}
		}
		return result;
	}

	public long position(Blob pattern, long position) throws SQLException {
		if (pattern == null || position <= 0) {
			String args[] = new String[1];
			args[0] = "Blob.position";
			throw exceptions.createWithArgsDefault(
				6069, args);
		}
		if (position > length()) {
			throw exceptions.createWithCode(6077);
		}
		synchronized (lock) {
			if (pendingSetup) {
				pendingSetup = false;
				initDelegates();
			}
		}
		long result = -1;
		synchronized (lock) {
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			// The whole pattern blob is read into a byte array, so its length must fit an int;
			// failing to obtain it gives 6064.
			int patternLen;
			try {
				patternLen = (int)pattern.length();
			} catch (Exception e) {
				throw exceptions.createWithCode(6064);	
			}

			try {
				byte bytePattern[] = pattern.getBytes(1,patternLen);
				result = delegate.position(bytePattern, position);
			} catch (SQLException e) {
				if (connection != null && connection.isFatalError(e)) {
					connection.setImplConnection(null);
					delegate = null;
					throw exceptions.createWithCode(6150);
				}
				throw e;
			}
		}
		return result;
	}

	public int setBytes(long position, byte[] bytes) throws SQLException {
		return setBytes(position, bytes, 0, bytes.length);
	}

	public int setBytes(long position, byte bytes[], int offset, int length)
	throws SQLException {
		synchronized (lock) {
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			// A zero length returns 0 before the argument checks, so even a bad position succeeds
			// when length is 0.
			if (length == 0) {
				return 0;
			}
			int written = 0;
			// offset plus length must fit the array; for example, a 10-byte array accepts offset 4
			// with length 6 but not 7.
			if ((position <= 0) ||
			    (length < 0) ||
			    (offset < 0) ||
			    (offset + length > bytes.length)) {
				String args[] = new String[1];
				args[0] = "setBytes";
				throw exceptions.createWithArgsDefault(
					6069, args);
			}

			try {
				written =
					delegate.writeBytes(
						position,
						bytes,
						offset,
						length);
			} catch (SQLException e) {
				if (connection != null && connection.isFatalError(e)) {
					connection.setImplConnection(null);
					delegate = null;
					throw exceptions.createWithCode(6150);
				}
				throw e;
			}
			return written;
		}
	}

	public OutputStream setBinaryStream(long position) throws SQLException {
		OutputStream retVal = null;
		synchronized (lock) {
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			if (position <= 0) {
				String args[] = new String[1];
				args[0] = "setBinaryStream";
				throw exceptions.createWithArgsDefault(
					6069, args);
			}
			// The output stream writes from the given position and shares this blob's lock;
			// opening it closes any previous output stream.
			retVal = new LOBOutputStream(this, delegate, position, lock, exceptions);
			replaceOutputStream(retVal);
		}
		return retVal;
	}

	public void truncate(long length) throws SQLException {
		synchronized (lock) {
			if ((delegate == null) ||
			    (connection != null &&
			    (connection.implConnection == null ||
			    connection.implConnection.protocolVersion == 1))) {
				throw exceptions.createWithCode(6009);
			}

			// Only shrinking or keeping the length is allowed, so a length above the current one
			// fails with 6069.
			if (length < 0 || length > length()) {
				String args[] = new String[1];
				args[0] = "truncate";
				throw exceptions.createWithArgsDefault(
					6069, args);
			}

			try {
				delegate.truncate(length);
			} catch (SQLException e) {
				if (connection != null && connection.isFatalError(e)) {
					connection.setImplConnection(null);
					delegate = null;
					throw exceptions.createWithCode(6150);
				}
				throw e;
			}
		}
	}

	/**
	 * Closes any open streams and then the delegate, leaving the delegate null so later guarded
	 * calls fail.
	 */
	private final void releaseStreams() throws SQLException {
		replaceInputStream(null);
		replaceOutputStream(null);
		if (delegate != null) {
			delegate.close();
			delegate = null;
		}
	}

	private final void initDelegates() throws SQLException {
		// Wrap in a ChunkedBlob when the delegate reports a chunk size.
		int streamBufferSize = (int)this.delegate.getMaxLength();
		// The max length is narrowed to int, and a positive value becomes the chunk size.
		if (streamBufferSize > 0) {
			delegate = new ChunkedBlob(streamBufferSize, delegate, exceptions);
		}

		// Wrap in a SearchableBlob if the delegate cannot search itself
		if (!pendingSetup && !delegate.isSeekable()) {
			delegate = new SearchableBlob(delegate, exceptions);
		}
	}

	/**
	 * Closes the current InputStream object (if any) and replaces it.
	 * @param streamData InputStream object
	 */
	private final void replaceInputStream(InputStream streamData) {
		if (inputStream != null) {
			try {
				// Close failures are ignored so that the replacement always happens.
				inputStream.close();
			} catch (IOException e) {}
		}
		inputStream = streamData;
	}

	/**
	 * Closes the current OutputStream object (if any) and replaces it.
	 * @param streamData OutputStream object
	 */
	private final void replaceOutputStream(OutputStream streamData) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {}
		}
		outputStream = streamData;
	}

	public void free() throws SQLException {
		// After free, the delegate is null and guarded calls fail with 6009.
		releaseStreams();
	}

	public InputStream getBinaryStream(long pos, long length)
		throws SQLException {
		String args[] = new String[1];
		args[0] = "Blob.getBinaryStream()";
		// The positional stream variant always fails with 6137.
		throw exceptions.createWithArgsDefault(
			6137, args);
	}
}
