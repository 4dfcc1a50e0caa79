/*
 * Converts between bytes and Base64 text using lookup tables built once in the static initializer.
 * The public encode and decode methods pass the standard tables to shared private routines that
 * take the table as an argument. The URL-compatible tables differ only at values 62 and 63, which
 * use '-' and '_'. Encoding pads output to whole four-character groups with '='. Decoding accepts
 * padded or unpadded input and reports a bad character with a CodecException carrying that
 * character and its index.
 */
package macromedia.sybaseutil;

/**
 *  Low-level class providing a Base64 converter.
 *   @exclude
 */
public class Base64
{
  /**
   *  64 character array that provides the standard mapping between the 6-bit subset of the
   * USASCII character encoding and the MIME base64 Base64 alphabet.
   */
  private static final char[] standardEncodeTable = new char[64];
  /**
   * Decode table indexed by character code, holding each character's 6-bit value or -1 for
   * characters outside the alphabet.
   */
  private static final byte[] standardDecodeTable = new byte[256];

  /**
   *  alternate, URL compatible encode table
   */
  private static final char[] urlEncodeTable = new char[64];
  private static final byte[] urlDecodeTable = new byte[256];

  static
  {
    for (int idx = 0; idx < 26; idx++)
    {
      standardEncodeTable[idx] = (char) ('A' + idx);
      standardEncodeTable[26 + idx] = (char) ('a' + idx);
      urlEncodeTable[idx] = (char) ('A' + idx);
      urlEncodeTable[26 + idx] = (char) ('a' + idx);
    }

    for (int idx = 0; idx < 10; idx++)
    {
      standardEncodeTable[52 + idx] = (char) ('0' + idx);
      urlEncodeTable[52 + idx] = (char) ('0' + idx);
    }

    standardEncodeTable[62] = '+';
    standardEncodeTable[63] = '/';
    urlEncodeTable[62] = '-';
    urlEncodeTable[63] = '_';

    // build decode tables.
    java.util.Arrays.fill(standardDecodeTable, 0, standardDecodeTable.length, (byte) -1); // mark all as invalid
    java.util.Arrays.fill(urlDecodeTable, 0, urlDecodeTable.length, (byte) -1);
    // Filling with -1 first means only the 64 alphabet characters get a valid value; this loop
    // then inverts each encode table, so 'A' maps to 0 and '/' maps to 63 in the standard table.
    for (int idx = 0; idx < standardEncodeTable.length; idx++)
    {
      standardDecodeTable[standardEncodeTable[idx]] = (byte) idx;
      urlDecodeTable[urlEncodeTable[idx]] = (byte) idx;
    }
  }

  /**
   *  Encodes a source OCTET array to a base64 CHAR array.
   */
  public static char[] encode(byte[] source)
  {
    return encodeWithTable(source, standardEncodeTable);
  }


  private static char[] encodeWithTable(byte source[], char[] table)
  {
    int sourcelen = source.length;
    // Output length rounds up to whole groups of four: 5 input bytes give ((5+2)/3)*4 = 8
    // characters.
    char[] result = new char[((sourcelen + 2)/3)*4];
    int resultpos,sourcepos;

    resultpos = 0;
    sourcepos = 0;
    // Handles each complete three-byte group and stops while one or two bytes remain, so they can
    // be padded below.
    while (sourcepos < sourcelen - 2)
    {
      byte b1 = source[sourcepos++];
      byte b2 = source[sourcepos++];
      byte b3 = source[sourcepos++];

      // Bytes are signed, so shifts sign-extend; the masks keep only the wanted bits, splitting 24
      // bits into four 6-bit indexes.
      result[resultpos++] = table[(b1 >>> 2) & 0x3F];
      result[resultpos++] = table[((b1 << 4) & 0x30) | ((b2 >>> 4) & 0xF)];
      result[resultpos++] = table[((b2 << 2) & 0x3C) | ((b3 >>> 6) & 0x03)];
      result[resultpos++] = table[b3 & 0x3F];
    }
    // With two bytes left, three characters carry their 16 bits (the last with two zero low bits)
    // and one '=' completes the group.
    if (sourcepos < sourcelen - 1)
    {
      byte b1 = source[sourcepos++];
      byte b2 = source[sourcepos];

      result[resultpos++] = table[(b1 >>> 2) & 0x3F];
      result[resultpos++] = table[((b1 << 4) & 0x30) | ((b2 >>> 4) & 0xF)];
      result[resultpos++] = table[(b2 << 2) & 0x3C];
      result[resultpos] = '=';
    }
    else
    {
      // With one byte left, two characters carry its 8 bits and two '=' complete the group; with
      // no bytes left nothing more is written.
      if (sourcepos < sourcelen)
      {
        byte b1 = source[sourcepos];
        result[resultpos++] = table[(b1 >>> 2) & 0x3F];
        result[resultpos++] = table[(b1 << 4) & 0x30];
        result[resultpos++] = '=';
        result[resultpos] = '=';
      }
    }

    return result;
  }

  /**
   *  Decodes a base64 CHAR array to an OCTET array.
   * @exception CodecException if any INVALID characters occur in the base64 source array.
   */
  public static byte[] decode(char[] source)
    throws CodecException
  {
    return decodeWithTable(source, standardDecodeTable);
  }

  private static byte[] decodeWithTable(char source[], byte[] table)
    throws CodecException
  {
    int sourcelen = source.length;
    // Each full group of four yields three bytes, and a partial group of n characters yields n-1;
    // each trailing '=' then removes one byte. For example, 8 characters ending in "==" give 6-2 =
    // 4 bytes, and 7 unpadded characters give 3+2 = 5.
    int resultlen = (sourcelen >> 2)*3 + Math.max((sourcelen & 3) - 1, 0);
    if (sourcelen > 1 && source[sourcelen-1] == '=')
      resultlen--;
    if (sourcelen > 2 && source[sourcelen-2] == '=')
      resultlen--;
    byte[] result = new byte[resultlen];
    int sourcepos,resultpos;
    char[] pos = new char[4];
    int i;

    sourcepos = 0;
    resultpos = 0;
    while (sourcepos < sourcelen)
    {
      int start = sourcepos;
      for (i = 0; i < 4 && sourcepos < sourcelen; i++)
        pos[i] = source[sourcepos++];
      // A short final group is padded with '=' so it decodes like an explicitly padded one.
      for (; i < 4; i++)
        pos[i] = '=';

      // The lookup uses the low eight bits of the character, which keeps the index within the
      // 256-entry table.
      byte v0 = table[pos[0] & 0xFF];
      // The first two characters of a group are always required; the error arguments are the
      // character and its index in the source.
      if (v0 == -1) {
	  throw new CodecException(
	      1077,
	      new String[]{ Character.toString (pos[0]),
			    Integer.toString (start) });
      }
      byte v1 = table[pos[1] & 0xFF];
      if (v1 == -1) {
	  throw new CodecException(
	      1077,
	      new String[]{ Character.toString (pos[1]),
			    Integer.toString (start + 1) });
      }
      result[resultpos++] = (byte) (((v0 << 2) & 0xFC) | ((v1 >>> 4) & 0x03));

      // A '=' in the third or fourth slot ends the group with one or two bytes fewer, matching the
      // length computed above.
      if (pos[2] != '=') {
          byte v2 = table[pos[2] & 0xFF];
          if (v2 == -1) {
	      throw new CodecException(
                  1077,
                  new String[]{ Character.toString (pos[2]),
			        Integer.toString (start + 2) });
          }
          result[resultpos++] = (byte) (((v1 << 4) & 0xF0) | ((v2 >>> 2) & 0x0F));

          if (pos[3] != '=') {
              byte v3 = table[pos[3] & 0xFF];
	      if (v3 == -1) {
	          throw new CodecException(
                      1077,
		      new String[]{ Character.toString (pos[3]),
			            Integer.toString (start + 3) });
              }
              result[resultpos++] = (byte) (((v2 << 6) & 0xC0) | (v3 & 0x3F));
          }
      }
    }
    return result;
  }

}
