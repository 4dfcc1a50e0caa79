/*
 * Holds a timestamp column value as raw encoded bytes, together with a precision and a character
 * decoder, and turns it into text, dates and times on request. decodeText decodes the bytes with
 * charDecoder, forces the separators at positions 10, 13 and 16, and for precisions above 9 cuts
 * the text to 29 characters. DateTimeValue.parse then builds the value that the object, date, time
 * and date-time getters use, while the byte and stream getters hand out the raw bytes undecoded.
 * writeValue and readValue store length, bytes and precision in that order. charDecoder is not
 * part of that record, so it has to come from setCharDecoder, copyFrom or duplicate before
 * decoding can succeed.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.Calendar;

public class TimestampData extends BaseData
{
    private static String footprint = "$Revision$";
    /**
     * The raw value as received. setObject and readParameter keep the caller's array, and copyFrom
     * and duplicate share it.
     */
    private byte bytes[];
    private boolean wrapStreams = true;
    /**
     * Read only by decodeText; when it is missing, decoding fails and decodeText returns null.
     */
    macromedia.sybaseutil.Transliterator charDecoder;
    /**
     * Compared with 9 only in decodeText, and carried along with the value through writeValue,
     * readValue, copyFrom and duplicate.
     */
    int precision;

    public TimestampData()
    {
        super.type = 116;
    }

    @Override
    public void setWrapStreams(boolean wrap)
    {
        wrapStreams = wrap;
    }


    @Override
    public void copyFrom(BaseData other)
        throws SQLException
    {
        super.copyFrom(other);

        if (!super.isNull)
        {
            if (!(other instanceof TimestampData))
            {
                String msg = "It is a development-time error to call 'populate' with this BaseData object.";
                throw new SQLException(msg, "HY000");
            }

            TimestampData Timestamp = (TimestampData)other;
            // The array and decoder are shared rather than copied, so both objects read the same
            // bytes.
            bytes = Timestamp.bytes;
            charDecoder = Timestamp.charDecoder;


            precision = Timestamp.precision;
        }

        super.type = 116;
    }


    @Override
    protected void readParameter()
        throws SQLException
    {
        // values[0] must be a byte array or null; precision and charDecoder keep their earlier
        // values.
        byte[] bytes = (byte[])values[0];
        if(bytes == null)
            super.isNull = true;
        else
            super.isNull = false;

        this.bytes = bytes;
    }




    @Override
    public void setObject(int typeCode, Object value)
        throws SQLException
    {
        super.type = typeCode;
        super.dirty = false;
        values = null;
        if(value == null)
        {
            super.isNull = true;
            bytes = null;
        }
        else
        {
            super.isNull = false;
            // Stores the caller's array without copying it; a value that is not a byte[] throws
            // ClassCastException.
            bytes = (byte[])value;
        }
    }



    @Override
    public Object getObject()
        throws SQLException
    {
        if(super.isNull)
            return null;
        // There is no try block here, so anything DateTimeValue.parse throws reaches the caller
        // unconverted.
        return DateTimeValue.parse(decodeText(false));
    }


    @Override
    public byte[] getBytes()
        throws SQLException
    {
        // Returns a new copy, so callers cannot change the stored bytes through it.
        byte result[] = new byte[bytes.length];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        return result;
    }

    @Override
    public byte[] getBytes(int maxLen, macromedia.sybaseutil.Transliterator charDecoder, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            // Without truncation this is the stored array itself. With maxLen 4 on a 23-byte
            // value, a new array with the first 4 bytes is returned.
            byte result[] = bytes;
            if (maxLen != -1 && result.length > maxLen)
            {
                byte temp[] = new byte[maxLen];
                System.arraycopy(result, 0, temp, 0, maxLen);
                result = temp;
            }
            return result;
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public String getString(int maxLen, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {

            // With justTime true the whole decoded text is kept, without the 29-character cut. If
            // decoding fails, the null result throws on length() and surfaces as code 6024.
            String result = decodeText(true);

            if (maxLen != -1 && result.length() > maxLen)
                result = result.substring(0, maxLen);
            return result;
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public java.sql.Date getDate(int maxLen, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            DateTimeValue dtv = DateTimeValue.parse(decodeText(false));
            int yearIndex = dtv.getYearSince1900();
            // The java.sql.Date(int, int, int) constructor takes the year minus 1900, so the year
            // 2000 is passed as 100.
            return new java.sql.Date(yearIndex, dtv.getMonth(), dtv.getDay());
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public java.sql.Date getDateWithCalendar(int maxLen, Calendar gc, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            // Reuses getDate, so its parsing and error handling apply before adjustDate shifts the
            // result with the caller's calendar.
            java.sql.Date date = getDate(maxLen, errorFactory);
            date = adjustDate(date, gc, false);
            return date;
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public java.sql.Time getTime(int maxLen, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            DateTimeValue dtv = DateTimeValue.parse(decodeText(true));
            // Decoded with justTime true, so there is no 29-character cut even when precision
            // exceeds 9. This Time constructor keeps only hours, minutes and seconds.
            return new java.sql.Time(dtv.getHour(), dtv.getMinute(), dtv.getSecond());
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public java.sql.Time getTimeWithCalendar(int maxLen, Calendar gc, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            // Reuses getTime before adjustTime applies the caller's calendar.
            java.sql.Time time = getTime(maxLen, errorFactory);
            time = adjustTime(time, gc, false);
            return time;
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public DateTimeValue getDateTime(int maxLen, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            return DateTimeValue.parse(decodeText(false));
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public DateTimeValue getDateTimeWithCalendar(int maxLen, Calendar gc, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            DateTimeValue dtv = DateTimeValue.parse(decodeText(false));
            // The parsed value and the caller's calendar go to DateTimeValue.rebase, whose result
            // is returned.
            return DateTimeValue.rebase(dtv, gc);
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public java.io.InputStream getBinaryStream(int maxLen, BaseConnection connection, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            int count = -1;
            // The stream reads the stored array directly, not a copy. When wrapStreams is true it
            // is wrapped with the byte count, and a maxLen other than -1 becomes its limit.
            java.io.InputStream stream = new ByteArrayInputStream(bytes);
            count = bytes.length;


            if (stream != null && wrapStreams)
            {
                if (!(stream instanceof TrackedInputStream))
                    stream = new TrackedInputStream(stream, count, connection, errorFactory);
                if (maxLen != -1)
                    ((TrackedInputStream)stream).limit = maxLen;
            }
            return stream;
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    @Override
    public java.io.InputStream getBinaryStream(int maxLen, BaseConnection connection, ExceptionFactory errorFactory, boolean flag)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            int count = -1;
            // Same as the three-argument overload; the flag does not change the result.
            java.io.InputStream stream = new ByteArrayInputStream(bytes);
            count = bytes.length;


            if (stream != null && wrapStreams)
            {
                if (!(stream instanceof TrackedInputStream))
                    stream = new TrackedInputStream(stream, count, connection, errorFactory);
                if (maxLen != -1)
                    ((TrackedInputStream)stream).limit = maxLen;
            }
            return stream;
        }
        catch(java.lang.Exception e)
        {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw errorFactory.createWithCode(6024);
        }
    }


    // Decodes the raw value and normalizes its date/time separators;
    // returns null if the text cannot be decoded.
    private final String decodeText(boolean justTime)
    {
        String dtString;
        try
        {
            // The whole array is decoded. The setCharAt calls below need at least 17 characters,
            // so a shorter text throws and yields null.
            dtString = charDecoder.decodeBytes(bytes, 0, bytes.length);
            StringBuilder sb = new StringBuilder(dtString);
            // Positions 10, 13 and 16 are the separators in a yyyy-mm-dd hh:mi:ss layout. Whatever
            // characters sit there become a space and two colons, so yyyy-mm-ddThh.mi.ss turns
            // into yyyy-mm-dd hh:mi:ss.
            sb.setCharAt(10, ' ');
            sb.setCharAt(13, ':');
            sb.setCharAt(16, ':');

            String s;
            // 29 is the 19 characters of yyyy-mm-dd hh:mi:ss plus a point and nine fraction
            // digits. A text shorter than 29 makes substring throw, and the method returns null.
            if (precision > 9 && !justTime)
                s = sb.substring(0, 29);
            else
                s = sb.toString();
            return s;
        }
        catch(java.lang.Exception e)
        {
            // Every failure, including a null charDecoder or null bytes, collapses to null, so
            // callers see null rather than the cause.
            return null;
        }
    }


    @Override
    public void writeValue(ValueWriter valueWriter)
        throws SQLException
    {
        if(super.isNull)
        {
            valueWriter.writeInt(-1);
        } else
        {
            // Record layout is length, then the bytes, then precision, and readValue reads them in
            // that same order. A null value is only the -1, with no precision.
            valueWriter.writeInt(bytes.length);
            valueWriter.writeBytes(bytes, 0, bytes.length);
            valueWriter.writeInt(precision);
        }
    }


    @Override
    public void readValue(ValueReader valueReader)
        throws SQLException
    {
        // -1 is the null marker written by writeValue. On null the old bytes and precision stay,
        // but isNull hides them.
        int valueLength = valueReader.readInt();
        if(valueLength == -1)
        {
            super.isNull = true;
        } else
        {
            // A new array each time, because the old one may be shared through populate or copy.
            bytes = new byte[valueLength];
            valueReader.readBytes(bytes, 0, valueLength);
            // Precision follows the bytes, matching the order writeValue used.
            precision = valueReader.readInt();
            super.isNull = false;
        }
        super.dirty = false;
        values = null;
    }


    @Override
    public BaseData duplicate()
        throws SQLException
    {
        // The new object gets type 116 from its constructor and shares this object's decoder and,
        // when the value is not null, the same bytes array.
        BaseData result = new TimestampData();
        ((TimestampData)result).precision = precision;
        ((TimestampData)result).charDecoder = charDecoder;
        if(!super.isNull)
            ((TimestampData)result).bytes = bytes;
        return result;
    }

    public void setCharDecoder(macromedia.sybaseutil.Transliterator charDecoder)
    {
        // readValue and setObject never set the decoder, so it has to be supplied here before any
        // decoding getter can succeed.
        this.charDecoder = charDecoder;
    }
}
