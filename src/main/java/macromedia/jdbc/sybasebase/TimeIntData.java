package macromedia.jdbc.sybasebase;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <code>TimeIntData</code> holds a time value stored as a 4 byte big-endian
 * count of 1/300 second units since midnight.
 */
public class TimeIntData extends BinaryTimeData
{
    TimeIntData(int type) 
    {
        super.type = type;
        // Type 121 selects the datetime form for this object.
        useDateTime = (type == 121);
    }
    
    /* (non-Javadoc)
     * @see macromedia.jdbc.sybasebase.BinaryTimeData#toDateTime()
     */
    @Override
    final DateTimeValue toDateTime()
    {
        int millisec = readBigEndianInt();
        
        int seconds = 0;
        int nanos = 0;
        // A zero count is midnight, so the division is skipped.
        if (millisec != 0)
        {
            // millisec counts 1/300 second units since midnight, convert to secs since midnight
            seconds = millisec / (1000 * 3 / 10);
            // Units are 1/300 s; for example 450 units gives 1 second plus 150 units, which is 500
            // ms, giving 500000000 nanos.
            nanos = ((millisec - seconds * (1000 * 3 / 10)) * 10 / 3) * 1000000;
        }
        GregorianCalendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(Calendar.YEAR, 1970);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Seconds past 59 are carried into minutes and hours by the lenient calendar.
        cal.set(Calendar.SECOND, seconds);

        return new DateTimeValue(cal, nanos);
    }

    /**
     * <code>readBigEndianInt</code> read a 4 byte int from the value
     * 
     * @return int value.
     */
    final int readBigEndianInt()
    {
        // The top byte is left unmasked so that its sign carries into the result.
        return (bytes[3] & 0xFF) |
              ((bytes[2] & 0xFF) << 8) |
              ((bytes[1] & 0xFF) << 16) |
              (bytes[0] << 24);        
    }

}
