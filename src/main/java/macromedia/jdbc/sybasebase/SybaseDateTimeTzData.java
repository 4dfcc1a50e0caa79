/*
 * Holds one date-time-with-offset column or parameter value as raw bytes and serves it as text,
 * JDBC dates and times, streams, bytes or a DateTimeValue. Bytes arrive through readValue,
 * readParameter, setObject or copyFrom. The text, date and time getters all go through
 * readDateTime, which decodes the leading scaled value, a three-byte date block and a two-byte
 * minute offset at the end. writeValue emits the same length, bytes, fraction-digit count and zone
 * flag that readValue consumes, so the two must stay in step. The byte array can be shared by
 * copies made through duplicate or copyFrom, and readDateTime reuses and reconfigures the
 * connection's calendar.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import macromedia.sybaseutil.Transliterator;
import macromedia.sybaseutil.StringSupport;
import macromedia.sybaseutil.ByteUtil;

/**
 * Type code 115 is set on construction and again after copyFrom, while setObject overwrites it
 * with whatever type the caller passes.
 */
public class SybaseDateTimeTzData extends BaseData {

  private static String footprint =
      "$Revision$";

  /**
   * Raw encoded value: bytes before dataLength-5, then a three-byte block, then a two-byte offset
   * at the end. The same array may be held by copies, so nothing here writes into it in place, and
   * readValue always swaps in a new array.
   */
  private byte[] data;

  // useStream is used by some getXXXStream methods to determine whether to use
  // streams for the actual I/O.
  private boolean useStream = true;

  /**
   * Count of fractional-second digits in the offset text; it indexes FRACTION_DIVISORS, so it has
   * to lie between 0 and 9. It is also handed to the scaled-value decoding.
   */
  private int fractionDigits;
  /**
   * Chooses what getObject and the getString methods produce: true gives DateTimeValue output
   * without the offset, false gives the offset-adjusted text from readDateTime.
   */
  private boolean hasZone = true;
  /**
   * Number of valid bytes in data; readDateTime finds the date block and offset by counting back
   * from it, so a decodable value needs at least five.
   */
  private int dataLength;

  /**
   * Entry k is ten to the power 9 minus k, so dividing nanoseconds by it keeps the first k
   * fraction digits, e.g. 123456789 / 1000000 = 123 for k = 3.
   */
  private static int[] FRACTION_DIVISORS = {
              1000000000,
              100000000,
              10000000,
              1000000,
              100000,
              10000,
              1000,
              100,
              10,
              1};

  public SybaseDateTimeTzData () {
    // Marks the value with type code 115 before any data is set.
    super.type = 115;
  }

  //-------------------------------------------------------------------------

  @Override
  public void setWrapStreams (boolean useStream) {
    // Only the binary and character stream getters check this flag; the ASCII stream getters
    // always wrap.
    this.useStream = useStream;
  }

  // ---------------------------------------------------------------------------

  @Override
  public void copyFrom (BaseData other) throws SQLException {
    // The base copy runs first, so the null flag tested next reflects the other object.
    super.copyFrom (other);

    if (!super.isNull) {
      if (!(other instanceof SybaseDateTimeTzData)) {
        // A non-null source of another class does not have this byte layout, so it is refused with
        // SQLSTATE HY000.
        throw new SQLException ("It is a development-time error to call 'populate' with this BaseData object.", 
                                  "HY000");
      }

      SybaseDateTimeTzData casted = (SybaseDateTimeTzData) other;

      // The array reference is shared, not copied, so both objects then see the same bytes.
      data = casted.data;
      hasZone = casted.hasZone;
      dataLength = casted.dataLength;
      fractionDigits = casted.fractionDigits;
    }

    // Restores this class's type code, whatever the base copy put there.
    super.type = 115;
  }

  //-------------------------------------------------------------------------

  @Override
  protected void readParameter () throws SQLException {
    // The bound parameter must be a byte array or the cast fails; fractionDigits and hasZone keep
    // their earlier values.
    byte[] val = (byte[]) super.values[0];

    if (val == null)
      super.isNull = true;
    else
      super.isNull = false;

    this.data = val;
    // A null parameter records zero valid bytes.
    this.dataLength = (val == null) ? 0 : val.length;
  }

  //-------------------------------------------------------------------------

  @Override
  public void clear () {
    // Resets to null and drops pending values; dataLength, fractionDigits and hasZone are left as
    // they were.
    super.isNull = true;
    data = null;
    super.dirty = false;
    super.values = null;
  }

  //-------------------------------------------------------------------------

  @Override
  public void setObject (int type, Object x) throws SQLException {
    // The caller's type replaces code 115 here, unlike copyFrom, which always restores it.
    super.type = type;
    super.dirty = false;
    super.values = null;

    if (x == null) {
      super.isNull = true;
      this.data = null;
    }
    else {
      super.isNull = false;
      // The array is stored by reference; a non-array object fails the cast with
      // ClassCastException.
      this.data = (byte[]) x;
      this.dataLength = ((byte[]) x).length;
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public Object getObject () throws SQLException {
    // With hasZone the result is a DateTimeValue; otherwise it is a String that carries the offset
    // whenever the offset is nonzero.
    return isNull ? null : readDateTime (hasZone);
  }

  //-------------------------------------------------------------------------

  @Override
  public InputStream getAsciiStream
      (int columnSize, BaseConnection connection, ExceptionFactory errors) throws SQLException {
    if (super.isNull) {
      return null;
    }

    try {
      InputStream is = null;
      String s = null;
      int dataLength = -1;
      // The text comes from readDateTime(false), so a nonzero offset is added to the time and
      // appended as a suffix.
      s = (String)readDateTime (false);
      is = ByteUtil.stringToStream (s);
      // The string's character count is handed to TrackedInputStream as the expected length.
      dataLength = s.length();

      if ((is != null)) {
        if (!(is instanceof TrackedInputStream)) {
          is = new TrackedInputStream (is, dataLength, connection, errors);
        }

        // A size of -1 leaves the limit unset; any other size is stored as the stream's limit.
        if (columnSize != -1) {
          ((TrackedInputStream) is).limit = columnSize;
        }
      }

      return is;
    }
    catch (Exception e) {
      // Failures that are not SQLExceptions, such as a bad cast or an index out of range while
      // decoding, are reported as error 6024.
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw errors.createWithCode (6024);
    }
  }

    /**
     * Same steps as the three-argument form, with maxStringLength as the limit.
     */
    @Override
    public InputStream getAsciiStream(int maxStringLength, BaseConnection connection, ExceptionFactory messager, boolean useThreads) throws SQLException {
    if (super.isNull) {
      return null;
    }

    try {
      InputStream is = null;
      String s = null;
      int dataLength = -1;
      s = (String)readDateTime (false);
      is = ByteUtil.stringToStream (s);
      dataLength = s.length();

      if ((is != null)) {
        if (!(is instanceof TrackedInputStream)) {
          is = new TrackedInputStream (is, dataLength, connection, messager);
        }

        if (maxStringLength != -1) {
          ((TrackedInputStream) is).limit = maxStringLength;
        }
      }

      return is;
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw messager.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public byte[] getBytes () throws SQLException {
    // Returns the stored array itself, with no null check. Only its first dataLength bytes hold the
    // value.
    return this.data;
  }

  //-------------------------------------------------------------------------

  @Override
  public byte[] getBytes (int columnSize, Transliterator context, ExceptionFactory errors) throws SQLException {
    if (super.isNull) {
      return null;
    }

    try {
      byte[] d = this.data;
      int n = this.dataLength;

      // Example: dataLength 10 and columnSize 6 give n = 6, so a six-byte copy is returned; with
      // -1, n stays 10.
      if (columnSize != -1) {
        if (n > columnSize) {
          n = columnSize;
        }
      }
      // A copy is made only when the array is longer than n; otherwise the stored array itself
      // goes back to the caller.
      if (d.length > n) {
        byte[] t = new byte[n];
        System.arraycopy (d, 0, t, 0, t.length);
        d = t;
      }

      return d;
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw errors.createWithCode (6024);
    }
  }

    //-------------------------------------------------------------------------

    @Override
    public Reader getCharacterStream(int maxStringLength, BaseConnection connection, ExceptionFactory messager, boolean useThreads) throws SQLException {
        if (super.isNull) {
        return null;
        }

        try {
            String s = null;
            Reader rd = null;
            int sl = -1;
            s = (String)readDateTime (false);
            rd = new StringReader (s);
            sl = s.length ();

            // Wrapped only when useStream is set; otherwise the bare StringReader is returned.
            if ((rd != null) && this.useStream) {
                if (!(rd instanceof LengthLimitedReader)) {
                  rd = new LengthLimitedReader (rd, sl, connection, messager);
                }

                // The limit is half the given size, e.g. 40 becomes 20.
                if (maxStringLength != -1) {
                  ((LengthLimitedReader) rd).limit = maxStringLength / 2;
                }
            }

            return rd;
        }
        catch (Exception e) {
            if (e instanceof SQLException) throw (SQLException) e;
            else throw messager.createWithCode (6024);
        }
    }

  @Override
  public Reader getCharacterStream (int columnSize, BaseConnection connection, ExceptionFactory errors) throws SQLException {
    if (super.isNull) {
      return null;
    }

    try {
      Reader rd = null;
      int sl = -1;
      String s = null;
      s = (String)readDateTime (false);
      rd = new StringReader (s);
      sl = s.length ();

      if ((rd != null) && this.useStream) {
        if (!(rd instanceof LengthLimitedReader)) {
          rd = new LengthLimitedReader (rd, sl, connection, errors);
        }
        // Same wrapping as the four-argument form, with columnSize halved for the limit.
        if (columnSize != -1) {
          ((LengthLimitedReader) rd).limit = columnSize / 2;
        }
      }

      return rd;
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw errors.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public String getString () throws SQLException {
    if (super.isNull) {
      return null;
    }
    // With hasZone the text is DateTimeValue.toString, which leaves the stored offset out; without
    // it the offset-adjusted text from readDateTime is returned.
    if (hasZone) {
      DateTimeValue dt = (DateTimeValue)readDateTime(true);
      return dt.toString ();
    }
    return (String) readDateTime (false);
  }

  //-------------------------------------------------------------------------

  @Override
  public String getString (int columnSize, ExceptionFactory errors) throws SQLException {
    if (super.isNull) {
      return null;
    }

    try {
      String s = null;
      if (hasZone) {
        DateTimeValue dt = (DateTimeValue)readDateTime(true);
        s = dt.toString ();
      }
      else
        s = (String) readDateTime (false);

      // Truncates to the first columnSize characters; -1 keeps the whole string.
      if (columnSize != -1) {
        if ((s.length()) > columnSize) {
          s = s.substring (0, columnSize);
        }
      }

      return s;
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw errors.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public Date getDate (int maxStringLength, ExceptionFactory messager) throws SQLException {
    if (super.isNull) {
      return null;
    }

    try {
      DateTimeValue dt = (DateTimeValue)readDateTime (true);
      // Uses the year-since-1900 constructor, so the date is built in the JVM default zone and the
      // time of day and offset are dropped.
      return new Date (dt.getYearSince1900(), dt.getMonth(), dt.getDay());
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw messager.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public Date getDateWithCalendar (int maxStringLength, Calendar destZone, ExceptionFactory messager) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      // The zone-free date is built first and then handed to adjustDate with destZone.
      return adjustDate (getDate (maxStringLength, messager), destZone, false);
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw messager.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public Time getTime (int maxStringLength, ExceptionFactory messager) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      DateTimeValue dt = (DateTimeValue)readDateTime (true);
      // Time's hour, minute, second constructor puts the value on 1 January 1970 and drops the
      // fraction.
      return new Time (dt.getHour(), dt.getMinute(), dt.getSecond());
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw messager.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------
  @Override
  public Time getTimeWithCalendar (int maxStringLength, Calendar destZone, ExceptionFactory messager) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      return adjustTime (getTime (maxStringLength, messager), destZone, false);
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw messager.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public DateTimeValue getDateTime (int maxStringLength, ExceptionFactory messager) throws SQLException {
      if (super.isNull) {
        return null;
      }
      try {
        // Returns the decoded value without applying the stored offset.
        return (DateTimeValue)readDateTime (true);
      }
      catch (Exception e) {
        if (e instanceof SQLException)
          throw (SQLException) e;
        else
          throw messager.createWithCode (6024);
      }
  }

  //-------------------------------------------------------------------------

  @Override
  public DateTimeValue getDateTimeWithCalendar (int maxStringLength, Calendar cal, ExceptionFactory messager) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      DateTimeValue datetime = (DateTimeValue)readDateTime (true);
      // The decoded value is rebased onto cal through DateTimeValue.rebase.
      return DateTimeValue.rebase (datetime, cal);
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw messager.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public InputStream getBinaryStream
      (int columnSize, BaseConnection connection, ExceptionFactory errors) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      InputStream is = null;
      int dataLength = -1;
      is = new ByteArrayInputStream (this.data, 0, this.dataLength);
      dataLength = this.dataLength;

      // Wrapped only when useStream is set; -1 leaves the limit unset, any other size becomes the
      // limit.
      if ((is != null) && this.useStream) {
        if (!(is instanceof TrackedInputStream)) {
          is = new TrackedInputStream (is, dataLength, connection, errors);
        }
        if (columnSize != -1) {
          ((TrackedInputStream) is).limit = columnSize;
        }
      }

      return is;
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw errors.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public InputStream getBinaryStream(int maxStringLength, BaseConnection connection, ExceptionFactory messager, boolean useThreads) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      InputStream is = null;
      int dataLength = -1;
      is = new ByteArrayInputStream (this.data, 0, this.dataLength);
      dataLength = this.dataLength;

      if ((is != null) && this.useStream) {
        if (!(is instanceof TrackedInputStream)) {
          is = new TrackedInputStream (is, dataLength, connection, messager);
        }

        if (maxStringLength != -1) {
          ((TrackedInputStream) is).limit = maxStringLength;
        }
      }

      return is;
    }
    catch (Exception e) {
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
        throw messager.createWithCode (6024);
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Part of the BaseData interface for outgoing parameters:  Outgoing data
   * objects will be asked to serialize themselves to the outgoing request
   * stream.
   */
  @Override
  public void writeValue (ValueWriter dw) throws SQLException {
    if (super.isNull) {
      // Null is sent as a length of -1 with nothing after it, so fractionDigits and hasZone are
      // not written.
      dw.writeInt (-1);
    }
    else {
      // The order is length, bytes, fraction digits, zone flag; readValue reads them back in this
      // same order.
      dw.writeInt (dataLength);
      dw.writeBytes (data, 0, dataLength);
      dw.writeInt (fractionDigits);
      dw.writeBoolean (hasZone);
    }
  }

  //-------------------------------------------------------------------------

  /**
   * Part of the BaseData interface for incoming results:  Incoming data
   * objects will be asked to deserialize themselves from the incoming
   * response stream.
   */
  @Override
  public void readValue (ValueReader dr) throws SQLException {
    // On -1 nothing else follows, so fractionDigits and hasZone keep their previous values.
    int len = dr.readInt ();
    if (len == -1) {
      super.isNull = true;
      this.data = null;
    }
    else {
      // A new buffer is taken each time, because the old one may be shared with a copy. From here
      // on, dataLength is the only valid length.
      this.data = new byte[len];

      this.dataLength = len;
      dr.readBytes (this.data, 0, len);
      this.fractionDigits = dr.readInt ();
      this.hasZone = dr.readBoolean ();
      super.isNull = false;
    }

    // Discard any previous contents of the object and make it ready to be accessed.
    super.dirty = false;
    super.values = null;
  }

  //-------------------------------------------------------------------------

  @Override
  public BaseData duplicate () throws SQLException {
    SybaseDateTimeTzData copy = new SybaseDateTimeTzData ();

    // Scale and zone flag are copied even for a null value.
    copy.hasZone = this.hasZone;
    copy.fractionDigits = this.fractionDigits;

    if (!super.isNull) {
      /*
       * This is a fast, shallow copy implementation, since
       * the data can be shared.
       */
      copy.data = this.data;
      copy.dataLength = this.dataLength;
    }
    return copy;
  }

  // Decodes the stored value; returns a DateTimeValue when makeDatetime is set,
  // otherwise its text, shifted by and suffixed with the zone offset if there is one.
  private final Object readDateTime (boolean makeDatetime) {
    // Slots filled by the two decoders: i[0] is used as the day of January year 1, i[1] as seconds
    // and i[2] as nanoseconds.
    int[] i = new int[3];
    // Bytes from 0 up to dataLength-5 hold the scaled value, decoded with fractionDigits.
    decodeScaledValue (0, this.dataLength - 5, i, this.fractionDigits,
                this.data);
    // The three bytes at dataLength-5 are decoded next; the last two bytes hold the offset.
    decodeDate (this.dataLength - 5, 3, i, this.data);
    GregorianCalendar gc = (GregorianCalendar)super.connection.calendar;
    // Moving the Gregorian cut-over to the earliest instant makes the calendar purely Gregorian,
    // so early dates are not read with Julian rules. The setting stays on the connection's shared
    // calendar.
    gc.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
    // Sets day i[0] of January in year 1 plus i[1] seconds and relies on the lenient calendar to
    // roll overflowing fields into a real date and time, e.g. i[0] = 32 gives 1 February and i[1]
    // = 3661 gives 01:01:01.
    super.connection.calendar.set(1, 0, i[0], 0, 0, i[1]);
    DateTimeValue dt =
            new DateTimeValue (super.connection.calendar.get(Calendar.YEAR),
                               super.connection.calendar.get(Calendar.MONTH),
                               super.connection.calendar.get(Calendar.DAY_OF_MONTH),
                               super.connection.calendar.get(Calendar.HOUR_OF_DAY),
                               super.connection.calendar.get(Calendar.MINUTE),
                               super.connection.calendar.get(Calendar.SECOND),
                               i[2], null);
    if (makeDatetime)
        return dt;
    final byte[] bytes = this.data;
    // Little-endian signed 16-bit offset in minutes: the high byte keeps its sign and the low byte
    // is masked. E.g. 0x2C then 0x01 give 300 (+05:00), and 0xD4 then 0xFE give -300 (-05:00).
    int zoneOffset = (bytes[dataLength-1] << 8) + (bytes[dataLength-2] & 0xff);
    // A zero offset returns the plain DateTimeValue text with no suffix.
    if (zoneOffset == 0)
      return dt.toString();
    else {
      // A GMT calendar has no daylight-saving shifts, so adding the offset moves only the
      // wall-clock fields, carrying into the date, e.g. 23:30 plus 60 minutes becomes 00:30 the
      // next day.
      Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));
      cal.set(dt.getYear(), dt.getMonth(), dt.getDay(), dt.getHour(), dt.getMinute(), dt.getSecond());
      cal.add(Calendar.MINUTE, zoneOffset);
      // Turns nanoseconds into fractionDigits digits, e.g. for 3 digits 450000000 / 1000000 = 450.
      int digitDivisor = FRACTION_DIVISORS[fractionDigits];
      int nanos = dt.getNanos();
      if (nanos != 0)
        nanos /= digitDivisor;
      char sign = (zoneOffset < 0)? '-': (zoneOffset >= 0)? '+': ' ';
      // Exactly fits the 20 characters of "yyyy-MM-dd HH:mm:ss.", the fraction digits and the 7
      // characters of " +hh:mm".
      char[] buf = new char[17+9+1+fractionDigits];
			int pos = 0;
      pos = StringSupport.writeDigits (buf, pos, cal.get(cal.YEAR), 4);
			buf[pos++] = '-';
      pos = StringSupport.writeDigits (buf, pos, cal.get(cal.MONTH)+1, 2);
			buf[pos++] = '-';
      pos = StringSupport.writeDigits (buf, pos, cal.get(cal.DAY_OF_MONTH), 2);
			buf[pos++] = ' ';
      pos = StringSupport.writeDigits (buf, pos, cal.get(cal.HOUR_OF_DAY), 2);
			buf[pos++] = ':';
      pos = StringSupport.writeDigits (buf, pos, cal.get(cal.MINUTE), 2);
			buf[pos++] = ':';
      pos = StringSupport.writeDigits (buf, pos, cal.get(cal.SECOND), 2);
			buf[pos++] = '.';
			pos = StringSupport.writeDigits (buf, pos, nanos, fractionDigits);
			buf[pos++] = ' ';
      buf[pos++] = sign;
      // The absolute offset is split into hours and minutes, e.g. -330 gives 05 and 30 after the
      // '-' sign.
      pos = StringSupport.writeDigits (buf, pos, Math.abs(zoneOffset)/60, 2);
			buf[pos++] = ':';
      pos = StringSupport.writeDigits (buf, pos, Math.abs(zoneOffset)%60, 2);
			return new String (buf);
    }
  }
}
