/*
 * Forwards each LobStream operation it overrides to a wrapped stream held in the protected
 * delegate field. Subclasses such as ChunkedBlob can then change only the calls they need and
 * inherit pass-through for length, truncate, close, search and the seekable, cacheable and
 * max-length flags.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.DebugLog;

public class DelegatingBlob extends LobStream {

private static String footprint = "$Revision$";

	/**
	 * This is the wrapped stream, expected to be non-null; subclasses call it directly to reach
	 * the next layer.
	 */
	protected LobStream delegate;

	public DelegatingBlob(LobStream blob, ExceptionFactory exceptions) {
		super(exceptions);
		DebugLog.log(
			"Must supply the Blob to chain to",
			blob != null);
		delegate = blob;
	}

	@Override
	public long getLength() throws SQLException {
		return delegate.getLength();
	}

	@Override
	public int readBytes(byte[] bytes, int offset, long position, int bytesToRead)
	throws SQLException {
		return delegate.readBytes(bytes, offset, position, bytesToRead);
	}

	@Override
	public int writeBytes(long position, byte[] bytes, int offset, int bytesToWrite)
	throws SQLException {
		return delegate.writeBytes(position, bytes, offset, bytesToWrite);
	}

	@Override
	public void truncate(long length) throws SQLException {
		delegate.truncate(length);
	}

	@Override
	public void close() throws SQLException {
		delegate.close();
	}

	@Override
	public boolean isSeekable() {
		return delegate.isSeekable();
	}

	@Override
	public long position(byte[] pattern, long offset)
	throws SQLException {
		return delegate.position(pattern, offset);
	}

	@Override
	public long getMaxLength() {
		return delegate.getMaxLength();
	}

	@Override
	public boolean isCacheable() {
		return delegate.isCacheable();
	}
}
