package macromedia.jdbc.sybase;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

import macromedia.jdbc.sybasebase.DateTimeValue;
import macromedia.jdbc.sybasebase.ExceptionFactory;
import macromedia.sybaseutil.DateCalc;

public class DateTimeUtil
{
	private static String footprint = "$Revision$";

	private static int minYear = 1753;
	private static int epochOffset = 53690;
	private static int maxYear = 9999;
	private static int baseYear = 1;
	private static int epochDayOffset = 693596;

    /**
     * Check if the Timestamp value is correct
     * If the value is null then return without any action.
     * 
     * MinYear and MaxYear bounds are set.
     * For type -69 the lower bound is the year 1,
     * for the rest the lower bound is the year 1753.
     * 
     * If these bounds are exceeded the exceptionFactory
     * creates an exception with msgcode 7011
     */
	public static void checkTimestamp(ExceptionFactory exFactory, DateTimeValue value, int type) throws SQLException
	{
        if(value == null){
        	return;
        }
        
        // Type -69 accepts years from 1, and all other types from 1753. Both limits stop at 9999.
        int lowerBound = (type == -69) ? baseYear : minYear;
        int year = value.getYear();
        
		if (year < lowerBound || year > maxYear) 
		{
			throw exFactory.createWithCode(7011);
		}
        
	}

    /**
     * Check if the Date value is correct
     * If the value is null then return without any action.
     * If the value crosses bounds set by baseYear and maxYear
     * the exceptionFactory creates an exception with msgcode
     * 7011
     */
	public static void checkDate(ExceptionFactory exFactory, Date value) throws SQLException
	{
        if(value == null){
            return;
        }

		//Extract the year
		//note getYear() returns the year-1900, so we add 1900 to get the correct year
		int year = value.getYear() + 1900 ;

		//check the sybase lower and upper bounds
		if ( year < baseYear || year > maxYear){
			throw exFactory.createWithCode(7011);
		}
    }
           
    
	/**
	 * Gives the time of day in microseconds and ignores the date. Example: 01:00:00.5 gives 3600 *
	 * 1000000 + 500000 = 3600500000.
	 */
	public static long toMicros(DateTimeValue value)
	{
		long to = value.getHour() * 3600 + value.getMinute() * 60 + value.getSecond();
		return (value.getNanos() / 1000) + (to * 1000000);
	}
	
	public static long toEpochMicros(DateTimeValue value)
	{
		long to = value.getHour() * 3600 + value.getMinute() * 60 + value.getSecond();
		long micros = (value.getNanos() / 1000) + (to * 1000000);

		long jd = DateCalc.toJulianDay(value.getYear(), value.getMonth() + 1, value.getDay());
		// days relative to Julian day 1721060
		jd -= 1721060;
		// The product is done in long because jd is a long. One day is 86,400,000,000
		// microseconds, which would overflow an int.
		long jdMicros = jd * 86400 * 1000000;

		return jdMicros + micros;
	}
	
	/**
	 * Converts a timestamp to the TDS datatime type: a 4-byte
	 * day offset from the base date, and a 4-byte number of 1/300's 
	 * of a second.
	 */
	public static int[] toSybaseDateTime(DateTimeValue value)
	{
		final int secondsPerDay = 60 * 60 * 24;
		final int ticksPerDay = secondsPerDay * 300;

		final int year = value.getYear();
		// DateCalc assumes month range of 1 - 12
		final int month = value.getMonth() + 1;

		// Counts days from Jan 1, 1753: whole years plus their leap days, then the months before
		// this one, then the day itself. CUMULATIVE_DAYS is indexed with the 1-based month.
		int days = ( (year - minYear)*365 + DateCalc.countLeapYears(year - minYear) );
		days += DateCalc.CUMULATIVE_DAYS[ month ];
		days += value.getDay();
		// This year's own leap day only counts once February has passed.
		if (month > 2 && DateCalc.isLeapYear(year))
			days++;

		// Adjust to be relative to Jan 1, 1900.
		days -= epochOffset;
		// zero-based date
		days--;
		
		// 1/300's of second rounded to nearest and converted to int
		int ticks = value.getHour() * 3600 * 300
					+ value.getMinute() * 60 * 300
					+value.getSecond() * 300
					+ (int) ((value.getNanos() * 300L + 500000000L) / 1000000000L);

		// Watch for rounding causing an overflow
		if (ticks >= ticksPerDay) 
		{
			// Rounding the nanoseconds can reach a whole day, so the excess carries into the next
			// day. Example: 23:59:59.999999999 gives 25,919,700 + 300 = 25,920,000 ticks, which
			// equals ticksPerDay.
			days++;
			ticks = 0;
		}
		
		int dateTime[] = new int[2];
		dateTime[0] = days;
		dateTime[1] = ticks;
		return dateTime;
	}

	/**
	 * Uses the same rounding as toSybaseDateTime but has no carry. Example: 5 ms gives 1.5 ticks,
	 * which rounds to 2, and 23:59:59.999999999 gives 25,920,000.
	 */
	public static int toTicks(DateTimeValue value)
	{
		// 1/300's of second rounded to nearest and converted to int
		return value.getHour() * 3600 * 300
					+ value.getMinute() * 60 * 300
					+ value.getSecond() * 300
					+ (int) ((value.getNanos() * 300L + 500000000L) / 1000000000L);
	}

	public static int toDays(Date date)
	{
		// Calendar.getInstance uses the default time zone and locale, and these decide which
		// calendar day the date falls on.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);

		final int month = cal.get(Calendar.MONTH) + 1;
		// Counts from year 1 using the local leapDaysBefore, which returns 0 for negative offsets.
		int days = ( (year - baseYear)*365 + leapDaysBefore(year - baseYear) );
		days += DateCalc.CUMULATIVE_DAYS[ month ];
		days += cal.get(Calendar.DAY_OF_MONTH);
		if (month > 2 && DateCalc.isLeapYear(year))
			days++;

		// Adjust to be relative to Jan 1, 1900.
		days -= epochDayOffset;
		
		return days;
	}

	/**
	 * Number of leap days in the years before the given year offset.
	 */
	static int leapDaysBefore( int year )
	{
		if ( year < 0 )
			return 0;
		else
		{
			long qrt = year/100;
			// Gregorian count: every 4th year, less every 100th, plus every 400th. Example: 400
			// gives 100 - 4 + 1 = 97.
			return (int) (( year >> 2 ) - qrt + ( qrt >> 2 ));
		}
	}

}
