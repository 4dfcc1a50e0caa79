package macromedia.jdbc.sybasebase;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * DateData2 is a BaseData containing a java.sql.Date value.
 */
public class DateData2 extends BaseData {

	private static String footprint = "$Revision$";

	// Internal Date object
	private Date date;

	/**
	 * Creates a new empty DateData2 object.
	 */
	public DateData2() {
		type = 11;
	}

	@Override
	public void copyFrom(BaseData data) throws SQLException {
		super.copyFrom(data);
		// Another DateData2 shares its Date instance; any other source is converted through
		// getDate with no given type.
		if (!isNull) {
			if (data instanceof DateData2)
				date = ((DateData2) data).date;
			else
				// -9999: no given type
				date = data.getDate(-9999, connection.exceptionFactory);
		}

		// Set after super.populate so the type code is always 11.
		type = 11;
	}

	@Override
	protected void readParameter() throws SQLException {
		// deferredValues[0] must be a java.sql.Date; null stands for SQL NULL.
		Date temp = (Date) values[0];

		if (temp == null) {
			isNull = true;
		} else
			isNull = false;

		date = temp;
	}

	@Override
	public void clear() {
		isNull = true;
		date = null;
		dirty = false;
		values = null;
	}

	@Override
	public void setObject(int dataType, Object val) throws SQLException {

		this.type = dataType;
		dirty = false;
		values = null;

		if (val == null) {
			isNull = true;
			date = null;
		} else {
			isNull = false;
			date = (Date) val;
		}
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		else
			return date;
	}

	@Override
	public String getString(int maxLen, ExceptionFactory sink) throws SQLException {
		if (isNull)
			return null;
		else {
			// Date.toString gives "yyyy-mm-dd", so maxLen 4 returns only the year; -1 means no
			// limit.
			String retStr = date.toString();

			if (maxLen != -1 && retStr.length() > maxLen)
				retStr = retStr.substring(0, maxLen);

			return (retStr);
		}
	}

	@Override
	public Date getDate(int givenType, ExceptionFactory sink) throws SQLException {
		// There are special cases here if givenType is one of the
		// "timestamp" types; we need to nullify the H-M-S information by
		// truncating it to 0. -9999 means no given type.
		if (!isNull && givenType != -9999) {
			// For these three types a fresh Date is returned; for any other type the stored
			// instance itself is returned.
			if (givenType == java.sql.Types.TIMESTAMP
					|| givenType == java.sql.Types.TIME
					|| givenType == java.sql.Types.DATE) {
				// Rebuild the date from its year, month and day values only.
				return new Date(date.getYear(), date.getMonth(), date.getDate());
			} else {
				return date;
			}
		}

		if (isNull)
			return null;
		else
			return date;

	}

	
	@Override
	public Date getDateWithCalendar(int givenType, Calendar cal, ExceptionFactory sink)
			throws SQLException {
		// The calendar is applied to the stored date; null data returns null without touching the
		// calendar.
		return isNull ? null : adjustDate(date, cal, false);
	}

	/**
	 * Returns the date with hour, minute, second and millisecond set to zero.
	 */
	@Override
	public DateTimeValue getDateTime(int givenType, ExceptionFactory sink)
			throws SQLException {
		if ((!isNull) && (givenType != -9999)) {
			// This branch and the fallback below both zero the time fields in the default time
			// zone, so every type sees midnight.
			if ((givenType == java.sql.Types.TIMESTAMP) || (givenType == java.sql.Types.TIME)
					|| (givenType == java.sql.Types.DATE)) {
				java.util.Calendar cal_temp = java.util.Calendar.getInstance();
				cal_temp.setTime(date);
				// For DATE, set HR/MIN/SEC to zero.
				cal_temp.set(java.util.Calendar.HOUR_OF_DAY, 0);
				cal_temp.set(java.util.Calendar.MINUTE, 0);
				cal_temp.set(java.util.Calendar.SECOND, 0);
				cal_temp.set(java.util.Calendar.MILLISECOND, 0);
				return new DateTimeValue(cal_temp, 0);
			}
		}
		if (isNull)
			return null;
		try {
			Object o = null;
			java.util.Calendar cal_temp = java.util.Calendar.getInstance();
			cal_temp.setTime(date);
			cal_temp.set(java.util.Calendar.HOUR_OF_DAY, 0);
			cal_temp.set(java.util.Calendar.MINUTE, 0);
			cal_temp.set(java.util.Calendar.SECOND, 0);
			cal_temp.set(java.util.Calendar.MILLISECOND, 0);
			return new DateTimeValue(cal_temp, 0);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw sink.createWithCode(6024);
		}

	}
	

	@Override
	public DateTimeValue getDateTimeWithCalendar(final int n, final Calendar calendar, final ExceptionFactory exceptions) throws SQLException {
		if (this.isNull) {
			return null;
		}
		// The calendar-shifted date is wrapped in a temporary type 11 value and read back through
		// its own getDateTime.
		return this.connection.implConnection.createDataObjectWithValue(11, ZeroCounter.ZERO, adjustDate(this.date, calendar, false)).getDateTime(n, exceptions);
	}

	/**
	 * The data is written in the following format: boolean isNull if data is
	 * non-null: long time
	 */
	@Override
	public void writeValue(ValueWriter out) throws SQLException {
		out.writeBoolean(isNull);
		if (!isNull)
			out.writeLong(date.getTime());
	}

	/**
	 * see writeValue() for data layout
	 */
	@Override
	public void readValue(ValueReader in) throws SQLException {
		// Must mirror writeTo: a boolean, then the epoch milliseconds only when not null.
		isNull = in.readBoolean();
		if (!isNull) {
			long temp = in.readLong();
			date = new Date(temp);
		}
		dirty = false;
		values = null;
	}
}
