/*
 * Finds the first index of a pattern in a byte or char array at or after an offset by comparing
 * element by element, returning -1 when there is no match. A one-element pattern uses a plain
 * scan. Longer patterns restart one past the previous candidate start after each mismatch.
 */
package macromedia.sybaseutil;

/**
 * An implementation of a naive substring search algorithm.
 */
public class NaiveSearch implements UtilSearchStrategy
{
    private static String footprint = "$Revision$";

    public int indexOf(byte[] text, byte[] pattern, int offset) throws CodecException
    {
        if (pattern.length == 1)
        {
            for (int i=offset; i<text.length; i++)
            {
                if (text[i] == pattern[0])
                    return i;
            }
            return -1;
        }
            
        int i = offset;
        int k = 0;
        for (k=0; k < pattern.length && i < text.length; i++,k++)
        {
            while (i < text.length && text[i] != pattern[k])
            {
                // Moves i back to one past the current candidate start and restarts the pattern;
                // when k is 0 this just advances i by one.
                i-= (k-1);
                k = 0;
            }
        }
        // The loop leaves i one past the match. Searching "aab" for "ab" ends with i=3, giving 3-2
        // = 1.
        if (k == pattern.length)
            return i-pattern.length;
        else
            return -1;
    }

    /**
     * Same algorithm as the byte version, applied to chars.
     */
    public int indexOf(char[] text, char[] pattern, int offset) throws CodecException
    {
        if (pattern.length == 1)
        {
            for (int i=offset; i<text.length; i++)
            {
                if (text[i] == pattern[0])
                    return i;
            }
            return -1;
        }
            
        int i = offset;
        int k = 0;
        for (k=0; k < pattern.length && i < text.length; i++,k++)
        {
            while (i < text.length && text[i] != pattern[k])
            {
                i-= (k-1);
                k = 0;
            }
        }
        if (k == pattern.length)
            return i-pattern.length;
        else
            return -1;
    }
}
