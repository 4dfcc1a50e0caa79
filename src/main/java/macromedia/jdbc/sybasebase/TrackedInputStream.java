/*
 * Wraps another input stream and counts the bytes that pass through it, enforcing a read limit
 * and, when known, an exact declared length. Every operation runs while holding one lock, which is
 * the connection if one was given and otherwise the stream itself. Unless disableCheck was called,
 * operations first run checkAvailable. A streamLength of -1 means the length is unknown. In that
 * case getTotalLength calls bufferStream, which drains the wrapped stream into a memory buffer,
 * records the count as streamLength, and reads from the buffer from then on. close clears that
 * buffer.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class TrackedInputStream extends InputStream implements LobStream2 {

    static private String footprint = "$Revision$";

    BaseConnection connection;
    Object lock;

    InputStream stream;
    /**
     * Value of bytesRead when mark was called, restored by reset.
     */
    long markPosition;
    boolean closed = false;
    /**
     * Expected total byte count, or -1 when unknown.
     */
    long streamLength;
    long bytesRead = 0;
    /**
     * Reads return -1 once bytesRead reaches this value.
     */
    public long limit = Long.MAX_VALUE;
    boolean needsCheck = true;
    /**
     * Set only by bufferStream.
     */
    macromedia.sybaseutil.UtilTempBuffer buffer;
    ExceptionFactory errors;

    public TrackedInputStream(InputStream inStream, long length, BaseConnection conn, ExceptionFactory exceptions) {
        stream = inStream;
        errors = exceptions;
        streamLength = length;
        connection = conn;
        markPosition = 0;
        // Locking on the connection serializes stream reads with other work that synchronizes on
        // the same connection.
        if (conn != null) {
            lock = connection;
        } else {
            lock = this;
        }
    }

    final void disableCheck() {
        needsCheck = false;
    }

    // The stream is unusable once closed, or once its connection has no protocol or the protocol is in state 1.
    final void checkAvailable() throws IOException {
        if (closed || (connection != null && (connection.implConnection == null || connection.implConnection.protocolVersion == 1))) {
            throw new IOException(errors.createWithCode(6009).getMessage());
        }
    }

    
    public int available() throws IOException {
        synchronized (lock) {
            if (needsCheck) {
                checkAvailable();
            }
            // Passes through the wrapped stream's count without applying limit.
            return stream.available();
        }
    }

    
    public void close() throws IOException {
        synchronized (lock) {
            if (!closed) {
                stream.close();
                closed = true;
                if (buffer != null) {
                    try {
                        buffer.clear();
                        buffer = null;
                    } catch (macromedia.sybaseutil.CodecException e) {
                    }
                }
            }
        }
    }

    
    public synchronized void mark(int readlimit) {
        synchronized (lock) {
            if (!closed) {
                stream.mark(readlimit);
                // Saving the count lets reset roll bytesRead back to match the wrapped stream.
                markPosition = bytesRead;
            }
        }
    }

    
    public boolean markSupported() {
        synchronized (lock) {
            if (!closed) {
                return stream.markSupported();
            } else
                return false;
        }
    }

    
    public int read() throws IOException {
        synchronized (lock) {
            if (needsCheck) {
                checkAvailable();
            }
            // With limit 100, once 100 bytes are read this returns -1 without touching the wrapped
            // stream.
            if (bytesRead == limit) {
                return -1;
            }
            int result = stream.read();
            // With a known length, error 6031 is raised for a byte past the end or an early end;
            // with streamLength 5, a sixth byte fails, and so does end of stream after 4 bytes.
            if (streamLength != -1) {
                boolean e = false;
                if (result != -1) {
                    bytesRead++;
                    if (bytesRead > streamLength) {
                        e = true;
                    }
                } else {
                    if (bytesRead != streamLength) {
                        e = true;
                    }
                }
                if (e) {
                    throw new IOException(BaseMessages.getSharedMessages().getMessage(6031, null));
                }
            } else {
                if (result > -1) {
                    ++bytesRead;
                }
            }
            return result;
        }
    }

    
    public int read(byte[] b) throws IOException {
        synchronized (lock) {
            // Delegates to the three-argument read, re-entering the same lock.
            return read(b, 0, b.length);
        }
    }

    
    public int read(byte[] b, int off, int len) throws IOException {
        synchronized (lock) {
            if (needsCheck) {
                checkAvailable();
            }
            if (bytesRead >= limit) {
                return -1;
            }
            // The requested range must fit inside b starting at off.
            if ((b.length - off) < len) {
                throw new IOException(errors.createWithCode(6065).getMessage());
            }
            // With limit 10, bytesRead 8 and len 5, len becomes 2.
            if ((bytesRead + len) > limit) {
                len = (int) (limit - bytesRead);
            }
            int result = stream.read(b, off, len);

            if (streamLength != -1) {
                boolean e = false;
                if (result != -1) {
                    // Same length check as the single-byte read, applied to the whole chunk.
                    bytesRead += result;
                    if (bytesRead > streamLength) {
                        e = true;
                    }
                } else {
                    if (bytesRead != streamLength) {
                        e = true;
                    }
                }
                if (e) {
                    throw new IOException(BaseMessages.getSharedMessages().getMessage(6031, null));
                }
            } else {
                if (result > -1) {
                    bytesRead += result;
                }
            }
            return result;
        }
    }

    
    public synchronized void reset() throws IOException {
        synchronized (lock) {
            if (needsCheck) {
                checkAvailable();
            }
            stream.reset();
            // Keeps the count in step with the rewound wrapped stream.
            bytesRead = markPosition;
        }
    }

    
    public long skip(long n) throws IOException {
        synchronized (lock) {
            if (needsCheck) {
                checkAvailable();
            }
            // Counts the number of bytes the wrapped stream actually skipped.
            long skipped = stream.skip(n);
            // Skipped bytes are counted but not checked against limit or streamLength.
            bytesRead += skipped;
            return skipped;
        }
    }

    public long getLength() {
        return streamLength;
    }

    public long getTotalLength() throws SQLException {
        long result;
        if (streamLength == -1) {
            // An unknown length can be found only by reading the whole stream.
            result = bufferStream();
        } else {
            result = streamLength;
        }
        return result;
    }

    public long bufferStream() throws SQLException {
        try {
            buffer = new macromedia.sybaseutil.MemoryTempBuffer(2048);
            // streamLength serves as both the write offset and the running total; chunks of 1024
            // and 300 bytes are written at 0 and 1024, giving 1324.
            streamLength = 0;
            byte data[] = new byte[1024];
            int b = 0;
            while (b != -1) {
                b = stream.read(data);
                if (b != -1) {
                    buffer.writeBytesAt(streamLength, data, 0, b);
                    streamLength += b;
                }
            }
            stream.close();
            // Later reads come from the buffered copy, because the original stream is now closed.
            stream = buffer.openInput();
        } catch (IOException E) {
            throw errors.translateException(E);
        } catch (macromedia.sybaseutil.CodecException se) {
            throw errors.translateException(se);
        }
        return streamLength;
    }
}
