/*
 * Holds a character value as a String and returns it through the driver's getters: as plain or
 * length-limited strings, as bytes through a Transliterator, as streams, and as java.sql.Date or
 * DateTimeValue parsed from the text. The null flag decides whether a getter returns null, and
 * setObject, readParameter, copyFrom and clear each set both the flag and the text. Failures other
 * than SQLException surface as the exception factory's code 6024.
 */
package macromedia.jdbc.sybasebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

import macromedia.sybaseutil.Transliterator;

public class StringData extends BaseData {
  private static String footprint = "$Revision$";
  
  /**
   * Shared by reference with any StringData it was copied from; String is immutable, so neither
   * side can change the other's value.
   */
  private String text;
  private boolean trimmed;
  /**
   * When true, getBinaryStream wraps its stream in a TrackedInputStream and applies the length
   * limit; when false, no limit is applied.
   */
  private boolean streamed;
  
  public StringData() {
    this.trimmed = false;
    this.streamed = true;
    // 207 is the default type code; setObject replaces it with the caller's code, and copyFrom
    // restores 207.
    super.type = 207;
  }
  
  @Override
  public void setWrapStreams(final boolean streamed) {
    this.streamed = streamed;
  }
  
  @Override
  public void copyFrom(final BaseData data) throws SQLException {
    super.copyFrom(data);
    // isNull is tested after super.copyFrom has run; only a non-null source has its text copied,
    // and that source must be another StringData.
    if (!super.isNull) {
      if (!(data instanceof StringData)) {
        throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
      }
      this.text = ((StringData)data).text;
    }
    super.type = 207;
  }
  
  @Override
  protected void readParameter() throws SQLException {
    // values[0] must be a String or null; any other type fails the cast with a ClassCastException.
    final String s = (String)super.values[0];
    if (s == null) {
      super.isNull = true;
    }
    else {
      super.isNull = false;
    }
    this.text = s;
  }
  
  @Override
  public void clear() {
    super.isNull = true;
    this.text = null;
    super.dirty = false;
    super.values = null;
  }
  
  @Override
  public void setObject(final int n, final Object o) throws SQLException {
    // The type code is taken as the caller gives it, and dirty and values are reset so that
    // earlier parameter state is dropped.
    super.type = n;
    super.dirty = false;
    super.values = null;
    if (o == null) {
      super.isNull = true;
      this.text = null;
    }
    else {
      super.isNull = false;
      this.text = (String)o;
    }
  }
  
  @Override
  public Object getObject() throws SQLException {
    if (super.isNull) {
      return null;
    }
    // Parses the text as a java.sql.Date in yyyy-[m]m-[d]d form; unlike getDate, the text is not
    // trimmed and a parse failure is not routed through the exception factory.
    return Date.valueOf(this.text);
  }
  
  @Override
  public byte[] getBytes(final int n, final Transliterator converter, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      byte[] array = stringToBytes(this.text, converter, exceptions);
      // n is a byte limit applied after conversion, with -1 meaning none: a 10-byte result with n
      // 4 keeps its first 4 bytes.
      if (n != -1 && array.length > n) {
        final byte[] dst = new byte[n];
        System.arraycopy(array, 0, dst, 0, n);
        array = dst;
      }
      return array;
    }
    catch (Exception ex) {
      if (ex instanceof SQLException) {
        throw (SQLException)ex;
      }
      throw exceptions.createWithCode(6024);
    }
  }
  
  @Override
  public String getString() throws SQLException {
    // Returned without truncation or parsing. A null copied in by copyFrom leaves the old text, so
    // the flag decides.
    if (super.isNull) {
      return null;
    }
    return this.text;
  }
  
  @Override
  public String getString(final int n, final ExceptionFactory exceptions) throws SQLException {
    if (super.isNull) {
      return null;
    }
    try {
      String substring = this.text;
      // Counts characters, not bytes: text "abcdef" with n 3 returns "abc", while -1 or a shorter
      // text returns the text whole.
      if (n != -1 && substring.length() > n) {
        substring = substring.substring(0, n);
      }
      return substring;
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
      // Surrounding whitespace is trimmed before parsing.
      return Date.valueOf(this.text.trim());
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
      // The untrimmed text is parsed, then adjustDate applies the caller's calendar.
      return this.adjustDate(Date.valueOf(this.text), calendar, false);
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
      // Uses the default zone; fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so
      // the result is midnight with zero nanoseconds.
      final Calendar calendar = Calendar.getInstance();
      calendar.setTime(Date.valueOf(this.text));
      calendar.set(11, 0);
      calendar.set(12, 0);
      calendar.set(13, 0);
      calendar.set(14, 0);
      return new DateTimeValue(calendar, 0);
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
      // Builds a data object of kind 11 holding the trimmed, calendar-adjusted date and lets its
      // getDateTime produce the result.
      return super.connection.implConnection.createDataObjectWithValue(11, ZeroCounter.ZERO, adjustDate(Date.valueOf(this.text.trim()), calendar, false)).getDateTime(n, exceptions);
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
      // Encodes with the platform default charset rather than a Transliterator, so the tracked
      // length is the byte count, not the character count.
      final byte[] bytes = this.text.getBytes();
      InputStream inputStream = new ByteArrayInputStream(bytes);
      final int length = bytes.length;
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
      // Uses the same encoding and wrapping as the three-argument overload.
      final byte[] bytes = this.text.getBytes();
      InputStream inputStream = new ByteArrayInputStream(bytes);
      final int length = bytes.length;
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
}
