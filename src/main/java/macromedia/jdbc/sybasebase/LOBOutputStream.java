/*
 * Writes bytes into a LobStream at a 1-based position that advances with each write. Every write
 * holds the lock object passed in, and close only detaches the LobStream, after which every write,
 * even an empty one, fails with error 6009.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Writes into a LobStream from the given 1-based position; the Blob counterpart of
 * ClobOutputStream.
 */
public class LOBOutputStream extends OutputStream {

private static String footprint = "$Revision$";

	private SybaseBlob blob;
	private LobStream nativeBlob;
	private Object lock;
	private long position;
	private ExceptionFactory errorFactory;

	public LOBOutputStream(SybaseBlob blob, LobStream nativeBlob, long position, Object lock, ExceptionFactory errorFactory) {
		this.blob = blob;
		this.nativeBlob = nativeBlob;
		this.lock = lock;
		this.errorFactory = errorFactory;
		// Positions below 1 are raised to 1, so 0 or -5 both start at the first byte.
		this.position = (position >= 1) ? position : 1;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		synchronized (lock) {
			if (nativeBlob == null)
				throw new IOException(errorFactory.createWithCode(6009).getMessage());
			if (len == 0)
				return;
			if (off < 0 || off + len > b.length)
				throw new IOException(errorFactory.createWithArgsDefault(6069, new String[] {"write"}).getMessage());
			try {
				int writeCount = nativeBlob.writeBytes(position, b, off, len);
				// The position moves by the count actually written before a short write is
				// reported as error 6079.
				position += writeCount;
				if (writeCount != len)
					throw errorFactory.createWithCode(6079);
			} catch (SQLException sqle) {
				throw new IOException(sqle.getMessage());
			}
		}
	}

	@Override
	public void close() {
		nativeBlob = null;
	}
}
