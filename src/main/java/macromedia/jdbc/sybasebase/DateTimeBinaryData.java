package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimeBinaryData extends BinaryBaseData
{
    @SuppressWarnings("unused")
    private static String footprint = "$Revision$";

    DateTimeBinaryData()
    {
        super(3);
        this.type = 104;
    }
    
    /* (non-Javadoc)
     * @see macromedia.jdbc.sybasebase.BinaryBaseData#toDateValue()
     */
    @Override
    protected DateTimeValue toDateValue(Calendar cal) throws SQLException
    {
        // Do conversion of datetime value to a Date value
        int days = (bytes[3] & 0xFF) |
                  ((bytes[2] & 0xFF) << 8) |
                  ((bytes[1] & 0xFF) << 16) |
                  (bytes[0] << 24);
        // The second 4 bytes form a signed big-endian int; bytes[4] is left unmasked so that its
        // sign is kept.
        int millisec = (bytes[7] & 0xFF) |
                      ((bytes[6] & 0xFF) << 8) |
                      ((bytes[5] & 0xFF) << 16) |
                      (bytes[4] << 24);
        // millisec counts 1/300 second units since midnight, convert to secs since midnight
        int seconds = millisec / (1000 * 3 / 10);
        // For example, 301 units gives 1 second plus 1 unit, which is 1*10/3 = 3 ms, giving
        // 3000000 nanos.
        int ms      = ((millisec - seconds * (1000 * 3 / 10)) * 10 / 3) * 1000000;


        // datetime datatype has origin of 1900-01-01 00:00.000
        // the calendar object uses day == 1 as the first day of the
        // month.
        days += 1;
        if (cal == null)
        {
            // With no calendar a new default calendar is used; a caller's calendar is cloned so
            // that it is never changed here.
            cal = new GregorianCalendar();
        }
        else 
        {
            cal = (Calendar)cal.clone();
        }
        cal.clear();
        cal.set(Calendar.YEAR, 1900);
        // The day count is added on top of January 1900, and the lenient calendar rolls it into
        // later months and years.
        cal.set(Calendar.DAY_OF_MONTH, days );
        cal.set(Calendar.SECOND, seconds );        

        return new DateTimeValue(cal, ms);
    }
}
