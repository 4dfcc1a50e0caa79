/*
 * Presents a LobStream's bytes as an InputStream from the first byte, tracking a 0-based position
 * and a mark. The length is read once at construction, each read is clamped to it and passed to
 * the LobStream at position + 1, and SQL failures become IOExceptions with the same message.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.sybaseutil.DebugLog;

/**
 * Reads a LobStream as an InputStream from its start; the Blob counterpart of ClobInputStream.
 */
public class LOBInputStream extends InputStream {

private static String footprint = "$Revision$";

	private SybaseBlob owner;
	private LobStream nativeBlob;
	private ExceptionFactory errorFactory;
	private long position;
	private long mark;
	private long length;

	public boolean cacheable;

	public LOBInputStream(SybaseBlob owner, LobStream nativeBlob, ExceptionFactory errorFactory)
	throws SQLException {
		DebugLog.log("Must supply a LobStream", nativeBlob != null);
		this.owner = owner;
		this.nativeBlob = nativeBlob;
		this.errorFactory = errorFactory;
		length = nativeBlob.getLength();
	}

	@Override
	public int read() throws IOException {
		byte[] buffer = new byte[1];
		// Masking returns bytes 128 to 255 as positive values, so a byte 0xFF gives 255 and not
		// the end marker -1.
		return (read(buffer, 0, 1) <= 0) ? -1 : (buffer[0] & 0xFF);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (position >= length)
			return -1;
		// Clamps the request to the bytes left: with length 10, position 8 and len 5, only 2 bytes
		// are asked for.
		if (length - position < len)
			len = (int) (length - position);
		try {
			// LobStream positions start at 1.
			int bytesRead = nativeBlob.readBytes(b, off, position + 1, len);
			position += bytesRead;
			return bytesRead;
		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		}
	}

	@Override
	public int available() {
		return (int) Math.min(length - position, Integer.MAX_VALUE);
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public void mark(int max) {
		mark = position;
	}

	@Override
	public void reset() {
		position = mark;
	}
}
