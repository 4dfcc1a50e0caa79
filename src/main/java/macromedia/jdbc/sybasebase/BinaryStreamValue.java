/*
 * Holds one column or parameter value backed by an InputStream and converts it on demand into the
 * JDBC types that BaseData exposes. setObject, readParameter, copyFrom and readValue each store a
 * stream together with the null flag, and clear resets both. The stream getters either wrap the
 * stored stream in a TrackedInputStream or decode it as big-endian UTF-16 into a Reader. Every
 * scalar, date and byte-array getter first reads the whole stream into text through getString and
 * then parses that text. Because getString reads to the end and closes the stream, a second
 * conversion on the same value reads a stream that has already been drained and closed. The
 * convertEnabled flag, set through setWrapStreams or toggled around getBlob and getClob, decides
 * whether character readers get a length wrapper.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

import macromedia.sybaseutil.ByteUtil;
import macromedia.sybaseutil.Transliterator;

/**
* The BinaryStreamValue object holds data from the database that is to
* be returned as a java.io.InputStream.
*/

public class BinaryStreamValue extends BaseData {
    private static String footprint = "$Revision$";

    /**
     * Type code 17 is stored on the base class here, and copyFrom and setObject set it again, so
     * this class keeps that code.
     */
    public BinaryStreamValue() {
        super();
        super.type = 17;
    }

    /**
     * Hook in to tell the Value object not to do any conversion.  This is
     * used, for example, to get a Clob.
     */
    @Override
    public void setWrapStreams(boolean flag) {
        // Only the getCharacterStream overloads read this flag, and getAsciiStream reads it
        // through them. False makes them return the reader with no LengthLimitedReader.
        // getBinaryStream and getBinaryStreamView never consult it.
        convertEnabled = flag;
    }

    /**
     * Copies the base state first and then takes the stream. From another BinaryStreamValue the
     * same stream object is shared, so reading either value advances both. From any other type, an
     * unlimited view (-1) is requested through super.connection and its exceptionFactory, so a
     * connection must be present once super.copyFrom has run.
     */
    @Override
    public void copyFrom(BaseData v) throws SQLException {
        super.copyFrom(v);
        if (!isNull) {
            if (v instanceof BinaryStreamValue) {
                stream = ((BinaryStreamValue)v).stream;
            } else {
                BaseConnection conn = super.connection;
                stream = v.getBinaryStreamView(-1, conn, conn.exceptionFactory);
            }
        }
        // Set last so the type code ends as 17, whatever the base copy left in it.
        super.type = 17;
    }

    @Override
    protected void readParameter() throws SQLException {
        // Takes the bound parameter from slot 0 of the base values array. Anything other than an
        // InputStream or null fails here with ClassCastException.
        InputStream obj = (InputStream) super.values[0];
        if (obj == null) {
            super.isNull = true;
        } else {
            super.isNull = false;
        }
        // The reference is stored even when it is null, so stream and isNull agree after a
        // parameter read.
        stream = obj;
    }
    
    /**
     * Resets the value caches.
     */
    @Override
    public void clear() {
        // Leaves the value as SQL NULL with no stream and no pending parameter array. The old
        // stream is dropped without being closed.
        super.isNull = true;
        stream = null;
        super.dirty = false;
        super.values = null;
    }

    /**
     * The index i is ignored. A null v only sets isNull and keeps the previous stream reference,
     * which every getter hides behind its null check. A v that is not an InputStream fails with
     * ClassCastException.
     */
    @Override
    public void setObject(int i, Object v) throws SQLException {
        if (v == null) {
            super.isNull = true;
        } else {
            stream = (InputStream) v;
            super.isNull = false;
        }
        super.type = 17;
        super.dirty = false;
        super.values = null;
    }

    /**
     * Returns the underlying stream.
     */
    @Override
    public Object getObject() throws SQLException {
        if (isNull) {
            return null;
        }
        return stream;
    }

    /**
     * Get the streamed data as a stream of bytes.
     */
    @Override
    public InputStream getBinaryStream(int len, BaseConnection connection,
                                       ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
           return null;
        } else {
            try {
                // Each call builds a new anonymous FilterInputStream over the stored stream, so
                // reads through the returned object still consume the shared stored stream.
                InputStream binaryStream = null;
                int length = -1;
                // The length comes from the original stream when it is a TrackedInputStream.
                // Otherwise it stays -1, which means unknown.
                binaryStream = new java.io.FilterInputStream(stream) { };
                // The tracked length is a long narrowed to int here. For example, a stored tracked
                // stream reporting 4096 gives the new wrapper a length of 4096, and an untracked
                // stream gives -1.
                if (stream instanceof TrackedInputStream) {
                    length = (int)((TrackedInputStream)stream).getLength();
                }
                if (binaryStream != null) {
                    // binaryStream is always the anonymous FilterInputStream at this point, so
                    // this test and the null check above always pass, and every call returns a new
                    // TrackedInputStream.
                    if (!(binaryStream instanceof TrackedInputStream)) {           
                        binaryStream = new TrackedInputStream(
                                                binaryStream, length,
                                                connection, exceptions);
                    }
                    // A len of -1 leaves the wrapper's limit as constructed. Any other len, for
                    // example 100, is written into its limit field.
                    if (len != -1) {
                        ((TrackedInputStream)binaryStream).limit = len;
                    }
                }
                return binaryStream;
            } catch (Exception e) {
                // SQLExceptions from the wrapper pass through unchanged. Any other exception
                // becomes the driver error with code 6024, the same mapping every getter in this
                // class uses.
                if(e instanceof java.sql.SQLException){
                    throw (SQLException) e;
                }
                throw exceptions.createWithCode(6024);
            }
        }
    }


    /**
     * Get the streamed data as a stream of bytes.
     * @param len maximum number of bytes, or -1 for no limit
     * @param connection connected to the database
     * @param exceptions factory for creating exceptions
     * @param checkLimit not used by this value type
     * @return a stream of bytes with data
     * @exception SQLException on error
     */
    @Override
    public InputStream getBinaryStream(int len, 
                                            BaseConnection connection,
                                            ExceptionFactory exceptions,
                                            boolean checkLimit) throws SQLException {
        if (isNull) {
           return null;
        } else {
            // Same steps as the three-argument getBinaryStream; checkLimit is never read.
            try {
                InputStream binaryStream = null;
                int length = -1;
                binaryStream = new java.io.FilterInputStream(stream) { };
                if (stream instanceof TrackedInputStream) {
                    length = (int)((TrackedInputStream)stream).getLength();
                }
                if (binaryStream != null) {
                    if (!(binaryStream instanceof TrackedInputStream)) {
                        binaryStream = new TrackedInputStream(
                                                binaryStream, length,
                                                connection, exceptions);
                    }
                    if (len != -1) {
                        ((TrackedInputStream)binaryStream).limit = len;
                    }
                }
                return binaryStream;
            } catch (Exception e) {
                if(e instanceof java.sql.SQLException) {
                    throw (SQLException) e;
                }
                //Catch-all case
                throw exceptions.createWithCode(6024);
            }
        }
    }

    /**
     * Get the streamed data as a BigDecimal column.
     */
    @Override
    public BigDecimal getBigDecimal(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        try {
            // Reads the whole stream through getString, trims outer whitespace and parses the
            // result. For example, " 12.50 " yields 12.50, while text BigDecimal rejects, such as
            // "abc", becomes error 6024.
            String value = getString(-1, exceptions);
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }   

    /**
     * Get the streamed data as a JDBC 2.0 Blob object.
     */
    @Override
    public Blob getBlob(BaseConnection connection,
                        ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        try {
            Blob b = null;
            // Turn off conversion
            convertEnabled = false;
            // The stream handed on is a new unlimited TrackedInputStream over the stored stream.
            // It is then wrapped first in InMemoryBlob and then in the SybaseBlob that is
            // returned.
            InputStream binaryStream = getBinaryStream(-1, connection, exceptions);
            // Turn on conversion
            convertEnabled = true;
            InMemoryBlob blob = new InMemoryBlob(exceptions, binaryStream);
            b = new SybaseBlob (blob, connection, exceptions);
            return b;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Convert the input stream data to a boolean.
     */
    @Override
    public boolean getBoolean(ExceptionFactory exceptions) throws SQLException {
        // SQL NULL maps to false, as the JDBC primitive getters do. The numeric getters below
        // return 0 for the same case.
        if (isNull) {
            return false;
        }

        try {
            boolean convertedBoolean = false;

            // Accepts only true, false, 1 and 0, ignoring case and outer whitespace. For example,
            // " TRUE " gives true and "0" gives false. "yes" or "2" throws 6024 from the branch
            // below, and the catch rethrows it unchanged because it is an SQLException.
            String value = getString(-1, exceptions).trim();

            if (value.equalsIgnoreCase("true")  || value.equalsIgnoreCase("1")) {
                convertedBoolean = true;
            } else if (!(value.equalsIgnoreCase("false")) && !(value.equalsIgnoreCase("0"))) {
                throw exceptions.createWithCode(6024);
            }

            return convertedBoolean;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Convert input stream data to byte.
     */
    @Override
    public byte getByte(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }

        try {
             byte convertedByte = 0;
             // Byte.parseByte takes a signed decimal in -128..127. "127" works, while "128" or
             // "1.5" throws NumberFormatException, which is reported as 6024.
             String value = getString(-1, exceptions).trim();
             convertedByte = Byte.parseByte(value);
             return convertedByte;

        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }
    
    /**
     * Retrieve the streamed data as a byte array.
     */
    @Override
    public byte[] getBytes(int len, Transliterator charEncoding, ExceptionFactory nm) throws SQLException {
        if(isNull) {
            return null;
        }
        try {
            // The text from getString is re-encoded with charEncoding through stringToBytes, and
            // len then caps the byte count. With len 4 and a 10-byte result only the first 4 bytes
            // are returned; -1, or a result that is already short enough, leaves the array whole.
            byte[] allocatedBytes = null;
            // Get a byte array from the Stream
            allocatedBytes = stringToBytes(getString(-1, nm), charEncoding, nm);
            // Truncate the byte array if necessary
            if ((len != -1) && (allocatedBytes.length > len)) {
                byte[] returnbytes = new byte[len];
                System.arraycopy(allocatedBytes, 0, returnbytes, 0, len);
                allocatedBytes = returnbytes;
            }
            return allocatedBytes;
        } catch(Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw nm.createWithCode(6024);
        }
    }

    /**
     * Get the streamed data as a character stream.
     */
    @Override
    public Reader getCharacterStream(int len, BaseConnection connection,
                                     ExceptionFactory exceptions) throws SQLException {
        // Check null indicator
        if (isNull) {
            return null;
        } else {
            try {
                Reader characterStream = null;
                int length = -1;
                // The stored bytes are decoded as big-endian UTF-16, two bytes per character,
                // which is why a byte limit below becomes half as many characters.
                characterStream = new java.io.InputStreamReader(stream, "UTF-16BE");
                if (stream instanceof TrackedInputStream) {
                    length = (int)((TrackedInputStream) stream).getLength();
                }
                // When convertEnabled is false, as during getClob, the plain InputStreamReader is
                // returned with no wrapper and len is ignored.
                if (characterStream != null && convertEnabled) {
                    // A fresh InputStreamReader is never a LengthLimitedReader, so this test
                    // always passes whenever the wrapper is applied.
                    if (!(characterStream instanceof LengthLimitedReader)) {
                        characterStream = new LengthLimitedReader(
                                                  characterStream, length,
                                                  connection, exceptions);
                    }
                    // len counts bytes and the reader counts characters, so len 10 becomes a limit
                    // of 5. An odd len rounds down, so 7 gives 3.
                    if (len != -1) {
                        ((LengthLimitedReader)characterStream).limit = len/2;
                    }
                }
                return characterStream;
            } catch (Exception e) {
                if(e instanceof java.sql.SQLException){
                    throw (SQLException)e;
                }
                throw exceptions.createWithCode(6024);
            }
        }
    }

    /**
     * Get the streamed data as ASCII bytes, one per character.
     */
    @Override
    public InputStream getAsciiStream(int len, BaseConnection connection,
                                      ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        // Reads through an unlimited reader from getCharacterStream, so UTF-16BE decoding and the
        // convertEnabled setting apply. The ReaderByteStream is then wrapped in a
        // TrackedInputStream of unknown length (-1).
        TrackedInputStream asciiStream = new TrackedInputStream(new macromedia.sybaseutil.ReaderByteStream(
                getCharacterStream(-1, connection, exceptions)), -1, connection, exceptions);
        // Unlike the character getters, len is applied here as given, without halving.
        if (len != -1) {
            asciiStream.limit = len;
        }
        return asciiStream;
    }

    /**
     * Get the streamed data as a character stream.
     * @param len maximum length in bytes, or -1 for no limit
     * @param connection connected to the database
     * @param exceptions factory for creating exceptions
     * @param checkLimit not used by this value type
     * @return a stream of character data
     * @exception SQLException on error
     */
    @Override
    public Reader getCharacterStream(int len, 
                                            BaseConnection connection,
                                            ExceptionFactory exceptions,
                                            boolean checkLimit) throws SQLException {
     // Check null indicator
     if (isNull) {
         return null;
     } else {
         // Same decoding, wrapper rule and halved limit as the three-argument getCharacterStream;
         // checkLimit is never read.
         try {
             Reader characterStream = null;
             int length = -1;
             characterStream = new java.io.InputStreamReader(stream, "UTF-16BE");
             if (stream instanceof TrackedInputStream) {
                 length = (int)((TrackedInputStream) stream).getLength();
             }
             if (characterStream != null && convertEnabled) {
                 if (!(characterStream instanceof LengthLimitedReader)) {
                     characterStream = new LengthLimitedReader(
                                               characterStream, length,
                                               connection, exceptions);
                 }
                 if (len != -1) {
                     ((LengthLimitedReader)characterStream).limit = len/2;
                 }
             }
             return characterStream;
         } catch (Exception e) {
             if(e instanceof java.sql.SQLException){
                 throw (SQLException)e;
             }
             throw exceptions.createWithCode(6024);
         }
     }
    }

    /**
     * Get the streamed data as a short column.
     */
    @Override
    public short getShort(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }
        try {
            short convertedShort = 0;
            // Short.parseShort accepts -32768..32767. "40000" throws and becomes 6024.
            String value = getString(-1, exceptions).trim();
            convertedShort = Short.parseShort(value);
            return convertedShort;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Get the streamed data as a int column.
     */
    @Override
    public int getInt(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }
        try {
            int convertedInt = 0;
            // Integer.parseInt takes plain signed decimal digits only, so "3.0" fails with 6024
            // even though it is a whole number.
            String value = getString(-1, exceptions).trim();
            convertedInt = Integer.parseInt(value);
            return convertedInt;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Get the streamed data as a long column.
     */
    @Override
    public long getLong(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }
        try {
            long convertedLong = 0;
            // For example, " 42 " parses to 42 after the trim. Values beyond the long range become
            // 6024.
            String value = getString(-1, exceptions).trim();
            convertedLong = Long.parseLong(value);
            return convertedLong;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Get the streamed data as a float column.
     */
    @Override
    public float getFloat(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }
        try {
            float convertedFloat = 0;
            // Float.valueOf also accepts exponents such as "1e3", "NaN", and a trailing f or d.
            // Magnitudes too large for a float give Infinity rather than an error.
            String value = getString(-1, exceptions).trim();
            convertedFloat = Float.valueOf (value).floatValue();
            return convertedFloat;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Get the streamed data as a double column.
     */
    @Override
    public double getDouble(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0.0d;
        }
        try {
            double convertedDouble = 0;
            // Double.valueOf uses the same grammar as Float.valueOf. Text with trailing letters,
            // such as "12abc", throws and becomes 6024.
            String value = getString(-1, exceptions).trim();
            convertedDouble = Double.valueOf (value).doubleValue();
            return convertedDouble;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Get the streamed data as a String column.
     */
    @Override
    public String getString(int len, ExceptionFactory inValue) throws SQLException {
        if (isNull) {
            return null;
        }

        try {
            String convertedString = null;
            byte[] buf = null;

            // The buffer and builder are sized from the tracked stream's declared length when it
            // lies in 1..Integer.MAX_VALUE, so a length of 500 gives a 500-byte buffer. An
            // unknown, zero or oversized length, or an untracked stream, falls back to 10240.
            int size = -1;
            if (stream instanceof TrackedInputStream) {
                long streamLength = ((TrackedInputStream)stream).streamLength;
                if (streamLength > 0L && streamLength <= Integer.MAX_VALUE) {
                    size = (int) streamLength;
                }
            }
            if(size == -1) {
                size = 10240;
            }
            StringBuilder builder = new StringBuilder(size);
            int readBytes = 0;
            int blocksize = size;
            buf = new byte[blocksize];
            int streamStatus = 0;
  
            // Loops until read returns -1, so one call consumes everything left in the stream. A
            // read that returns 0 simply repeats.
            while ( streamStatus == 0 ) {
                try {
                    readBytes = stream.read(buf,0,buf.length);
                } catch (IOException e) {
                    // I/O failures become SQLExceptions through the factory, and the outer catch
                    // rethrows them unchanged.
                    throw inValue.translateException(e);
                }
                if ( readBytes == -1 ) {
                    streamStatus = 1;
                    try {
                        // The stream is closed once it is fully read. Every conversion that calls
                        // getString therefore leaves the stored stream drained and closed.
                        stream.close();
                    } catch (IOException e) {
                        throw inValue.translateException(e);
                    }
                } else {
                    // readBytes is passed with the buffer because a read can fill the buffer only
                    // partly, and the rest of it still holds bytes from earlier reads.
                    builder.append(ByteUtil.bytesToChars(buf,
                                                    readBytes));
    
                }
            }

            // len caps the result in characters only after the whole stream has been read. With
            // len 3, "abcdef" becomes "abc", and -1 keeps everything.
            convertedString = builder.toString();
            // Truncate data if necessary
            if ((len != -1)
                && (convertedString.length() > len)) {
                convertedString = convertedString.substring(0, len);
            }
            return convertedString;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw inValue.createWithCode(6024);
        }
    }


    /**
     * Get the streamed data as a Date column.
     */
    @Override
    public Date getDate(int len, ExceptionFactory exceptions) throws SQLException {
         if (isNull) {
             return null;
         }

        try {
             // Date.valueOf takes the JDBC escape form yyyy-[m]m-[d]d after trimming. Any other
             // shape throws IllegalArgumentException, which is reported as 6024. len is not used.
             String dateString = getString(-1, exceptions).trim();
             return Date.valueOf(dateString);
        } catch(Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException) e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Get the streamed data as a Time column.
     */
    @Override
    public Time getTime(int len, ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
               return null;
        }

        try {
            Time returnTime = null;

            String timeString = null;

            // Time.valueOf takes hh:mm:ss after trimming; other shapes become 6024. len is not
            // used.
            timeString = getString(-1, exceptions).trim();

            returnTime = Time.valueOf(timeString);

            return returnTime;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
        
    }
            
     /**
     * Get the streamed data as a typed value.  
     */
    @Override
    public DateTimeValue getDateTime(int len, ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return null;
        }

        try {
            String s = null;

            // The trimmed text goes to DateTimeValue.parse. Its SQLExceptions pass through and any
            // other exception becomes 6024; len is not used.
            s = getString(-1, exceptions);
            s = s.trim();

            DateTimeValue typedValue = null;
            typedValue = DateTimeValue.parse(s);

            return typedValue;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    /**
     * Gets an input stream which the caller must not modify.
     */
    @Override
    public InputStream getBinaryStreamView(int length,
                                           BaseConnection connection,
                                           ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
           return null;
        } else {
            try {
                InputStream binaryStream = null;
                // The view is the stored stream itself when it is already a TrackedInputStream.
                // Setting a limit then changes that shared object.
                binaryStream = stream;
                if (binaryStream != null) {
                    // An untracked stream gets a new TrackedInputStream of unknown length (-1L) on
                    // every call, but all of them read the same underlying stream. copyFrom in
                    // this class obtains foreign streams this way.
                    if (!(binaryStream instanceof TrackedInputStream)) {
                        binaryStream = new TrackedInputStream(
                                                binaryStream, -1L,
                                                connection, exceptions);
                    }
                    if (length != -1) {
                        ((TrackedInputStream)binaryStream).limit = length;
                    }
                }
                return binaryStream;
            } catch (Exception e) {
                if(e instanceof java.sql.SQLException){
                    throw (SQLException)e;
                }
                throw exceptions.createWithCode(6024);
            }
        }
    }

    /**
     * Get the streamed data as a JDBC 2.0 Clob object.
     */
    @Override
    public Clob getClob(BaseConnection connection,
                        ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        try {
            Clob c = null;
            // Turn off conversion
            convertEnabled = false;
            // With convertEnabled off, getCharacterStream returns the bare UTF-16BE
            // InputStreamReader. Utf16Clob and ClobImpl are then built over that reader, with no
            // LengthLimitedReader between them.
            Reader cs = getCharacterStream(-1, connection, exceptions);
            // Turn on conversion
            convertEnabled = true;
            Utf16Clob clob = new Utf16Clob(exceptions, cs);
            c = new ClobImpl (clob, connection, exceptions);
            return c;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    @Override
    protected SQLException handleError(ExceptionFactory exceptions)
        throws SQLException {
        try {
            // Closing is best effort. Any failure, including a null stream, is swallowed so that
            // the base handler still runs and its exception is the one returned.
            stream.close();
        } catch(Exception e){
            // Do nothing.
        }
        return super.handleError(exceptions);
    }

    @Override
    public boolean supportsStreaming() {
        return true;
    }

    @Override
    public void writeValue(ValueWriter stream) throws SQLException {
        // Writes the null flag first and the stream only when it is present. readValue reads in
        // the same order, so the two methods must change together.
        stream.writeBoolean(isNull);
        if (!isNull) {
            // The second argument is true here and false in the UTF-8 stream value.
            stream.writeStream(this.stream, true);
        }
    }

    @Override
    public void readValue(ValueReader stream) throws SQLException {
        // The flag is read before the stream to mirror writeValue. dirty and values are reset
        // afterwards so no stale parameter array is read later.
        isNull = stream.readBoolean();
        if (isNull) {
            this.stream = null;
        } else {
            this.stream = stream.readStream();
        }
        super.dirty = false;
        super.values = null;
    }

    /**
     * Starts true. getBlob and getClob turn it off only around their own stream call, and
     * setWrapStreams can set it either way.
     */
    private boolean convertEnabled = true;
    /**
     * Shared by reference with any BinaryStreamValue that copies from this one.
     */
    protected InputStream stream;
}
