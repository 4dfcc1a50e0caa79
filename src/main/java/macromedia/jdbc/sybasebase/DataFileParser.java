package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Splits a delimited data file into rows and fields and stores each field in the matching column
 * of a ColumnSet. Fields end at the field delimiter (default ",") and rows at the record delimiter
 * (default a line feed; a carriage return is dropped unless the record delimiter holds one). Fields
 * may be quoted with double quotes (a doubled quote stands for one); an empty unquoted field is
 * NULL. The file is read as chars from a Reader, or as single-byte chars from an InputStream.
 */
final class DataFileParser {

    private static String footprint = "$Revision$";

    private Reader reader;
    private InputStream stream;
    private ColumnSet columnSet;
    private boolean strict;
    private ExceptionFactory exceptions;
    private int fetchSize;
    private long rowLimit;
    private long rowsRead;
    private final char[] buffer;
    private int bufferPos;
    private int bufferEnd;
    private boolean endOfFile;
    private StringBuilder field = new StringBuilder();
    private final String recordDelimiter;
    private final String fieldDelimiter;
    // when set, every char read is appended here (the raw text of a record)
    private StringBuilder raw;

    DataFileParser(InputStream stream, ColumnSet columnSet, int bufferSize, boolean strict, ExceptionFactory exceptions,
            int fetchSize, long rowLimit, boolean countOnly, String recordDelimiter, String fieldDelimiter) {
        this((Reader) null, columnSet, bufferSize, strict, exceptions, fetchSize, rowLimit, countOnly, recordDelimiter,
                fieldDelimiter);
        this.stream = stream;
    }

    DataFileParser(Reader reader, ColumnSet columnSet, int bufferSize, boolean strict, ExceptionFactory exceptions,
            int fetchSize, long rowLimit, boolean countOnly, String recordDelimiter, String fieldDelimiter) {
        this.reader = reader;
        this.recordDelimiter = (recordDelimiter != null) ? recordDelimiter : ExportWriter.DEFAULT_RECORD_DELIMITER;
        this.fieldDelimiter = (fieldDelimiter != null) ? fieldDelimiter : ExportWriter.DEFAULT_FIELD_DELIMITER;
        this.columnSet = columnSet;
        this.strict = strict;
        this.exceptions = exceptions;
        this.fetchSize = (fetchSize > 0) ? fetchSize : 1;
        this.rowLimit = rowLimit;
        this.buffer = new char[(bufferSize > 0) ? Math.min(bufferSize, 65536) : 8192];
        for (int i = 0; i < columnSet.columns.length; i++) {
            BaseCsvColumn column = columnSet.columns[i];
            if (column.javaCharset == null)
                column.javaCharset = DataFileReader.toJavaCharset(column.serverCharset);
        }
    }

    /**
     * Reads the next row into the columns; returns the row's slot in the columns, or -1 at the end
     * of the file or of the row limit.
     */
    int nextRow() throws SQLException {
        if (rowLimit > 0 && rowsRead >= rowLimit)
            return -1;
        java.util.ArrayList<Object> fields = readRecord();
        if (fields == null)
            return -1;
        BaseCsvColumn[] columns = columnSet.columns;
        if (strict && fields.size() != columns.length)
            throw exceptions.createWithArgsDefault(6069, new String[] {"row " + (rowsRead + 1)});
        int slot = (int) (rowsRead % fetchSize);
        for (int i = 0; i < columns.length; i++) {
            BaseCsvColumn column = columns[i];
            column.reset(slot);
            Object value = (i < fields.size()) ? fields.get(i) : null;
            if (value == null) {
                column.nullFlags[slot] = true;
            } else if (column instanceof BaseCsvColumnBinary) {
                char[] chars = ((String) value).toCharArray();
                byte[] bytes = new byte[chars.length];
                for (int j = 0; j < chars.length; j++)
                    bytes[j] = (byte) chars[j];
                column.setBytes(slot, bytes, 0, bytes.length);
            } else {
                char[] chars = ((String) value).toCharArray();
                column.setChars(slot, chars, 0, chars.length);
            }
        }
        rowsRead++;
        return slot;
    }

    /**
     * The number of fields in the first row of the file.
     */
    int countColumns() throws SQLException {
        java.util.ArrayList<Object> fields = readRecord();
        return (fields == null) ? 0 : fields.size();
    }

    /**
     * The text of the next record as read, its delimiter included; null at the end of the file.
     */
    String nextRecordText() throws SQLException {
        raw = new StringBuilder();
        try {
            return (readRecord() == null) ? null : raw.toString();
        } finally {
            raw = null;
        }
    }

    void close() {
        try {
            if (reader != null)
                reader.close();
            if (stream != null)
                stream.close();
        } catch (IOException e) {
        }
        reader = null;
        stream = null;
    }

    /**
     * The fields of the next record, a null element for a NULL field; null at the end of the file.
     */
    private java.util.ArrayList<Object> readRecord() throws SQLException {
        int c = read();
        if (c == -1)
            return null;
        java.util.ArrayList<Object> fields = new java.util.ArrayList<Object>();
        while (true) {
            field.setLength(0);
            boolean quoted = false;
            if (c == '"') {
                quoted = true;
                while (true) {
                    c = read();
                    if (c == -1)
                        break;
                    if (c == '"') {
                        c = read();
                        if (c != '"')
                            break;
                    }
                    field.append((char) c);
                }
            }
            int start = field.length();
            int end = 0;
            while (c != -1) {
                if (c != '\r' || recordDelimiter.indexOf('\r') >= 0)
                    field.append((char) c);
                if (endsWith(start, fieldDelimiter)) {
                    end = 1;
                } else if (endsWith(start, recordDelimiter)) {
                    end = 2;
                } else {
                    c = read();
                    continue;
                }
                field.setLength(field.length() - ((end == 1) ? fieldDelimiter : recordDelimiter).length());
                break;
            }
            fields.add((quoted || field.length() > 0) ? field.toString() : null);
            if (end != 1)
                return fields;
            c = read();
        }
    }

    private boolean endsWith(int start, String delimiter) {
        int at = field.length() - delimiter.length();
        if (at < start)
            return false;
        for (int i = 0; i < delimiter.length(); i++)
            if (field.charAt(at + i) != delimiter.charAt(i))
                return false;
        return true;
    }

    private int read() throws SQLException {
        if (bufferPos == bufferEnd) {
            if (endOfFile)
                return -1;
            try {
                if (reader != null) {
                    bufferEnd = reader.read(buffer, 0, buffer.length);
                } else {
                    byte[] bytes = new byte[buffer.length];
                    bufferEnd = stream.read(bytes, 0, bytes.length);
                    for (int i = 0; i < bufferEnd; i++)
                        buffer[i] = (char) (bytes[i] & 0xff);
                }
            } catch (IOException e) {
                throw exceptions.translateException(e);
            }
            bufferPos = 0;
            if (bufferEnd <= 0) {
                bufferEnd = 0;
                endOfFile = true;
                return -1;
            }
        }
        if (raw != null)
            raw.append(buffer[bufferPos]);
        return buffer[bufferPos++];
    }
}
