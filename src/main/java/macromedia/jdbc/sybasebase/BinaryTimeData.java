/*
 * Holds a date or time value as raw bytes, which subclasses decode through toDateTime. The bytes
 * come in through setObject, readParameter, copyFrom or readValue. setObject, readParameter and
 * readValue set isNull themselves. The getters check isNull first and return null for SQL NULL.
 * useDateTime decides whether results are a full date-time or only a time of day. Each getter that
 * takes an ExceptionFactory rethrows an SQLException unchanged and turns any other exception into
 * one built from code 6024.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public abstract class BinaryTimeData extends BaseData {
  private static String footprint = "$Revision$";

    /**
     * setObject stores the caller's array without a copy, and clear, setObject and readParameter
     * null it whenever the value is SQL NULL.
     */
    protected byte[] bytes;
    /**
     * When true, getObject and getString give a full date-time; when false, they give a time of
     * day.
     */
    protected boolean useDateTime;
    /**
     * Starts true; only while true does getBinaryStream wrap its stream in a TrackedInputStream
     * and apply binLimit.
     */
    private boolean trackStream = true;

  public void setWrapStreams(boolean flag) {
    trackStream = flag;
  }
    /**
     * Shares the source byte array instead of copying it, so later changes to those bytes show in
     * both objects.
     */
    public void copyFrom(BaseData otherData) throws SQLException {
	super.copyFrom(otherData);
	if(!super.isNull) {
	    // Only binary values can be copied in; any other non-null source is rejected.
	    if(!(otherData instanceof BinaryTimeData)) {
		throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
	    }
	    bytes = ((BinaryTimeData) otherData).bytes;
	}
    }
    
    protected void readParameter() throws SQLException {
	// A null first buffer value means SQL NULL.
	byte [] d = (byte[])values[0];
	if (d == null)
	  super.isNull = true;
	else
	  super.isNull = false;
	bytes = d;
    }
    
    public void clear() {
	super.isNull = true;
	bytes = null;
	dirty = false;
	values = null;
    }
	
    /**
     * The value must be a byte array or null, because any other non-null object fails the cast
     * with a ClassCastException.
     */
    public void setObject(int type, Object value) throws SQLException {
	this.type = type;
	dirty = false;
	values = null;
	if(value == null) {
	    super.isNull = true;
	    bytes = null;
	}else {
	    super.isNull = false;
	    bytes = (byte[])value;
	}
    }
	
    /**
     * The bytes are read as a date-time, or as a time alone when useDateTime is false.
     */
    public Object getObject() throws SQLException {
      if(super.isNull) {
	    return null;
	}else {
	    final Object val;
	    if(useDateTime) {
		val = toDateTime();
	    }else {
		val = toTime();
	    }
	    return val;
	}
    }
    
    /**
     * Returns the stored array itself, without checking isNull and without making a copy.
     */
    public byte[] getBytes() throws SQLException {
	return bytes;
    }
    
    public byte[] getBytes(int binLimit, macromedia.sybaseutil.Transliterator tl, ExceptionFactory ef) throws SQLException {
      if(super.isNull) {
	    return null;
	} else {
	    try {
		byte[] rv = bytes;
		// A limit of -1 means no limit; a longer array is cut to its first binLimit bytes, e.g. 10
		// bytes with limit 4 returns bytes 0-3.
		if ((binLimit == -1) ||(rv.length <= binLimit))
		  return rv;
		else {
		  // A negative binLimit other than -1, such as -2, fails at new byte[-2], and that failure
		  // is reported as code 6024.
		  byte[] newBytes = new byte[binLimit];
		  System.arraycopy(bytes, 0, newBytes, 0, binLimit);
		  return newBytes;
		}
	    }	catch(Exception e) {
		if(e instanceof SQLException) {
		    throw (SQLException)e;
		}else {
		    throw ef.createWithCode(6024);
		}
	    }
	}
    }
	
    /**
     * Unlike the limited overload, this lets exceptions from toDateTime pass through unwrapped.
     */
    public String getString() throws SQLException {
	if(super.isNull) {
	    return null;
	}
	final DateTimeValue dateTime = toDateTime();
	final String retVal;
	if(useDateTime) {
	    // Full date-time text follows the connection's patternChars.
	    retVal = dateTime.format(super.connection.patternChars, -1);
	}else {
	    retVal = dateTime.formatTime();
	}
	return retVal;
    }
	
    /**
     * Same formatting as getString, then truncated to stringLimit characters unless the limit is
     * -1.
     */
    public String getString(int stringLimit, ExceptionFactory ef) throws SQLException {
	if(super.isNull) {
	    return null;
	}else {
	    try {
		final DateTimeValue dateTime = toDateTime();
		final String retVal;
		if(useDateTime) {
		    retVal = dateTime.format(super.connection.patternChars, -1);
		}else {
		    retVal = dateTime.formatTime();
		}
		if(stringLimit == -1 || retVal.length() <= stringLimit) {
		    return retVal;
		}else {
		    // For example, a 19-character result with stringLimit 8 keeps its first 8 characters;
		    // a negative limit other than -1 makes substring throw, which becomes code 6024.
		    return retVal.substring(0, stringLimit);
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

    public Time getTime(int desiredBaseType, ExceptionFactory ef) throws SQLException {
	if(super.isNull) {
	    return null;
	}else {
	    try {
		// desiredBaseType is not used; the result always comes from toTime.
		return toTime();
	    }catch(Exception e) {
		if(e instanceof SQLException) {
		    throw (SQLException)e;
		}else {
		    throw ef.createWithCode(6024);
		}
	    }
	}
    }
    
    public Time getTimeWithCalendar(int desiredBaseType, Calendar calendar, ExceptionFactory ef) throws SQLException {
	if(super.isNull) {
	    return null;
	}else {
	    try {
		// getTime has already handled the null case here, so adjustTime always receives a decoded
		// time together with the calendar.
		return adjustTime(getTime(desiredBaseType, ef), calendar, false);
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
	if(super.isNull) {
	    return null;
	}else {
	    try {
		return toDateTime();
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
	    try {
		DateTimeValue dt = toDateTime();
		// A time-only value gets a fresh DateTimeValue built in the given calendar before
		// rebasing.
		if(!useDateTime) {
		    // create a new datetimevalue
		    dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(),
					   dt.getHour(), dt.getMinute(), dt.getSecond(),
					   0, calendar);
		}
		// Both kinds of value, time-only and full date-time, go through DateTimeValue.rebase with
		// the same calendar.
		dt = DateTimeValue.rebase(dt, calendar);
		return dt;
	    }catch(Exception e) {
		if(e instanceof SQLException) {
		    throw (SQLException)e;
		}else {
		    throw ef.createWithCode(6024);
		}
	    }
	}
    }

    public InputStream getBinaryStream(int binLimit, BaseConnection conn, ExceptionFactory ef) throws SQLException {
	if(super.isNull) {
	    return null;
	}else {
	    try {
		// Wraps the stored array directly; trackStream decides whether the stream is tracked
		// against the connection and length-limited.
		InputStream binaryStream = new ByteArrayInputStream(bytes);
		// The full array length is given to TrackedInputStream as the stream length.
		int length = bytes.length;
		if(binaryStream != null) {
		    if(trackStream) {
			if(!(binaryStream instanceof TrackedInputStream)) {
			    binaryStream = new TrackedInputStream(binaryStream, length, conn, ef);
			}
			// With trackStream false the stream is returned untracked and binLimit has no effect.
			if(binLimit != -1) {
			    ((TrackedInputStream)binaryStream).limit = binLimit;
			}
		    }
		}
		return binaryStream;
	    }catch(Exception e) {
		if(e instanceof SQLException) {
		    throw (SQLException)e;
		}else {
		    throw ef.createWithCode(6024);
		}
	    }
	}
    }
   
    /**
     * Same as getBinaryStream; the flag is not used here.
     */
    public InputStream getBinaryStream(int binLimit, BaseConnection conn,
               ExceptionFactory ef, boolean hasFileForConverting)
               throws SQLException {
        if (super.isNull) {
            return null;
        } else {
            try {
                InputStream binaryStream = new ByteArrayInputStream(bytes);
                int length = bytes.length;
                if (binaryStream != null) {
                    if (trackStream) {
                        if (!(binaryStream instanceof TrackedInputStream)) {
                            binaryStream = new TrackedInputStream(binaryStream, length, conn, ef);
                        }
                    if (binLimit != -1) {
                      ((TrackedInputStream) binaryStream).limit = binLimit;
                    }
                  }
                }
              return binaryStream;
            }
            catch (Exception e) {
              if (e instanceof SQLException) {
                  throw (SQLException) e;
              }
              else {
                  throw ef.createWithCode(6024);
              }
          }
        }
    }
    
    /**
     * Null is written as length -1, which readFrom reads back as null.
     */
    public void writeValue(ValueWriter writer) throws SQLException {
	if(super.isNull) {
	    writer.writeInt(-1);
	}else {
	    // A non-null value is written as a length prefix and then that many bytes; for example, 8
	    // bytes are written as 8 followed by the 8 bytes.
	    writer.writeInt(bytes.length);
	    writer.writeBytes(bytes, 0, bytes.length);
	}
    }
	
    public void readValue(ValueReader reader) throws SQLException {
	int len = reader.readInt();
	if(len == -1) {
	    // The old array stays in bytes, but every getter that checks isNull ignores it.
	    super.isNull = true;
	}else {
	    // Reuses the existing array when its length already matches.
	    if(bytes == null || bytes.length != len) {
		bytes = new byte[len];
	    }
	    reader.readBytes(bytes, 0, len);
	    super.isNull = false;
	}
	// dirty and values are cleared here just as setObject and clear do.
	dirty = false;
	values = null;
    }
    
    /**
     * Decodes bytes into a DateTimeValue; every getter except the getBytes and getBinaryStream
     * methods goes through it.
     */
    abstract DateTimeValue toDateTime();
    
    /**
     * Keeps only the hour, minute and second; the deprecated Time constructor places them on the
     * epoch day.
     */
    final Time toTime() {
	final Time retVal;
	final DateTimeValue dateTime = toDateTime();
	retVal = new Time(dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
	return retVal;
    }
}
