/*
 * Counts down the chars actually delivered, not the chars requested, and passes close through to
 * the source reader.
 */
package macromedia.sybaseutil;

import java.io.IOException;
import java.io.Reader;

/**
 * A Reader over another Reader that ends after a given number of chars.
 */
public class LimitedReader extends Reader
{
    private static String footprint = "$Revision$";

    private Reader source;
    private long remaining;

    public LimitedReader(Reader source, long length)
    {
        this.source = source;
        this.remaining = length;
    }

    public int read(char[] buf, int off, int len) throws IOException
    {
        if (remaining <= 0)
            return -1;
        // Example: with 3 chars left, a request for 8 asks the source for 3; once the count
        // reaches 0, -1 comes back without reading the source.
        if (len > remaining)
            len = (int) remaining;
        int count = source.read(buf, off, len);
        if (count > 0)
            remaining -= count;
        return count;
    }

    public void close() throws IOException
    {
        source.close();
    }
}
