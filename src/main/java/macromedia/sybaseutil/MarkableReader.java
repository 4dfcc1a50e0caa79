package macromedia.sybaseutil;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

/**
 * A buffered reader supporting mark and reset, which reuses pooled
 * character buffers.
 */

public class MarkableReader extends Reader
{
    /**
     * The wrapped source reader.
     */
    private Reader source;


    /**
     * The buffer  for smaller character reads.
     */
    private char[] buffer;
    /**
     * A cache of previously allocated character buffers for reuse purposes.
     */
    private static final Stack<char[]> bufferPool = new Stack<char[]>();


    /**
     * The expected size of the source stream, in characters.
     */
    private long sizeLimit;

    /**
     * The number of Unicode characters read from the source reader so far.
     */
    private long bytesRead;

    /**
     * The buffer end, one past the index of the last valid character in the buffer.
     */
    private int validEnd;

    /**
     * The position of the next character to be read from the buffer.
     */
    private int bufPos;

    /**
     * The reader's mark buffer position.  Set to -1 if the reader is not
     * in the marked state and the -2 if the mark has been invalidated
     * because too much data has been read relative to the mark
     * read-ahead specification.
     */
    private int markPos = -1;

    /**
     * The reader's mark read-ahead limit.  This is zero when the reader
     * is not marked.
     */
    private int readAheadLimit = 0;

    /**
     * Default buffer size.
     */
    private static int defaultBufferSize = 64 << 10;

    /**
     * Construct a markable reader.
     */
    public MarkableReader(
        Reader source,
        long sizeLimit)
    {
        // Reader(Object) makes the source the lock, so every synchronized block here locks the
        // wrapped reader.
        super(source);
        // Zero is accepted; only a negative limit is rejected.
        if (sizeLimit < 0) throw new IllegalArgumentException(
                "Stream size <= 0");
        this.source = source;
        this.sizeLimit = sizeLimit;
        this.validEnd = 0;
        this.bufPos = 0;
    }

    /**
     * Check to make sure that the stream has not been closed.
     */
    private void ensureOpen() throws IOException
    {
        if (this.source == null) throw new IOException("Stream closed");
    }

    /**
     * Fill/refill the buffer from the source reader.
     */
    private void fill() throws IOException
    {
        char s[];
        int offset = 0;

        // With no active mark (-1) or an invalid one (-2), nothing needs keeping, so the refill
        // starts at index 0.
        if (markPos <= -1)
        {
            offset = 0;
    	}
        else
        {
            // Check the read-ahead limit.
            int readAhead = bufPos - markPos;
            // Reading readAheadLimit chars past the mark invalidates it, so a later reset throws
            // "Mark invalid".
            if (readAhead >= readAheadLimit)
            {
    		// Must have read beyond the read-ahead limit.
                markPos = -2;
                readAheadLimit = 0;
                offset = 0;
            }
            else
            {
                // Preserve the marked content at the start of the buffer,
                // expanding it to the read-ahead limit if needed.
                if (buffer == null)
                {
                    buffer = allocate(readAheadLimit);
                    markPos = 0;
                    offset = readAhead;
                }
                else if (readAheadLimit <= buffer.length)
                {
                    // Marked chars move to the front. For example, markPos 100 and bufPos 150 move
                    // 50 chars to 0..49, and reading resumes at 50.
                    System.arraycopy(buffer, markPos, buffer, 0, readAhead);
                    markPos = 0;
                    offset = readAhead;

                }
                else
                {
		    // Grow buffer to read-ahead size.
                    s = new char[readAheadLimit];
                    System.arraycopy(buffer, markPos, s, 0, readAhead);
                    buffer = s;
                    markPos = 0;
                    offset = readAhead;
                }


                // validEnd and bufPos both end at the kept chars, so fresh data is appended after
                // them.
                validEnd = readAhead;
                bufPos = readAhead;
            }
        }

        if (buffer == null)
        {
            buffer = allocateDefault();
	}

        int n;

        // A 0 result would make no progress, so the read is repeated; -1 ends the loop.
        do {
            n = source.read(buffer, offset, buffer.length - offset);
            bytesRead += n;
        } while (n == 0);

        // At end of stream the positions stay unchanged, so callers see bufPos >= validEnd and
        // report -1.
        if (n > 0)
        {
            validEnd = offset + n;
	    bufPos = offset;
	}
    }

    /**
     * Allocate a buffer of the specified size
     *
     * @param size size of buffer.
     */
    private final char[] allocate(int size)
    {
        // Pooled buffers are always the default size, so requests up to it may get a larger array
        // than asked for. Bigger requests are always freshly allocated.
        if (size <= defaultBufferSize)
        {
            // The pool is static and shared by every instance, hence the lock.
            synchronized (bufferPool)
            {
                if (!bufferPool.isEmpty())
                {
                    return bufferPool.pop();
                }
            }
        }

        return new char[size];
    }

    private final char[] allocateDefault()
    {
	return allocate(defaultBufferSize);
    }

    /**
     * Put the character buffer instance into the pool.
     *
     * @param s the character array as the freed buffer.
     */
    private final void recycle(char s[])
    {
        if (s != null)
        {
            if (s.length == defaultBufferSize)
            {
                bufferPool.push(s);
            }
        }
    }

    /**
     * Read a single character.
     */
    public int read() throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            for (;;)
            {
                if (bufPos >= validEnd)
                {
                    fill();
                    if (bufPos >= validEnd) return -1;
                }

                return (int) buffer[bufPos++];
            }
        }
    }

    private final int readBuffered(char cbuf[], int off, int len)
        throws IOException
    {
        if (bufPos >= validEnd)
        {
            // With no usable mark, nothing must be retained for reset, so large reads, or reads
            // reaching sizeLimit, go straight into cbuf.
            if ((len >= defaultBufferSize || bytesRead + len >= sizeLimit) && markPos <= -1)
            {
                // If the requested length is at least as large as the buffer,
                // and there is no mark/reset activity, do not bother to copy
                // the bytes into the local buffer.
                int nb = source.read(cbuf, off, len);
                bytesRead += nb;
                return nb;
            }
            // Otherwise, fill the intermediate buffer
            fill();
        }

        if (bufPos >= validEnd)
        {
            return -1;
        }

        // May return fewer than len, and never more than is buffered.
        int nb = Math.min(len, validEnd - bufPos);
        System.arraycopy(this.buffer, bufPos, cbuf, off, nb);
        bufPos +=nb;
        return nb;
    }

    /**
     * Read characters into a portion of an array, continuing while the
     * source reader is ready.
     *
     * @return The number of characters read, or -1 if the end of the
     *         stream has been reached
     */
    public int read(char cbuf[], int off, int len)
        throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            // (off + len) < 0 catches int overflow of the sum.
            if ((off < 0) || (off > cbuf.length) || (len < 0)
                || ((off + len) > cbuf.length) || ((off + len) < 0))
            {
                throw new IndexOutOfBoundsException();
            }
            else if (len == 0)
            {
                return 0;
            }

            int n = readBuffered(cbuf, off, len);
            // -1 at end of stream passes straight through.
            if (n <= 0) return n;
            // Further chunks are read only while the source reports ready, so the call does not
            // block once data has arrived.
            while ((n < len) && source.ready())
            {
                int n1 = readBuffered(cbuf, off + n, len - n);
                if (n1 <= 0) break;
                n += n1;
            }
            return n;
        }
    }

    /**
     * Skip characters.
     *
     * @param n the amount of characters to skip
     * @return The number of characters actually skipped.
     */
    public long skip(long n)
        throws IOException
    {
        if (n < 0L)
            throw new IllegalArgumentException("skip value is negative");
        synchronized (lock)
        {
            ensureOpen();
            long r = n;
            while (r > 0)
            {
                if (bufPos >= validEnd)
                {
                    fill();
		}
                // End of stream stops the skip early, so the return can be less than n.
                if (bufPos >= validEnd) break;
                long d = validEnd - bufPos;
                if (r <= d)
                {
                    // Skipped chars count toward the mark's read-ahead, which is checked on the
                    // next fill.
                    bufPos += r;
                    r = 0;
                    break;
                }
                r -= d;
                bufPos = validEnd;
            }
            return n - r;
        }
    }

    /**
     * Tell whether this stream is ready to be read.
     *
     * @return True if the next read() is guaranteed not to block for input,
     *         false otherwise. Note that returning false does not guarantee that
     *         the next read will block.
     */
    public boolean ready()
        throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            return ((bufPos < validEnd) || source.ready());
        }
    }

    /**
     * Tell whether this stream supports the mark() operation, which it does.
     */
    public boolean markSupported()
    {
        return true;
    }

    /**
     * Mark the present position in the stream.  Subsequent calls to reset() will
     * reposition the stream to this point.
     *
     * @throws IllegalArgumentException If readLimit is < 0
     * @throws IOException If the stream is closed.
     */
    public void mark(int readAheadLimit)
        throws IOException
    {
        if (readAheadLimit < 0)
        {
            throw new IllegalArgumentException("Read-ahead limit < 0");
        }
        synchronized (lock)
        {
            ensureOpen();
            this.readAheadLimit = readAheadLimit;
            // The mark stores a buffer index; whether it stays valid is decided in fill.
            this.markPos = this.bufPos;
        }
    }

    /**
     * Reset the stream to the most recent mark.
     */
    public void reset()
        throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            // -1 means never marked, and -2 means invalidated.
            if (markPos < 0)
            {
                throw new IOException((markPos == -2) ? "Mark invalid" : "Stream not marked");
            }
            else
            {
                // The mark is kept, so repeated resets return to the same point.
                this.bufPos = markPos;
            }
        }
    }

    /**
     * Close the stream.
     */
    public void close()
        throws IOException
    {
        synchronized (lock)
        {
            // A second close does nothing. After close, ensureOpen throws in every other method.
            if (source == null)
            {
                return;
            }
            source.close();
            source = null;

            // The buffer is returned to the pool as the reader is closed.
            recycle(buffer);
            // Dropping the reference stops this reader touching a buffer the pool may hand to
            // another reader.
            buffer = null;
        }
    }
}
