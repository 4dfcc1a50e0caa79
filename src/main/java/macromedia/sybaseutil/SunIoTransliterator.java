/*
 * Converts between Java chars and a named charset through the sun.io CharToByteConverter and
 * ByteToCharConverter for that charset. The constructor fixes the converters and their maximum
 * expansion ratios, which size the buffers for counted encoding and decoding. The counted encode
 * and both decodeBytes methods reset the shared converter and switch on substitution mode before
 * converting. The stream and reader methods instead go through OutputStreamWriter and
 * InputStreamReader built from the same charset name. The decoding stream reads its whole source
 * on the first read and hands out chars as big-endian byte pairs.
 */
package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import sun.io.ByteToCharConverter;
import sun.io.CharToByteConverter;
import sun.io.ConversionBufferFullException;
import sun.io.MalformedInputException;
import sun.io.UnknownCharacterException;

/**
* Character encode/decode routines using the sun.io converters.
*/
public class SunIoTransliterator extends Transliterator 
{
    private static String footprint = "$Revision$";

    /**
     * Kept so the stream-based methods can build Java writers and readers for the same charset.
     */
    private String charsetName;
    /**
     * Converters hold state between calls and are shared by every method on this instance.
     */
    private CharToByteConverter encoder;
    private ByteToCharConverter decoder;
    /**
     * Worst-case bytes per char from the encoder, used to size encode output.
     */
    private int maxBytesPerChar;
    private int maxCharsPerByte;

	/**
	 * Hand-off fields, copied once by the stream that newDecodingStream creates.
	 */
	private InputStream sourceStream;
	private int streamBufferSize;

	/**
	* Build a string converter for the specified charset
	*/
	public SunIoTransliterator(String charset) throws CodecException {
		try {
			this.charsetName = charset;
			encoder = CharToByteConverter.getConverter(charset);
			decoder = ByteToCharConverter.getConverter(charset);
			maxBytesPerChar = encoder.getMaxBytesPerChar();
			maxCharsPerByte = decoder.getMaxCharsPerByte();
			ensureDefaultCapacity();
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name becomes error 1007, with the name as its argument.
			throw new CodecException(1007, charset);
		}
	}

	public boolean isStateless() {
		// Returns true only for charsets whose encoder writes at most one byte per char.
		return encoder.getMaxBytesPerChar() == 1;
	}

	public int getBytesPerChar() {
		return maxBytesPerChar;
	}

	public int getCharsPerByte() {
		return maxCharsPerByte;
	}

	/**
	 * Converts a string into bytes in this charset.
	 */
	public byte[] encodeString(String s) throws CodecException {
		int length = s.length();
		char[] chars = new char[length];
		s.getChars(0, length, chars, 0);
		try {
			byte[] result = encoder.convertAll(chars);
			return result;
		} catch (MalformedInputException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}

	public byte[] encodeChars(char[] buffer, int start, int count) 
	throws CodecException {
		char[] subset;
		// The whole array is passed as is; any other range is copied first, because convertAll
		// takes a full array.
		if (start == 0 && count == buffer.length) {
			subset = buffer;
		} else {
			subset = new char[count];
			for (int i = 0; i < count; i++) {
				subset[i] = buffer[start + i];
			}
		}
		try {
			byte[] result = encoder.convertAll(subset);
			return result;
		} catch (MalformedInputException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}

	/**
	* Use the char set's encoding smarts.
	*/
	public byte[] encodeStringCounted(String s, int[] lengthOut) 
	throws CodecException {
		int length = s.length();
		int maxBytes =  length * maxBytesPerChar;
		ensureCapacity( length );
		try {
			encoder.reset();
			// Substitution mode makes unmappable chars encode as the converter's substitute
			// instead of throwing.
			encoder.setSubstitutionMode(true);
			s.getChars(0, length, inChars, 0);
			// convert writes into the shared outBytes, and flush appends any bytes the converter
			// still holds, starting at nextByteIndex. The sum of the two is the length. The
			// returned buffer is shared and may be longer than lengthOut[0].
			int byteLen = encoder.convert(inChars, 0, length, outBytes, 0, maxBytes);
			byteLen += encoder.flush(outBytes, encoder.nextByteIndex(), maxBytes);
			lengthOut[0] = byteLen;
			return outBytes;
		} catch (ConversionBufferFullException e) {
			throw CodecException.unknownFailure(e.getMessage());
		} catch (UnknownCharacterException e) {
			throw CodecException.unknownFailure(e.getMessage());
		} catch (MalformedInputException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}

	/**
	* Write the specified number of bytes to the stream by converting
	* to a OutputStreamWriter.
	*/		
	public void encodeStream(InputStream input, int length,
	OutputStream output) throws CodecException {
		// Each input byte is widened to the char with the same value (0 to 255) and written
		// through a writer in this charset, in blocks of up to blockSize. Input that ends before
		// length bytes raises error 1002.
		ensureCapacity( blockSize );
		try {
			OutputStreamWriter writer = new OutputStreamWriter(output, 
					charsetName);
			int bytesRead, bytesToRead;
			while (length > 0) {
				bytesToRead = Math.min(length, blockSize);
				bytesRead = input.read(outBytes, 0, bytesToRead);
				if (bytesRead == -1) {
					throw new CodecException(1002);
				}
				for (int i = 0; i < bytesRead; i++) {
					inChars[i] = (char) ((int) outBytes[i] & 0xff);
				}
				writer.write(inChars, 0, bytesRead);
				length -= bytesRead;
			}
			writer.flush();
		} catch (IOException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}

	/**
	* Write the chars from the reader to the output in this charset.
	*/
	public void encodeReader(Reader reader, int length,
	OutputStream output) throws CodecException {
		// Copies up to blockSize chars per round from the reader to a writer in this charset, and
		// flushes the writer at the end. A reader that ends before length chars raises error 1002.
		ensureCapacity( blockSize );
		try {
			OutputStreamWriter writer = new OutputStreamWriter(output, 
					charsetName);
			int charsRead, charsToRead;
			while (length > 0) {
				charsToRead = Math.min(length, blockSize);
				charsRead = reader.read(inChars, 0, charsToRead);
				if (charsRead == -1) {
					throw new CodecException(1002);
				}
				writer.write(inChars, 0, charsRead);
				length -= charsRead;
			}
			writer.flush();
		} catch (IOException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}

	public String decodeBytes(byte[] bytes, int offset, int length) 
	throws CodecException {
		// Empty input returns the shared empty string without touching the decoder.
		if (length == 0) {
			return EMPTY_STRING;
		}
		// Example: 10 bytes with maxCharsPerByte 1 need room for 10 chars.
		int maxChars = length * maxCharsPerByte;
		ensureCapacity( maxChars );
		try {
			decoder.reset();
			decoder.setSubstitutionMode(true);
			int charLen = decoder.convert(bytes, offset, offset + length, 
					inChars, 0, maxChars);
			// flush emits chars still pending in the decoder, placed after those that convert
			// wrote.
			charLen += decoder.flush(inChars, charLen, maxChars);
			return  new String(inChars, 0, charLen);
		} catch (ConversionBufferFullException e) {
			throw CodecException.unknownFailure(e.getMessage());
		} catch (UnknownCharacterException e) {
			throw CodecException.unknownFailure(e.getMessage());
		} catch (MalformedInputException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}

	/**
	* StrBuf version.
	*/
	public int decodeBytes(byte[] bytes, int offset, int length, 
	char[] chars, int xoffset) throws CodecException {
		if (length == 0) {
			return 0;
		}
		try {
			decoder.reset();
			decoder.setSubstitutionMode(true);
			// Output may fill chars from xoffset up to chars.length. The method returns the number
			// of chars written, not an end index.
			int charLen = decoder.convert(bytes, offset, offset + length, 
					chars, xoffset, chars.length);
			charLen += decoder.flush(chars, xoffset + charLen, chars.length);
			return charLen;
		} catch (ConversionBufferFullException e) {
			throw CodecException.unknownFailure(e.getMessage());
		} catch (UnknownCharacterException e) {
			throw CodecException.unknownFailure(e.getMessage());
		} catch (MalformedInputException e) {
			throw CodecException.unknownFailure(e.getMessage());
		}
	}

	/**
	 * Decoding is left to an InputStreamReader for this charset.
	 */
	public Reader newDecodingReader(InputStream input) throws CodecException {
		try {
			return new InputStreamReader(input, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new CodecException(1007, charsetName);
		}
	}

	/**
	 * Synchronized so another call cannot replace the sourceStream and streamBufferSize hand-off
	 * before the new stream copies them.
	 */
	public synchronized InputStream newDecodingStream(InputStream is, int bufferSize)
	throws CodecException {
		this.sourceStream = is;
		this.streamBufferSize = bufferSize;
		InputStream myInputStream = new InputStream() {
			private InputStream source = SunIoTransliterator.this.sourceStream;
			private	char[] chars = null;
			private int charIndex = 0;
			private int charCount = 0;
			private int bufferSize = SunIoTransliterator.this.streamBufferSize;

			// Reads the source to its end, then decodes everything at once. The array starts at
			// bufferSize + 8192 and, whenever less than 8192 bytes stay free, grows to twice its
			// length plus 8192. Example with bufferSize 0: 8192 bytes, then 24576 after a full
			// first read. The growth rule always leaves room for the next 8192-byte read.
			private final void fillChars() throws java.io.IOException
			{
				byte[] bytesin = new byte[bufferSize + 8192];
				int bytesRead;
				int totalBytesRead = 0;
				bytesRead = source.read(bytesin, totalBytesRead, bytesin.length);
				while (bytesRead != -1) {
					totalBytesRead += bytesRead;
					if (bytesin.length - totalBytesRead < 8192) {
						byte[] grown = new byte[bytesin.length * 2 + 8192];
						System.arraycopy(bytesin, 0, grown, 0, totalBytesRead);
						bytesin = grown;
					}
					bytesRead = source.read(bytesin, totalBytesRead, 8192);
				}
				// Sized for the worst-case expansion of every byte read; a decoding failure
				// surfaces as a plain IOException.
				chars = new char[totalBytesRead * maxCharsPerByte];
				try {
					charCount = decodeBytes(bytesin, 0, totalBytesRead, chars, 0);
				} catch (CodecException e) {
					throw new java.io.IOException();
				}
			}
			public int read() throws java.io.IOException {
				throw new java.io.IOException("Single byte reads are not supported by this InputStream derivative");
			}
			public int read(byte[] bbuf, int off, int len) throws java.io.IOException {
				// The user is telling us how many bytes to read.
				// Each char is returned as two bytes, so return half as many chars.
				len &= 0xfffffffe;
				if (len == 0) {
					return 0;
				}
				// The first read with a non-zero length calls fillChars, which blocks until the
				// source ends.
				if (chars == null) {
					fillChars();
				}
				int index = 0;
				if (charCount > 0 && charIndex < charCount) {
					int toBeRead;
					// Example: len 9 rounds to 8, so at most 4 chars go out, each as high byte
					// then low byte. Once every decoded char has been returned, reads give -1.
					if (len / 2 < charCount - charIndex) {
						toBeRead = len / 2;
					} else {
						toBeRead = charCount - charIndex;
					}
					for (int i = 0; i < toBeRead; i++) {
						bbuf[off + index++] = (byte) (chars[charIndex] >> 8);
						bbuf[off + index++] = (byte) (chars[charIndex]);
						charIndex++;
					}
					return index;
				} else {
					return -1;
				}
			}
			public void close () throws IOException {
				source.close();
			}
		};
		return myInputStream;
	}

}// end of SunIoTransliterator
