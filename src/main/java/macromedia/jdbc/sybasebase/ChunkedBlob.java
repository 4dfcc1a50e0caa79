/*
 * Splits each blob read and write into delegate calls of at most chunkSize bytes, advancing the
 * buffer offset and the blob position by the count each call reports. All other operations are
 * inherited pass-through.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public class ChunkedBlob extends DelegatingBlob {

private static String footprint = "$Revision$";

	private int chunkSize;

	public ChunkedBlob(int chunkSize, LobStream blob, ExceptionFactory exceptions) {
		super(blob, exceptions);
		this.chunkSize = chunkSize;
	}

	@Override
	public int readBytes(byte[] bytes, int offset, long position, int bytesToRead)
	throws SQLException {
		int remainingBytes = bytesToRead;
		while (remainingBytes > 0) {
			// For example, 10000 bytes with chunkSize 4096 become calls of 4096, 4096 and 1808;
			// the loop relies on each delegate call making progress.
			int bytesToGet = (remainingBytes < chunkSize) ? remainingBytes : chunkSize;
			int numBytesRead = super.delegate.readBytes(bytes, offset, position, bytesToGet);
			remainingBytes  -= numBytesRead;
			offset          += numBytesRead;
			position        += numBytesRead;
		}

		// The requested count is returned, not a sum of the delegate's results.
		return bytesToRead;
	}

	@Override
	public int writeBytes(long position, byte[] bytes, int offset, int bytesToWrite)
	throws SQLException {
		int remainingBytes = bytesToWrite;
		while (remainingBytes > 0) {
			int bytesToPut = (remainingBytes < chunkSize) ? remainingBytes : chunkSize;
			int numBytesWritten = super.delegate.writeBytes(position, bytes, offset, bytesToPut);
			remainingBytes     -= numBytesWritten;
			offset             += numBytesWritten;
			position           += numBytesWritten;
		}

		return bytesToWrite;
	}

	@Override
	public long getMaxLength() {
		// Reporting 0 means a caller that wraps only on a positive value, such as
		// SybaseBlob.initDelegates, will not wrap this stream again.
		return 0;
	}
}
