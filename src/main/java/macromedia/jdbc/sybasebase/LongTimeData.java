/*
 * Decodes the value's bytes, via DatetimeDecoder.readTicks, into a microsecond count and builds a
 * time of day on 1970-01-01: whole seconds go on a cleared calendar and the rest becomes
 * nanoseconds.
 */
package macromedia.jdbc.sybasebase;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <code>LongTimeData</code> holds a time value stored as a count of microseconds.
 */
public class LongTimeData extends BinaryTimeData
{
    LongTimeData(int type) 
    {
        super.type = type;
        useDateTime = (type == 120);
    }
    
    /* (non-Javadoc)
     * @see macromedia.jdbc.sybasebase.BinaryTimeData#toDateTime()
     */
    @Override
    final DateTimeValue toDateTime()
    {
        long ticks = DatetimeDecoder.readTicks(bytes);
        
        int seconds = 0;
        int nanos = 0;
        if (ticks != 0)
        {
            // For example, 3,723,000,500 ticks give 3723 seconds (01:02:03) and 500 × 1000 =
            // 500,000 nanos.
            seconds = (int)(ticks/1000000);
            nanos = (int)(ticks % 1000000)*1000;
        }
        GregorianCalendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(Calendar.YEAR, 1970);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // A default GregorianCalendar is lenient, so seconds past 59 roll over into minutes and
        // hours.
        cal.set(Calendar.SECOND, seconds);

        return new DateTimeValue(cal, nanos);
    }
}
