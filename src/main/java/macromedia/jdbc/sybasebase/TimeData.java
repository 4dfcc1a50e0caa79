/*
 * Holds a time column value as its text form and converts it on request. The setters,
 * readParameter, readValue and copyFrom store the string, and every getter returns null first when
 * the base isNull flag is set. Time getters parse with java.sql.Time.valueOf, and date-time
 * getters place the parsed time on a fixed date. Byte and stream getters encode the text as
 * UTF-16BE, and setWrapStreams decides whether streams are tracked. Failures other than
 * SQLException become the error factory's code 6024, and writeValue and readValue carry the text
 * with -1 standing for null on write.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.Calendar;

public class TimeData extends BaseData
{
    private static String footprint = "$Revision$";
    /**
     * The value as stored; it is parsed only when a time getter runs, so a malformed string fails
     * later rather than here.
     */
    private String text;
    /**
     * Read by both getBinaryStream overloads and changed only through setWrapStreams.
     */
    private boolean wrapStreams = true;

    public TimeData()
    {
        // 202 is the type code this class reports; copyFrom restores it, while setString and
        // setObject replace it with the caller's code.
        super.type = 202;
    }


    @Override
    public void setWrapStreams(boolean wrap)
    {
        // With false, the stream getters return the plain ByteArrayInputStream without a
        // TrackedInputStream or any maxLen limit.
        wrapStreams = wrap;
    }


    @Override
    public void copyFrom(BaseData other)
        throws SQLException
    {
        super.copyFrom(other);

        // Only a non-null source has to be a TimeData. A null copy leaves the old text, which the
        // isNull tests in the getters hide.
        if (!super.isNull)
        {
            if (!(other instanceof TimeData))
            {
                String msg = "It is a development-time error to call 'populate' with this BaseData object.";
                throw new SQLException(msg, "HY000");
            }

            TimeData timeData = (TimeData)other;
            text = timeData.text;
        }

        // Set last so that whatever type code the base copy left behind is replaced.
        super.type = 202;
    }


    @Override
    protected void readParameter()
        throws SQLException
    {
        // The first parameter slot must hold a String or null, or the cast throws
        // ClassCastException.
        String s = (String)values[0];
        if (s == null)
            super.isNull = true;
        else
            super.isNull = false;
        text = s;
    }


    @Override
    public void setString(String s, int i)
        throws SQLException
    {
        super.type = i;
        super.dirty = false;
        values = null;
        if (s == null)
        {
            super.isNull = true;
            text = null;
        } else
        {
            super.isNull = false;
            text = s;
        }
    }


    @Override
    public void setObject(int i, Object obj)
        throws SQLException
    {
        super.type = i;
        super.dirty = false;
        values = null;
        if (obj == null)
        {
            super.isNull = true;
            text = null;
        } else
        {
            super.isNull = false;
            // A non-String argument throws ClassCastException here, outside any try block.
            text = (String)obj;
        }
    }


    @Override
    public Object getObject()
        throws SQLException
    {
        if (super.isNull)
            return null;
        else
            return java.sql.Time.valueOf(text);
    }


    @Override
    public byte[] getBytes(int maxLen, macromedia.sybaseutil.Transliterator charDecoder, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            byte result[] = text.getBytes("UTF-16BE");
            // maxLen counts bytes, not characters. An eight-character hh:mm:ss text encodes to 16
            // bytes, and maxLen 10 keeps the first 10 bytes, which are five characters.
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
            String result = text;
            // Here maxLen counts characters; for example, maxLen 5 turns hh:mm:ss into hh:mm.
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
    public java.sql.Time getTime(int maxLen, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            // The text is trimmed first because Time.valueOf rejects surrounding spaces. Any other
            // parse failure becomes code 6024.
            java.sql.Time time = java.sql.Time.valueOf(text.trim());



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
    public java.sql.Time getTimeWithCalendar(int maxLen, Calendar gc, ExceptionFactory errorFactory)
        throws SQLException
    {
        if (super.isNull)
            return null;
        try
        {
            // Unlike getTime, this does not trim the text before parsing. The parsed time is then
            // passed to adjustTime with the caller's calendar.
            java.sql.Time time = java.sql.Time.valueOf(text);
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
            DateTimeValue result = null;
            // Uses the default time zone. The time of day comes from the local instant
            // Time.valueOf produced, and only the date fields are overwritten below.
            Calendar calendar = Calendar.getInstance();
            java.sql.Time time = java.sql.Time.valueOf(text);
            calendar.setTime(time);

            // A time value carries no date: place it on 1970-01-01.
            calendar.set(1, 1970);
            // Field 1 above is Calendar.YEAR, and fields 2 and 5 are MONTH and DAY_OF_MONTH, where
            // month 0 is January.
            calendar.set(2, 0);
            calendar.set(5, 1);

            return new DateTimeValue(calendar, 0);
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
            // Trims and parses the text, then applies adjustTime with the caller's calendar. It
            // wraps the result in a new data object created by the connection with code 12 and
            // ZeroCounter.ZERO, and returns that object's getDateTime.
            return super.connection.implConnection.createDataObjectWithValue(12, ZeroCounter.ZERO, adjustTime(java.sql.Time.valueOf(text.trim()), gc, false)).getDateTime(maxLen, errorFactory);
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
            byte tmpBytes[] = text.getBytes("UTF-16BE");
            count = tmpBytes.length;


            // When wrapStreams is true, the stream is wrapped in a TrackedInputStream given the
            // byte count and connection, and a maxLen other than -1 becomes its limit.
            java.io.InputStream stream = new ByteArrayInputStream(tmpBytes);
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
            byte tmpBytes[] = text.getBytes("UTF-16BE");
            count = tmpBytes.length;


            // Same encoding and wrapping as the three-argument overload; the flag does not change
            // the result.
            java.io.InputStream stream = new ByteArrayInputStream(tmpBytes);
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
    public void writeValue(ValueWriter valueWriter)
        throws SQLException
    {

        if (super.isNull)
        {
            // Null is written as the int -1 rather than as a string.
            valueWriter.writeInt(-1);
        } else
        {
            valueWriter.writeString(text);
        }
    }


    @Override
    public void readValue(ValueReader valueReader)
        throws SQLException
    {

        // A null from readString marks the value null; any other string becomes the stored text.
        String s = valueReader.readString();
        if (s == null)
        {
            super.isNull = true;
            text = null;
        } else
        {
            text = s;
            super.isNull = false;
        }
        // As in the setters, clearing dirty and values makes the freshly read text the current
        // value.
        super.dirty = false;
        values = null;
    }


    @Override
    public String getString()
        throws SQLException
    {
        // A null copied in by copyFrom leaves the old text, so the flag decides.
        if (super.isNull)
            return null;
        return text;
    }
}
