/*
 * Holds a date-time as separate calendar fields with a 0-based month, plus nanoseconds, an era and
 * a cached epoch-millisecond value that is -1 until it is computed. Instances come from a
 * Timestamp or Calendar, from validated or template-adjusted scalar fields, or from parse and
 * parseParts reading text of the form yyyy-mm-dd hh:mi:ss.fffffffff. While millis is unset,
 * getMillis, format and formatTime build a default-zone GregorianCalendar from the fields, and
 * format and formatTime also write that calendar's normalized fields back. rebase keeps the
 * wall-clock fields but computes the instant in another calendar.
 */
package macromedia.jdbc.sybasebase;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import macromedia.sybaseutil.StringSupport;

public class DateTimeValue {

	private static String footprint = "$Revision$";
	
	int	year,		// four digits
	month,		// 0-11
	day,		// 1-31
	hour,		// 0-23
	minute,		// 0-59
	second;     // 0-59
	/**
	 * -1 marks "not computed yet". Constructors that take no calendar leave it at -1, and the
	 * first getMillis, format or formatTime call fills it in.
	 */
	long	millis = -1;
	int nanos;
	/**
	 * The constructors that take a calendar read the era from it; the others keep AD.
	 */
	int	era = GregorianCalendar.AD;

	/**
	 * Both start null. Every parse and range SQLException in this class carries one of them as its
	 * message, with SQLState HY000.
	 */
	static String parseErrorMessage = null;
	static String rangeErrorMessage = null;

	/**
		creates a date/time value from a Date
	*/
	public DateTimeValue(Timestamp timestamp, Calendar template) {
		// Cloning keeps the caller's template unchanged, while its time zone still decides how the
		// instant is split into fields.
		Calendar calendar;
		if(template==null) {
			calendar = new GregorianCalendar();
		}
		else {
			calendar = (Calendar)template.clone();
			calendar.clear();
		}
		calendar.setTime(timestamp);
		millis = calendar.getTimeInMillis();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
		// Nanos come from the Timestamp itself, because the calendar carries only millisecond
		// precision.
		nanos = timestamp.getNanos();
		era = calendar.get(Calendar.ERA);
	}

	/**
	 * Copies the fields and instant exactly as the calendar reports them; rebase builds its result
	 * this way.
	 */
	public DateTimeValue(Calendar c, int pnanos) {
		era = c.get(Calendar.ERA);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
		nanos = pnanos;
		millis = c.getTimeInMillis();
	}

	/**
		validate the fields. If any field is invalid, generate SQLException
	*/
	public static void validate(int year,
		int month,
		int day,
		int hour,
		int minute,
		int second,
		int nanos)
		throws SQLException
	{
		// Each field is checked only against its own fixed range, not against the month, so day 31
		// with month 1 passes. nanos only has to be non-negative.
		if (    (year < 0     )	||
		        (month < 0)		||(month > 11)	||
		(day < 1)		||(day > 31)	||
		(hour < 0)		||(hour > 23)	||
		(minute < 0)	||(minute > 59)	||
		(second < 0)	||(second > 59)
		) 
		{
			throw new SQLException(rangeErrorMessage, "HY000");
		}

		if (nanos < 0)
		{
			throw new SQLException(rangeErrorMessage, "HY000");
		}
	}
	
	/**
		creates a date/time value from scalar fields. Invalid fields
		will result in sql exceptions
	*/
	public DateTimeValue(int year,
		int month,
		int day,
		int hour,
		int minute,
		int second,
		int nanos) 
		throws SQLException
	{
		// Validation runs before any assignment. millis stays -1, so the instant is worked out
		// later in the default time zone.
		validate(year, month, day, hour, minute, second, nanos);
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.nanos = nanos;
	}

	public DateTimeValue(int pyear,
		int pmonth,
		int pday,
		int hour,
		int minute,
		int second,
		int nanos,
		Calendar template) 
	{
		// Nanos are kept apart because calendar.set has no sub-second argument.
		this.nanos = nanos;
		// Without a template the fields are stored unchecked and millis stays -1.
		if(template==null) {
			this.year = pyear; 
			this.month = pmonth; 
			this.day = pday;
			this.hour = hour;
			this.minute = minute;
			this.second = second;
		}
		else {
			// With a template, the cleared clone interprets the fields in the template's zone, and
			// out-of-range values roll over when the fields are read back. Hour 24, for example,
			// becomes hour 0 of the next day.
			Calendar calendar = (Calendar)template.clone();
			calendar.clear();
			calendar.set(pyear, pmonth, pday, hour, minute, second);
			this.year   = calendar.get(Calendar.YEAR); 
			this.month  = calendar.get(Calendar.MONTH); 
			this.day    = calendar.get(Calendar.DATE);
			this.hour   = calendar.get(Calendar.HOUR_OF_DAY);
			this.minute = calendar.get(Calendar.MINUTE);
			this.second = calendar.get(Calendar.SECOND);
			millis = calendar.getTimeInMillis();
		}
	}

	/**
		Get the instance as a Timestamp
	*/
	final Timestamp toTimestamp() {
		// The Timestamp is built from whole-second millis, and setNanos then replaces its
		// fractional part with the stored nanos.
		Timestamp ts = new Timestamp(getMillis());
		ts.setNanos(nanos);
		return ts;
	}
	
	/**
		convert to millis
	*/
	public long getMillis() {
		// Computed once from the fields in the default zone and cached. A lenient calendar rolls
		// out-of-range fields into the instant, but the stored fields stay as they are here.
		if (millis == -1) {
			GregorianCalendar cal = new GregorianCalendar(year, month, day, hour, minute, second);
			cal.set(Calendar.ERA, era);
			millis = cal.getTimeInMillis();
		}
		return millis;
	}
	

	/**
		Get four digit year
	*/
	public int getYear() {
		return year;
	}

	/**
		Get year minus 1900
	*/
	public int getYearSince1900() {
		return year - 1900;
	}

	/**
		Get month (0-11)
	*/
	public int getMonth() {
		return month;
	}

	/**
		Get day (1-31)
	*/
	public int getDay() {
		return day;
	}

	/**
		Get hour (0-23)
	*/
	public int getHour() {
		return hour;
	}

	/**
		Get minute (0-59)
	*/
	public int getMinute() {
		return minute;
	}

	/**
		Get second (0-59)
	*/
	public int getSecond() {
		return second;
	}

	/**
		Get nanos (0-999999999)
	*/
	public int getNanos() {
		return nanos;
	}

	
/**
 * Return the ERA 
 */
public int getEra() {
	return era;
}

/**
	default format is up to 9 decimal digits of seconds
*/
@Override
public String toString() {
	// -1 means the fraction is trimmed to its significant digits, or ".0" when nanos is zero.
	return format(new char[30], -1);
}

/**
	The format string with a specified number of decimal digits of seconds
*/
public String format(int decimals) {
	return format(new char[30], decimals);
}

	
/**
	Format the date/time as yyyy-mm-dd hh:mi:ss followed by the
	fraction of seconds. A decimals value of -1 keeps only the
	significant fraction digits.
*/
public String format(char[] buffer, int decimals) {
	// Normalizes the fields through a calendar before printing. Day 32 of month 0, for example, is
	// rewritten as day 1 of month 1, and millis is cached along the way.
	if(millis==-1) 
	{
		GregorianCalendar cal = new GregorianCalendar(year, month, day, hour, minute, second);
		cal.set(Calendar.ERA, era);
		this.year   = cal.get(Calendar.YEAR);
		this.month  = cal.get(Calendar.MONTH);
		this.day    = cal.get(Calendar.DATE);
		this.hour   = cal.get(Calendar.HOUR_OF_DAY);
		this.minute = cal.get(Calendar.MINUTE);
		this.second = cal.get(Calendar.SECOND);
		millis = cal.getTimeInMillis();
	}

	// The year takes 4 positions up to 9999, 5 up to 99999, and 6 above that.
	int yearDigits = year<=9999 ? 4 : (year<=99999) ? 5 : 6;
	
	int bufferPos = 0;
	bufferPos = StringSupport.writeDigits(buffer, bufferPos, year, yearDigits);
	buffer[bufferPos++] = '-';
	// Month is stored 0-based, so 1 is added for display.
	bufferPos = StringSupport.writeTwoDigits(buffer, bufferPos, month+1);
	buffer[bufferPos++] = '-';
	bufferPos = StringSupport.writeTwoDigits(buffer, bufferPos, day);
	buffer[bufferPos++] = ' ';
	bufferPos = StringSupport.writeTwoDigits(buffer, bufferPos, hour);
	buffer[bufferPos++] = ':';
	bufferPos = StringSupport.writeTwoDigits(buffer, bufferPos, minute);
	buffer[bufferPos++] = ':';
	bufferPos = StringSupport.writeTwoDigits(buffer, bufferPos, second);
	// With zero nanos: decimals 0 prints no fraction, -1 prints ".0", and n prints a dot followed
	// by n zeros, e.g. 3 gives ".000".
	if (nanos == 0) 
	{
		if(decimals!=0) 
		{
			buffer[bufferPos++] = '.';
			if(decimals==-1) 
			{
				buffer[bufferPos++] = '0';
			}
			else {
				for(int i=0; i<decimals; i++) {
					buffer[bufferPos++] = '0';
				}
			}
		}
	}
	else {
		// Nine digits are written, then trailing zeros are cut while the counter, which starts at
		// 8, is at least decimals. Nanos 500000000 with decimals 3 gives ".500", with -1 gives
		// ".5", and nanos 123456789 keeps all nine digits whatever decimals is.
		buffer[bufferPos++] = '.';
		bufferPos = StringSupport.writeDigits(buffer, bufferPos, nanos, 9);
		// Trim trailing 0's
		for (int i = 8; buffer[bufferPos-1] == '0' && i >= decimals; i--,bufferPos--)
		{
			;            
		}
	}
	return new String(buffer, 0, bufferPos);
}
	
/**
 * Same normalization as format, but prints only hh:mi:ss. It trims every trailing zero of the
 * fraction, e.g. nanos 250000000 gives ".25", and omits the fraction when nanos is zero.
 */
public String formatTime() {
	if(millis==-1) {
		GregorianCalendar cal = new GregorianCalendar(year, month, day, hour, minute, second);
		cal.set(Calendar.ERA, era);
		this.year   = cal.get(Calendar.YEAR);
		this.month  = cal.get(Calendar.MONTH);
		this.day    = cal.get(Calendar.DATE);
		this.hour   = cal.get(Calendar.HOUR_OF_DAY);
		this.minute = cal.get(Calendar.MINUTE);
		this.second = cal.get(Calendar.SECOND);
		millis = cal.getTimeInMillis();
	}
	
	char[] buffer = new char[30];
	int bufferPos = 0;

	bufferPos = StringSupport.writeDigits(buffer, bufferPos, hour, 2);
	buffer[bufferPos++] = ':';
	bufferPos = StringSupport.writeDigits(buffer, bufferPos, minute, 2);
	buffer[bufferPos++] = ':';
	bufferPos = StringSupport.writeDigits(buffer, bufferPos, second, 2);
	int nanos = getNanos();
	if (nanos > 0) {
		buffer[bufferPos++] = '.';
		bufferPos = StringSupport.writeDigits(buffer, bufferPos, nanos, 9);
		// Trim trailing 0's
		for (; buffer[bufferPos-1] == '0';bufferPos--)
		{
			;               
		}
	}
	return new String(buffer, 0, bufferPos);
}

/**
 * Needs a space after at least one character, separating the date from the time. No trimming is
 * done, and implicit date mode 0 is passed.
 */
public static DateTimeValue parse(String s) throws SQLException {
	int i = s.indexOf(' ');
	if(i>0) 
	{
		return parseParts(s.substring(0, i), s.substring(i+1), 0);
	}
	throw new SQLException(parseErrorMessage, "HY000");
}

/**
 * After trimming, accepts date and time, a date alone (contains '-') or a time alone (contains
 * ':'). The connection's version is passed on as the implicit date mode.
 */
public static DateTimeValue parse(String s, BaseConnection con) throws SQLException {
	// trim
	s = s.trim();
	
	String datePart = null;
	String timePart = null;

	int i = s.indexOf(' ');
	if(i>0)
	{
		datePart = s.substring(0, i);
		timePart = s.substring(i+1);
	}
	else {
		if(s.indexOf('-') != -1)
		{
			datePart = s;
		}
		else if(s.indexOf(':')!=-1) 
		{
			timePart = s;
		}
		else {
			throw new SQLException(parseErrorMessage, "HY000");
		}
	}

	return parseParts(datePart, timePart, con.getVersion());
}


public static DateTimeValue parseParts(String datePart, String timePart, int implicitDateMode) throws SQLException {
	int pyear = 0; 
	int pmonth = 0; 
	int pday = 0; 
	int phour = 0; 
	int pminute = 0; 
	int psecond = 0; 
	int pfraction = 0;
  String zeros = "000000000"; // use to pad value of fraction digits to a billion
	
	// With no date part, mode 2 takes the current local date from the system clock, and any other
	// mode uses the Unix epoch day.
	if(datePart==null) 
	{
		if(implicitDateMode==2) {
			Date date = new Date(System.currentTimeMillis());
			pyear  = 1900+date.getYear();
			pmonth = date.getMonth();
			pday   = date.getDate();
		}
		else {
			pyear = 1970;
			pmonth = 0;
			pday = 1;
		}
	}
	else {
		// The date needs two dashes, a non-empty year and a non-empty day. A leading '-' makes
		// first 0 and is rejected, and non-numeric pieces make parseInt throw
		// NumberFormatException instead of SQLException.
		int first = datePart.indexOf('-');
		int end = datePart.indexOf('-', first+1);
		if(first<=0 || end<=0 || end>=datePart.length()-1) 
		{
			throw new SQLException(parseErrorMessage, "HY000");
		}
			
		pyear = Integer.parseInt(datePart.substring(0, first));
		// Month text is 1-based, so 12 is stored as 11.
		pmonth = Integer.parseInt(datePart.substring(first+1, end))-1;
		pday = Integer.parseInt(datePart.substring(end+1));
	}

	if(timePart!=null) {
		int first = timePart.indexOf(':');
		int end = timePart.indexOf(':', first+1);
		// The dot is searched only after the second colon, so it can only start the fractional
		// seconds.
		int fraction = timePart.indexOf('.', end+1);
		if(first<=0 || end<=0 || end>=timePart.length()-1) {
			throw new SQLException(parseErrorMessage, "HY000");
		}

		phour = Integer.parseInt(timePart.substring(0, first));
		pminute = Integer.parseInt(timePart.substring(first+1, end));
		
		// With no dot, everything after the second colon is the seconds. A dot that ends the
		// string, as in "10:20:30.", is rejected.
		if(fraction<=0 || fraction>=timePart.length()-1) // no fraction
		{
			if(fraction>0) 
			{
				throw new SQLException(parseErrorMessage, "HY000");
			}
			psecond = Integer.parseInt(timePart.substring(end+1));
		} 
		else 
		{
			psecond = Integer.parseInt(timePart.substring(end+1, fraction));
			String fracdigits = timePart.substring(fraction+1);
			// The fraction takes 1 to 9 digits and must start with a digit. It is right-padded to
			// nine digits, so ".25" becomes 250000000 nanos.
			if(fracdigits.length()>9) 
			{
				throw new SQLException(parseErrorMessage, "HY000");
			}
			if(Character.isDigit(fracdigits.charAt(0))==false) 
			{
				throw new SQLException(parseErrorMessage, "HY000");
			}
			// pad value of fraction digits
			pfraction = Integer.parseInt(fracdigits + zeros.substring(0,9-fracdigits.length()));
		}
	}
	// The null template skips range checks and leaves millis unset, so an hour of 25 is kept until
	// format rolls it over.
	return new DateTimeValue(pyear, pmonth, pday, phour, pminute, psecond, pfraction, null);
}

/**
	rebase the date/time to the calendar specified, The date value
	stays the same.
*/
static DateTimeValue rebase(DateTimeValue value, Calendar cal) {
	cal = (Calendar)cal.clone();
	int year = value.getYear();
	int month = value.getMonth();
	int day = value.getDay();
	int hour = value.getHour();
	int minute = value.getMinute();
	int second = value.getSecond();
	int nanos = value.getNanos();

	cal.clear();
	cal.set(year, month, day, hour, minute, second);
	cal.set(Calendar.ERA, value.getEra());
	return new DateTimeValue(cal, nanos);
}

}
