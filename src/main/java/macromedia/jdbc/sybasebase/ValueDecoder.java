/*
 * Converts a slice of a char array, or of a byte array read as ISO-8859-1, into numbers,
 * date-times or bytes. The numeric conversions trim the slice, parse it as a BigDecimal and then
 * narrow it. copyBytes turns each pair of hex digits into one byte. Bad hex digits and unparsable
 * numbers raise SQLException with the standard state 22018.
 */
package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Reads the text of a bulk-load field, held as chars or as single-byte chars, as a number, a date
 * or hex-encoded bytes. Binary fields are hex digits, optionally after a 0x mark.
 */
final class ValueDecoder {

    private static String footprint = "$Revision$";

    private ValueDecoder() {
    }

    /**
     * Only looks for 0x or 0X at off, and returns false for slices shorter than two. copyBytes
     * does not skip the mark, so off and count must be moved past it first, or the x fails as a
     * hex digit.
     */
    static boolean hasByteOrderMark(char[] data, int off, int len) {
        return len >= 2 && data[off] == '0' && (data[off + 1] == 'x' || data[off + 1] == 'X');
    }

    static boolean hasByteOrderMark(byte[] data, int off, int len) {
        return len >= 2 && data[off] == '0' && (data[off + 1] == 'x' || data[off + 1] == 'X');
    }

    /**
     * Decodes count hex digits starting at off into count / 2 bytes of buf from bufOff.
     */
    static void copyBytes(char[] data, int off, int count, byte[] buf, int bufOff) throws SQLException {
        // Example: "1F" gives (1 << 4) | 15 = 31. An odd count drops the last digit, so a count of
        // 5 fills two bytes.
        for (int i = 0; i + 1 < count; i += 2)
            buf[bufOff++] = (byte) ((hexDigit(data[off + i]) << 4) | hexDigit(data[off + i + 1]));
    }

    static void copyBytes(byte[] data, int off, int count, byte[] buf, int bufOff) throws SQLException {
        for (int i = 0; i + 1 < count; i += 2)
            buf[bufOff++] = (byte) ((hexDigit((char) data[off + i]) << 4) | hexDigit((char) data[off + i + 1]));
    }

    private static int hexDigit(char c) throws SQLException {
        // Character.digit accepts both upper- and lower-case letters.
        int d = Character.digit(c, 16);
        if (d < 0)
            throw new SQLException("Invalid hex digit: " + c, "22018");
        return d;
    }

    private static String text(char[] data, int off, int len) {
        // Trimming lets padded fields parse; an all-blank slice becomes empty, which BigDecimal
        // rejects.
        return new String(data, off, len).trim();
    }

    private static String text(byte[] data, int off, int len) {
        // ISO-8859-1 maps each byte to the char of the same value, so len bytes give len chars.
        return new String(data, off, len, StandardCharsets.ISO_8859_1).trim();
    }

    static BigDecimal toBigDecimal(char[] data, int off, int len) throws SQLException {
        return toBigDecimal(text(data, off, len));
    }

    static BigDecimal toBigDecimal(byte[] data, int off, int len) throws SQLException {
        return toBigDecimal(text(data, off, len));
    }

    static double toDouble(char[] data, int off, int len) throws SQLException {
        // Going through BigDecimal rather than Double.parseDouble means NaN and Infinity are
        // rejected.
        return toBigDecimal(text(data, off, len)).doubleValue();
    }

    static double toDouble(byte[] data, int off, int len) throws SQLException {
        return toBigDecimal(text(data, off, len)).doubleValue();
    }

    static float toFloat(char[] data, int off, int len) throws SQLException {
        return toBigDecimal(text(data, off, len)).floatValue();
    }

    static float toFloat(byte[] data, int off, int len) throws SQLException {
        return toBigDecimal(text(data, off, len)).floatValue();
    }

    static long toLong(char[] data, int off, int len) throws SQLException {
        // longValue drops any fraction and keeps only the low 64 bits on overflow, with no range
        // error: 12.9 gives 12.
        return toBigDecimal(text(data, off, len)).longValue();
    }

    static long toLong(byte[] data, int off, int len) throws SQLException {
        return toBigDecimal(text(data, off, len)).longValue();
    }

    static int toInt(char[] data, int off, int len) throws SQLException {
        // The cast keeps the low 32 bits: 4294967297 gives 1.
        return (int) toLong(data, off, len);
    }

    static int toInt(byte[] data, int off, int len) throws SQLException {
        return (int) toLong(data, off, len);
    }

    static short toShort(char[] data, int off, int len) throws SQLException {
        // The cast keeps the low 16 bits: 65537 gives 1.
        return (short) toLong(data, off, len);
    }

    static short toShort(byte[] data, int off, int len) throws SQLException {
        return (short) toLong(data, off, len);
    }

    /**
     * A tinyint, or a bit written as true or false.
     */
    static byte toByte(char[] data, int off, int len) throws SQLException {
        return toByte(text(data, off, len));
    }

    static byte toByte(byte[] data, int off, int len) throws SQLException {
        return toByte(text(data, off, len));
    }

    static DateTimeValue toDateTime(char[] data, int off, int len) throws SQLException {
        return DateTimeValue.parse(text(data, off, len));
    }

    static DateTimeValue toDateTime(byte[] data, int off, int len) throws SQLException {
        return DateTimeValue.parse(text(data, off, len));
    }

    private static byte toByte(String s) throws SQLException {
        // true and false are matched in any case before the numeric parse. A number keeps only its
        // low 8 bits, so 300 gives 44.
        if (s.equalsIgnoreCase("true"))
            return 1;
        if (s.equalsIgnoreCase("false"))
            return 0;
        return (byte) toBigDecimal(s).longValue();
    }

    private static BigDecimal toBigDecimal(String s) throws SQLException {
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new SQLException("Invalid numeric value: " + s, "22018");
        }
    }
}
