/*
 * Holds a date-time value as raw bytes and turns them into text, dates, times, streams or bytes on
 * request. Each text and date getter decodes the bytes through the Transliterator in
 * formatTimestamp and, where needed, parses that text with DateTimeValue, so setConverter must be
 * called, or a converter copied in, before those getters. A value arrives through setObject,
 * readParameter, copyFrom, duplicate or readValue. Copies share the same byte array. writeValue
 * and readValue serialize the bytes, scale and hasFraction but not the converter.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.sybaseutil.Transliterator;

public class BinaryDateTimeData extends BaseData {
  private static String footprint = "$Revision$";
  
  /**
   * Shared by reference with objects filled by copyFrom or duplicate; getBytes() hands out a copy,
   * but getBytes(count, ...) returns this very array when no cut is needed.
   */
  private byte[] bytes;
  private boolean streamed;
  
  /**
   * Must be set before any text or date getter runs, since formatTimestamp decodes through it.
   */
  Transliterator converter;
  /**
   * Number of fraction digits kept by formatTimestamp(false): 0 drops the fraction, and anything
   * above 9 is held to nine digits.
   */
  int scale;
  /**
   * Together with a scale of at most 9, makes getObject return a parsed DateTimeValue instead of
   * the full string.
   */
  boolean hasFraction;
  
  
  /**
   * New instances are streamed by default, so getStream wraps its result in a TrackedInputStream
   * until setWrapStreams(false) is called.
   */
  public BinaryDateTimeData() {
    this.streamed = true;
    super.type = 117;
  }
  
  @Override
  public void setWrapStreams(boolean streamed) {
    this.streamed = streamed;
  }
  
  @Override
  public void copyFrom(final BaseData data) throws SQLException {
    // The super call runs first so that isNull reflects the source; the type check below is made
    // only for a non-null source.
    super.copyFrom(data);
    if (!super.isNull) {
      if (!(data instanceof BinaryDateTimeData)) {
        throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
      }
      final BinaryDateTimeData binaryDateTimeData = (BinaryDateTimeData)data;
      this.bytes = binaryDateTimeData.bytes;
      this.scale = binaryDateTimeData.scale;
      this.converter = binaryDateTimeData.converter;
      this.hasFraction = binaryDateTimeData.hasFraction;
    }
    // Restores this object's own type code after the super call.
    super.type = 117;
  }
  
  @Override
  protected void readParameter() throws SQLException {
    // A first pending value that is not a byte array fails here with a ClassCastException.
    final byte[] array = (byte[])super.values[0];
    if (array == null) {
      super.isNull = true;
    }
    else {
      super.isNull = false;
    }
    this.bytes = array;
  }
  
  @Override
  public void setObject(final int n, final Object o) throws SQLException {
    super.type = n;
    super.dirty = false;
    // Pending values are dropped so that a later readParameter cannot overwrite the value set
    // here.
    super.values = null;
    if (o == null) {
      super.isNull = true;
      this.bytes = null;
    }
    else {
      super.isNull = false;
      this.bytes = (byte[])o;
    }
  }
  
  @Override
  public Object getObject() throws SQLException {
    if (super.isNull) {
      return null;
    }
    // With a scale of 3, for example, the first 23 characters are parsed. This call is outside any
    // try, so a decoding failure escapes as an IllegalStateException.
    if (this.hasFraction && this.scale <= 9) {
      return DateTimeValue.parse(this.formatTimestamp(false));
    }
    return this.formatTimestamp(true);
  }
  
  @Override
  public byte[] getBytes() throws SQLException {
    if (super.isNull) {
      return null;
    }
    final byte[] result = new byte[this.bytes.length];
    System.arraycopy(this.bytes, 0, result, 0, this.bytes.length);
    return result;
  }
  
  @Override
  public byte[] getBytes(final int count, final Transliterator converter, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      byte[] array = this.bytes;
      // A count of -1 means no limit. A count of 4 on 8 bytes returns a new 4-byte array;
      // otherwise the internal array itself is returned.
      if (count != -1 && array.length > count) {
        final byte[] dst = new byte[count];
        System.arraycopy(array, 0, dst, 0, count);
        array = dst;
      }
      return array;
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      // Any failure that is not an SQLException becomes the factory's exception for code 6024.
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public String getString(final int n, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      // Uses the full decoded text and cuts it to n characters unless n is -1.
      String s = this.formatTimestamp(true);
      if (n != -1 && s.length() > n) {
        s = s.substring(0, n);
      }
      return s;
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public Date getDate(final int n, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      final DateTimeValue parse = DateTimeValue.parse(this.formatTimestamp(false));
      // Only the year, month and day are kept; n plays no part in the result.
      return new Date(parse.getYearSince1900(), parse.getMonth(), parse.getDay());
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public Date getDateWithCalendar(final int n, final Calendar calendar, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      // getDate has already mapped its own failures, so they are rethrown here unchanged as
      // SQLExceptions.
      return this.adjustDate(this.getDate(n, exceptions), calendar, false);
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public Time getTime(final int n, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      // Only the hour, minute and second survive; any fraction in the full text is lost.
      final DateTimeValue parse = DateTimeValue.parse(this.formatTimestamp(true));
      return new Time(parse.getHour(), parse.getMinute(), parse.getSecond());
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public Time getTimeWithCalendar(final int n, final Calendar calendar, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      return this.adjustTime(this.getTime(n, exceptions), calendar, false);
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public DateTimeValue getDateTime(final int n, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      return DateTimeValue.parse(this.formatTimestamp(false));
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public DateTimeValue getDateTimeWithCalendar(final int n, final Calendar calendar, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      // Parses the text cut to the scale, then rebases it on the given calendar.
      return DateTimeValue.rebase(DateTimeValue.parse(this.formatTimestamp(false)), calendar);
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public InputStream getBinaryStream(final int limit, final BaseConnection baseConnection, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      Object o = null;
      // Builds a fresh stream over the shared bytes on every call. When streamed, it is wrapped
      // with its full length, and a limit other than -1 is applied to the wrapper.
      InputStream inputStream = new ByteArrayInputStream(this.bytes);
      final int length = this.bytes.length;
      if (inputStream != null && this.streamed) {
        if (!(inputStream instanceof TrackedInputStream)) {
          inputStream = new TrackedInputStream(inputStream, length, baseConnection, exceptions);
        }
        if (limit != -1) {
          ((TrackedInputStream)inputStream).limit = limit;
        }
      }
      return inputStream;
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public InputStream getBinaryStream(final int limit, final BaseConnection baseConnection, final ExceptionFactory exceptions, final boolean flag) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      Object o = null;
      InputStream inputStream = new ByteArrayInputStream(this.bytes);
      final int length = this.bytes.length;
      if (inputStream != null && this.streamed) {
        if (!(inputStream instanceof TrackedInputStream)) {
          inputStream = new TrackedInputStream(inputStream, length, baseConnection, exceptions);
        }
        if (limit != -1) {
          ((TrackedInputStream)inputStream).limit = limit;
        }
      }
      return inputStream;
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  // Decodes the raw bytes into "yyyy-mm-dd hh:mm:ss[.fraction]"; when not full, the fraction is cut to the scale.
  private final String formatTimestamp(final boolean full) {
    try {
      // Overwrites fixed positions 10, 13 and 16 with ' ', ':' and ':', so the text reads
      // yyyy-mm-dd hh:mm:ss whatever separators the decoded form had. Text shorter than 17
      // characters makes setCharAt throw.
      final String decodeBytes = this.converter.decodeBytes(this.bytes, 0, this.bytes.length);
      final StringBuilder sb = new StringBuilder(decodeBytes);
      sb.setCharAt(10, ' ');
      sb.setCharAt(13, ':');
      sb.setCharAt(16, ':');
      String s;
      if (full) {
        s = sb.toString();
      }
      else if (this.scale == 0) {
        s = sb.substring(0, 19);
      }
      else if (this.scale > 9) {
        s = sb.substring(0, 29);
      }
      else {
        s = sb.substring(0, 20 + this.scale);
      }
      return s;
    }
    catch (Exception ex) {
      // Failures are wrapped unchecked here, and the getters turn them into code 6024.
      throw new IllegalStateException(ex);
    }
  }
  
  @Override
  public void writeValue(final ValueWriter valueWriter) throws SQLException {
    if (super.isNull) {
      // Writes -1 as the length to mark null. Otherwise it writes the length, the bytes, the scale
      // and hasFraction, which readValue reads back in that order.
      valueWriter.writeInt(-1);
    }
    else {
      valueWriter.writeInt(this.bytes.length);
      valueWriter.writeBytes(this.bytes, 0, this.bytes.length);
      valueWriter.writeInt(this.scale);
      valueWriter.writeBoolean(this.hasFraction);
    }
  }
  
  @Override
  public void readValue(final ValueReader valueReader) throws SQLException {
    final int length = valueReader.readInt();
    // On null, bytes, scale and hasFraction keep their earlier contents, but the getters check
    // isNull first.
    if (length == -1) {
      super.isNull = true;
    }
    else {
      // A new buffer each time, because the old one may be shared with a copy.
      this.bytes = new byte[length];
      valueReader.readBytes(this.bytes, 0, length);
      this.scale = valueReader.readInt();
      this.hasFraction = valueReader.readBoolean();
      super.isNull = false;
    }
    // Clears pending values so that readParameter cannot replace the value just read.
    super.dirty = false;
    super.values = null;
  }
  
  @Override
  public BaseData duplicate() throws SQLException {
    // The constructor sets streamed to true, so the duplicate does not take this object's
    // setWrapStreams choice.
    final BinaryDateTimeData binaryDateTimeData = new BinaryDateTimeData();
    binaryDateTimeData.scale = this.scale;
    binaryDateTimeData.converter = this.converter;
    binaryDateTimeData.hasFraction = this.hasFraction;
    if (!super.isNull) {
      binaryDateTimeData.bytes = this.bytes;
    }
    return binaryDateTimeData;
  }
  
  /**
   * Required before the text and date getters; it is neither serialized by writeValue nor restored
   * by readValue.
   */
  public void setConverter(final Transliterator converter) {
    this.converter = converter;
  }
}
