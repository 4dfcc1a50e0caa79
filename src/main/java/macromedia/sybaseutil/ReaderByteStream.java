/*
 * Adapts a Reader to an InputStream that yields one byte per char, keeping only the low 8 bits,
 * and closes the reader when the stream is closed.
 */
package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class ReaderByteStream extends InputStream {

    static private String footprint = "$Revision$";

	Reader reader;

	public ReaderByteStream(Reader reader) {
		super();
		this.reader = reader;
	}
	/**
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		int i = reader.read();
		// The -1 end marker is left unmasked so callers still see end of input; U+0141 becomes
		// 0x41.
		if (i != -1) {
			i = i & 0xFF;
		}
		return i;
	}

	/**
	 * @see java.io.InputStream#close()
	 */
	public void close() throws IOException {
		reader.close();
	}
}
