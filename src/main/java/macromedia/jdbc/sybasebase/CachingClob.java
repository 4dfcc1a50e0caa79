/*
 * Keeps a char-array copy of the wrapped CLOB so that reads come from memory. readChars first asks
 * fillCache to pull any missing span from the chained CLOB, then copies out of the array.
 * writeChars drops the array before passing the write through. The array is indexed directly by
 * 1-based CLOB position and holds one contiguous range, cacheStart to cacheEnd, which only grows
 * at either end.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.DebugLog;

public class CachingClob extends ChainedClobData {

private static String footprint = "$Revision$";

	/**
	 * These are the inclusive bounds of the cached range in CLOB positions; -1 in both means
	 * nothing is cached yet.
	 */
	private int cacheStart = -1;
	private int cacheEnd = -1;
	/**
	 * The array is sized on first fill so that its index equals the CLOB position; it is null
	 * until then and again after any write.
	 */
	private char[] cache = null;

	public CachingClob(ClobBase clob, ExceptionFactory exceptions) {
		super(clob, exceptions);
	}

	@Override
	public int readChars(char[] chars, int offset, long position, int numBytesToRead)
	throws SQLException {
		fillCache(position, numBytesToRead);
		// Because the array is indexed by CLOB position, the position is the source index itself,
		// so position 5 reads from cache[5].
		System.arraycopy(cache, (int)position, chars, offset, numBytesToRead);
		return numBytesToRead;
	}

	@Override
	public int writeChars(long position, char[] chars, int offset, int numBytesToWrite)
	throws SQLException {
		// Invalidate the cache.
		cacheStart = -1;
		cache = null;
		return super.chained.writeChars(position, chars, offset, numBytesToWrite);
	}

	protected char[] getCache() {
		return cache;
	}

	protected void fillCache(long clobOffset, int numCharsToRead)
	throws SQLException {
		DebugLog.log(
			"clobOffset must be positive",
			clobOffset > 0);
		DebugLog.log(
			"numCharsToRead must be non-negative",
			numCharsToRead >= 0);
		ensureCacheAllocated();
		// Capping the end here keeps the int casts below from overflowing.
		if (clobOffset + numCharsToRead > 1073741823L) {
			throw exceptions.createWithCode(6066);
		}
		int cacheReadStart = (int) clobOffset;
		int cacheReadEnd = (int) (clobOffset + numCharsToRead);

		// With an empty cache, exactly the requested span is read; for example, offset 3 with 4
		// chars fills cache[3..6] and sets the bounds to 3 and 6.
		if (cacheStart == -1 || cacheEnd == -1) {
			DebugLog.log(
				"Invalid Cache State",
				cacheStart == -1 && cacheEnd == -1);
			int fillLength = cacheReadEnd - cacheReadStart;
			if (fillLength > 0) {
				// Array offset and CLOB position are the same number, which keeps the
				// position-indexed layout.
				super.chained.readChars(cache, cacheReadStart, cacheReadStart, fillLength);
				cacheStart = cacheReadStart;
				cacheEnd = cacheReadEnd - 1;
			}
		} else {
			// Otherwise the range is extended downward and/or upward so it stays contiguous; a
			// request wholly inside the cached range causes no read.
			if (cacheReadStart < cacheStart) {
				int fillLength = cacheStart - cacheReadStart;
				if (fillLength > 0) {
					super.chained.readChars(cache, cacheReadStart, cacheReadStart, fillLength);
					cacheStart = cacheReadStart;
				}
			}
			if (cacheReadEnd > cacheEnd) {
				int writeStart = cacheEnd + 1;
				int fillStart = writeStart;
				int fillLength = cacheReadEnd - writeStart;
				if (fillLength > 0) {
					super.chained.readChars(cache, writeStart, fillStart, fillLength);
					cacheEnd = cacheReadEnd - 1;
				}
			}
		}
	}

	private final void ensureCacheAllocated() throws SQLException {
		if (cache == null) {
			int blobSize;
			try {
				blobSize = (int) length();
			} catch (Exception e) {
				throw exceptions.createWithCode(6066);
			}
			// The one extra slot exists because positions start at 1, so index length holds the
			// last char.
			cache = new char[blobSize + 1];
		}
	}

}
