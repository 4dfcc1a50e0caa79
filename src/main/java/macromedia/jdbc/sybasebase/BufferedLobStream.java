/*
 * Serves byte reads from one array sized to the blob length plus one and indexed by blob position.
 * fillCache grows the cached range only at its edges, fetching just the missing bytes from the
 * delegate, and readBytes then copies out of the array. writeBytes and truncate drop the whole
 * cache, so the next read sizes the array and fills it again.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.DebugLog;

/**
 * Keeps one byte cache covering [cacheStart, cacheEnd] and fetches only the missing edges from the
 * delegate; the Blob counterpart of CachingClob.
 */
public class BufferedLobStream extends DelegatingBlob {

private static String footprint = "$Revision$";

	/**
	 * -1 marks an empty cache; otherwise cacheStart and cacheEnd are inclusive blob positions.
	 */
	private int cacheStart = -1;
	private int cacheEnd = -1;
	private byte[] cache = null;

	public BufferedLobStream(LobStream blob, ExceptionFactory exceptions) {
		super(blob, exceptions);
	}

	@Override
	public int readBytes(byte[] bytes, int offset, long position, int bytesToRead)
	throws SQLException {
		fillCache(position, bytesToRead);
		// position indexes the array directly, because each byte sits at its own blob position.
		System.arraycopy(cache, (int)position, bytes, offset, bytesToRead);
		return bytesToRead;
	}

	@Override
	public int writeBytes(long position, byte[] bytes, int offset, int bytesToWrite)
	throws SQLException {
		cacheStart = -1;
		cacheEnd = -1;
		cache = null;
		return super.delegate.writeBytes(position, bytes, offset, bytesToWrite);
	}

	@Override
	public void truncate(long length) throws SQLException {
		cacheStart = -1;
		cacheEnd = -1;
		cache = null;
		super.delegate.truncate(length);
	}

	protected byte[] getCacheBuffer() {
		return cache;
	}

	protected void fillCache(long blobOffset, int numBytesToRead)
	throws SQLException {
		DebugLog.log(
			"blobOffset must be positive",
			blobOffset > 0);
		DebugLog.log(
			"numBytesToRead must be non-negative",
			numBytesToRead >= 0);
		// Keeps the int casts below from overflowing; a range that goes past the limit raises code
		// 6066.
		if (blobOffset + numBytesToRead > Integer.MAX_VALUE - 1) {
			throw exceptionFactory.createWithCode(6066);
		}
		if (cache == null) {
			// Sized one larger than the length so 1-based positions up to the length fit.
			cache = new byte[(int) getLength() + 1];
		}
		int readStart = (int) blobOffset;
		int readEnd = (int) (blobOffset + numBytesToRead);
		if (cacheStart == -1 || cacheEnd == -1) {
			if (readEnd > readStart) {
				super.delegate.readBytes(cache, readStart, readStart, readEnd - readStart);
				cacheStart = readStart;
				cacheEnd = readEnd - 1;
			}
		} else {
			// For example, a read of 50 bytes at 10 caches 10 to 59; a later read of 10 bytes at 5
			// then fetches only 5 to 9.
			if (readStart < cacheStart) {
				super.delegate.readBytes(cache, readStart, readStart, cacheStart - readStart);
				cacheStart = readStart;
			}
			if (readEnd > cacheEnd + 1) {
				super.delegate.readBytes(cache, cacheEnd + 1, cacheEnd + 1, readEnd - (cacheEnd + 1));
				cacheEnd = readEnd - 1;
			}
		}
	}
}
