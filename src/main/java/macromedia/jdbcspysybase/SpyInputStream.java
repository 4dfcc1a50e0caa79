/*
 * Wraps an input stream and logs each read, skip and close, with its result, naming the stream by
 * its own number. Every call is passed straight to the wrapped stream, and available() is passed
 * on without being logged.
 */
package macromedia.jdbcspysybase;

import java.io.IOException;
import java.io.InputStream;

/**
 * Logs the reads from a stream handed out by a spy object.
 */
class SpyInputStream extends InputStream {
    static private String footprint = "$Revision$";

    private InputStream in;
    private SpyLogger logger;
    private int id;
    private static int nextId = 0;

    SpyInputStream(InputStream in, SpyLogger logger) {
        this.in = in;
        this.logger = logger;
        // Locking the class keeps two streams created at the same time from getting the same
        // number, and the first stream gets 1.
        synchronized (SpyInputStream.class) {
            this.id = ++SpyInputStream.nextId;
        }
    }

    @Override
    public int read() throws IOException {
        int result = in.read();
        logger.println(this + ".read() returned " + result);
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int result = in.read(b, off, len);
        logger.println(this + ".read(byte[] b, int off, int len) returned " + result);
        // Only the filled part, from off up to off+result, is copied and logged as hex, so -1 at
        // end of stream or 0 adds no line. For example, a result of 2 with bytes 1 and -1 logs
        // 01FF.
        if (result > 0) {
            byte[] bytes = new byte[result];
            System.arraycopy(b, off, bytes, 0, result);
            logger.println(logger.formatBytes(bytes));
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
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        logger.println(this + ".close()");
        in.close();
    }

    @Override
    public String toString() {
        return "InputStream[" + id + "]";
    }
}
