/*
 * Static helpers that convert between byte arrays, chars and hex text. Two char layouts are used:
 * Latin-1, with one byte per char and any high byte dropped when narrowing, and big-endian, with
 * two bytes per char. charsToBytes and bytesToChars are inverses for the big-endian layout.
 */
package macromedia.sybaseutil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteUtil {

    static private String footprint = "$Revision$";

    static public final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};


	/**
	 * Masking with 0xFF maps negative bytes to 128–255, so (byte)0xE9 becomes U+00E9 instead of a
	 * sign-extended value.
	 */
	public static String bytesToLatin1(byte[] bytes, int len) {
		char[] chars = new char[len];
		for (int i = 0; i < len; ++i) {
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return new String(chars);
	}

	/**
	 * Pairs bytes high-first, so 0x00 0x41 yields 'A'. The result has len/2 chars.
	 */
	public static String bytesToChars(byte[] bytes, int len) {
		char[] chars = new char[len / 2];
		int i = 0;
		int j = 0;
		while (i < len) {
			chars[j++] = (char) (((bytes[i] & 0xFF) << 8) | (bytes[i + 1] & 0xFF));
			i += 2;
		}
		return new String(chars);
	}

	public static String toHex(byte[] data, int len) {
		return toHex(data, 0, len);
	}

	public static String toHex(byte[] data, int start, int len) {
		// The capacity is two hex digits per byte.
		StringBuilder sb = new StringBuilder(len << 1);
		int last = start + len;
		for (int i = start; i < last; ++i) {
			// The mask after the shift discards sign extension, so (byte)0xAB gives "AB" rather
			// than an index below zero.
			sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]);
			sb.append(HEX_DIGITS[data[i] & 0x0F]);
		}
		return sb.toString();
	}
	
	/**
	 * Produces lowercase digits, unlike the uppercase HEX_DIGITS used by the array overloads.
	 */
	public static final String toHex(byte b) {
	    char[] hexUnicodeRadix16 = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	    char[] result = new char[2];
	    result[0] = hexUnicodeRadix16[(b >> 4) & 0xF];
	    result[1] = hexUnicodeRadix16[b & 0xF];
	    return new String(result);
	}
	
	public final static InputStream stringToStream(String s) {
        ByteArrayInputStream bais = null;
        // A null string yields a null stream. Each char keeps only its low 8 bits.
        if (s != null) {
            char[] c = s.toCharArray();
            byte[] bytes = new byte[c.length];
            for (int i = 0; i < c.length; i++)
                bytes[i] = (byte)c[i];
            bais = new ByteArrayInputStream(bytes);
        }
        return bais;
    }
	
	public static char[] bytesToCharArray(byte[] buff, int off, int count) {
		char[] chars = new char[count];
		for(int i = 0; i < count; i++){
			chars[i] = (char)(buff[off++] & 0xFF);
		} 
		return chars;
	}

	/**
	 * Writes each char as two bytes, high byte first, so U+00E9 becomes 0x00 0xE9.
	 */
	public static byte[] charsToBytes(char[] buff, int off, int length) {
		byte[] bytes = new byte[length << 1];
		int j = 0;
		while( length-- > 0){
			bytes[j++] = (byte) (buff[off] >> 8);
			bytes[j++] = (byte) buff[off];
			off++;
		} 
		return bytes;
	}
	
	public static void copyCharsToBytes(char[] inBuff, int inOff, byte[] outBuff, int outOff, int count) {
		while( count-- > 0){
			// Narrowing keeps only the low byte, so U+0141 is written as 0x41.
			outBuff[outOff++] = (byte) inBuff[inOff++];
		} 
	}

	public static void copyBytesToChars(byte[] inBuff, int inOff, char[] outBuff, int outOff, int inBuffCount) {
		// Needs two input bytes per char, so an odd trailing byte is not copied.
		int outBuffCount = inBuffCount / 2;
		while(outBuffCount-- > 0) {
			outBuff[outOff++] = (char) (((inBuff[inOff++] & 0xFF) << 8) | (inBuff[inOff++] & 0xFF));
		}	
	}
}
