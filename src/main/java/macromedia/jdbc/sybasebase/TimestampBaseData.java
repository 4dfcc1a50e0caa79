/*
 * Holds a single DateTimeValue, or SQL NULL, for the driver's timestamp type (type code 13). It
 * derives dates, times and narrowed date-time values from that value and serializes it as text.
 * Target types 91 and 92 narrow the value, while a target of -9999 or any other type returns the
 * stored DateTimeValue itself. The calendar variants rebase or adjust the result of the plain
 * conversions.
 */
package macromedia.jdbc.sybasebase;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimestampBaseData extends BaseData {
    
    private static String footprint = "$Revision$";
    private DateTimeValue timestamp;
    
    public TimestampBaseData() {
	type = 13;
    }
    
    /**
     * A value from another TimestampBaseData shares its DateTimeValue; any other source is
     * converted with getDateTime(-9999). type is then set back to 13.
     */
    public void copyFrom(BaseData otherData) throws SQLException {
	super.copyFrom(otherData);
	if(!super.isNull) {
	    if(otherData instanceof TimestampBaseData) {
		timestamp = ((TimestampBaseData)otherData).timestamp;
	    }else {
		timestamp = otherData.getDateTime(-9999, super.connection.exceptionFactory);
	    }
	}
	type = 13;
    }
    
    protected void readParameter() throws SQLException {
	final DateTimeValue ts = (DateTimeValue) values[0];
	
	if (ts == null) 
	  super.isNull = true;
	else
	   super.isNull = false;
	timestamp = ts;
    }
    
    public void clear() {
	super.isNull = true;
	timestamp = null;
	dirty = false;
	values = null;
    }
    
    /**
     * A DateTimeValue is stored as is, and a Timestamp is wrapped in a new DateTimeValue.
     */
    public void setObject(int type, Object value) throws SQLException {
	this.type = type;
	dirty = false;
	values = null;
	if(value == null) {
	    super.isNull = true;
	    timestamp = null;
	}else {
	    super.isNull = false;
	    if(value instanceof DateTimeValue) {
		timestamp = (DateTimeValue)value;
	    }else if(value instanceof Timestamp) {
		timestamp = new DateTimeValue((Timestamp)value, null);
	    }
	}
    }
    
    /**
     * Always sets type 13, unlike setObject, which takes the type from its caller.
     */
    public void setDateTime(DateTimeValue value) throws SQLException {
	type = 13;
	dirty = false;
	values = null;
	if(value == null) {
	    super.isNull = true;
	    timestamp = null;
	}else {
	    super.isNull = false;
	    timestamp = value;
	}
    }
    
    public Object getObject() throws SQLException {
	final Object retVal;
	
	if(super.isNull) {
	    return null;
	}
	retVal = timestamp;
	return retVal;
    }
    
    public String getString(int stringLimit, ExceptionFactory ef)	throws SQLException {
	String retVal;
	if(super.isNull) {
	    return null;
	}
	retVal = timestamp.toString();
	// A limit of -1 means no truncation; a positive limit keeps only that many leading characters
	// of DateTimeValue.toString.
	if(stringLimit != -1 && retVal.length() > stringLimit) {
	    retVal = retVal.substring(0, stringLimit);
	}
	return retVal;
    }
    
    public Date getDate(int desiredBaseType, ExceptionFactory ef) throws SQLException {
	if(!super.isNull && desiredBaseType != -9999) {
	    switch(desiredBaseType) {
		case 93:
		case 92:
		case 91:
		    // Keeps only year, month and day; the time-of-day fields are dropped.
		    return new Date(timestamp.getYearSince1900(), timestamp.getMonth(), timestamp.getDay());
		default:
	    }
	}
	if(super.isNull) {
	    return null;
	}else {
	    try {
		// Gives the same date as above for every other target type; a non-SQL failure is reported
		// as error code 6024.
		return new Date(timestamp.getYearSince1900(), timestamp.getMonth(), timestamp.getDay());
	    }catch(Exception e) {
		if(e instanceof SQLException) {
		    throw (SQLException)e;
		}else {
		    throw ef.createWithCode(6024);
		}		   
	    }
	}
    }

    public Date getDateWithCalendar(int desiredBaseType, Calendar calendar, ExceptionFactory ef) throws SQLException {
	if(super.isNull) {
	    return null;
	}else {
	    try {
		// Takes the date from getDate and then adjusts it for the given calendar.
		return adjustDate(getDate(desiredBaseType, ef), calendar, false);
	    }catch(Exception e) {
		if(e instanceof SQLException) {
		    throw (SQLException)e;
		}else {
		    throw ef.createWithCode(6024);
		}
	    }
	}
    }

    public Time getTime(int desiredBaseType, ExceptionFactory ef) throws SQLException {
	if(!super.isNull && desiredBaseType != -9999) {
	    switch(desiredBaseType) {
		case 93:
		case 92:
		case 91:
		    // Keeps hour, minute and second; nanoseconds and the date are dropped.
		    return new Time(timestamp.getHour(), timestamp.getMinute(), timestamp.getSecond());
		default:
	    }
	}
	if(super.isNull) {
	    return null;
	}else {
	    try {
		return new Time(timestamp.getHour(), timestamp.getMinute(), timestamp.getSecond());
	    }catch(Exception e) {
		if(e instanceof SQLException) {
		    throw (SQLException)e;
		}else {
		    throw ef.createWithCode(6024);
		}		   
	    }
	}
    }

    public DateTimeValue getDateTime(int desiredBaseType, ExceptionFactory ef) throws SQLException {
	if(!super.isNull && desiredBaseType != -9999) {
	    switch(desiredBaseType) {
		// 91 keeps the date and sets the time to midnight with zero nanoseconds.
		case 91:
		    return new DateTimeValue(timestamp.getYear(), timestamp.getMonth(), 
					     timestamp.getDay(), 0, 0, 0, 0, null);
		case 92:
		    // 92 keeps the time of day including nanoseconds. On connection version 2 the date is
		    // today; otherwise it is 1970-01-01. Every other target type returns the stored object
		    // unchanged.
		    if (super.connection.getVersion() == 2) {
			Date d = new Date(System.currentTimeMillis());
			return new DateTimeValue(d.getYear() + 1900, d.getMonth(), d.getDate(), timestamp.getHour(), 
	    			         timestamp.getMinute(), timestamp.getSecond(), timestamp.getNanos(), null);
		    }else {
			return new DateTimeValue(1970, 0, 1, timestamp.getHour(), 
					 timestamp.getMinute(), timestamp.getSecond(), timestamp.getNanos(), null);
		    }
		default:
	    }
	}
	if(super.isNull) {
	    return null;
	}else {
	    return timestamp;
	}
    }
    
    public DateTimeValue getDateTimeWithCalendar(int desiredBaseType, Calendar calendar, ExceptionFactory ef) throws SQLException {
	if(super.isNull) {
	    return null;
	}else {
	    // Rebases the stored value onto the given calendar instead of applying the desiredBaseType
	    // narrowing.
	    return DateTimeValue.rebase(timestamp, calendar);
	}
    }

    public void writeValue(ValueWriter writer) throws SQLException {
    	if(super.isNull) {
    		// SQL NULL is written as the int -1 in place of a string. A non-null value is written
    		// as its full untruncated string.
    		writer.writeInt(-1);	    
    	}else {
    		String dateStr = getString(-1, super.connection.getExceptionFactory());
    		writer.writeString(dateStr);
    	}
    }
    
    public void readValue(ValueReader reader) throws SQLException {
    	// A null string from readString is taken as SQL NULL. Otherwise the text is trimmed before
    	// parsing, and setDateTime sets type 13.
    	String ts = reader.readString();
    	if(ts == null) {
    		clear();
    	}else {
    		setDateTime(DateTimeValue.parse(ts.trim()));
    	}
	dirty = false;
	values = null;
    }
}
