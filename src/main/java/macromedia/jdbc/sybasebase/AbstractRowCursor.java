package macromedia.jdbc.sybasebase;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.MemoryTempBuffer;

/**
 * Base of the row sources that cache another source's rows (in memory, in a temp file, or by
 * key). resultSet is the source, metadata its column description; rows are numbered from 1. The
 * LOB helpers store a blob or clob in the cache's temp file and read it back into memory.
 */
public abstract class AbstractRowCursor extends ResultSetBase {
    private static String footprint = "$Revision$";

    public ResultSetBase resultSet;
    public ColumnList metadata;

    public void open() throws SQLException {
        reset();
    }

    public void close() throws SQLException {
        finish();
    }

    @Override
    public void reset() throws SQLException {
        super.reset();
        if (resultSet != null)
            resultSet.reset();
    }

    @Override
    public void finish() throws SQLException {
        if (resultSet != null)
            resultSet.finish();
    }

    @Override
    public void markClosed() throws SQLException {
        if (resultSet != null)
            resultSet.markClosed();
    }

    public abstract int getTypeCode();

    public int getCursorMode() {
        return 1;
    }

    /**
     * Positions the cursor on the given row; false when there is no such row.
     */
    public abstract boolean fetchRow(int row) throws SQLException;

    @Override
    public abstract BaseData getColumnValue(int column, int type) throws SQLException;

    /**
     * Reads the rest of the source into the cache.
     */
    protected boolean advance(int rowsToParse) throws SQLException {
        return true;
    }

    protected void fetchCurrent() throws SQLException {
        fetchRow(currentRow);
    }

    public boolean isAtEnd() throws SQLException {
        return rowCount != -1 && currentRow > rowCount;
    }

    @Override
    public boolean next(int index) throws SQLException {
        if (!fetchRow(currentRow + 1))
            return false;
        currentRow++;
        return true;
    }

    /**
     * Stores a blob's bytes at the file's position as a length and the bytes; readStruct reads
     * them back into memory.
     */
    protected void writeStruct(RandomAccessFile file, LobStream lob) throws SQLException, IOException {
        long length = lob.getLength();
        file.writeLong(length);
        byte[] buf = new byte[4096];
        for (long pos = 1; pos <= length; ) {
            int n = lob.readBytes(buf, 0, pos, (int) Math.min(buf.length, length - pos + 1));
            file.write(buf, 0, n);
            pos += n;
        }
    }

    protected LobStream readStruct(RandomAccessFile file) throws SQLException, IOException, CodecException {
        long length = file.readLong();
        MemoryTempBuffer buffer = new MemoryTempBuffer(2048);
        byte[] buf = new byte[4096];
        for (long pos = 0; pos < length; ) {
            int n = (int) Math.min(buf.length, length - pos);
            file.readFully(buf, 0, n);
            buffer.writeBytesAt(pos, buf, 0, n);
            pos += n;
        }
        return new InMemoryBlob(context, buffer);
    }

    /**
     * Stores a clob's chars at the file's position as a length and the chars; readArray reads
     * them back into memory.
     */
    protected void writeArray(RandomAccessFile file, ClobBase lob) throws SQLException, IOException {
        long length = lob.length();
        file.writeLong(length);
        char[] buf = new char[2048];
        for (long pos = 1; pos <= length; ) {
            int n = lob.readChars(buf, 0, pos, (int) Math.min(buf.length, length - pos + 1));
            for (int i = 0; i < n; i++)
                file.writeChar(buf[i]);
            pos += n;
        }
    }

    protected ClobBase readArray(RandomAccessFile file) throws SQLException, IOException, CodecException {
        char[] chars = new char[(int) file.readLong()];
        for (int i = 0; i < chars.length; i++)
            chars[i] = file.readChar();
        return new Utf16Clob(context, new CharArrayReader(chars));
    }
}
