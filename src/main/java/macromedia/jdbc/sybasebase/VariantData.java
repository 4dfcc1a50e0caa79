/*
 * Holds a value as a plain byte array whose whole length is the value, tagged with type code 103,
 * and serves it as bytes, a binary stream, text or JDBC date and time objects. Data comes in
 * through readValue, readParameter, setObject or copyFrom. The date and time getters pass the
 * array to the inherited helpers toDateTime, toDate, toTime and toDateTimeValue, and both text
 * getters use the toString of the DateTimeValue that toDateTime builds. writeValue and readValue
 * share a length-prefixed layout with -1 for null, and copyFrom shares the array with its source
 * rather than copying it.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.sybaseutil.Transliterator;

public class VariantData extends BaseData {

  private static String footprint =
      "$Revision$";

  /**
   * The whole array is the value; nothing here writes into it, so copies can share it.
   */
  private byte[] data;
  // useStream is used by some getXXXStream methods to determine whether to use
  // streams for the actual I/O.
  private boolean useStream = true;


  public VariantData () {
    super.type = 103;
  }

  //-------------------------------------------------------------------------

  @Override
  public void setWrapStreams (boolean useStream) {
    // Read only by the binary stream getters.
    this.useStream = useStream;
  }


  // ---------------------------------------------------------------------------

  @Override
  public void copyFrom (BaseData other) throws SQLException {
    // Base copy first, so the null flag checked next is the one just copied.
    super.copyFrom (other);

    if (!isNull) {
      if (!(other instanceof VariantData)) {
        throw new SQLException ("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
      }

      VariantData casted = (VariantData) other;

      // Only the array reference is taken, so the two objects then share the bytes.
      data = casted.data;
    }

    // Restores type code 103 after the base copy.
    super.type = 103;
  }

  //-------------------------------------------------------------------------

  @Override
  protected void readParameter () throws SQLException {
    // values[0] must be a byte array, or the cast throws ClassCastException; a null element marks
    // the value as null.
    byte[] val = (byte[]) super.values[0];

    if (val == null)
      super.isNull = true;
    else
      super.isNull = false;

    this.data = val;
  }

  //-------------------------------------------------------------------------

  @Override
  public void clear () {
    // Marks the value null and drops the bound values and the dirty flag.
    isNull = true;
    data = null;
    dirty = false;
    values = null;
  }

  //-------------------------------------------------------------------------

  @Override
  public void setObject (int type, Object x) throws SQLException {
    // The caller's type replaces 103 here, unlike copyFrom, which always restores it.
    super.type = type;
    dirty = false;
    values = null;

    if (x == null) {
      isNull = true;
      this.data = null;
    }
    else {
      isNull = false;
      // Stored by reference; any non-array object fails the cast.
      this.data = (byte[]) x;
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public Object getObject () throws SQLException {
    if (isNull) {
      return null;
    }
    else {
      // Returns the DateTimeValue that toDateTime builds from the bytes, not the bytes themselves.
      return toDateTime (data);
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public byte[] getBytes () throws SQLException {
    // Returns the stored array itself, with no null check and no copy.
    return this.data;
  }

  //-------------------------------------------------------------------------

  @Override
  public byte[] getBytes (int columnSize, Transliterator context, ExceptionFactory errors) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      byte[] d = this.data;

      // With -1 every byte is kept; a longer array is cut to columnSize by copying, e.g. 8 bytes
      // with columnSize 5 yield the first 5, while a shorter array is returned uncopied.
      if (columnSize != -1) {
        if ((d.length) > columnSize) {
          byte[] t = new byte[columnSize];
          System.arraycopy (d, 0, t, 0, t.length);
          d = t;
        }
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

  /*
    Return a string version of date value.
  */
  @Override
  public String getString () throws SQLException {
    // Like the other getString, this one returns null for a null value.
    if (isNull) {
      return null;
    }
    return toDateTime (data).toString ();
  }

  //-------------------------------------------------------------------------

  @Override
  public String getString (int columnSize, ExceptionFactory errors) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      // Cut below to columnSize characters unless that is -1.
      String s = toDateTime (data).toString ();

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
  public Date getDate (int columnSizeUnusedForBinaryTypes, ExceptionFactory errors) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      DateTimeValue dt = toDateTime (data);
      // Built with the year-since-1900 constructor in the JVM default zone, so the time of day is
      // dropped.
      return new Date (dt.getYearSince1900(), dt.getMonth(), dt.getDay());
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
  public Date getDateWithCalendar (int maxStringLength, Calendar useCal, ExceptionFactory messager) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      // Unlike getDate, the calendar goes straight into toDate with the raw bytes instead of
      // through a DateTimeValue.
      return toDate (useCal, data);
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
  public Time getTime (int columnSizeUnusedForBinaryTypes, ExceptionFactory errors) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      DateTimeValue dt = toDateTime (data);
      // Keeps hour, minute and second on 1 January 1970; fractions are dropped.
      return new Time (dt.getHour(), dt.getMinute(), dt.getSecond());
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
  public Time getTimeWithCalendar (int maxStringLength, Calendar useCal, ExceptionFactory messager) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      // Delegates to toTime with the caller's calendar and the raw bytes.
      return toTime (useCal, data);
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
  public DateTimeValue getDateTime (int columnSizeUnusedForBinaryTypes, ExceptionFactory errors) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      return toDateTime (data);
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
  public DateTimeValue getDateTimeWithCalendar (int columnSizeUnusedForBinaryTypes, Calendar cal, ExceptionFactory errors) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      // The calendar-aware conversion is done by toDateTimeValue rather than by rebasing the
      // result of toDateTime.
      return toDateTimeValue (cal, data);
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
  public InputStream getBinaryStream
      (int columnSize, BaseConnection connection, ExceptionFactory errors) throws SQLException {
    if (isNull) {
      return null;
    }

    try {
      InputStream is = null;
      int dataLength = -1;
      is = new ByteArrayInputStream (this.data);
      dataLength = this.data.length;

      if ((is != null) && this.useStream) {
        if (!(is instanceof TrackedInputStream)) {
          is = new TrackedInputStream (is, dataLength, connection, errors);
        }

        // -1 leaves the limit unset; any other size becomes the stream's limit.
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
    if (isNull) {
      return null;
    }

    try {
      InputStream is = null;
      int dataLength = -1;
      is = new ByteArrayInputStream (data);
      dataLength = data.length;

      // Same wrapping as the three-argument form, with maxStringLength as the limit.
      if ((is != null) && useStream) {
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
    if (isNull) {
      // Null is a bare -1; otherwise the length precedes the bytes, the layout readValue expects.
      dw.writeInt (-1);
    }
    else {
      dw.writeInt (data.length);
      dw.writeBytes (data, 0, data.length);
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
    // A length of -1 means null; any other value is taken as the byte count to read.
    int len = dr.readInt ();
    if (len == -1) {
      isNull = true;
      this.data = null;
    }
    else {
      // A new array of exactly len bytes is taken for each read, because the old one may be
      // shared with a copy or the caller.
      this.data = new byte[len];
      dr.readBytes (this.data, 0, len);
      isNull = false;
    }

    // Discard any previous contents of the object and make it ready to be accessed.
    dirty = false;
    values = null;
  }
}
