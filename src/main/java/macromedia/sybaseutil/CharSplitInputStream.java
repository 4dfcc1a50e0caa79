/*
 * Exposes a Reader as an InputStream by emitting each char as two bytes, high byte first. The
 * highByteNext flag and pendingChar carry the split char between read calls. mark and reset map
 * byte positions onto the reader's char positions, restoring a half-read char when needed.
 */
package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class CharSplitInputStream extends InputStream {

    static private String footprint = "$Revision$";

    private Reader reader;
	boolean highByteNext = true;
	boolean markedHighByteNext = false;
	int pendingChar;

	public CharSplitInputStream(Reader reader) {
		super();
		this.reader = reader;
	}
	/**
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException {
		// Only the low byte of a char already taken from the reader is available without blocking.
		return highByteNext ? 0 : 1;
	}
	/**
	 * @see java.io.InputStream#close()
	 */
	public synchronized void close() throws IOException {
		reader.close();
	}
	/**
	 * @see java.io.InputStream#mark(int)
	 */
	public synchronized void mark(int readAheadLimit) {
		markedHighByteNext = highByteNext;
		try {
			// Two bytes make one char, so the limit rounds up: 5 bytes becomes 3 chars.
			reader.mark((readAheadLimit + 1) / 2);
		} catch (IOException ex) {
		}
		
	}
	/**
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() {
		return reader.markSupported();
	}
	/**
	 * @see java.io.InputStream#read()
	 */
	public synchronized int read() throws IOException {
		if (highByteNext) {
			int ch = reader.read();
			pendingChar = ch; 
			// At end of input the flag stays true, so every later read also returns -1.
			if (ch == -1) {
				return ch;
			}
			highByteNext = false;
			// For char 0x20AC this returns 0x20, and the next call returns 0xAC.
			return (ch >> 8) & 0xFF;
		}
		else {
			highByteNext = true;
			return pendingChar & 0xFF;
		}
	}
	/**
	 * @see java.io.InputStream#reset()
	 */
	public synchronized void reset() throws IOException {
		reader.reset();
		highByteNext = true;
		// If the mark fell between the two halves of a char, the char is read again to refill
		// pendingChar, so the next read returns its low byte.
		if (!markedHighByteNext) {
			read();
			highByteNext = false;
		}
	}
}
