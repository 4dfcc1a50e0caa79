/*
 * Turns the four stored bytes into a calendar date and into that date's text.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A date value as its four bytes: a big-endian signed count of days since 1900-01-01.
 */
public class DateIntData extends BinaryBaseData
{
    DateIntData()
    {
        super(0);
        this.type = 106;
    }

    @Override
    protected DateTimeValue toDateValue(Calendar cal) throws SQLException
    {
        // The bytes are read big-endian and only the top byte keeps its sign, so the count is a
        // signed 32-bit number; 00 00 01 00 gives 256.
        int days = (bytes[3] & 0xFF) | ((bytes[2] & 0xFF) << 8) | ((bytes[1] & 0xFF) << 16) | (bytes[0] << 24);
        cal = (cal == null) ? new GregorianCalendar() : (Calendar)cal.clone();
        cal.clear();
        cal.set(Calendar.YEAR, 1900);
        // clear() left the month at January, and the calendar rolls days past the month's end
        // forward: days 0 gives Jan 1, days 31 gives day 32, which is Feb 1.
        cal.set(Calendar.DAY_OF_MONTH, days + 1);
        return new DateTimeValue(cal, 0);
    }

    @Override
    public String getString(int maxLen, ExceptionFactory factory) throws SQLException
    {
        String s = isNull ? null : getDate(-1, factory).toString();
        // A maxLen of -1 means no truncation.
        return (s == null || maxLen == -1 || s.length() <= maxLen) ? s : s.substring(0, maxLen);
    }
}
