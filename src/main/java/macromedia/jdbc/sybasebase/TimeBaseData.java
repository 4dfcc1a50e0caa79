/*
 * Holds a single java.sql.Time value, or SQL NULL, for the driver's time type (type code 12). It
 * converts that value to other forms on request and serializes it as a null flag followed by epoch
 * milliseconds. Target types 91, 92 and 93 get rebuilt values, while a target of -9999 or any
 * other type returns the stored time directly. Conversions that take a calendar adjust the time
 * first and then reuse the plain conversions.
 */
package macromedia.jdbc.sybasebase;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class TimeBaseData extends BaseData  {
    
    private static String footprint = "$Revision$";
    private Time time;
    
    public TimeBaseData() {
	type = 12;
    }
    
    /**
     * A value from another TimeBaseData shares its Time object; any other source is converted with
     * getTime(-9999), which returns that source's stored value without rebuilding it. type is set
     * back to 12 afterwards so the object keeps reporting this class's type.
     */
    public void copyFrom(BaseData otherData) throws SQLException {
	super.copyFrom(otherData);
	if(!super.isNull) {
	    if(otherData instanceof TimeBaseData) {
		time = ((TimeBaseData)otherData).time;
	    }else {
		time = otherData.getTime(-9999, super.connection.exceptionFactory);
	    }
	}
	type = 12;
    }
    
    protected void readParameter() throws SQLException {
	// Takes the first bound parameter value; null marks the value as SQL NULL.
	final Time t = (Time) values[0];
	
	if (t == null) 
	   super.isNull = true;
	else
	   super.isNull = false;
	time = t;
    }
    
    public void clear() {
	super.isNull = true;
	time = null;
	dirty = false;
	values = null;
    }
    
    public void setObject(int type, Object value) throws SQLException {
	this.type = type;
	dirty = false;
	values = null;
	if(value == null) {
	    super.isNull = true;
	    time = null;
	}else {
	    super.isNull = false;
	    time = (Time)value;
	}
    }
    
    public Object getObject() throws SQLException {
	final Object retVal;
	
	if(super.isNull) {
	    return null;
	}
	retVal = time;
	return retVal;
    }
    
    public String getString(int stringLimit, ExceptionFactory ef)	throws SQLException {
	String retVal;
	
	if(super.isNull) {
	    return null;
	}else {
	    retVal = time.toString();
	    // A limit of -1 means no truncation. Time.toString gives hh:mm:ss, so a limit of 5 turns
	    // 10:15:30 into 10:15.
	    if(stringLimit != -1 && retVal.length() > stringLimit) {
		retVal = retVal.substring(0, stringLimit);
	    }
	    return retVal;
	}
    }

    public Time getTime(int desiredBaseType, ExceptionFactory ef) throws SQLException {
	if(!super.isNull && desiredBaseType != -9999) {
	    switch(desiredBaseType) {
		case 93:
		case 92:
		case 91:
		    // Builds a new Time from hour, minute and second only. Its date part is 1970-01-01 and
		    // any milliseconds are dropped.
		    return new Time(time.getHours(), time.getMinutes(), time.getSeconds());
		default:
	    }
	}
	if(super.isNull) {
	    return null;
	}else {
	    return time;
	}
    }
    
    public Time getTimeWithCalendar(int desiredBaseType, Calendar calendar, ExceptionFactory ef) throws SQLException {
	if(super.isNull) {
	    return null;
	}else {
	    return adjustTime(time, calendar, false);
	}
    }
    
    public DateTimeValue getDateTime(int desiredBaseType, ExceptionFactory ef) throws SQLException {
	if(!super.isNull && desiredBaseType != -9999) {
	    switch(desiredBaseType) {
		case 93:
		case 92:
		case 91:
                    {
		    // The calendar keeps the stored time of day, and then only its date fields are
		    // replaced. On connection version 2 the date is today; otherwise it is 1970-01-01, so
		    // 10:15:30 becomes 1970-01-01 10:15:30.
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(time);
		    if (super.connection.getVersion() == 2) {
			Date d = new Date(System.currentTimeMillis());
			cal.set(Calendar.YEAR, d.getYear() + 1900);		    
			cal.set(Calendar.MONTH, d.getMonth());		    
			cal.set(Calendar.DATE, d.getDate());		    
		    }else {
			cal.set(Calendar.YEAR, 1970);		    
			cal.set(Calendar.MONTH, 0);		    
			cal.set(Calendar.DATE, 1);		    
		    }
		    return new DateTimeValue(cal, 0);
                    }
		default:
	    }
	}
	if(super.isNull) {
	    return null;
	}else {
	    try {
                    {
		    final Time t = null;
		    // Other target types always use the 1970-01-01 date. A non-SQL failure here is
		    // reported as error code 6024.
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(time);
		    cal.set(Calendar.YEAR, 1970);		    
		    cal.set(Calendar.MONTH, 0);		    
		    cal.set(Calendar.DATE, 1);		    
		    return new DateTimeValue(cal, 0);
                    }
	    }catch(Exception e) {
		if(e instanceof SQLException) {
		    throw (SQLException)e;
		}else {
		    throw ef.createWithCode(6024);
		}		   
	    }
	}
    }
    
    public DateTimeValue getDateTimeWithCalendar(int desiredBaseType, Calendar calendar, ExceptionFactory ef) throws SQLException {
	if(super.isNull) {
	    return null;
	}else {
	    Time t = adjustTime(time, calendar, false);
	    // Wraps the calendar-adjusted time in a new type-12 data object and delegates to its
	    // getDateTime, so the same date rules as above apply.
	    return super.connection.implConnection.createDataObjectWithValue(12, ZeroCounter.ZERO, t).getDateTime(desiredBaseType, ef);
	}
    }

    public void writeValue(ValueWriter writer) throws SQLException {
	// Format is a boolean null flag, followed by the epoch milliseconds only when the value is not
	// null; readValue reads the same sequence.
	writer.writeBoolean(super.isNull);
	if(!super.isNull) {
	    writer.writeLong(time.getTime());
	}
    }
    
    public void readValue(ValueReader reader) throws SQLException {
	super.isNull = reader.readBoolean();
	if(!super.isNull) {
	    long t = reader.readLong();
	    time = new Time(t);
	}
	dirty = false;
	values = null;
    }
}
