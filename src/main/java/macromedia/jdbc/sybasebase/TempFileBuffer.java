/*
 * Buffers the rows of a source result set as serialized bytes so they can be revisited by row
 * number, moving stream, reader, array and struct values into a temporary file. Loading a row
 * appends its start position as an 8-byte big-endian entry to offsetBuffer, then each column as a
 * 2-byte type code followed by the value, which encodes itself through this class's write methods.
 * readRow finds a row's start through that index and lets each cached holder decode itself through
 * the read methods, which share the position cursor. For file-backed values only the file offset,
 * plus a byte length for streams and readers, goes into the data buffer.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;

public final class TempFileBuffer extends AbstractRowCursor implements ValueWriter, ValueReader {
    private static String footprint = "$Revision$";
    /**
     * True once the temporary file exists; openTempFile checks it so later spilled values append
     * to the same file.
     */
    private boolean fileOpened = false;
    private java.io.File tempFile;
    private java.io.RandomAccessFile scratchFile;
    /**
     * Serialized rows: for each column a 2-byte type code followed by the value's encoding.
     */
    private final macromedia.sybaseutil.UtilTempBuffer dataBuffer;
    /**
     * One 8-byte big-endian start offset into dataBuffer per loaded row; row n's entry sits at (n
     * - 1) * 8.
     */
    private final macromedia.sybaseutil.UtilTempBuffer offsetBuffer;
    private int loadedRows = 0;
    /**
     * Value holders for the row last decoded, reused across rows while their type allows.
     */
    private BaseData[] cachedColumns;
    private boolean exhausted = false;
    /**
     * When non-zero, caps how many bytes or characters of one stream or reader value are copied to
     * the file and sets the read chunk size.
     */
    private int fetchSize;
    /**
     * Shared 8-byte work area for every encode and decode step, so these steps must not run
     * interleaved.
     */
    private final byte[] scratch;
    static int defaultChunkSize = 1024;
    private final StringBuilder charBuffer;
    private final int bufferSize;
    /**
     * Read cursor into dataBuffer, advanced by every read method by the bytes it consumed.
     */
    private long position;
    private final BaseConnection connection;

    public TempFileBuffer(int bufferSize, BaseConnection connection) {
        this.charBuffer = new StringBuilder(64);
        // A size of 0 is replaced by 2097152 bytes, that is 2 MiB.
        if (bufferSize == 0) {
            bufferSize = 2097152;
        }
        this.bufferSize = bufferSize;
        this.connection = connection;
        super.valueFactory = connection.implConnection;
        this.dataBuffer = new macromedia.sybaseutil.MemoryTempBuffer(bufferSize);
        this.offsetBuffer = new macromedia.sybaseutil.MemoryTempBuffer(16);
        this.scratch = new byte[8];
    }

    public TempFileBuffer(BaseConnection connection) {
        // Uses a 2048-byte data buffer.
        this(2048, connection);
    }

    @Override
    public void reset() throws SQLException {
        // While nothing is buffered, clearing the flag makes the next spilled value open a new
        // temporary file.
        if (this.dataBuffer.getLength() == 0L) {
            this.fileOpened = false;
        }
        super.reset();
        // Decodes row 1, loading it and trying row 2 first when they are not yet buffered.
        this.fetchRow(1);
    }

    @Override
    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    private final void openTempFile() throws SQLException {
        // Only the first spilled value after the flag is cleared creates a file; later ones append
        // to it.
        if (this.fileOpened) {
            return;
        }
        try {
            this.tempFile = macromedia.sybaseutil.TempFile.createTempFile("scb_");
            try {
                // The file is opened for reading and writing inside a privileged block, so the
                // driver's own permissions apply under a security manager.
                this.scratchFile = AccessController.<RandomAccessFile>doPrivileged((PrivilegedExceptionAction<RandomAccessFile>)new PrivilegedExceptionAction() {
                    public Object run() throws IOException {
                        return new RandomAccessFile(TempFileBuffer.this.tempFile, "rw");
                    }
                });
            }
            catch (PrivilegedActionException e) {
                // Unwraps the IOException thrown inside the action so the outer handler translates
                // it.
                throw (IOException) e.getException();
            }
            this.fileOpened = true;
        }
        catch (IOException e2) {
            // Failure to create or open the file becomes an SQLException chained with message 6038
            // and the text TMPDIR.
            SQLException e3 = (((ResultSetBase) this).statement).connection.errorFactory.translateException(e2);
            throw ((ResultSetBase) this).statement.connection.errorFactory.chainWithMessageText(e3, 6038, "TMPDIR");
        }
    }

    @Override
    public void finish() throws SQLException {
        super.finish();
        // Failures while clearing the buffers, closing or deleting the file are swallowed, so each
        // earlier step's error does not stop finishing.
        try {
            this.dataBuffer.clear();
            this.offsetBuffer.clear();
            if (this.scratchFile != null) {
                this.scratchFile.close();
            }
            // Deletion runs privileged, like file creation.
            AccessController.doPrivileged((PrivilegedAction<Object>)new PrivilegedAction() {
                public Object run() {
                    if (TempFileBuffer.this.tempFile != null) {
                        TempFileBuffer.this.tempFile.delete();
                    }
                    return null;
                }
            });
        }
        catch (Exception ex) {}
    }

    @Override
    public void markClosed() throws SQLException {
        // Marks the source closed, then releases the buffers and the file as finish does.
        super.resultSet.markClosed();
        try {
            this.dataBuffer.clear();
            this.offsetBuffer.clear();
            this.scratchFile.close();
            AccessController.doPrivileged((PrivilegedAction<Object>)new PrivilegedAction() {
                public Object run() {
                    TempFileBuffer.this.tempFile.delete();
                    return null;
                }
            });
        }
        catch (Exception ex) {}
    }

    @Override
    public int getTypeCode() {
        return 1004;
    }

    @Override
    public int getCursorMode() {
        return 2;
    }

    @Override
    public boolean fetchRow(final int currentRow) throws SQLException {
        // Example: with 2 rows loaded, fetchRow(3) loads row 3 and tries row 4; if row 3 does not
        // exist, false is returned and nothing is decoded.
        boolean result = this.ensureLoaded(currentRow);
        if (result) {
            this.ensureLoaded(currentRow + 1);
        }
        if (result) {
            if (currentRow > this.loadedRows) {
                result = false;
            }
            else {
                // readRow takes a 0-based index.
                result = this.readRow(currentRow - 1);
            }
        }
        return result;
    }

    private final boolean ensureLoaded(final int curId) throws SQLException {
        boolean result = true;
        if (curId > this.loadedRows) {
            final int rowsToLoad = curId - this.loadedRows;
            result = this.loadRows(rowsToLoad, false, 0);
        }
        return result;
    }

    private final boolean loadRows(final int rowsToLoad, boolean firstRow, int firstRowCol) throws SQLException {
        boolean result = true;
        // A source already on its first row but reporting zero rows loads nothing.
        if (firstRow && super.resultSet.rowCount == 0) {
            this.exhausted = true;
        }
        for (int i = 0; result && i < rowsToLoad; ++i) {
            if (this.exhausted) {
                result = false;
            }
            else if (!firstRow) {
                // the source is already positioned on the first row
                result = super.resultSet.next(0);
            }
            if (result) {
                ++this.loadedRows;
                this.writeRowHeader(firstRowCol);
                // Only the first iteration may skip next and start at firstRowCol; later rows are
                // read whole.
                firstRow = false;
                firstRowCol = 0;
            }
            else {
                this.exhausted = true;
                // The row total is fixed once the source ends.
                super.rowCount = this.loadedRows;
            }
        }
        return result;
    }

    private final void writeRowHeader(final int firstRowCol) throws SQLException {
        try {
            // remember where this row starts in the data buffer
            this.packLong(this.dataBuffer.getLength());
            // Appends the row's 8 offset bytes at the end of the index, so entry order matches row
            // order.
            this.offsetBuffer.writeBytesAt(this.offsetBuffer.getLength(), this.scratch, 0, 8);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
        final int cols = super.metadata.getCountByKind(0);
        // firstRowCol is non-zero only for the first row of a load begun by advance.
        for (int i = firstRowCol; i < cols; ++i) {
            final ColumnInfo info = super.metadata.getColumn(i + 1);
            final BaseData val = super.resultSet.getColumnValue(i + 1, info.sourceType);
            // each value is stored behind its type code
            this.writeShort((short) val.getType());
            val.writeValue(this);
        }
    }

    private final boolean readRow(final int curId) throws SQLException {
        // Each index entry is 8 bytes, so index 2 reads offset bytes 16 to 23.
        final long indexOffset = curId << 3;
        try {
            this.offsetBuffer.readBytesAt(indexOffset, this.scratch, 0, 8);
            // Decoding starts where the row's bytes begin; each read call then moves position
            // forward in write order.
            this.position = this.assembleLong();
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
        // Holders are created on first use, one per column.
        if (this.cachedColumns == null) {
            this.cachedColumns = new BaseData[super.metadata.getCountByKind(0)];
        }
        final int cols = super.metadata.getCountByKind(0);
        for (int i = 0; i < cols; ++i) {
            final short type = this.readShort();
            BaseData val = this.cachedColumns[i];
            // A cached holder that cannot take this type is replaced.
            if (val == null || !val.isCompatible(type)) {
                final ColumnInfo colInfo = super.metadata.getColumn(i + 1);
                val = (this.cachedColumns[i] = this.connection.implConnection.createDataObject(type, colInfo));
                // These two types also get a converter resolved from the column's charset context
                // before reading.
                if (type == 116) {
                    final macromedia.sybaseutil.Transliterator codec = colInfo.resolveSource(this.connection.getCharsetContext());
                    ((TimestampData)val).setCharDecoder(codec);
                }
                else if (type == 117) {
                    final macromedia.sybaseutil.Transliterator codec = colInfo.resolveSource(this.connection.getCharsetContext());
                    ((BinaryDateTimeData)val).setConverter(codec);
                }
            }
            val.readValue(this);
        }
        return true;
    }

    @Override
    public BaseData getColumnValue(final int column, final int type) throws SQLException {
        // Returns the cached holder itself, so a later fetchRow can overwrite a value already
        // handed out.
        BaseData val = this.cachedColumns[column - 1];
        if (val.supportsStreaming()) {
            // give each caller a fresh stream over the same file range
            final Object data = val.getObject();
            if (data instanceof FileSegmentInputStream) {
                final FileSegmentInputStream reader = (FileSegmentInputStream) data;
                // The file range stays the same; only the stream object is new.
                val.setObject(val.getType(), new FileSegmentInputStream(reader.file, reader.offset, reader.length));
            }
            else if (data instanceof FileSegmentReader) {
                final FileSegmentReader reader2 = (FileSegmentReader) data;
                val.setObject(val.getType(), new FileSegmentReader(reader2.file, reader2.offset, reader2.length));
            }
        }
        return val;
    }

    @Override
    public boolean advance(final int rowsToParse) throws SQLException {
        final boolean bufferEmpty = this.dataBuffer.getLength() == 0L;
        // A rowsToParse of -1 marks a call for database metadata; any other value is the column
        // from which the first row is written.
        final boolean beingUsedByDatabaseMetadata = rowsToParse == -1;
        boolean firstUnhandledRow = false;
        int firstCol;
        if (beingUsedByDatabaseMetadata) {
            firstCol = 0;
        }
        else {
            firstCol = rowsToParse;
        }
        // With nothing buffered the next spilled value opens a new file, and outside metadata use
        // the source is taken as already positioned on its first row.
        if (bufferEmpty) {
            this.fileOpened = false;
            if (!beingUsedByDatabaseMetadata) {
                firstUnhandledRow = true;
            }
        }
        // Loads every remaining row; loadRows stops at the first failed next.
        this.loadRows(Integer.MAX_VALUE, firstUnhandledRow, firstCol);
        if (bufferEmpty && !beingUsedByDatabaseMetadata && this.loadedRows > 0) {
            //puts the first record into column type cache
            this.readRow(0);
            // The cursor is placed on row 1 after its values are decoded.
            super.currentRow = 1;
        }
        return true;
    }

    public void writeShort(final short val) throws SQLException {
        try {
            // Big-endian: 0x1234 becomes bytes 12 34, appended at the current end of the data
            // buffer.
            this.scratch[0] = (byte)(val >>> 8 & 0xFF);
            this.scratch[1] = (byte)(val & 0xFF);
            this.dataBuffer.writeBytesAt(this.dataBuffer.getLength(), this.scratch, 0, 2);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeInt(final int val) throws SQLException {
        try {
            // Most significant byte first: 258 becomes 00 00 01 02.
            this.scratch[0] = (byte)(val >>> 24 & 0xFF);
            this.scratch[1] = (byte)(val >>> 16 & 0xFF);
            this.scratch[2] = (byte)(val >>> 8 & 0xFF);
            this.scratch[3] = (byte)(val & 0xFF);
            this.dataBuffer.writeBytesAt(this.dataBuffer.getLength(), this.scratch, 0, 4);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeLong(final long val) throws SQLException {
        try {
            // Eight big-endian bytes built by packLong.
            this.packLong(val);
            this.dataBuffer.writeBytesAt(this.dataBuffer.getLength(), this.scratch, 0, 8);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeByte(final byte val) throws SQLException {
        try {
            this.scratch[0] = val;
            this.dataBuffer.writeBytesAt(this.dataBuffer.getLength(), this.scratch, 0, 1);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeBytes(final byte[] val, final int off, final int len) throws SQLException {
        try {
            // Raw bytes with no length prefix; readBytes needs the length from the value's own
            // encoding to read them back.
            this.dataBuffer.writeBytesAt(this.dataBuffer.getLength(), val, off, len);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeBoolean(final boolean val) throws SQLException {
        try {
            // Stored as 1 or 0; readBoolean treats only 1 as true.
            this.scratch[0] = (byte)(val ? 1 : 0);
            this.dataBuffer.writeBytesAt(this.dataBuffer.getLength(), this.scratch, 0, 1);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeString(final String val) throws SQLException {
        try {
            int len;
            // Null is written as length -1, which readString turns back into null; otherwise a
            // 4-byte char count precedes 2 bytes per char, so "ab" takes 8 bytes.
            if (val == null) {
                len = -1;
            }
            else {
                len = val.length();
            }
            this.scratch[0] = (byte)(len >>> 24 & 0xFF);
            this.scratch[1] = (byte)(len >>> 16 & 0xFF);
            this.scratch[2] = (byte)(len >>> 8 & 0xFF);
            this.scratch[3] = (byte)(len & 0xFF);
            this.dataBuffer.writeBytesAt(this.dataBuffer.getLength(), this.scratch, 0, 4);
            for (int i = 0; i < len; ++i) {
                final char c = val.charAt(i);
                this.scratch[0] = (byte)(c >>> 8 & 0xFF);
                this.scratch[1] = (byte)(c & 0xFF);
                this.dataBuffer.writeBytesAt(this.dataBuffer.getLength(), this.scratch, 0, 2);
            }
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeDouble(final double val) throws SQLException {
        // Stored as its 64-bit IEEE 754 bit pattern, rebuilt by readDouble.
        final long lval = Double.doubleToLongBits(val);
        this.writeLong(lval);
    }

    public void writeFloat(final float val) throws SQLException {
        // Stored as its 32-bit IEEE 754 bit pattern, rebuilt by readFloat.
        final int ival = Float.floatToIntBits(val);
        this.writeInt(ival);
    }

    public void writeStream(final InputStream istr, final boolean isBinary) throws SQLException {
        this.openTempFile();
        try {
            // The data buffer records the file offset where this value starts; writing at the
            // file's end leaves earlier values intact.
            this.writeLong(this.scratchFile.length());
            long endOfWrite = 0L;
            this.scratchFile.seek(this.scratchFile.length());
            int fillSize;
            if (isBinary) {
                // Without a fetch size, binary data is read in 2048-byte chunks and text in
                // 1024-byte chunks.
                fillSize = ((this.fetchSize != 0) ? this.fetchSize : 2048);
            }
            else {
                fillSize = ((this.fetchSize != 0) ? this.fetchSize : 1024);
            }
            byte[] buffer = new byte[fillSize];
            int readLen = istr.read(buffer, 0, fillSize);
            while (readLen != -1) {
                this.scratchFile.write(buffer, 0, readLen);
                endOfWrite += readLen;
                // With a fetch size at most fetchSize bytes are copied: a full chunk ends the copy
                // and a short one shrinks the next request to what remains. Example: fetchSize
                // 100, a read of 60 asks for 40 next, and reading those 40 ends the copy at 100.
                if (this.fetchSize != 0) {
                    if (readLen >= fillSize) {
                        break;
                    }
                    fillSize = this.fetchSize - (int) endOfWrite;
                }
                readLen = istr.read(buffer, 0, fillSize);
            }
            // The byte count follows the offset, forming the pair readStream decodes.
            this.writeLong(endOfWrite);
        }
        catch (IOException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeStruct(final LobStream stream) throws SQLException {
        this.openTempFile();
        try {
            this.writeLong(this.scratchFile.length());
            this.scratchFile.seek(this.scratchFile.length());
            // Only the start offset goes into the data buffer; readStruct seeks there and reads
            // the struct back from the file.
            this.writeStruct(this.scratchFile, stream);
        }
        catch (IOException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeCharacters(final Reader reader) throws SQLException {
        this.openTempFile();
        try {
            this.writeLong(this.scratchFile.length());
            long endOfWrite = 0L;
            this.scratchFile.seek(this.scratchFile.length());
            int fillSize = (this.fetchSize != 0) ? this.fetchSize : 1024;
            char[] buffer = new char[fillSize];
            int readLen = reader.read(buffer, 0, fillSize);
            while (readLen != -1) {
                for (int i = 0; i < readLen; ++i) {
                    // RandomAccessFile.writeChar writes each char as 2 big-endian bytes, so the
                    // recorded length is in bytes: 10 chars give 20.
                    this.scratchFile.writeChar(buffer[i]);
                }
                endOfWrite += (long) (readLen << 1);
                if (this.fetchSize != 0) {
                    if (readLen >= fillSize) {
                        break;
                    }
                    // The remaining allowance is counted in chars, half the byte total.
                    fillSize = this.fetchSize - (int) (endOfWrite / 2L);
                }
                readLen = reader.read(buffer, 0, fillSize);
            }
            this.writeLong(endOfWrite);
        }
        catch (IOException ex) {
            throw this.wrapException(ex);
        }
    }

    public void writeArray(final ClobBase array) throws SQLException {
        this.openTempFile();
        try {
            this.writeLong(this.scratchFile.length());
            this.scratchFile.seek(this.scratchFile.length());
            // As for structs, only the start offset is recorded; readArray seeks there to read the
            // value back.
            this.writeArray(this.scratchFile, array);
        }
        catch (IOException ex) {
            throw this.wrapException(ex);
        }
    }

    public boolean readBoolean() throws SQLException {
        try {
            this.dataBuffer.readBytesAt(this.position++, this.scratch, 0, 1);
            // Reads must happen in the same order and with the same kinds as the writes, since
            // position only advances by what each call consumes.
            return this.scratch[0] == 1;
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public byte readByte() throws SQLException {
        try {
            this.dataBuffer.readBytesAt(this.position++, this.scratch, 0, 1);
            return this.scratch[0];
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public void readBytes(final byte[] buffer, final int offset, final int length) throws SQLException {
        try {
            this.dataBuffer.readBytesAt(this.position, buffer, offset, length);
            this.position += length;
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public int readInt() throws SQLException {
        try {
            this.dataBuffer.readBytesAt(this.position, this.scratch, 0, 4);
            this.position += 4L;
            // Rebuilds the big-endian int; shifting the top byte into place restores the sign.
            return ((this.scratch[0] & 0xFF) << 24) + ((this.scratch[1] & 0xFF) << 16) + ((this.scratch[2] & 0xFF) << 8) + ((this.scratch[3] & 0xFF) << 0);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public long readLong() throws SQLException {
        try {
            this.dataBuffer.readBytesAt(this.position, this.scratch, 0, 8);
            this.position += 8L;
            return this.assembleLong();
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public short readShort() throws SQLException {
        try {
            this.dataBuffer.readBytesAt(this.position, this.scratch, 0, 2);
            this.position += 2L;
            // The cast back to short restores negative values: bytes FF FE give -2.
            return (short)(((this.scratch[0] & 0xFF) << 8) + ((this.scratch[1] & 0xFF) << 0));
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public String readString() throws SQLException {
        try {
            this.dataBuffer.readBytesAt(this.position, this.scratch, 0, 4);
            this.position += 4L;
            final int len = ((this.scratch[0] & 0xFF) << 24) + ((this.scratch[1] & 0xFF) << 16) + ((this.scratch[2] & 0xFF) << 8) + ((this.scratch[3] & 0xFF) << 0);
            if (len == -1) {
                return null;
            }
            // charBuffer is reused across calls, so it is emptied before each string.
            this.charBuffer.setLength(0);
            for (int i = 0; i < len; ++i) {
                this.dataBuffer.readBytesAt(this.position, this.scratch, 0, 2);
                this.position += 2L;
                final char val = (char)(((this.scratch[0] & 0xFF) << 8) + ((this.scratch[1] & 0xFF) << 0));
                this.charBuffer.append(val);
            }
            return this.charBuffer.toString();
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public InputStream readStream() throws SQLException {
        try {
            // Reads the offset and byte length that writeStream stored; the returned stream covers
            // just that file range.
            final long offset = this.readLongAt(this.position);
            this.position += 8L;
            final long length = this.readLongAt(this.position);
            this.position += 8L;
            return new FileSegmentInputStream(this.scratchFile, offset, length);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public Reader readCharacters() throws SQLException {
        try {
            // The length is in bytes, as recorded by writeCharacters.
            final long offset = this.readLongAt(this.position);
            this.position += 8L;
            final long length = this.readLongAt(this.position);
            this.position += 8L;
            return new FileSegmentReader(this.scratchFile, offset, length);
        }
        catch (macromedia.sybaseutil.CodecException ex) {
            throw this.wrapException(ex);
        }
    }

    public ClobBase readArray() throws SQLException {
        try {
            final long offset = this.readLongAt(this.position);
            this.position += 8L;
            // Only an offset was stored, so the file is positioned there and the value is read
            // from the file.
            this.scratchFile.seek(offset);
            return this.readArray(this.scratchFile);
        }
        catch (IOException ex) {
            throw this.wrapException(ex);
        }
        catch (macromedia.sybaseutil.CodecException ex2) {
            throw this.wrapException(ex2);
        }
    }

    public LobStream readStruct() throws SQLException {
        try {
            final long offset = this.readLongAt(this.position);
            this.position += 8L;
            // Same layout as arrays: one stored offset, then a read from the file at that point.
            this.scratchFile.seek(offset);
            return this.readStruct(this.scratchFile);
        }
        catch (IOException ex) {
            throw this.wrapException(ex);
        }
        catch (macromedia.sybaseutil.CodecException ex2) {
            throw this.wrapException(ex2);
        }
    }

    public double readDouble() throws SQLException {
        final long bits = this.readLong();
        return Double.longBitsToDouble(bits);
    }

    public float readFloat() throws SQLException {
        final int bits = this.readInt();
        return Float.intBitsToFloat(bits);
    }

    private final SQLException wrapException(final Exception e) {
        final SQLException e2 = this.connection.getExceptionFactory().translateException(e);
        // Read and write failures are chained with message 6039 and TMPDIR, separate from the 6038
        // used when the file cannot be opened.
        return this.connection.getExceptionFactory().chainWithMessageText(e2, 6039, "TMPDIR");
    }

    private final long assembleLong() {
        // Inverse of packLong: scratch[0] is the most significant byte, and the 0xFFL masks keep
        // sign extension out of the result.
        return ((this.scratch[0] & 0xFFL) << 56) + ((this.scratch[1] & 0xFFL) << 48) + ((this.scratch[2] & 0xFFL) << 40) + ((this.scratch[3] & 0xFFL) << 32) + ((this.scratch[4] & 0xFFL) << 24) + ((this.scratch[5] & 0xFFL) << 16) + ((this.scratch[6] & 0xFFL) << 8) + ((this.scratch[7] & 0xFFL) << 0);
    }

    private final long readLongAt(final long pos) throws macromedia.sybaseutil.CodecException {
        // Reads at an explicit position without moving position; callers advance it themselves.
        this.dataBuffer.readBytesAt(pos, this.scratch, 0, 8);
        return this.assembleLong();
    }

    private final void packLong(final long val) {
        // Fills all 8 scratch bytes, overwriting whatever an earlier step left there.
        this.scratch[0] = (byte)(val >>> 56 & 0xFFL);
        this.scratch[1] = (byte)(val >>> 48 & 0xFFL);
        this.scratch[2] = (byte)(val >>> 40 & 0xFFL);
        this.scratch[3] = (byte)(val >>> 32 & 0xFFL);
        this.scratch[4] = (byte)(val >>> 24 & 0xFFL);
        this.scratch[5] = (byte)(val >>> 16 & 0xFFL);
        this.scratch[6] = (byte)(val >>> 8 & 0xFFL);
        this.scratch[7] = (byte)(val & 0xFFL);
    }

}
