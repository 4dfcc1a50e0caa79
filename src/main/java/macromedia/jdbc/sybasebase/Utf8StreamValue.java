/*
 * Holds a value backed by an InputStream of UTF-8 bytes and converts it on demand, following the
 * same steps as the UTF-16 binary stream value. setObject, readParameter, copyFrom and readValue
 * store the stream together with the null flag, and clear resets both. Character readers decode
 * the bytes as UTF-8 and, while convertEnabled is true, get a LengthLimitedReader.
 * getBinaryStreamView hands out the stored stream itself or a tracked wrapper around it.
 * getString, getBinaryStream and getAsciiStream are inherited, so the scalar, date and byte-array
 * getters parse whatever text the inherited getString returns, and getBlob takes its bytes from
 * the inherited getBinaryStream.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

import macromedia.sybaseutil.Transliterator;

/**
* The Utf8StreamValue object holds UTF-8 data from the database that is to
* be returned as a java.io.InputStream.
*/

public class Utf8StreamValue extends BaseData {
    private static String footprint = "$Revision$";

    /**
     * Type code 16 is set here, and copyFrom and setObject set it again.
     */
    public Utf8StreamValue() {
        super();
        super.type = 16;
    }

    /**
     * Hook in to tell the Value object not to do any conversion.  This is
     * used, for example, to get a Clob.
     */
    @Override
    public void setWrapStreams(boolean flag) {
        // Only the getCharacterStream overloads read this flag. False makes them return the UTF-8
        // reader without a length wrapper.
        convertEnabled = flag;
    }

    @Override
    public void copyFrom(BaseData v) throws SQLException {
        // A source of the same class shares its stream object, so reads through either value
        // consume the same bytes. Any other source supplies an unlimited view through
        // super.connection, which must be present once super.copyFrom has run.
        super.copyFrom(v);
        if (!isNull) {
            if (v instanceof Utf8StreamValue) {
                stream = ((Utf8StreamValue)v).stream;
            } else {
                BaseConnection conn = super.connection;
                stream = v.getBinaryStreamView(-1, conn, conn.exceptionFactory);
            }
        }
        // Set last so the type code ends as 16, whatever the base copy left in it.
        super.type = 16;
    }

    @Override
    protected void readParameter() throws SQLException {
        // Slot 0 of the base values array must hold an InputStream or null; anything else fails
        // with ClassCastException.
        InputStream obj = (InputStream) super.values[0];
        if (obj == null) {
            super.isNull = true;
        } else {
            super.isNull = false;
        }
        stream = obj;
    }

    @Override
    public void clear() {
        // The stream reference is dropped without being closed.
        super.isNull = true;
        stream = null;
        super.dirty = false;
        super.values = null;
    }

    @Override
    public void setObject(int i, Object v) throws SQLException {
        // i is ignored. A null v sets isNull and leaves the previous stream reference in place,
        // hidden by the null checks.
        if (v == null) {
            super.isNull = true;
        } else {
            stream = (InputStream) v;
            super.isNull = false;
        }
        super.type = 16;        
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

    @Override
    public BigDecimal getBigDecimal(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        try {
            // For example, " 3.5 " trims and parses to 3.5, while non-numeric text becomes error
            // 6024.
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
            // This class defines no getBinaryStream, so the inherited one supplies the bytes given
            // to InMemoryBlob. convertEnabled is cleared before the call and set back after it.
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

    @Override
    public boolean getBoolean(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return false;
        }

        try {
            boolean convertedBoolean = false;

            // Only true, false, 1 and 0 are accepted, ignoring case and outer whitespace. "Yes"
            // throws 6024, which the catch passes on unchanged.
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

    @Override
    public byte getByte(ExceptionFactory exceptions) throws SQLException {
        // Check null indicator
        if (isNull) {
            return 0;
        }

        try {
             byte convertedByte = 0;
             String value = getString(-1, exceptions).trim();
             // Accepts -128..127 only, so "300" or "2.0" becomes 6024.
             convertedByte = Byte.parseByte(value);
             return convertedByte;

        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }
    
    @Override
    public byte[] getBytes(int len, Transliterator charEncoding, ExceptionFactory nm) throws SQLException {
        if(isNull) {
            return null;
        }
        try {
            // The text is re-encoded with charEncoding and then cut to len bytes, so len 2 on a
            // 5-byte result keeps 2. A cut at a fixed byte count can split a character whose
            // encoding spans several bytes.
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
                // Decodes with the UTF8 charset alias. A fresh InputStreamReader is never a
                // LengthLimitedReader, so when convertEnabled is true it is always wrapped.
                characterStream = new InputStreamReader(stream, "UTF8");
                if (stream instanceof TrackedInputStream) {
                    length = (int)((TrackedInputStream) stream).getLength();
                }
                // With convertEnabled false, as in getClob, the bare reader is returned and len is
                // ignored.
                if (characterStream != null && convertEnabled) {
                    if (!(characterStream instanceof LengthLimitedReader)) {
                        characterStream = new LengthLimitedReader(
                                                  characterStream, length,
                                                  connection, exceptions);
                    }
                    // len is halved into a character limit, so 9 becomes 4. This is the same rule
                    // as the UTF-16 value, even though UTF-8 characters take one to four bytes.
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
     * Get the streamed UTF-8 data as a character stream.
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
         try {
             Reader characterStream = null;
             int length = -1;
             // Same steps as the three-argument overload; checkLimit is never read.
             characterStream = new InputStreamReader(stream, "UTF8");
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

    @Override
    public short getShort(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }
        try {
            short convertedShort = 0;
            String value = getString(-1, exceptions).trim();
            // Accepts -32768..32767; out-of-range or decimal text becomes 6024.
            convertedShort = Short.parseShort(value);
            return convertedShort;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    @Override
    public int getInt(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }
        try {
            int convertedInt = 0;
            String value = getString(-1, exceptions).trim();
            // Integer.parseInt takes plain signed decimal digits only, so "7.0" becomes 6024.
            convertedInt = Integer.parseInt(value);
            return convertedInt;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    @Override
    public long getLong(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }
        try {
            long convertedLong = 0;
            String value = getString(-1, exceptions).trim();
            // Text beyond the long range, or with a fraction, becomes 6024.
            convertedLong = Long.parseLong(value);
            return convertedLong;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    @Override
    public float getFloat(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0;
        }
        try {
            float convertedFloat = 0;
            String value = getString(-1, exceptions).trim();
            // Float.valueOf also accepts exponents, NaN and Infinity. Magnitudes too large for a
            // float give Infinity rather than an error.
            convertedFloat = Float.valueOf (value).floatValue();
            return convertedFloat;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    @Override
    public double getDouble(ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return 0.0d;
        }
        try {
            double convertedDouble = 0;
            String value = getString(-1, exceptions).trim();
            // Double.valueOf uses the same grammar as Float.valueOf; text such as "12abc" becomes
            // 6024.
            convertedDouble = Double.valueOf (value).doubleValue();
            return convertedDouble;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    @Override
    public Date getDate(int len, ExceptionFactory exceptions) throws SQLException {
         if (isNull) {
             return null;
         }

        try {
             String dateString = getString(-1, exceptions).trim();
             // Date.valueOf requires yyyy-[m]m-[d]d after trimming; len is not used.
             return Date.valueOf(dateString);
        } catch(Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException) e;
            }
            throw exceptions.createWithCode(6024);
        }
    }

    @Override
    public Time getTime(int len, ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return null;
        }

        try {
            Time returnTime = null;

            String timeString = null;

            timeString = getString(-1, exceptions).trim();

            // Time.valueOf requires hh:mm:ss after trimming; len is not used.
            returnTime = Time.valueOf(timeString);

            return returnTime;
        } catch (Exception e) {
            if(e instanceof java.sql.SQLException){
                throw (SQLException)e;
            }
            throw exceptions.createWithCode(6024);
        }
        
    }
            
    @Override
    public DateTimeValue getDateTime(int len, ExceptionFactory exceptions) throws SQLException {
        if (isNull) {
            return null;
        }

        try {
            String s = null;
            s = getString(-1, exceptions);
            s = s.trim();
            DateTimeValue typedValue = null;
            // Parsing is left to DateTimeValue.parse. Exceptions other than SQLException become
            // 6024.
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
     * Gets the UTF-8 input stream, which the caller must not modify.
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
                // The view is the stored stream itself when it is already a TrackedInputStream. A
                // limit set here changes that shared object.
                binaryStream = stream;
                if (binaryStream != null) {
                    // An untracked stream gets a new TrackedInputStream of unknown length on every
                    // call, all reading the same underlying bytes. BinaryStreamValue.copyFrom
                    // obtains its stream from a value of this class this way.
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
            // With convertEnabled off, getCharacterStream returns the bare UTF-8 reader, and
            // Utf16Clob and ClobImpl are built over it.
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
            // Any close failure, including a null stream, is swallowed so the base handler still
            // runs.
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
        // Writes the null flag first and the stream only when it is present. readValue must read
        // in this same order.
        stream.writeBoolean(isNull);
        if (!isNull) {
            // Passes false where the UTF-16 binary stream value passes true.
            stream.writeStream(this.stream, false);
        }
    }

    @Override
    public void readValue(ValueReader stream) throws SQLException {
        // Mirrors writeValue: the flag, then the stream only when the value is not null. dirty and
        // values are reset afterwards.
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
     * Starts true. It is cleared only around the stream call inside getBlob and getClob, or
     * through setWrapStreams.
     */
    private boolean convertEnabled = true;
    /**
     * Shared by reference with any Utf8StreamValue that copies from this one.
     */
    protected InputStream stream;
}
