package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.DebugLog;

/**
 * Base for byte LOB stores, the Blob counterpart of ClobBase; by default it cannot search, has no
 * chunk size and is cacheable. Positions are 1-based.
 */
public abstract class LobStream {

private static String footprint = "$Revision$";

	protected ExceptionFactory exceptionFactory;

	public LobStream(ExceptionFactory exceptionFactory) {
		DebugLog.log(
			"Must supply an exception generator",
			exceptionFactory != null);
		this.exceptionFactory = exceptionFactory;
	}

	public abstract long getLength() throws SQLException;

	public abstract int readBytes(byte[] bytes, int offset, long position, int bytesToRead)
	throws SQLException;

	public abstract int writeBytes(long position, byte[] bytes, int offset, int bytesToWrite)
	throws SQLException;

	public abstract void truncate(long length) throws SQLException;

	public abstract void close() throws SQLException;

	public boolean isSeekable() {
		return false;
	}

	public long position(byte[] pattern, long offset)
	throws SQLException {
		throw exceptionFactory.createWithCode(6003);
	}

	public long getMaxLength() {
		return 0;
	}

	public boolean isCacheable() {
		return true;
	}
}
