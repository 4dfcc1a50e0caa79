/*
 * Stores CLOB text in a temp buffer as two bytes per char, so char position p occupies bytes
 * 2(p-1) and 2(p-1)+1. The buffer is either supplied or built by encoding a Reader 1024 chars at a
 * time, high byte first. Reads decode byte pairs back to chars high byte first, and writes encode
 * through ByteUtil.charsToBytes. length and truncate halve or double byte counts, and position
 * scans the byte pairs directly.
 */
package macromedia.jdbc.sybasebase;

import java.io.Reader;
import java.sql.SQLException;

import macromedia.sybaseutil.ByteUtil;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.MemoryTempBuffer;
import macromedia.sybaseutil.UtilTempBuffer;

public class Utf16Clob extends ClobBase {

private static String footprint = "$Revision$";

	private UtilTempBuffer buffer;

	public Utf16Clob(ExceptionFactory exceptions, UtilTempBuffer clobData)
	throws SQLException {
		super(exceptions);
		buffer = clobData;
	}

	public Utf16Clob(ExceptionFactory exceptions, Reader clobData)
	throws SQLException {
		super(exceptions);
		try {
			buffer = new MemoryTempBuffer(2, 16);
			int chunkSize = 1024;
			char[] xferBuffer = new char[chunkSize];
			// This buffer is twice the char buffer's size, since each char becomes two bytes.
			byte[] byteBuffer = new byte[chunkSize<<1];
			int numCharsRead = clobData.read(xferBuffer);
			long srcOffset = 0;
			while (numCharsRead != -1) {
				// Expand the char[] to byte[] with most sig byte first
				int byteBufferIndex = 0;
				for (int i = 0; i < numCharsRead;) {
					// For example, char 0x4E2D becomes the bytes 0x4E then 0x2D.
					byteBuffer[byteBufferIndex++] = (byte)((xferBuffer[i] >>> 8) & 0xff);
					byteBuffer[byteBufferIndex++] = (byte)(xferBuffer[i++] & 0xff);
				}
				buffer.writeBytesAt(
					srcOffset,
					byteBuffer,
					0,
					byteBufferIndex);
				// The offset advances by bytes written, which is twice the chars read.
				srcOffset += byteBufferIndex;
				numCharsRead = clobData.read(xferBuffer);
			}
		}
		catch (Exception e) {
			throw exceptions.translateException(e);
		}
	}

	@Override
	public boolean supportsSearch() {
		return true;
	}

	@Override
	public long position(String searchString, long offset)
	throws SQLException {
		// All indices here are byte offsets; a CLOB of 10 chars has lobLength 20, and offset 3
		// starts at byte 4.
		long lobLength = this.length() << 1;
		long lobIndex = (offset - 1) << 1;
		long srchLength = searchString.length();
		long srchIndex = 0;
		byte[] byteBuffer = new byte[2];
		long startIndex = lobIndex;
		try {
			while (srchIndex < srchLength) {
				if (lobIndex == lobLength) { // end of clob
					return -1;
				}
				char c = searchString.charAt((int) srchIndex++);
				buffer.readBytesAt(lobIndex, byteBuffer, 0, 2);
				lobIndex += 2;
				// On a mismatch, the search string restarts at the char after the candidate start,
				// and the inner loop advances two bytes at a time to the next char equal to its
				// first char.
				if (c != (char)(((byteBuffer[0] & 0xff) << 8) + (byteBuffer[1] & 0xff))) {
					srchIndex = 0;
					c = searchString.charAt((int) srchIndex++);
					lobIndex = startIndex + 2;
					while (true) {
						if (lobIndex >= lobLength) { // end of clob
							return -1;
						}
						buffer.readBytesAt(lobIndex, byteBuffer, 0, 2);
						lobIndex += 2;
						if (c == (char)(((byteBuffer[0] & 0xff) << 8) + (byteBuffer[1] & 0xff))) {
							startIndex = lobIndex - 2;
							break;  // character matched
						}
					}
				}
			}
		} catch (Exception e) {
			throw exceptions.translateException(e);
		}
		// Converts the byte start back to a 1-based char position, so byte 4 gives position 3.
		return (startIndex / 2) + 1;
	}

	@Override
	public int readChars(char[] chars, int offset, long position, int length)
	throws SQLException {
		try {
			byte[] tmpbuf = new byte[length<<1];
			// length chars are read as 2*length bytes; near the end fewer bytes come back, and the
			// result is the char count actually read.
			int sizeRead = buffer.readBytesAt((position-1)<<1, tmpbuf, 0, length<<1);
			for (int i = 0; i < sizeRead; i+=2) {
				// Mask each byte so it is treated as unsigned.
				chars[offset++] = (char) (
					((tmpbuf[i] & 0x000000ff) << 8) |
					(tmpbuf[i+1] & 0x000000ff));
			}
			return sizeRead / 2;
		} catch (Exception e) {
			throw exceptions.translateException(e);
		}
	}

	@Override
	public int writeChars(long position, char[] chars, int offset, int numCharsToWrite)
	throws SQLException {
		try {
			byte[] b16 = ByteUtil.charsToBytes(chars, offset, numCharsToWrite);
			// The byte count written is halved to report chars.
			return buffer.writeBytesAt((position-1)<<1, b16, 0, b16.length) / 2;
		} catch (CodecException e) {
			throw exceptions.translateException(e);
		}
	}


	@Override
	public void truncate(long length) throws SQLException {
		try {
			// Truncates to twice the char length in bytes, narrowed to int.
			buffer.truncate((int) (length << 1));
		} catch (CodecException e) {
			throw exceptions.translateException(e);
		}
	}

	@Override
	public long length() throws SQLException {
		return (buffer.getLength() / 2);
	}

	@Override
	public void flush() throws SQLException {
		// The buffer is held in memory, so there is nothing to write out.
	}

}
