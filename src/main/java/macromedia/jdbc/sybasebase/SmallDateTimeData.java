/*
 * Rebuilds a smalldatetime from its four bytes: the day and minute counts are set on a cleared,
 * lenient calendar, which rolls them forward from January 1, 1900 into a full date and time.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A smalldatetime value as its four bytes: big-endian unsigned days since 1900-01-01, then minutes
 * since midnight.
 */
public class SmallDateTimeData extends BinaryBaseData
{
    SmallDateTimeData()
    {
        super(0);
        this.type = 105;
    }

    @Override
    protected DateTimeValue toDateValue(Calendar cal) throws SQLException
    {
        int days = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        int minutes = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        cal = (cal == null) ? new GregorianCalendar() : (Calendar)cal.clone();
        cal.clear();
        cal.set(Calendar.YEAR, 1900);
        // A day count of 31 gives day-of-month 32, which the calendar rolls over to February 1,
        // 1900.
        cal.set(Calendar.DAY_OF_MONTH, days + 1);
        cal.set(Calendar.MINUTE, minutes);
        return new DateTimeValue(cal, 0);
    }
}
