package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;

/**
 * Reads the chars stored two bytes each in the window of length bytes starting at offset in a
 * RandomAccessFile; the char counterpart of FileSegmentInputStream. close leaves the file open.
 */
class FileSegmentReader extends Reader {

    static private String footprint = "$Revision$";

    RandomAccessFile file;
    long length;
    long position;
    long offset;

    FileSegmentReader(RandomAccessFile file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    public int read(char[] b, int off, int len) throws IOException {
        if (position >= length)
            return -1;
        file.seek(offset + position);
        int count = 0;
        while (count < len && position < length) {
            b[off + count++] = file.readChar();
            position += 2;
        }
        return count;
    }

    public void close() {
    }
}
