/*
 * Abstract base for character LOB storage. Subclasses supply positional char reads and writes,
 * truncation, length and flush. The defaults here report no search support, no chunk size,
 * cacheable content and a known length.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.DebugLog;

public abstract class ClobBase {

private static String footprint = "$Revision$";

	protected ExceptionFactory exceptions;

	public ClobBase(ExceptionFactory exceptions) {
		DebugLog.log(
			"Must supply an exception generator",
			exceptions != null);
		this.exceptions = exceptions;
	}

	public boolean supportsSearch() {
		return false;
	}

	public long position(String searchString, long offset)
	throws SQLException {
		// Searching fails with error 6003 unless a subclass overrides it, as those returning true
		// from supportsSearch do.
		throw exceptions.createWithCode(6003);
	}

	public long getChunkSize() {
		return 0;
	}

	public abstract int readChars(char[] chars, int offset, long position, int numBytesToRead)
	throws SQLException;

	public abstract int writeChars(long position, char[] chars, int offset, int numBytesToWrite)
	throws SQLException;

	public abstract void truncate(long length) throws SQLException;

	public abstract long length() throws SQLException;

	public abstract void flush() throws SQLException;

	public boolean isCacheable() {
		return true;
	}

	public boolean isLengthKnown() {
		return true;
	}
}
