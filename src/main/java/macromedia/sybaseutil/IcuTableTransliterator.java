/*
 * Converts between Java chars and a single- or double-byte charset whose mapping is read from a
 * text table resource. The constructor loads each resource once into three arrays and shares them
 * through a static cache: char to byte code, byte to char, and per-lead-byte rows for two-byte
 * sequences. Encoding looks each char up in charToByte and writes one byte, or two bytes high
 * first when the code exceeds 255. Decoding reads a byte and, if that byte has a row in
 * multiByteTable, reads a second byte as the column. The decoding reader and stream wrap an
 * InputStream and use the same lookups.
 */
package macromedia.sybaseutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedActionException;
import java.util.HashMap;

public class IcuTableTransliterator extends Transliterator {

	private static String footprint =
	"$Revision$";
	
	/**
	 * Indexed by char value over all 0x10000 chars. An entry up to 255 is one byte; a larger entry
	 * holds the lead byte in bits 8-15 and the trail byte in bits 0-7. Unmapped chars hold '?'.
	 */
	private int[] charToByte;
	/**
	 * Indexed by byte value: '?' when unmapped, -1 for a byte that starts a two-byte sequence.
	 */
	private int[] byteToChar;
	/**
	 * Indexed by lead byte: null for a byte that decodes alone, otherwise a 256-entry row indexed
	 * by trail byte. Every decoder here reads a second byte exactly when the row is non-null.
	 */
	private int[][] multiByteTable;

	/**
	 * Output block for encodeStream, sized 512 so 256 input bytes at two output bytes each fit.
	 */
	protected byte[] outBuffer;
	
	/**
	 * One-element holder, reused by encodeString to receive the byte count.
	 */
	private int[] lengthOut;
	
	/**
	 * Shared by all instances and keyed by resource name, and read or written only under the class
	 * lock. The cached arrays are shared between instances, so they must not be changed after
	 * loading.
	 */
	private static HashMap tableCache;
	private String resourceName;
	/**
	 * Hand-off slot set by newDecodingReader and newDecodingStream, then copied by the wrapper
	 * each builds.
	 */
	private InputStream input;

    private class CachedTables {
        int[] charToByte;
        int[] byteToChar;
        int[][] multiByteTable;
    }
	
	public IcuTableTransliterator(String resourceName) throws CodecException {
		this.resourceName = resourceName;
		CachedTables cached;
		// Only the lookup and the store take the class lock and the load runs outside it.
		// Concurrent constructors for an uncached resource may therefore each load it, and the
		// later store replaces the earlier one.
		synchronized (IcuTableTransliterator.class) {
			if (tableCache == null) {
				tableCache = new HashMap();
			}
			cached = (CachedTables) tableCache.get(resourceName);
		}
		if (cached != null) {
			restoreTables(cached);
		} else {
			Object lock = null;
			InputStream in;
			InputStreamReader reader;
			PropertiesLoader loader;
			// The resource is opened through PropertiesLoader relative to the ResourceAnchor
			// class. An open failure and a null stream both raise CodecException 1005.
			loader = new PropertiesLoader(new ResourceAnchor().getClass(), resourceName);
			try {
				in = loader.openStream();
			} catch (PrivilegedActionException e) {
				throw new CodecException(1005, resourceName);
			}
			if (in == null) {
				throw new CodecException(1005, resourceName);
			}
			try {
				// The table resources are read as Cp1252.
				reader = new InputStreamReader(in, "Cp1252");
				loadTable(new BufferedReader(reader));
			} catch(UnsupportedEncodingException e) {
				throw new CodecException(1007, 
						"Cp1252");
			} finally {
				// The stream is closed even when loading fails; close errors are ignored.
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			// Tables are cached only after a full load, so a failed parse leaves nothing in the
			// cache.
			cacheTables(resourceName);
		}
		ensureCapacity( 0x100 );
	}

	/**
	 * Expects lines like "<U0041> \x41 |0" for one byte or "<U0041> \x81\x42 |0" for two. The code
	 * point is hex in columns 2-5, each byte is \x plus two hex digits, then come '|' and a
	 * one-digit tag. Blank lines are skipped. A line that breaks the <U....> or \x shape gives
	 * error 1034, and read errors give 1008.
	 */
	private final void loadTable(BufferedReader br)
	throws CodecException
	{
		try {
			String line;
			// Both tables start as all '?', so chars and bytes the resource never lists map to the
			// substitute.
			charToByte = new int[0x10000];
			for (int i = 0; i < 0x10000; i++) {
				charToByte[i] = '?';
			}
			byteToChar = new int[256];
			for (int i = 0; i < 256; i++) {
				byteToChar[i] = '?';
			}
			multiByteTable = new int[256][];
			line = br.readLine();
			while (line != null && line.length() == 0) {
				line = br.readLine();
			}
			while (line != null) {
				if (line.charAt(0) != '<' || line.charAt(1) != 'U' ||
						line.charAt(6) != '>') {
					throw new CodecException(1034,
							resourceName);
				}
				int code=Integer.parseInt(line.substring(2, 6), 16);
				int i = line.indexOf('\\', 6);
				if (i == -1 || line.charAt(i+1) != 'x') {
					throw new CodecException(1034,
							resourceName);
				}
				int b1 = Integer.parseInt(line.substring(i+2, i+4), 16);

				int j = line.indexOf('\\', i+4);
				// The '|' search starts after the last \xHH: at i+4 after one byte, or at j+4
				// after two.
				i = line.indexOf('|', j == -1 ? i+4 : j+4);
				int tag = Integer.parseInt(line.substring(i+1, i+2));
				// Every line sets the encode direction, but only tag-0 lines set the decode
				// direction. A char can thus encode to a byte that decodes to another char.
				if (j == -1) {
					charToByte[code] = b1;
					if (tag == 0) {
						byteToChar[b1] = code;
					}
				} else {
					if (line.charAt(j+1) != 'x') {
						throw new CodecException(1034,
								resourceName);
					} else {
						int b2 = Integer.parseInt(line.substring(j+2, j+4), 16);
						// Example: "<U0041> \x81\x42 |0" gives charToByte[0x41] = 0x8142,
						// byteToChar[0x81] = -1 and multiByteTable[0x81][0x42] = 0x41. The 0x81
						// row is filled with '?' before its first entry.
						charToByte[code] = (b1 << 8) | b2;
						byteToChar[b1] = -1;
						if (tag == 0) {
							if (multiByteTable[b1] == null) {
								multiByteTable[b1] = new int[256];
								for (int k = 0; k < 256; k++) {
									multiByteTable[b1][k] = '?';
								}
							}
							multiByteTable[b1][b2] = code;
						}
					}
				}
				line = br.readLine();
				while (line != null && line.length() == 0) {
					line = br.readLine();
				}
			}
		} catch (java.io.IOException e) {
			throw new CodecException(1008,
					resourceName);
		}
	}

    private final void cacheTables(Object resourceName) {
        CachedTables cached = new CachedTables();
        cached.charToByte = charToByte;
        cached.byteToChar = byteToChar;
        cached.multiByteTable = multiByteTable;
        synchronized (IcuTableTransliterator.class) {
            tableCache.put(resourceName, cached);
        }
    }
	
	private final void restoreTables(CachedTables cached) {
        charToByte = cached.charToByte;
        byteToChar = cached.byteToChar;
        multiByteTable = cached.multiByteTable;
	}

	public boolean isStateless() {
		return false;
	}

	public int getBytesPerChar() {
		return 2;
	}

	public int getCharsPerByte() {
		return 1;
	}

	/**
	 * Writes the bytes for count chars starting at buffer[start] into bytes from bufStart, and
	 * returns how many were written, between count and 2 * count. Example: a char mapped to 0x8142
	 * writes 0x81, then 0x42.
	 */
	private final int encodeChars(char[] buffer, int start, int count, byte[] bytes, int bufStart)
	throws CodecException {
		int byteCount = 0;
		for (int idx = 0; idx < count; idx++) {
			char ch = buffer[start + idx];
			int code = charToByte[ch];
			if (code > 255) {
				bytes[bufStart+byteCount++] = (byte) ((code >> 8) & 0xff);
				bytes[bufStart+byteCount++] = (byte) (code & 0xff);
			} else {
				bytes[bufStart+byteCount++] = (byte) code;
			}
		}
		return byteCount;
	}

	/**
	 * Copies only the counted bytes, because encodeStringCounted may return a reused buffer that
	 * is longer than the result.
	 */
	public byte[] encodeString(String input) throws CodecException {
		if (lengthOut == null) {
			lengthOut = new int[1];
		}
		byte[] encoded = encodeStringCounted(input, lengthOut);
		int length = lengthOut[0];
		byte[] result = new byte[length];
		System.arraycopy(encoded, 0, result, 0, length);
		return result;
	}

	public byte[] encodeChars(char[] buffer, int start, int count) 
	throws CodecException {
		// Two bytes per char is the most encodeChars writes, so the chosen buffer always has room.
		int maxBytes =  count * getBytesPerChar();
		// outBytes is reused when it is large enough, which is why the bytes are copied into a new
		// array before returning.
		byte[] results = (outBytes.length >= maxBytes) ? outBytes : 
			new byte[maxBytes];
		int charPos = start;
		int byteLen = encodeChars(buffer, charPos, count, results, 0);
		byte[] result = new byte[byteLen];
		System.arraycopy(results, 0, result, 0, byteLen);
		return result;
	}

	/**
	 * Converts the String into a byte array in the current character set, and
	 * returns the number of resulting bytes in lengthOut[0].  Unrepresentable
	 * characters are set to the substitution character, usually ?.
	 */
	public byte[] encodeStringCounted(String input, int[] lengthOut)
	throws CodecException {

		int length = input.length();
		int maxBytes =  length * getBytesPerChar();
		// The returned array may be the shared outBytes and longer than the data. Only
		// lengthOut[0] bytes are valid, and the next encode on this instance can overwrite them.
		byte[] results = (outBytes.length >= maxBytes) ? outBytes : 
			new byte[maxBytes];
		char[] buffer = (inChars.length >= length) ? inChars : 
			new char[length];
		input.getChars(0, length, buffer, 0);
		int charPos = 0;
		int byteLen = encodeChars(buffer, charPos, length, results, 0);
		lengthOut[0] = byteLen;
		return results;
	}
	
	/**
	 * Treats each input byte as the char with the same value (0 to 255) and writes its encoding in
	 * blocks of up to 256 input bytes. Input that ends before length bytes raises error 1002; I/O
	 * errors become an unknown-failure CodecException.
	 */
	public void encodeStream(InputStream input, int length,
			OutputStream output) 
	throws CodecException {
		if (outBytes.length < 256) {
			outBytes = new byte[256];
		}
		if (outBuffer == null || outBuffer.length < 256) {
			outBuffer = new byte[256 * getBytesPerChar()];
		}
		try {
			int bytesToRead, bytesRead;
			while (length > 0) {
				bytesToRead = Math.min(length, 256);
				bytesRead = input.read(outBytes, 0, bytesToRead);
				if (bytesRead == -1) {
					throw new CodecException(1002);
				}
				int byteCount = 0;
				for (int i = 0; i < bytesRead; i++) {
					int b = ((int) outBytes[i]) & 0xff;
					int code = charToByte[b];
					if (code > 255) {
						outBuffer[byteCount++] = (byte) ((code >> 8) & 0xff);
						outBuffer[byteCount++] = (byte) (code & 0xff);
					} else {
						outBuffer[byteCount++] = (byte) (code);
					}
				}
				output.write(outBuffer, 0, byteCount);
				length -= bytesRead;
			}
			output.flush();
		} catch (IOException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}

	/**
	 * Reads up to 256 chars per round and encodes them into outBytes, sized for two bytes per
	 * char. A reader that ends before length chars raises error 1002.
	 */
	public void encodeReader(Reader input, int length,
			OutputStream output) 
	throws CodecException {
		if (outBytes.length < 256 * getBytesPerChar()) {
			outBytes = new byte[256 * getBytesPerChar()];
		}
		if (inChars.length < 256) {
			inChars = new char[256];
		}
		try {
			int bytesToRead, byteLength, bytesRead;
			while (length > 0) {
				bytesToRead = Math.min(length, 256);
				bytesRead = input.read(inChars, 0, bytesToRead);
				if (bytesRead == -1) {
					throw new CodecException(1002);
				}
				byteLength = encodeChars(inChars, 0, bytesRead, 
						outBytes, 0);
				output.write(outBytes, 0, byteLength);
				length -= bytesRead;
			}
		} catch (IOException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}
	
	/**
	 * Decodes byteCount bytes into chars from charStart and returns the char count. Every char
	 * consumes at least one byte, so the count never exceeds byteCount. A lead byte at the very
	 * end becomes an error or '?', depending on exceptionOnInvalidData.
	 */
	private final int decodeBytes(byte[] bytes, int byteStart, int byteCount, char[] chars, int charStart)
	throws CodecException {
		int charCount, b1, b2, d;
		charCount = 0;
		d = 0;
		while (d < byteCount) {
			b1 = bytes[byteStart + d++] & 0xff;
			if (multiByteTable[b1] != null) {
				if (d >= byteCount) {
					// The last byte is the first half of a multi-byte char.
					if (exceptionOnInvalidData) {
						throw CodecException.unknownFailure("invalid encoded data");
					} else {
						chars[charStart + charCount++] = '?';
					}
				} else {
					b2 = bytes[byteStart + d++] & 0xff;
					chars[charStart + charCount++] = (char) multiByteTable[b1][b2];
				}
			} else {
				chars[charStart + charCount++] = (char) byteToChar[b1];
			}
		}
		return charCount;
	}

	public String decodeBytes(byte[] bytes, int byteStart, int byteCount) 
	throws CodecException {
		// Room for one char per byte is enough, since decoding never yields more chars than bytes.
		int charCount = byteCount * 1;
		char[] chars = (inChars.length >= charCount) ? inChars :
			new char[charCount];
		int maxCharCount = decodeBytes(bytes, byteStart, byteCount, chars, 0);
		return new String(chars, 0, maxCharCount);
	}

	public synchronized Reader newDecodingReader(InputStream is)
	throws CodecException {
		// The reader copies the input field when it is created. The method is synchronized so
		// another call cannot replace the field in between.
		this.input = is;
		Reader reader = new Reader() {
			private InputStream input = IcuTableTransliterator.this.
				input;
			private byte[] buffer;

			public int read() throws IOException {
				int b1,b2;
				b1 = input.read();
				if (b1 == -1) {
					return -1;
				}
				b1 &= 0xff;
				if (multiByteTable[b1] != null) {
					b2 = input.read();
					if (b2 == -1) {
						if (exceptionOnInvalidData) {
							throw new IOException("invalid encoded data");
						}
						return '?';
					}
					return multiByteTable[b1][b2 & 0xff];
				} else {
					return byteToChar[b1];
				}
			}

			// Reads up to length bytes into a private buffer that has one spare slot. If the last
			// byte read is a lead byte without its trail byte, one more byte is read so the pair
			// decodes whole. Example: length 4 reads A, L, T, L, where L has a row; the scan stops
			// at 5, one extra byte is read, and the 5 bytes decode into 3 chars. A source result
			// of -1 or 0 is returned as is.
			public int read(char[] buffer, int offset, int length)
			throws IOException {
				int bytesRead, byteCount;
				if (this.buffer == null || this.buffer.length < length + 1) {
					this.buffer = new byte[length + 1];
				}
				bytesRead = input.read(this.buffer, 0, length);
				if (bytesRead <= 0) {
					return bytesRead;
				}
				byteCount = 0;
				while (byteCount < bytesRead) {
					byteCount += (multiByteTable[this.buffer[byteCount] & 0xff] != null) ? 2 : 1;
				}
				if (byteCount > bytesRead) {
					int b = input.read();
					if (b != -1) {
						this.buffer[bytesRead++] = (byte) b;
					}
				}
				try {
					return decodeBytes(this.buffer, 0, bytesRead, buffer, offset);
				} catch (CodecException e) {
					throw new IOException(e.getMessage());
				}
			}

			public void close() throws IOException {
				input.close();
			}
		};
		return reader;
	}
	
	/**
	 * Returns a stream that yields each decoded char as two bytes, high byte first. The source is
	 * handed over through the input field, as in newDecodingReader.
	 */
	public synchronized InputStream newDecodingStream(InputStream in, int bufferSize)
	throws CodecException {
		this.input = in;
		InputStream myInputStream = new InputStream() {

			private InputStream input = IcuTableTransliterator.this.
			input;

			// Decodes chars from the source and writes them as big-endian
			// UCS-2 byte pairs.
			private final int readChars(byte[] bbuf, int off, int len)
			throws java.io.IOException {
				// Stops short of len only at end of input, and returns -1 only when no byte at all
				// could be read. Because len is even, the two-byte writes never pass off + len.
				int totalBytes = 0;
				while (totalBytes < len) {
					int b1 = input.read();
					if (b1 == -1) {
						if (totalBytes == 0) {
							return -1;
						} else {
							return totalBytes;
						}
					} else if (multiByteTable[b1] != null) {
						int b2 = input.read();
						char wide;
						if (b2 == -1) {
							if (Transliterator.exceptionOnInvalidData) {
								throw new java.io.IOException();
							} else {
								wide = '?';
							}
						} else {
							wide = (char) multiByteTable[b1][b2];
						}
						bbuf[off++] = (byte) (wide >> 8);
						bbuf[off++] = (byte) (wide);
						totalBytes += 2;
					} else {
						char wide = (char) byteToChar[b1];
						bbuf[off++] = (byte) (wide >> 8);
						bbuf[off++] = (byte) (wide);
						totalBytes += 2;
					}
				}
				return totalBytes;
			}

			public int read() throws java.io.IOException {
				throw new java.io.IOException("Single byte reads are not supported by this InputStream derivative");
			}

			public int read(byte[] bbuf, int off, int len)
			throws java.io.IOException {
				// Only whole chars (byte pairs) are read.
				len &= 0xfffffffe;
				// Example: len 7 becomes 6, so at most three chars are returned; len 1 becomes 0
				// and returns without reading.
				if (len == 0) {
					return 0;
				}
				return readChars(bbuf, off, len);
			}

			public void close () throws IOException {
				input.close();
			}
		};
		return myInputStream;

	}
	
}
