/*
 * Finds the first index of a pattern in a byte or char array at or after an offset, returning -1
 * when it is absent. A bad-character shift table is built from the pattern before each search.
 * Matching compares from the pattern's last element backwards. On a mismatch the window jumps by
 * the larger of the table shift and the distance already compared.
 */
package macromedia.sybaseutil;

/**
 * An implementation of the Boyer-Moore substring search algorithm.
 */
public class BoyerMooreSearch implements UtilSearchStrategy
{
    private static String footprint = "$Revision$";

    public int indexOf(byte[] text, byte[] pattern, int offset) throws CodecException
    {
        return indexOfBounded(text, pattern, offset, text.length-1);
    }

    public int indexOfBounded(byte[] text, byte[] pattern, int offset, int bound)
        throws CodecException
    {
        int[] shift = new int[256];

        // m is the last text index a match may end on: the smaller of bound and the text's last
        // index.
        int m = (text.length -1 < bound ? text.length-1 : bound);
        if (offset+pattern.length-1 > m)
            return -1;

        buildShiftTable(shift, pattern);

        int i = offset + pattern.length - 1;
        for (int k = pattern.length-1; k >=0; k--)
        {
            while (text[i] != pattern[k])
            {
                int delta = shift[unsignedIndex(text[i])];
                // Example: pattern "abcab" gives shifts a=1, b=0, c=2 and 5 for anything else, so
                // a mismatch on 'x' at k=4 moves i on by 5. Resetting k restarts the comparison
                // from the pattern's end.
                i += (pattern.length - k > delta ? pattern.length - k : delta);
                if (i > m)
                    return -1;
                k = pattern.length-1;
            }
            i--;
        }
        // After every element matches, i sits one before the match, so i+1 is its start.
        return i+1;
    }

    public int indexOf(char[] text, char[] pattern, int offset) throws CodecException
    {
        // One slot for every possible char value.
        int[] shift = new int[65536];

        if (offset + pattern.length - 1 >= text.length)
            return -1;

        buildShiftTable(shift, pattern);

        int i = offset + pattern.length - 1;
        for (int k = pattern.length-1; k >=0; k--)
        {
            while (text[i] != pattern[k])
            {
                int delta = shift[charIndex(text[i])];
                i += (pattern.length - k > delta ? pattern.length - k : delta);
                if (i >= text.length)
                    return -1;
                k = pattern.length-1;
            }
            i--;
        }
        return i+1;
    }

    private final void buildShiftTable(int[] shift, byte[] pattern)
    {
        for (int i=0; i<shift.length; i++)
            shift[i] = pattern.length;
        for (int i=0; i<pattern.length; i++)
            shift[unsignedIndex(pattern[i])] = pattern.length-i-1;
    }

    private final void buildShiftTable(int[] shift, char[] pattern)
    {
        for (int i=0; i<shift.length; i++)
            shift[i] = pattern.length;
        for (int i=0; i<pattern.length; i++)
            shift[charIndex(pattern[i])] = pattern.length-i-1;
    }

    private final int unsignedIndex(byte b)
    {
        // Shifts the signed byte range -128..127 onto 0..255 to index the 256-entry table.
        return b+128;
    }

    private final int charIndex(char c)
    {
        return c;
    }

}
