/*
 * Streams rows from a RowSource2 into a table over the connection's TDS stream, using an INSERT
 * BULK statement and row packets. On its first run executeBulk loads the table's column metadata
 * if needed and builds "INSERT BULK <table>". ColumnInfo then sends that statement and reads a
 * format row per column. Each pass of the loop may resend the statement through sendHeader, then
 * hands a batch to sendRows. sendRows encodes each row with writeRow, which uses readValue,
 * valueLength and writeValue, and closes the batch with sendDone or finishTransfer. If metadata
 * setup or a header fails, the work goes to the superclass's executeBulk.
 */
package macromedia.jdbc.sybase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

import macromedia.jdbc.sybasebase.ColumnList;
import macromedia.jdbc.sybasebase.ProtocolBase;
import macromedia.jdbc.sybasebase.BulkLoader;
import macromedia.jdbc.sybasebase.ExceptionFactory;
import macromedia.jdbc.sybasebase.AbstractStatement;
import macromedia.jdbc.sybasebase.DateTimeValue;
import macromedia.jdbc.sybasebase.RowSource2;
import macromedia.sybaseutil.StringSupport;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;
import macromedia.sybaseutil.CodecException;

public class BulkInsert extends BulkLoader {

    private static String footprint = "$Revision$";
    private SybaseImplConnection connection;
    private SybaseStatement parent;
    /**
     * Builds the error-tolerance exception and translates non-SQL exceptions; it comes from the
     * protocol's errorFactory or the TDS connection's exceptionFactory, depending on the
     * constructor.
     */
    private ExceptionFactory context;
    private ColumnList metaData;
    /**
     * Stays null until initialize runs; executeBulk uses null to decide that setup is still
     * needed, and reset clears it so the next run sets up again.
     */
    private ColumnInfo columnInfo;
    /**
     * Built by initialize and sent first by fetchColumnInfo, then again by sendHeader on each
     * later batch.
     */
    private String insertStatement = null;
    private int defaultTimeout = 60;
    /**
     * One slot per column, sized in executeBulk from columnInfo and overwritten by writeRow for
     * every row.
     */
    private Object[] values;
    /**
     * When true, the next loop pass in executeBulk skips sendHeader once; the loop then sets it
     * false, so every later batch sends a fresh header.
     */
    private boolean headerSent;
    /**
     * True only for the statement-based constructor; row errors then go to the parent's
     * toBatchException and are not counted against errorTolerance.
     */
    boolean delegated;

    // money values are sent as integers holding the amount multiplied by 10000
    private static BigDecimal tenThousand = new BigDecimal("10000");

    /**
     * Standalone mode: errors come from the protocol's errorFactory, and the header has not been
     * sent yet.
     */
    public BulkInsert(SybaseImplConnection connection) {
        super(((ProtocolBase) connection).connection);
        this.connection = connection;
        parent = null;
        context = ((ProtocolBase) this.connection).errorFactory;
        delegated = false;
        headerSent = false;
    }

    /**
     * Statement mode: headerSent starts true, so the first loop pass skips sendHeader.
     */
    public BulkInsert(SybaseStatement p) {
        super(((AbstractStatement) p).connection.connection);
        this.parent = p;
        this.connection = (SybaseImplConnection) ((AbstractStatement) p).connection;
        context = connection.tdsConnection.exceptionFactory;
        delegated = true;
        headerSent = true;
    }

    public void setMetaData(ColumnList metaData) { this.metaData = metaData; }

    /**
     * True only if every bit of flag is set in flags; for example, flags 65 and flag 64 give 65 &
     * 64 = 64, so the result is true.
     */
    private final boolean hasFlag(int flag) { return (flag == (flag & flags)); }

    /**
     * Needs metaData to be set; the statement is built first because fetchColumnInfo sends
     * insertStatement.
     */
    final void initialize() throws SQLException {
        insertStatement = buildInsertStatement();
        // Fetch meta-data on the columns of the target table.
        columnInfo = this.new ColumnInfo(metaData);
        columnInfo.fetchColumnInfo();
    }

    @Override
    protected long executeBulk() throws SQLException {
        // timeout is in seconds and setSoTimeout takes milliseconds, so 30 becomes 30000; a
        // failure to set it is ignored, and the finally block sets it back to 0.
        if (timeout > 0) {
            try {
                connection.tdsConnection.getSocket().setSoTimeout((int) timeout * 1000);
            } catch (Exception exception) {
            }
        }

        // Nonzero only on the first pass. That pass moves rowSource onto its first row; later
        // passes start on the row where sendRows's last next() left the cursor.
        int firstBatch = 1;
        // A one-element array, so sendRows can add each batch's written-row count to a total that
        // executeBulk reads after the loop.
        long[] copied = new long[1];

        try {
            // Asks for every column ("*") of the target table; if none comes back, error 6167 is
            // raised.
            if (metaData == null) {
                metaData = connection.fetchColumnMetadata(getTableName(), "*");
                if (metaData == null) {
                    throw super.protocolVersion.getExceptionFactory().createWithCode(6167);
                }
            }

            // If setup throws, the superclass handles the whole transfer. On success headerSent is
            // set because fetchColumnInfo already sent the INSERT BULK statement.
            if (columnInfo == null) {
                try {
                    initialize();
                    headerSent = true;
                } catch (SQLException ex) {
                    return super.executeBulk();
                }
            }

            // Flag 64 deletes every existing row of the target table before any row is sent.
            if (hasFlag(64)) {
                cancelInsert();
            }

            macromedia.jdbc.sybase.tds.TdsSettings tdssettings = null;
            DataOutputWriter dataOutputWriter = null;
            DataInputReader dataInputReader = null;

            tdssettings = this.connection.tdsConnection;
            dataOutputWriter = tdssettings.getProtocol();
            dataInputReader = tdssettings.createTdsReader();

            values = new Object[columnInfo.getColumnCount()];

            // Counts every row attempted in sendRows, failed ones included; the row-limit checks
            // below compare against it.
            super.rowsProcessed = 0L;

            boolean moreRows;
            do {
                try {
                    try {
                        // A failure to send the header also hands the transfer to the superclass;
                        // after this the flag is false, so the next pass sends a header.
                        if (!headerSent) {
                            sendHeader(tdssettings, dataInputReader, dataOutputWriter);
                        }
                        headerSent = false;
                    } catch (SQLException ex) {
                        return super.executeBulk();
                    }
                    try {
                        // An empty source ends the transfer with finishTransfer and returns 0
                        // without setting rowsCopied; if next() itself fails, the transfer is
                        // still finished before the exception is rethrown.
                        if (firstBatch != 0 && !super.rowSource.next()) {
                            finishTransfer(tdssettings, dataInputReader, dataOutputWriter);
                            return 0L;
                        }
                    } catch (SQLException ex) {
                        finishTransfer(tdssettings, dataInputReader, dataOutputWriter);
                        throw ex;
                    }
                    firstBatch = 0;

                    long nrows;
                    // Batch size is the smallest of rowsPerBatch, the rows left under rowLimit and
                    // batchSize. Example: rowsPerBatch 1000, rowLimit 2500, rowsProcessed 2000
                    // gives min(1000, 500) = 500, and batchSize 200 cuts that to 200. sendRows
                    // treats 0 as no cap.
                    nrows = super.rowSource.rowsPerBatch;
                    if (super.rowLimit > 0L)
                        nrows = Math.min(super.rowSource.rowsPerBatch, (int) (super.rowLimit - super.rowsProcessed));
                    if (nrows > super.batchSize) nrows = super.batchSize;

                    moreRows = sendRows(columnInfo, insertStatement, super.rowSource, nrows, tdssettings, dataInputReader, dataOutputWriter, copied);
                    // Flag 1 sends a request carrying byte 32 and the table name after every
                    // batch.
                    if (hasFlag(1))
                        sendDoneRequest(tdssettings, dataInputReader, dataOutputWriter, (byte) 32);
                    // Stops when rowLimit is used up but the source still has rows: it records
                    // warning 6173 as an error and on the connection, and prints its message to
                    // both standard output and standard error.
                    if (moreRows && super.rowLimit > 0L && super.rowLimit - super.rowsProcessed <= 0L) {
                        SQLException limitException = super.protocolVersion.getExceptionFactory().createWithCode(6173);
                        addError(limitException);
                        pendingConnection.addWarning(limitException);
                        System.out.println(pendingConnection.getLastWarning().getMessage());
                        System.err.println(pendingConnection.getLastWarning().getMessage());
                        break;
                    }
                } catch (SQLException exception) {
                    throw exception;
                } catch (Exception ex) {
                    throw context.translateException(ex);
                }
            } while (moreRows);

            // Only successfully written rows count toward the total, summed over all batches.
            super.rowsCopied = copied[0];
            return copied[0];
        } catch (SQLException e) {
            // A failure whose message contains "SOCKETTIMEOUT" is reported as error 6161 with
            // state HTY00.
            if (e.getMessage().indexOf("SOCKETTIMEOUT") != -1)
                throw super.protocolVersion.getExceptionFactory().createWithState(6161, "HTY00");
            throw e;
        } finally {
            // 0 turns the socket read timeout off again after a timed run, whether it succeeded or
            // not.
            if (timeout > 0) {
                try {
                    connection.tdsConnection.getSocket().setSoTimeout(0);
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Writes rows as packet type 7, starting with the row under the cursor and calling next()
     * after each one, until the source runs out or maxRows rows are written. k counts written
     * rows, while rowsProcessed counts attempts. The return value is the last next() result, so
     * true means rows remain for another batch.
     */
    private final boolean sendRows(BulkInsert.ColumnInfo columninfo, String statement, RowSource2 rowsource2, long maxRows, macromedia.jdbc.sybase.tds.TdsSettings tdssettings, DataInputReader datainputreader, DataOutputWriter dataoutputwriter, long[] copied)
            throws SQLException {
        int i = 0;
        boolean flag = true;
        boolean bool = false;
        Object obj = null;
        int j = 1;
        SQLException sqlexception = null;
        int k;
        try {
            tdssettings.setPacketType(7);
            k = 0;
            do {
                try {
                    super.rowsProcessed++;
                    writeRow(dataoutputwriter, rowsource2, columninfo);
                    k++;
                } catch (SQLException rowException) {
                    if (delegated)
                        this.parent.toBatchException(rowException);
                    else {
                        if (rowsource2.getErrorMode() == 1)
                            failedRows.add(new Long(rowsource2.getRowNumber()));
                        addError(rowException);
                        errorCount++;
                        if (errorTolerance != -1L && errorCount > errorTolerance) {
                            log("Error tolerance limit exceeded.\n", null);
                            if (k > 0) {
                                try {
                                    sendDone(tdssettings, datainputreader, dataoutputwriter);
                                } catch (Exception doneException) {
                                }
                            } else {
                                finishTransfer(tdssettings, datainputreader, dataoutputwriter);
                            }
                            throw context.createWithState(6175, "HY000");
                        }
                    }
                }

                // A failing next() ends the loop but is kept, so the batch is closed and the
                // written rows are counted before it is rethrown.
                try {
                    bool = rowsource2.next();
                } catch (SQLException nextException) {
                    bool = false;
                    sqlexception = nextException;
                }

                // Only rows written successfully count toward maxRows. Example: with maxRows 100
                // the batch is closed after the 100th row, and bool can still be true, so
                // executeBulk starts another batch.
                if (maxRows > 0L && k == maxRows) {
                    sendDone(tdssettings, datainputreader, dataoutputwriter);
                    break;
                }
            } while (bool);

            // After the loop: with no rows written the transfer is finished, and if the cap was
            // not reached the batch is closed here; a batch that hit the cap was already closed
            // inside the loop.
            if (k == 0)
                finishTransfer(tdssettings, datainputreader, dataoutputwriter);
            else if (maxRows == 0L || k != maxRows)
                sendDone(tdssettings, datainputreader, dataoutputwriter);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw context.translateException(e);
        }
        // The count is added even when a deferred next() exception is about to be thrown.
        copied[0] += k;
        if (sqlexception != null)
            throw sqlexception;
        return bool;
    }

    /**
     * Ends the whole transfer with a FinishRequest and closes it; used when a batch ends up with
     * no rows.
     */
    private final void finishTransfer(macromedia.jdbc.sybase.tds.TdsSettings tdssettings, DataInputReader datainputreader, DataOutputWriter dataoutputwriter) throws SQLException {
        macromedia.jdbc.sybase.tds.FinishRequest f = new macromedia.jdbc.sybase.tds.FinishRequest(connection.tdsConnection, datainputreader, dataoutputwriter);
        f.send();
        f.close();
    }

    /**
     * Flushes the buffered rows and processes the server's reply, which closes the current batch
     * while the transfer stays open.
     */
    private final void sendDone(macromedia.jdbc.sybase.tds.TdsSettings tdssettings, DataInputReader datainputreader, DataOutputWriter dataoutputwriter)
            throws CodecException, SQLException {
        tdssettings.setPacketType(7);
        createRpcPacket(tdssettings, datainputreader, dataoutputwriter).processResponse(pendingConnection);
    }

    /**
     * The table name is added as given, with no quoting.
     */
    private final String buildInsertStatement() {
        return ("INSERT BULK " + getTableName());
    }

    // sends the INSERT BULK statement as a language request
    private final void sendHeader(macromedia.jdbc.sybase.tds.TdsSettings tdssettings, DataInputReader datainputreader, DataOutputWriter dataoutputwriter) throws CodecException, SQLException {
        tdssettings.setPacketType(15);
        // Writes byte 33, then an int length that counts the status byte plus the statement bytes,
        // then a zero status byte and the statement. Example: "INSERT BULK t" encoded as 13
        // single-byte characters gives a length of 14.
        dataoutputwriter.writeByte(33);
        byte bytes[] = dataoutputwriter.getCodec().encodeString(insertStatement);
        dataoutputwriter.writeInt(bytes.length + 1);
        dataoutputwriter.writeByte(0);
        dataoutputwriter.writeBytes(bytes);
        macromedia.jdbc.sybase.tds.TdsResponseReader tdsresponsereader = createRpcPacket(tdssettings, datainputreader, dataoutputwriter);
        tdsresponsereader.processResponse(pendingConnection);
        tdsresponsereader.resetAfterError();
    }

    /**
     * A row is written as: a short row length, a byte with the count of variable columns, a zero
     * byte, and the fixed columns. If there are variable columns, the row length is repeated,
     * their data follows, and then an offset table. Non-null columns with user type 34, 35 or -82
     * get extra records after the row.
     */
    private final void writeRow(
            DataOutputWriter dataoutputwriter,
            RowSource2 rowsource,
            ColumnInfo colinfo)
            throws CodecException, SQLException {

        // When every value is null, no column widths are added, so the row length stays at its
        // starting value of 2.
        boolean allNull = true;
        for (int col = 0; col < rowsource.getColumnCount(); col++) {
            values[col] = readValue(colinfo, col, rowsource);
            if (values[col] != null)
                allNull = false;
        }

        // Starts at 2 for the count byte and the zero byte that follow the length short.
        int rowLength = 2;
        int varCount = 0;
        if (!allNull) {
            for (int col = 0; col < colinfo.getColumnCount(); col++) {
                // Columns with a positive getScale are treated as fixed and add getPrecision
                // bytes; the rest are counted as variable.
                if (colinfo.getScale(col) > 0)
                    rowLength += colinfo.getPrecision(col);
                else
                    varCount++;
            }
        }

        byte[] offsetTable = null;
        Object obj = null;
        int[] varOffsets = null;
        // Adds 2 for the repeated length short, then records each variable column's offset as the
        // running length. Example: fixed widths 4 and 8 give 14, then 16; variable lengths 5 and 3
        // get offsets 16 and 21, and the row length becomes 24.
        if (varCount != 0) {
            int[] varColumns = new int[varCount];
            int[] varLengths = new int[varCount];
            varOffsets = new int[varCount];
            rowLength += 2;
            int lastLength = 0;
            varCount = 0;
            for (int col = 0; col < colinfo.getColumnCount(); col++) {
                if (colinfo.getScale(col) < 0) {
                    varColumns[varCount] = col;
                    varOffsets[varCount] = rowLength;
                    lastLength = valueLength(colinfo, values[col], col);
                    varLengths[varCount] = lastLength;
                    rowLength += lastLength;
                    varCount++;
                }
            }

            int endOffset = rowLength;
            // trailing empty variable-length columns are not counted
            for (int k = varColumns.length - 1; k >= 0 && varLengths[k] == 0; k--)
                varCount--;
            // With no non-empty variable column, the repeated length short is removed and the
            // variable section is not written.
            if (varCount == 0) {
                rowLength -= 2;
            } else {
                // offset table followed by the adjust table, written back to front
                int tableLength = varCount + endOffset / 256 + 1;
                if (lastLength < 256)
                    tableLength++;
                offsetTable = new byte[tableLength];
                // Fills the table from its end: the low byte of each offset, then the low byte of
                // the end offset, then one byte of value k+1 for each 256-byte boundary that
                // offset k crosses, and finally varCount+1 in every slot left. Example: offsets 16
                // and 21 with end 24 give [3, 24, 21, 16]. An offset of 300 would add one byte of
                // value k+1.
                int pos = tableLength - 1;
                for (int k = 0; k < varCount; k++)
                    offsetTable[pos--] = (byte) (varOffsets[k] % 256);
                offsetTable[pos--] = (byte) (endOffset % 256);
                int adjustSum = 0;
                for (int k = 0; k < varCount; k++) {
                    int adjust = varOffsets[k] / 256 - adjustSum;
                    adjustSum += adjust;
                    for (; adjust > 0; adjust--)
                        offsetTable[pos--] = (byte) (k + 1);
                }
                while (pos >= 0)
                    offsetTable[pos--] = (byte) (varCount + 1);
                rowLength += tableLength;
            }
        }
        // The header uses the reduced varCount, so trailing empty columns are not counted.
        dataoutputwriter.writeShort(rowLength);
        dataoutputwriter.writeByte(varCount);
        dataoutputwriter.writeByte(0);
        for (int col = 0; col < colinfo.getColumnCount(); col++)
            if (colinfo.getScale(col) > 0)
                writeValue(dataoutputwriter, colinfo, values[col], col);

        if (varCount != 0) {
            // Null variable columns write no bytes, which matches their zero length in the
            // offsets.
            dataoutputwriter.writeShort(rowLength);
            for (int col = 0; col < colinfo.getColumnCount(); col++)
                if (colinfo.getScale(col) < 0 && values[col] != null)
                    writeValue(dataoutputwriter, colinfo, values[col], col);

            dataoutputwriter.writeBytes(offsetTable);
        }
        // varIndex moves with each variable column, so varOffsets[varIndex] is the offset of the
        // column being written.
        int varIndex = 0;
        for (int col = 0; col < colinfo.getColumnCount(); col++) {

            if (colinfo.getScale(col) >= 0)
                continue;
            short userType = colinfo.getUserType(col);
            if (userType != 34 && userType != 35 && userType != -82) {
                varIndex++;
                continue;
            }
            if (values[col] == null) {
                varIndex++;
                continue;
            }

            // Each record is: a zero short, the user-type byte, the getScale byte and the column's
            // row offset as a short, then the data. For -82 it is a string through the UCS-2
            // codec, for 34 the length-prefixed raw bytes, and for 35 the length-prefixed string
            // encoded with the current codec.
            dataoutputwriter.writeShort(0);
            dataoutputwriter.writeByte(userType);
            dataoutputwriter.writeByte(colinfo.getScale(col));
            dataoutputwriter.writeShort(varOffsets[varIndex++]);
            switch (userType) {
            case -82:
                // The codec is switched only for this write and set back to dataTransliterator,
                // because later string writes rely on that codec.
                dataoutputwriter.setCodec(connection.tdsConnection.ucs2Transliterator);
                connection.tdsConnection.ucs2Transliterator.reset();
                dataoutputwriter.writeString((String) values[col]);
                dataoutputwriter.setCodec(connection.tdsConnection.dataTransliterator);
                break;

            case 34:
                dataoutputwriter.writeInt(((byte[]) values[col]).length);
                dataoutputwriter.writeBytes((byte[]) values[col]);
                break;

            case 35: {
                byte[] textBytes = dataoutputwriter.getCodec().encodeString((String) values[col]);
                dataoutputwriter.writeInt(textBytes.length);
                dataoutputwriter.writeBytes(textBytes);
                break;
            }

            default:
                break;
            }
        }
    }

    /**
     * The source index comes from columnIndexes, which fetchColumnInfo fills with each column's
     * own position. That index picks the type code, and the code picks a RowSource2 getter; the
     * result is boxed.
     */
    private final Object readValue(ColumnInfo colinfo, int i, RowSource2 rowsource) throws SQLException {
        int index = colinfo.getColumnIndex(i);
        Object result = null;
        // Typed getters are never called for nulls, so null columns and unknown type codes both
        // give null.
        if (!rowsource.isNull(index))
        switch (colinfo.getType(index)) {
        case -109:
        case -69:
        case -68:
        case 58:
        case 111:
        case 123:
            result = rowsource.getDateTime(index);
            break;

        case -81:
        case 35:
        case 39:
        case 47:
            result = rowsource.getString(index);
            break;

        case -65:
            result = new Long(rowsource.getLong(index));
            break;

        case 34:
        case 37:
        case 45:
            result = rowsource.getBytes(index);
            break;

        case 38:
        case 56:
            result = new Integer(rowsource.getInt(index));
            break;

        case 48:
            result = new Byte(rowsource.getByte(index));
            break;

        case 50:
            result = new Boolean(rowsource.getBoolean(index));
            break;

        case 52:
            result = new Short(rowsource.getShort(index));
            break;

        case 59:
            result = new Float(rowsource.getFloat(index));
            break;

        case 60:
        case 106:
        case 108:
        case 110:
        case 122:
            result = rowsource.getBigDecimal(index);
            break;

        case 62:
        case 109:
            result = new Double(rowsource.getDouble(index));
            break;

        default:
            result = null;
        }
        return result;
    }

    /**
     * Returns the bytes a variable column takes in the row: 0 for null, otherwise getPrecision
     * unless the type code calls for a measured length.
     */
    private final int valueLength(ColumnInfo colinfo, Object obj, int i) throws CodecException {
        if (obj == null)
            return 0;
        int length = colinfo.getPrecision(i);
        switch (colinfo.getType(i)) {
        case -31:
            // Type -31 with a negative getScale falls through to the UCS-2 case below; otherwise
            // it keeps getPrecision.
            if (colinfo.getScale(i) >= 0)
                break;

        case -81:
            // Measured after StringSupport.trimByMode with mode 2. Example: a trimmed 3-character
            // string needs 6 bytes; an empty one counts as a single space, so 2 bytes.
            length = StringSupport.trimByMode((String) obj, 2).length() << 1; // two bytes per character
            if (length == 0) {
                String s = " ";
                length = 2;
            }
            break;

        case 37:
            length = ((byte[]) obj).length;
            break;

        case 47:
            // Type 47 with a non-negative getScale keeps getPrecision; otherwise it is measured
            // like type 39.
            if (colinfo.getScale(i) >= 0)
                break;

        case 39: {
            String s = StringSupport.trimByMode((String) obj, 2);
            if (s.length() == 0)
                s = " ";
            // Measured in the data codec's encoding, so multibyte characters count as more than
            // one byte. An empty trimmed value counts as a space, which matches what writeValue
            // sends.
            length = connection.tdsConnection.dataTransliterator.encodeString(s).length;
            break;
        }

        case 106:
        case 108:
            // The magnitude's byte count from the table, plus 1 for the sign byte that writeValue
            // writes first. Example: a lookup of 10 gives 5 + 1 = 6.
            length = precisionByteCounts[colinfo.getNullability(i)] + 1;
            break;

        default:
            break;
        }
        return length;
    }

    private final void writeValue(DataOutputWriter dataoutputwriter, ColumnInfo colinfo, Object obj, int i) throws CodecException {

        short type = colinfo.getType(i);
        switch (type) {
        case -109:
            // time: 1/300 s since midnight
            dataoutputwriter.writeInt(DateTimeUtil.toTicks((DateTimeValue) obj));
            break;

        // These types take 16 zero bytes in the row; writeRow sends the content itself in the
        // records after the offset table, selected by user type.
        case -82:
        case 34:
        case 35:
            dataoutputwriter.writeInt(0);
            dataoutputwriter.writeInt(0);
            dataoutputwriter.writeInt(0);
            dataoutputwriter.writeInt(0);
            break;

        case -81: {
            String s = null;
            // Trimmed values go out when getLength is 34 with a negative getScale, or when it is
            // 35; all others are right-padded with spaces to getPrecision characters. Example:
            // "ab" with precision 5 becomes "ab   ". Longer values are sent unchanged.
            if (colinfo.getLength(i) == 34 && colinfo.getScale(i) < 0 || colinfo.getLength(i) == 35) {
                s = StringSupport.trimByMode((String) obj, 2);
                if (s.length() == 0)
                    s = " ";
            } else {
                int columnLength = colinfo.getPrecision(i);
                int padding = columnLength - ((String) obj).length();
                if (padding > 0) {
                    StringBuilder strbld = new StringBuilder((String) obj);
                    for (long l = 0L; l < padding; l += 1L) {
                        strbld.append(' ');
                    }
                    s = strbld.toString();
                } else
                    s = (String) obj;
            }
            dataoutputwriter.setCodec(connection.tdsConnection.ucs2Transliterator);
            connection.tdsConnection.ucs2Transliterator.reset();
            dataoutputwriter.writeString(s);
            dataoutputwriter.setCodec(connection.tdsConnection.dataTransliterator);
            break;
        }

        case -69:
            dataoutputwriter.writeLong(DateTimeUtil.toEpochMicros((DateTimeValue) obj));
            break;

        case -68:
            dataoutputwriter.writeLong(DateTimeUtil.toMicros((DateTimeValue) obj));
            break;

        case -65:
            dataoutputwriter.writeLong(((Long) obj).longValue());
            break;

        case 37:
            dataoutputwriter.writeBytes((byte[]) obj);
            break;

        case 38:
        case 56:
            dataoutputwriter.writeInt(((Integer) obj).intValue());
            break;

        case 47:
            // With a non-negative getScale the value is space-padded to getPrecision characters
            // and written with the current codec; otherwise it falls through to the trimmed case.
            if (colinfo.getScale(i) >= 0) {
                int columnLength = colinfo.getPrecision(i);
                int padding = columnLength - ((String) obj).length();
                String s;
                if (padding > 0) {
                    StringBuilder strbld = new StringBuilder((String) obj);
                    for (long l = 0L; l < padding; l += 1L) {
                        strbld.append(' ');
                    }
                    s = strbld.toString();
                } else
                    s = (String) obj;
                dataoutputwriter.writeString(s);
                break;
            }

        case 39: {
            String s = StringSupport.trimByMode((String) obj, 2);
            if (s.length() == 0)
                s = " ";
            dataoutputwriter.writeString(s);
            break;
        }

        case 45: {
            // The bytes are followed by zero bytes up to getPrecision. Example: 3 bytes with
            // precision 8 get 5 zero bytes; longer arrays are written whole with no padding.
            int columnLength = colinfo.getPrecision(i);
            int length = ((byte[]) obj).length;
            dataoutputwriter.writeBytes((byte[]) obj);
            int padding = columnLength - length;
            for (int k = 0; k < padding; k++)
                dataoutputwriter.writeByte(0);
            break;
        }

        case 48:
            dataoutputwriter.writeByte(((Byte) obj).byteValue());
            break;

        case 50:
            dataoutputwriter.writeByte(((Boolean) obj).booleanValue() ? 1 : 0);
            break;

        case 52:
            dataoutputwriter.writeShort(((Short) obj).shortValue());
            break;

        case 58: {
            int parts[] = DateTimeUtil.toSybaseDateTime((DateTimeValue) obj);
            dataoutputwriter.writeShort(parts[0]);
            // The second part is divided by 18000 (300 * 60) and the quotient kept. Example: 36000
            // becomes 2.
            dataoutputwriter.writeShort(parts[1] / (300 * 60));
            break;
        }

        case 59:
            dataoutputwriter.writeFloat(((Float) obj).floatValue());
            break;

        case 62:
            dataoutputwriter.writeDouble(((Double) obj).doubleValue());
            break;

        case 106:
        case 108: {
            // setScale with no rounding mode throws ArithmeticException if digits would be lost.
            // The sign goes in its own byte, 0 for zero or positive and 1 for negative. The
            // magnitude follows big-endian, left-padded with zeros to the table's byte count.
            // Example: -12.34 at scale 2 gives 1234 = 0x04D2; with a count of 5 this writes 1,
            // three zeros, then 0x04 0xD2. toByteArray adds a leading zero byte when the top bit
            // is set; for example, 200 gives two bytes.
            int scale = colinfo.getTdsLength(i);
            BigDecimal bigdecimal = (BigDecimal) obj;
            if (bigdecimal.scale() != scale)
                bigdecimal = bigdecimal.setScale(scale);
            BigInteger biginteger = bigdecimal.movePointRight(scale).toBigInteger().abs();
            byte[] bytes = biginteger.toByteArray();
            int byteCount = precisionByteCounts[colinfo.getNullability(i)];
            dataoutputwriter.writeByte(bigdecimal.signum() >= 0 ? 0 : 1);
            for (int k = byteCount; k > bytes.length; k--)
                dataoutputwriter.writeByte(0);

            dataoutputwriter.writeBytes(bytes);
            break;
        }

        case 110:
        case 122: {
            // Example: 1.2345 becomes 12345. The sign is kept, and longValue and intValue keep
            // only the low-order bits of larger values.
            BigInteger biginteger = ((BigDecimal) obj).multiply(tenThousand).toBigInteger();
            if (type == 110) {
                dataoutputwriter.writeLong(biginteger.longValue());
                break;
            }
            dataoutputwriter.writeInt(biginteger.intValue());
            break;
        }

        case 111: {
            int parts[] = DateTimeUtil.toSybaseDateTime((DateTimeValue) obj);
            dataoutputwriter.writeInt(parts[0]);
            dataoutputwriter.writeInt(parts[1]);
            break;
        }

        case 123:
            dataoutputwriter.writeInt(DateTimeUtil.toSybaseDateTime((DateTimeValue) obj)[0]);
            break;

        default:
            break;
        }
    }

    // flushes pending output, resets the reader and returns a reader for the server's reply
    private final macromedia.jdbc.sybase.tds.TdsResponseReader createRpcPacket(macromedia.jdbc.sybase.tds.TdsSettings tdssettings, DataInputReader datainputreader, DataOutputWriter dataoutputwriter) throws CodecException {
        dataoutputwriter.flush();
        datainputreader.reset();
        return new macromedia.jdbc.sybase.tds.TdsResponseReader(tdssettings, datainputreader, dataoutputwriter, 15);
    }

    /**
     * Sends byte0 together with the table name and processes the reply on pendingConnection.
     */
    private final void sendDoneRequest(macromedia.jdbc.sybase.tds.TdsSettings tdssettings, DataInputReader datainputreader, DataOutputWriter dataoutputwriter, byte byte0) throws SQLException {
        macromedia.jdbc.sybase.tds.ParameterPacket rpcpkt = new macromedia.jdbc.sybase.tds.ParameterPacket(tdssettings, datainputreader, dataoutputwriter);
        rpcpkt.sendParameter(byte0, getTableName(), pendingConnection);
    }

    /**
     * Runs on the connection as a separate statement before the transfer starts and removes every
     * row of the target table.
     */
    final void cancelInsert() throws SQLException {
        connection.executeSql("DELETE FROM " + getTableName());
    }

    /**
     * Clears the metadata, the column formats and the statement, so the next executeBulk loads
     * metadata again and repeats setup.
     */
    @Override
    public void reset() {
        super.reset();
        metaData = null;
        columnInfo = null;
        insertStatement = null;
    }

    /**
     * Per-column arrays indexed by zero-based column position. The constructor fills types and
     * lengths from the client-side metadata; fetchColumnInfo fills the rest from the server's
     * reply.
     */
    private class ColumnInfo {

        private short[] types;
        private int[] lengths;
        private short[] userTypes;
        private int[] tdsLengths;
        private int[] precisions;
        private int[] scales;
        private int[] nullabilities;
        private int[] columnIndexes;
        private int columnCount;

        /**
         * Reads each column's tdsType and turns some codes into narrower ones: -81 named varchar
         * becomes 39; 109 becomes 62 or 59 for jdbcType 6 or 7; 38 becomes 48, 52, -65 or 56 for
         * jdbcType -6, 5, -5 or 4; 110 named smallmoney becomes 122; 111 named smalldatetime
         * becomes 58. Other codes are kept.
         */
        ColumnInfo(ColumnList metadata) throws SQLException {
            columnCount = metadata.getCountByKind(0);
            userTypes = new short[columnCount];
            tdsLengths = new int[columnCount];
            precisions = new int[columnCount];
            scales = new int[columnCount];
            nullabilities = new int[columnCount];
            types = new short[columnCount];
            lengths = new int[columnCount];

            // Metadata columns are 1-based while the arrays are 0-based, so entry i is stored at
            // i-1.
            for (int i = 1; i <= columnCount; i++) {
                ValueHolder columndefinition = (ValueHolder) metadata.getColumn(i);
                short type = (short) columndefinition.header.tdsType;
                switch (type) {
                case -81:
                    if (columndefinition.header.typeName.equalsIgnoreCase("varchar"))
                        type = 39;
                    break;

                case 109:
                    switch (columndefinition.header.jdbcType) {
                    case 6:
                        type = 62;
                        break;

                    case 7:
                        type = 59;
                        break;

                    default:
                        break;
                    }
                    break;

                case 38:
                    switch (columndefinition.header.jdbcType) {
                    case -6:
                        type = 48;
                        break;

                    case 5:
                        type = 52;
                        break;

                    case -5:
                        type = -65;
                        break;

                    case 4:
                        type = 56;
                        break;

                    default:
                        break;
                    }
                    break;

                case 110:
                    if (columndefinition.header.typeName.equalsIgnoreCase("smallmoney"))
                        type = 122;
                    break;

                case 111:
                    if (columndefinition.header.typeName.equalsIgnoreCase("smalldatetime"))
                        type = 58;
                    break;

                default:
                    break;
                }
                types[i - 1] = type;
                lengths[i - 1] = columndefinition.header.length;
            }

            columnIndexes = new int[columnCount];
        }

        /**
         * Sends insertStatement through a ChunkedSender and reads one reply row per column. From
         * each row it takes the values at positions 6, 7, 9, 11 and 12. A column with no row keeps
         * zeros, including a column index of 0.
         */
        final void fetchColumnInfo() throws SQLException {

            macromedia.jdbc.sybase.tds.TdsSettings tdssettings = null;
            DataOutputWriter dataOutputWriter = null;
            DataInputReader dataInputReader = null;

            tdssettings = connection.tdsConnection;
            dataOutputWriter = tdssettings.getProtocol();
            dataInputReader = tdssettings.createTdsReader();

            macromedia.jdbc.sybase.tds.ChunkedSender chunkedsender = new macromedia.jdbc.sybase.tds.ChunkedSender(
                    tdssettings,
                    dataInputReader,
                    dataOutputWriter,
                    insertStatement);

            chunkedsender.cancelQuery();
            chunkedsender.setTdsVersion(1);
            chunkedsender.processResponse(pendingConnection);

            for (int i = 0; i < columnCount; i++)
                if (chunkedsender.processRows(null)) {
                    columnIndexes[i] = i;
                    userTypes[i] = ((Short) chunkedsender.getValue(6, 3)).shortValue();
                    tdsLengths[i] = ((Integer) chunkedsender.getValue(7, 4)).intValue();
                    precisions[i] = ((Short) chunkedsender.getValue(9, 3)).shortValue();
                    scales[i] = ((Short) chunkedsender.getValue(11, 3)).shortValue();
                    nullabilities[i] = ((Short) chunkedsender.getValue(12, 3)).shortValue();
                }
            chunkedsender.resetAfterError();
        }

        final int getColumnCount() { return columnCount; }
        final int getColumnIndex(int i) { return columnIndexes[i]; }
        final short getType(int i) { return types[i]; }
        final int getLength(int i) { return lengths[i]; }
        final short getUserType(int i) { return userTypes[i]; }
        /**
         * The getters read these arrays: getPrecision reads tdsLengths, getScale reads precisions,
         * getNullability reads scales and getTdsLength reads nullabilities. writeRow, valueLength
         * and writeValue all go through these getters.
         */
        final int getPrecision(int i) { return tdsLengths[i]; }
        final int getScale(int i) { return precisions[i]; }
        final int getNullability(int i) { return scales[i]; }
        final int getTdsLength(int i) { return nullabilities[i]; }
    }

    /**
     * Magnitude byte counts for decimals, looked up by getNullability, with 39 entries for lookups
     * 0 to 38. Example: 18 gives 8 bytes, and writeValue adds a sign byte before them.
     */
    static int[] precisionByteCounts = {
            1, 1, 1, 2, 2, 3, 3, 3, 4, 4,
            5, 5, 5, 6, 6, 7, 7, 8, 8, 8,
            9, 9, 10, 10, 10, 11, 11, 12, 12, 13,
            13, 13, 14, 14, 15, 15, 15, 16, 16
    };
}
