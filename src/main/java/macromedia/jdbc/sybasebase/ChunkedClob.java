/*
 * Chunks CLOB character reads and writes into calls of at most chunkSize chars on the chained
 * CLOB, moving the array offset and CLOB position forward by each call's count. Both methods
 * return the originally requested count.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public class ChunkedClob extends ChainedClobData {

private static String footprint = "$Revision$";

	private int chunkSize;

	public ChunkedClob(int chunkSize, ClobBase clob, ExceptionFactory exceptions) {
		super(clob, exceptions);
		this.chunkSize = chunkSize;
	}

	@Override
	public int readChars(char[] chars, int offset, long position, int numBytesToRead)
	throws SQLException {
		int remainingChars = numBytesToRead;
		while (remainingChars > 0) {
			// For example, 2500 chars with chunkSize 1024 are fetched as 1024, 1024 and 452.
			int charsToGet = (remainingChars < chunkSize) ? remainingChars : chunkSize;
			int numCharsRead = super.chained.readChars(chars, offset, position, charsToGet);
			remainingChars  -= numCharsRead;
			offset          += numCharsRead;
			position        += numCharsRead;
		}

		return numBytesToRead;
	}

	@Override
	public int writeChars(long position, char[] chars, int offset, int numBytesToWrite)
	throws SQLException {
		int remainingChars = numBytesToWrite;
		int charsToPut = chunkSize;
		while (remainingChars > 0) {
			charsToPut = (remainingChars < chunkSize) ? remainingChars : chunkSize;
			// Each call's actual count drives the advance, so a short write is retried from where
			// it stopped.
			int numCharsWritten = super.chained.writeChars(position, chars, offset, charsToPut);
			remainingChars     -= numCharsWritten;
			offset             += numCharsWritten;
			position           += numCharsWritten;
		}

		return numBytesToWrite;
	}

	@Override
	public long getChunkSize() {
		// Returns 0, so this wrapper reports no chunk size of its own to callers.
		return 0;
	}
}
