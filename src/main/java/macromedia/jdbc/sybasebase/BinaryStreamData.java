/*
 * Holds a binary column or parameter value as an InputStream under internal type 15.
 * getBinaryStream hands out the stream wrapped in a TrackedInputStream, getCharacterStream wraps
 * it in a LengthLimitedReader, and getBlob copies it into an in-memory Blob. getString reads the
 * stream to its end as Latin-1 text and closes it. The numeric, boolean, byte-array and date
 * getters all parse that string, and they turn any failure other than an SQLException into error
 * 6024. writeValue and readValue store a null flag followed by the stream, in that order.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

public class BinaryStreamData extends BaseData {
    private static String footprint = "$Revision$";

    /**
     * Null whenever isNull is set. setObject, readParameter, copyFrom and readValue replace it,
     * and getString closes it after reading.
     */
    protected InputStream stream;

    /**
     * If set to true, then readers that result from this object will be wrapped in a
     * length-limited reader.
     */
    private boolean wrapReaders = true;

    public BinaryStreamData() {
        // New values start with type 15; copyFrom resets the type to 15, while setObject keeps the
        // caller's type code.
        super.type = 15;
    }

    /**
     * A BinaryStreamData source shares its stream object, so reading through either value advances
     * the same stream. Other sources are asked for a binary stream through this value's
     * connection.
     */
    @Override
    public void copyFrom(BaseData src) throws SQLException {
        super.copyFrom(src);
        if (!isNull) {
            if (src instanceof BinaryStreamData)
                stream = ((BinaryStreamData)src).stream;
            else
                stream = src.getBinaryStream(-1, super.connection, super.connection.exceptionFactory);
        }
        // The type is set after super.copyFrom, so it ends as 15 whatever type the source had.
        super.type = 15;
    }

    @Override
    protected void readParameter() throws SQLException {
        // The first bound value must be an InputStream or null; the cast fails for anything else.
        InputStream aStream = (InputStream)values[0];
        if (aStream == null)
            isNull = true;
        else
            isNull = false;
        stream = aStream;
    }

    @Override
    public void clear() {
        // Drops the stream reference without closing it and marks the value null and clean.
        isNull = true;
        stream = null;
        dirty = false;
        values = null;
    }

    @Override
    public void setObject(int typeCode, Object value) throws SQLException {
        // A non-null value must be an InputStream; unlike copyFrom, this keeps the given type
        // code.
        type = typeCode;
        dirty = false;
        values = null;
        if (value == null) {
            isNull = true;
            stream = null;
        }
        else {
            isNull = false;
            stream = (InputStream)value;
        }
    }

    @Override
    public Object getObject() throws SQLException {
        if (isNull)
            return null;
        else
            return stream;
    }

    @Override
    public InputStream getBinaryStream(int maxFieldSize, BaseConnection connection, ExceptionFactory ef)
            throws SQLException {
        if (isNull)
            return null;
        else {
            // A plain stream is wrapped in a new TrackedInputStream of unknown length (-1) on each
            // call, and the wrapper isn't stored; an already tracked stream is returned itself. A
            // maxFieldSize other than -1 becomes the stream's limit.
            InputStream stream = this.stream;
            if (stream != null) {
                if (!(stream instanceof TrackedInputStream))
                    stream = new TrackedInputStream(stream, -1, connection, ef);
                if (maxFieldSize != -1)
                    ((TrackedInputStream)stream).limit = maxFieldSize;
            }
            return stream;
        }
    }

    @Override
    public InputStream getBinaryStream(int maxFieldSize, BaseConnection connection, ExceptionFactory ef,
            boolean trackStream) throws SQLException {
        // Behaves exactly like the three-argument form.
        if (isNull)
            return null;
        else {
            InputStream stream = this.stream;
            if (stream != null) {
                if (!(stream instanceof TrackedInputStream))
                    stream = new TrackedInputStream(stream, -1, connection, ef);
                if (maxFieldSize != -1)
                    ((TrackedInputStream)stream).limit = maxFieldSize;
            }
            return stream;
        }
    }

    @Override
    public BigDecimal getBigDecimal(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        try {
            // Parses the whole stream as text: " 12.50 " gives 12.50 after trimming, and text that
            // isn't a number becomes error 6024.
            String str = getString(-1, ef);
            return (new BigDecimal(str.trim()));
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public Blob getBlob(BaseConnection connection, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        try {
            this.wrapReaders = false;
            // The Blob is built over the tracked stream and wrapped in a SybaseBlob with the same
            // connection and error factory.
            InputStream si = getBinaryStream(-1, connection, ef);
            this.wrapReaders = true;

            InMemoryBlob blob = new InMemoryBlob(ef, si);
            return new SybaseBlob(blob, connection, ef);
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public boolean getBoolean(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return false;

        try {
            String str = getString(-1, ef).trim();
            // Accepts true, false, 1 and 0 in any case after trimming; "yes" or "2" raise error
            // 6024.
            if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("1"))
                return true;
            else if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0"))
                return false;
            else
                throw ef.createWithCode(6024);
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public byte getByte(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        try {
            // Byte.parseByte accepts only whole numbers from -128 to 127, so "200" or "1.5" end as
            // error 6024.
            return (Byte.parseByte(getString(-1, ef).trim()));
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public byte[] getBytes(int maxBytes, macromedia.sybaseutil.Transliterator converter, ExceptionFactory ef)
            throws SQLException {
        if (isNull)
            return null;
        try {
            String str = getString(-1, ef);
            // The text is turned back into bytes through converter and cut to maxBytes unless that
            // is -1: 5 bytes with maxBytes 3 keep the first 3.
            byte[] data = stringToBytes(str, converter, ef);
            if ((maxBytes != -1) && (data.length > maxBytes)) {
                byte[] ar = new byte[maxBytes];
                System.arraycopy(data, 0, ar, 0, maxBytes);
                data = ar;
            }
            return data;
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public short getShort(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        try {
            return (Short.parseShort(getString(-1, ef).trim()));
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public int getInt(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        try {
            return (Integer.parseInt(getString(-1, ef).trim()));
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public long getLong(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0L;
        try {
            // Long.parseLong rejects decimals and exponents, so "1e3" fails with error 6024.
            return (Long.parseLong(getString(-1, ef).trim()));
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public float getFloat(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        try {
            // Float.valueOf accepts decimal and exponent forms such as 1.5e3.
            return (Float.valueOf(getString(-1, ef).trim()).floatValue());
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public double getDouble(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        try {
            return (Double.valueOf(getString(-1, ef).trim()).doubleValue());
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public String getString(int maxFieldSize, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        try {
            // The buffer matches streamLength when a tracked stream reports a positive length that
            // fits in an int; otherwise 10240 bytes are read per call. A tracked stream of 300
            // bytes gets a 300-byte buffer.
            int inBufferSize = -1;

            if (stream instanceof TrackedInputStream) {
                TrackedInputStream sStream = (TrackedInputStream)stream;
                long length = sStream.streamLength;
                if (length > 0 && length <= 0x7FFFFFFFL)
                    inBufferSize = (int)length;
            }
            if (inBufferSize == -1)
                inBufferSize = 10240;

            StringBuilder sb = new StringBuilder(inBufferSize);

            boolean eof = false;

            byte inBuffer[] = new byte[inBufferSize];

            // Reads until read returns -1 and decodes each chunk as Latin-1, one character per
            // byte, so the text length equals the byte count.
            while (!eof) {
                int byteCount = 0;
                try {
                    byteCount = stream.read(inBuffer, 0, inBuffer.length);
                }
                catch (IOException e) {
                    throw ef.translateException(e);
                }
                if (byteCount == -1)
                    eof = true;
                else {
                    String str = macromedia.sybaseutil.ByteUtil.bytesToLatin1(inBuffer, byteCount);
                    sb.append(str);
                }
            }

            try {
                // Closes the stream after the last read; an IOException here is translated by the
                // error factory, as it is while reading.
                stream.close();
            }
            catch (IOException e) {
                throw ef.translateException(e);
            }

            String str = sb.toString();
            // maxFieldSize counts characters: with a limit of 10 and a 25-byte stream, the first
            // 10 characters are returned.
            if ((maxFieldSize != -1) && (str.length() > maxFieldSize))
                return str.substring(0, maxFieldSize);
            else
                return str;
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public Reader getCharacterStream(int maxFieldSize, BaseConnection conn, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        try {
            Reader reader = null;
            int length = -1;

            // The reader wraps the raw stream. A tracked stream supplies the length, cast to int,
            // for the LengthLimitedReader, and maxFieldSize is halved for that reader's limit, so
            // 100 gives 50. With wrapReaders false, the plain reader is returned.
            reader = new macromedia.sybaseutil.InputStreamCharReader(stream);
            if (stream instanceof TrackedInputStream)
                length = (int)((TrackedInputStream)stream).getLength();
            if (reader != null && wrapReaders) {
                if (!(reader instanceof LengthLimitedReader))
                    reader = new LengthLimitedReader(reader, length, conn, ef);
                if (maxFieldSize != -1)
                    ((LengthLimitedReader)reader).limit = maxFieldSize / 2;
            }
            return reader;
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public Reader getCharacterStream(int maxFieldSize, BaseConnection connection, ExceptionFactory ef,
            boolean trackStream) throws SQLException {
        if (isNull)
            return null;
        try {
            Reader reader = null;
            int length = -1;

            // Same as the three-argument form.
            reader = new macromedia.sybaseutil.InputStreamCharReader(stream);
            if (stream instanceof TrackedInputStream)
                length = (int)((TrackedInputStream)stream).getLength();
            if (reader != null && wrapReaders) {
                if (!(reader instanceof LengthLimitedReader))
                    reader = new LengthLimitedReader(reader, length, connection, ef);
                if (maxFieldSize != -1)
                    ((LengthLimitedReader)reader).limit = maxFieldSize / 2;
            }
            return reader;
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public Date getDate(int days, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        try {
            // Date.valueOf needs the yyyy-[m]m-[d]d form after trimming; other text ends as error
            // 6024.
            return Date.valueOf(getString(-1, ef).trim());
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    @Override
    public Time getTime(int scale, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        try {
            // Time.valueOf needs the hh:mm:ss form after trimming.
            return Time.valueOf(getString(-1, ef).trim());
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    /** Returns the string value parsed as a date/time value. */
    @Override
    public DateTimeValue getDateTime(int desiredType, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        try {
            // Trims the text before DateTimeValue.parse; parse failures that aren't SQLExceptions
            // become error 6024.
            return DateTimeValue.parse(getString(-1, ef).trim());
        }
        catch (Exception e) {
            if (e instanceof SQLException)
                throw ((SQLException)e);
            else
                throw (ef.createWithCode(6024));
        }
    }

    /**
     * Closes the stream, then translates the error for this
     * context.
     */
    @Override
    protected SQLException handleError(ExceptionFactory ef)
            throws SQLException {

        // A failure to close is ignored, so the translated error from the parent is still
        // returned.
        try {
            stream.close();
        }
        catch (Exception ex) {
        }

        return (super.handleError(ef));
    }

    @Override
    public boolean supportsStreaming() {
        return (true);
    }

    // ======================================================================

    @Override
    public void writeValue(ValueWriter wrt) throws SQLException {
        // The null flag goes first and the stream follows only when present. readValue reads in
        // the same order, so the two methods must change together.
        wrt.writeBoolean(isNull);
        if (!isNull)
            wrt.writeStream(stream, false);
    }

    @Override
    public void readValue(ValueReader rdr) throws SQLException {
        // Restores the stream from the reader and marks the value clean.
        isNull = rdr.readBoolean();
        if (isNull)
            stream = null;
        else
            stream = rdr.readStream();
        dirty = false;
        values = null;
    }
}
