package macromedia.sybaseutil;

public class DateCalc {

    static private String footprint = "$Revision$";

	public static short[] CUMULATIVE_DAYS = {
		-1,
		0,
		31,
		31 + 28,
		31 + 28 + 31,
		31 + 28 + 31 + 30,
		31 + 28 + 31 + 30 + 31,
		31 + 28 + 31 + 30 + 31 + 30,
		31 + 28 + 31 + 30 + 31 + 30 + 31,
		31 + 28 + 31 + 30 + 31 + 30 + 31 + 31,
		31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30,
		31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31,
		31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30
	};	
	public static int JULIAN_EPOCH = 1721425;
	// Correction to (month * 30) for each zero-based month
	private static int[] LEAP_ADJUST = {
		0,
		1,
		0,
		1,
		1,
		2,
		2,
		3,
		4, 
		4,
		5,
		5,
		6
	};

	public static int countLeapYears(int y) {
		if (y < 0) {
			return 0;
		} 
		else {
			long sub = (y + 52) / 100;
			long ret = (y >> 2) - sub + ((sub + 1) >> 2);
			return (int) ret;
		}
	}

	public static boolean isLeapYear(int d) {
		if ((d % 400) == 0) {
			return true;
		} 
		else if (((d % 4) == 0) && ((d % 100) != 0)) {
			return true;
		} 
		else {
			return false;
		}
	}

	/**
	 * Returns the Julian day number of the given Gregorian date; the month is 1-based.
	 */
	public static int toJulianDay(int yea, int mon, int day) {
		int sdn = JULIAN_EPOCH;
		mon = mon - 1; // zero-based month

		// Months after February lose a day in common years.
		if ( (mon > 1) && (((yea & 3) != 0) || ((yea % 100 == 0) && (yea % 400 != 0))) ) {
			sdn--;
		}
		yea--; // To help with adding the leap days.
		sdn+= (((yea) * 365) + ((yea / 4) - (yea / 100) + (yea / 400))); // add leap days
		sdn += ((mon * 30) + LEAP_ADJUST[mon]); // add days since 1 Jan plus a month adjust

		return sdn + (day ); // The remaining days of this month.
	}
}
