/*
 * Holds blob bytes in a temp buffer and implements the LobStream calls on it. The buffer is either
 * supplied directly or filled by copying an input stream in 1024-byte reads. Blob positions are
 * 1-based, so each read, write and search subtracts one before touching the 0-based buffer.
 * CodecExceptions from the buffer become SQLExceptions through the exception factory.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.MemoryTempBuffer;
import macromedia.sybaseutil.UtilTempBuffer;

public class InMemoryBlob extends LobStream {

private static String footprint = "$Revision$";

	private UtilTempBuffer buffer;

	public InMemoryBlob(ExceptionFactory exceptions, UtilTempBuffer blobData)
	throws SQLException {
		super(exceptions);
		buffer = blobData;
	}

	public InMemoryBlob(ExceptionFactory exceptions, InputStream blobData)
	throws SQLException {
		super(exceptions);
		try {
			buffer = new MemoryTempBuffer(2048);
			byte[] xferBuffer = new byte[1024];
			// Each read's count is written at the running offset until read returns -1; for
			// example, a 2500-byte stream read in full chunks lands in writes of 1024, 1024 and
			// 452.
			int numBytesRead = blobData.read(xferBuffer);
			long offset = 0;
			while (numBytesRead != -1) {
				buffer.writeBytesAt(
					offset,
					xferBuffer,
					0,
					numBytesRead);
				offset += numBytesRead;
				numBytesRead = blobData.read(xferBuffer);
			}
		}
		catch (Exception e) {
			// Any failure while copying, including I/O errors from the stream, is translated into
			// an SQLException.
			throw exceptions.translateException(e);
		}
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	@Override
	public long position(byte[] pattern, long offset)
	throws SQLException {
		// The scan starts at the 1-based offset. lobIndex walks the buffer and startIndex marks
		// the current candidate start.
		long lobLength = this.getLength();
		long lobIndex = offset - 1;
		int patternLength = pattern.length;
		int patternIndex = 0;
		long startIndex = lobIndex;
		try {
			while (patternIndex < patternLength) {
				// Running out of data before the whole pattern matches means no match; an empty
				// pattern skips the loop and returns offset itself.
				if (lobIndex == lobLength) { // end of blob
					return -1;
				}
				byte c = pattern[patternIndex++];
				// On a mismatch, the pattern restarts at startIndex+1, and the inner loop skips
				// ahead to the next byte equal to the pattern's first byte, which becomes the new
				// candidate.
				if (c != buffer.readByteAt(lobIndex++)) {
					patternIndex = 0;
					c = pattern[patternIndex++];
					lobIndex = startIndex + 1;
					while (true) {
						if (lobIndex == lobLength) {
							return -1;
						}
						if (c == buffer.readByteAt(lobIndex++)) {
							startIndex = lobIndex - 1;
							break;  // character matched
						}
					}
				}
			}
		} catch (Exception e) {
			throw exceptionFactory.translateException(e);
		}
		// Converts the 0-based start back to a 1-based position, so a match at buffer index 4
		// returns 5.
		return startIndex + 1;
	}

	@Override
	public int readBytes(byte[] bytes, int offset, long position, int bytesToRead)
	throws SQLException {
		try {
			// Position 1 maps to buffer index 0; the buffer's result is returned as the count
			// read.
			return buffer.readBytesAt(position-1, bytes, offset, bytesToRead);
		} catch (CodecException e) {
			throw exceptionFactory.translateException(e);
		}
	}

	@Override
	public int writeBytes(long position, byte[] bytes, int offset, int bytesToWrite)
	throws SQLException {
		try {
			return buffer.writeBytesAt(position-1, bytes, offset, bytesToWrite);
		} catch (CodecException e) {
			throw exceptionFactory.translateException(e);
		}
	}

	@Override
	public void truncate(long length) throws SQLException {
		try {
			// The length is narrowed to int before it reaches the buffer.
			buffer.truncate((int) length);
		} catch (CodecException e) {
			throw exceptionFactory.translateException(e);
		}
	}

	@Override
	public long getLength() throws SQLException {
		return buffer.getLength();
	}

	@Override
	public void close() throws SQLException {
		try {
			buffer.clear();
		} catch (CodecException e) {
			throw exceptionFactory.translateException(e);
		}
	}

}
