/*
 * Converts a stored datetime, read from its leading eight bytes as a signed count of microseconds,
 * into a DateTimeValue. It splits the count into days, seconds and leftover microseconds, and
 * rolls these forward from January of year 0 on a pure-Gregorian calendar.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *
 * Used internally to decode datetime values.
 *
 */
public class DatetimeDecoder extends BinaryBaseData
{
	private static String footprint = "$Revision$";

	/** A "Gregorian Change Date" set to be so old that everything uses the Gregorian calendar */
	final static Date cutover = new Date(Long.MIN_VALUE);

	DatetimeDecoder()
	{
		super(6);
		type = 118;
	}


	protected DateTimeValue toDateValue(Calendar c) throws SQLException
	{
		long totalMicros = readTicks(bytes);

		int totalDays = (int)(totalMicros / 86400000000L);
		long micros = totalMicros % 86400000000L;
		int nseconds = (int)(micros / 1000000L);
		// Example: 2 days plus 3.5 seconds gives totalDays 2, nseconds 3 and micros 500000, which
		// becomes 3 January at 00:00:03 with 500000000 nanoseconds.
		micros = (int)(micros % 1000000L);

		GregorianCalendar r = (GregorianCalendar)connection.gregorianCalendar;
		r.clear ();
		r.setGregorianChange (cutover);
		r.set (0, Calendar.JANUARY, totalDays + 1, 0, 0, nseconds);
		// The caller's calendar is cloned, so its zone is kept but its own fields are never
		// changed.
		if (c == null)
			c = new GregorianCalendar();
		else
			c = (Calendar)c.clone();
		c.clear();
		c.set (Calendar.YEAR, r.get (Calendar.YEAR));
		c.set (Calendar.MONTH, r.get (Calendar.MONTH));
		c.set (Calendar.DAY_OF_MONTH, r.get (Calendar.DAY_OF_MONTH));
		c.set (Calendar.HOUR_OF_DAY, r.get (Calendar.HOUR_OF_DAY));
		c.set (Calendar.MINUTE, r.get (Calendar.MINUTE));
		c.set (Calendar.SECOND, r.get (Calendar.SECOND));

		return new DateTimeValue(c, (int)micros * 1000);
	}


	/** Reads the first eight bytes as a big-endian 64-bit value. */
	static long readTicks(byte buf[])
	{
		int i = ((buf[7] & 0xFF) + ((buf[6] & 0xFF) << 8) +
				((buf[5] & 0xFF) << 16) +
				(buf[4] << 24));

		// The mask keeps a set top bit in byte 4 from sign-extending into the high half.
		long l = i & 0xFFFFFFFFL;

		i = ((buf[3] & 0xFF) + ((buf[2] & 0xFF) << 8) +
			((buf[1] & 0xFF) << 16) +
			(buf[0] << 24));

		l += ((long)i << 32);

		return l;
	}
	}
