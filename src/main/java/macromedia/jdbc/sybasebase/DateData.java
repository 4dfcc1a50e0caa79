/*
 * Holds a date column value as its text form and converts it on request. setString, setObject,
 * readParameter, readValue and copyFrom store the string. Each getter first returns null when the
 * base isNull flag is set, then parses or encodes the text. Date getters parse with
 * java.sql.Date.valueOf, while byte and stream getters encode the text as UTF-16BE. Any failure
 * other than an SQLException is replaced by the error factory's code 6024. writeValue and
 * readValue move the text through the value writer and reader, and on write the int -1 stands for
 * null.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.Calendar;

public class DateData extends BaseData
{
    private static String footprint = "$Revision$";
    /**
     * The value exactly as stored. It is parsed only when a date getter runs, so a malformed
     * string is accepted here and fails later with code 6024.
     */
    private String text;
    /**
     * DateData has no setter for this flag, so it stays true and the binary stream getters always
     * wrap their stream.
     */
    private boolean wrapStreams = true;

    public DateData()
    {
        // 201 is the type code this class reports. copyFrom restores it, while setString and
        // setObject replace it with the caller's code.
        super.type = 201;
    }


    @Override
    public void copyFrom(BaseData other)
        throws SQLException
    {
        super.copyFrom(other);

        // Only a non-null source has to be a DateData. A null copy skips the check and leaves the
        // old text in place, and the getters' isNull tests hide that text.
        if (!super.isNull)
        {
            if (!(other instanceof DateData))
            {
                String msg = "It is a development-time error to call 'populate' with this BaseData object.";
                throw new SQLException(msg, "HY000");
            }

            DateData dateData = (DateData)other;
            // The string is shared by reference; strings are immutable, so neither object can
            // change the other's value afterwards.
            text = dateData.text;
        }

        // Set last so that whatever type code the base copy left behind is replaced.
        super.type = 201;
    }


    @Override
    protected void readParameter()
        throws SQLException
    {
        // The first parameter slot must hold a String or null; any other type throws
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
        // The type becomes the code the caller passes, not 201.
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
            // A non-String argument throws ClassCastException, and it is not turned into code 6024
            // because there is no try block here.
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
            return getDate(-1, super.connection.exceptionFactory);
    }


    @Override
    public byte[] getBytes(int maxLen, macromedia.sybaseutil.Transliterator charDecoder, ExceptionFactory errorFactory)
        throws SQLException
    {

        if (super.isNull)
            return null;
        try
        {
            // UTF-16BE gives two bytes per character, so a ten-character text in yyyy-mm-dd form
            // yields 20 bytes.
            byte tmpBytes[] = text.getBytes("UTF-16BE");
            return tmpBytes;
        }
        catch(java.lang.Exception e)
        {
            // SQLExceptions pass through unchanged, and every other failure, such as an
            // unsupported charset, becomes error code 6024.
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



            return text;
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
            // Date.valueOf accepts only yyyy-[m]m-[d]d, so surrounding spaces are removed first.
            // Any other layout raises IllegalArgumentException, which is reported as code 6024.
            return java.sql.Date.valueOf(text.trim());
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
            // Unlike getDate, this does not trim the text, so surrounding spaces make valueOf fail
            // with code 6024. The parsed date is then passed to adjustDate with the caller's
            // calendar.
            java.sql.Date d = java.sql.Date.valueOf(text);
            return adjustDate(d, gc, false);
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
            // The calendar uses the default time zone and locale, and setTime loads the
            // local-midnight instant that Date.valueOf produced.
            Calendar calendar = Calendar.getInstance();
            java.sql.Date date = java.sql.Date.valueOf(text);
            calendar.setTime(date);

            // A date value carries no time of day: reset it to midnight.
            calendar.set(11, 0);
            // Fields 12, 13 and 14 are Calendar.MINUTE, SECOND and MILLISECOND, following
            // HOUR_OF_DAY (11) on the line above.
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);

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
            // Trims and parses the text, then applies adjustDate with the caller's calendar. It
            // wraps the result in a new data object created by the connection with code 11 and
            // ZeroCounter.ZERO, and returns that object's getDateTime.
            return super.connection.implConnection.createDataObjectWithValue(11, ZeroCounter.ZERO, adjustDate(java.sql.Date.valueOf(text.trim()), gc, false)).getDateTime(maxLen, errorFactory);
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


            // A fresh ByteArrayInputStream is wrapped in a TrackedInputStream that is given the
            // byte count and the connection. A maxLen other than -1 is stored in its limit field;
            // for example, maxLen 8 on a 20-byte value sets limit to 8.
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
            byte tmpBytes[];
            tmpBytes = text.getBytes("UTF-16BE");
            count = tmpBytes.length;


            // Encodes and wraps the text the same way as the three-argument overload; the flag
            // does not change the result.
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
