/*
 * Declares a byte buffer addressed by long offsets, with random-access reads and writes, stream
 * views, truncation, seeking, an append mode and position and length queries. Its operations
 * report failure as CodecException.
 */
package macromedia.sybaseutil;

import java.io.InputStream;
import java.io.OutputStream;

public interface UtilTempBuffer
{
    static String footprint = "$Revision$";

    int writeByteAt(long offset, byte value) throws CodecException;
    int writeBytesAt(long offset, byte[] values, int off, int len) throws CodecException;
    byte readByteAt(long offset) throws CodecException;
    int readBytesAt(long offset, byte[] values, int off, int len) throws CodecException;
    InputStream openInput();
    OutputStream openOutput();
    void truncate(int on_disk) throws CodecException;
    void clear() throws CodecException;
    void seek(long pos) throws CodecException;
    void setAppendMode(boolean flag) throws CodecException;
    long getPosition();
    long getLength();

}// end of UtilTempBuffer
