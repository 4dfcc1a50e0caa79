/*
 * Wraps a character reader so that each read, skip and close goes to the wrapped reader and is
 * then written to a SpyLogger, tagged with a per-instance number.
 */
package macromedia.jdbcspysybase;

import java.io.IOException;
import java.io.Reader;

/**
 * Logs the reads from a reader handed out by a spy object.
 */
class SpyReader extends Reader {
    static private String footprint = "$Revision$";

    private Reader in;
    private SpyLogger logger;
    private int id;
    private static int nextId = 0;

    SpyReader(Reader in, SpyLogger logger) {
        this.in = in;
        this.logger = logger;
        synchronized (SpyReader.class) {
            // Pre-increment under the class lock gives each instance a distinct number, starting
            // at 1.
            this.id = ++SpyReader.nextId;
        }
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int result = in.read(cbuf, off, len);
        logger.println(this + ".read(char[] cbuf, int off, int len) returned " + result);
        // Only positive counts echo text; -1 at end of stream and 0 log just the count.
        if (result > 0) {
            logger.println(new String(cbuf, off, result));
        }
        return result;
    }

    @Override
    public long skip(long n) throws IOException {
        long result = in.skip(n);
        logger.println(this + ".skip(" + n + ") returned " + result);
        return result;
    }

    @Override
    public void close() throws IOException {
        logger.println(this + ".close()");
        in.close();
    }

    @Override
    public String toString() {
        return "Reader[" + id + "]";
    }
}
