/*
 * Presents a slice of a RandomAccessFile, starting at offset and running for length bytes, as an
 * InputStream. Every byte goes through the single-byte read(), and both bulk reads loop over it.
 * position counts the bytes consumed inside the slice. The file is sought to offset only while
 * position is still 0, so between calls the stream relies on the file pointer staying where it
 * left it. close leaves the file open, and mark and reset do nothing.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class FileSegmentInputStream extends InputStream implements LobStream2 {

    static private String footprint = "$Revision$";

    RandomAccessFile file;
    long length;
    long position;
    long offset;

    protected FileSegmentInputStream(RandomAccessFile file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.position = 0;
    }

    
    public int available() throws IOException {
        return (int) (length - position);
    }

    
    public void close() throws IOException {
    }

    
    public synchronized void mark(int readlimit) {
        // Mark not supported.
    }

    
    public boolean markSupported() {
        return false;
    }

    
    public int read() throws IOException {
        int result;
        // A fresh stream starts at offset, and later reads continue from the file's current
        // pointer.
        if (position == 0) {
            file.seek(offset);
        }
        // The slice ends when position reaches length; with length 3, three bytes come back and
        // then -1.
        if (position == length) {
            result = -1;
        } else {
            result = file.readByte() & 0xff;
            position++;
        }
        return result;
    }

    
    public int read(byte[] b) throws IOException {
        int pos = 0;
        int data = 0;
        for (int i = 0; i < b.length && data > -1; i++) {
            data = read();
            if (data != -1) {
                b[i] = (byte) data;
                pos++;
            }
        }
        // Returns -1 only when no byte was copied; with 2 bytes left and a 5-byte buffer it
        // returns 2, and the next call returns -1.
        return (pos == 0 ? -1 : pos);
    }

    
    public int read(byte[] b, int off, int len) throws IOException {
        int pos = 0;
        int data = 0;
        for (int i = 0; i < len && data > -1; i++) {
            data = read();
            if (data != -1) {
                b[off + i] = (byte) data;
                pos++;
            }
        }
        return (pos == 0 ? -1 : pos);
    }

    
    public synchronized void reset() throws IOException {
        // Reset not supported.
    }

    
    public long skip(long n) throws IOException {
        // With length 10, position 7 and n 5, n is cut to 3.
        long remaining = length - position;
        // Skip over the lesser of "n" or the number of
        // remaining bytes in the file.
        n = (n > remaining ? remaining : n);

        // RandomAccessFile only supports an integer number of
        // bytes.
        if (position == 0) {
            file.seek(offset);
        }
        int skipped = file.skipBytes((int) n);
        // skipBytes may skip fewer bytes than asked, so position grows by the count actually
        // skipped.
        position += skipped;
        return skipped;
    }
}
