package macromedia.jdbc.sybasebase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Holds the current values of size columns. Each value lives in one of three places, chosen by
 * storageModes: a slice of a caller's char array (STATE_RAW), a CharAccumulator (STATE_BUFFERED),
 * or a file read on demand (STATE_STRING). Every method takes a column index from 0 to size-1.
 */
class BaseCsvColumn
{
  private static String footprint = "$Revision$";

  // storage states of a column value
  public static int STATE_RAW = 0;
  /**
   * A column moves from RAW to BUFFERED in spillToBuffer, and from RAW or BUFFERED to STRING in
   * materializeString. Only reset returns it to RAW.
   */
  public static int STATE_BUFFERED = 1;
  public static int STATE_STRING = 2;

  // storage state of each column: STATE_RAW, STATE_BUFFERED or STATE_STRING
  public int storageModes[];
  String columnLabel;
  int precision;
  int scale;
  int length;
  int cursorIndex;
  boolean wasNull;

  int displayLength;

  int jdbcType;

  String javaCharset;	// java encoding used to decode data.
  String serverCharset;// server encoding used to read data
  String collation;
  String columnCodePage;
  String sourceCodePage;
  int ordinal;
  int dataType;
  boolean nullable;
  String defaultValue;

  int size;           // the number of members in each array
  boolean nullFlags[];		//	flags - true - column NULL

  /**
   * strings[i] holds the name of the file that contains the data of this
   * column once the value has been materialized
   */
  protected String strings[];

  /**
   * files[i] is the open file that contains the data for this column
   */
  protected RandomAccessFile files[];

  protected FileDescriptor fileDescriptors[];

  protected FileInputStream fileStreams[];

  protected BufferedReader readers[];

  /**
   * offsets[i] and lengths[i] locate the value of column i within
   * charData[i]
   */
  protected int offsets[];

  protected int lengths[];

  // only one of files or charBuffers are used at a time
  private char charData[][];

  private CharAccumulator charBuffers[];

  protected String basePath;

  protected long filePositions[];

  BaseConnection connection;

  /**
   * true while the data can be used in the server charset without
   * translation
   */
  boolean charsetMatch;

  /**
   * allocate
   *
   *
   * @param size int
   */
  void allocate(int size)
  {
    this.size = size;
    // All per-column arrays share one length, so a single index addresses the same column in each.
    // New slots start in STATE_RAW (0) and not NULL, with no data.
    storageModes = new int[size];
    nullFlags = new boolean[size];

    strings = new String[size];

    files = new RandomAccessFile[size];
    fileDescriptors = new FileDescriptor[size];
    fileStreams = new FileInputStream[size];
    readers = new BufferedReader[size];

    offsets = new int[size];
    lengths = new int[size];
    charData = new char[size][];
    charBuffers = new CharAccumulator[size];
    filePositions = new long[size];
  }

  /**
   * BaseCsvColumn
   *
   *
   * @param path String
   * @param connection BaseConnection
   * @param size int
   */
  BaseCsvColumn(String path, BaseConnection connection, int size)
  {
    this.basePath = path;
    this.connection = connection;
    charsetMatch = false;
    allocate(size);
  }

  BaseCsvColumn()
  {
    allocate(1);
  }

  /**
   * getCharData
   *
   *
   * @param columnIndex int
   *
   * @return Object
   */
  Object getCharData(int columnIndex)
  {
    return charData[columnIndex];
  }

  /**
   * clearCharData
   *
   *
   * @param columnIndex int
   */
  void clearCharData(int columnIndex)
  {
    charData[columnIndex] = null;
  }

  /**
   * clearBuffer
   *
   *
   * @param columnIndex int
   */
  void clearBuffer(int columnIndex)
  {
    charBuffers[columnIndex] = null;
  }

  /**
   * resetBuffer
   *
   *
   * @param columnIndex int
   */
  void resetBuffer(int columnIndex)
  {
    // charBuffers[columnIndex] must already exist here.
    charBuffers[columnIndex].release();
  }

  /**
   * reset
   *
   *
   * @param columnIndex int
   */
  void reset(int columnIndex)
  {
    storageModes[columnIndex] = STATE_RAW;
    // The buffer is cleared but kept, so the next spill can reuse it.
    if (charBuffers[columnIndex] != null)
    {
      charBuffers[columnIndex].clear();
    }
    charData[columnIndex] = null;
    offsets[columnIndex] = 0;
    lengths[columnIndex] = 0;
    nullFlags[columnIndex] = false;
    // Only a materialized column has an open file to close.
    if (strings[columnIndex] != null)
    {
      closeFile(columnIndex);
      strings[columnIndex] = null;
    }
  }

  /**
   * <p>Moves raw column data into the column's buffer so that more data can
   * be appended to it.
   * </p>
   *
   *
   * @param columnIndex int
   *
   * @exception SQLException
   */
  void spillToBuffer(int columnIndex) throws SQLException
  {
    // A NULL column holds no data, so there is nothing to spill.
    if (nullFlags[columnIndex])
    {
      return;
    }

    if (storageModes[columnIndex] == STATE_RAW)
    {
      if (charBuffers[columnIndex] == null)
      {
        // The initial capacity equals the raw length. A buffer kept by reset is reused instead.
        charBuffers[columnIndex] = new CharAccumulator(lengths[columnIndex]);
      }
      charBuffers[columnIndex].append(charData[columnIndex], offsets[columnIndex],
                                      lengths[columnIndex]);
      storageModes[columnIndex] = STATE_BUFFERED;
      // The raw fields are cleared so the value lives only in the buffer. Later calls skip this
      // block because the mode is no longer STATE_RAW.
      charData[columnIndex] = null;
      offsets[columnIndex] = 0;
      lengths[columnIndex] = 0;
    }
  }

  /**
   * appendChars
   *
   *
   * @param columnIndex int
   * @param ch char[]
   * @param off int
   * @param len int
   *
   * @exception SQLException
   */
  void appendChars(int columnIndex, char[] ch, int off, int len) throws SQLException
  {
    // Appends to a NULL column are silently dropped.
    if (nullFlags[columnIndex])
    {
      return;
    }

    // move any data already stored for this column into the buffer
    spillToBuffer(columnIndex);
    // append new chars to buffer
    charBuffers[columnIndex].append(ch, off, len);
  }

  /**
   * appendBytes
   *
   *
   * @param columnIndex int
   * @param bytes byte[]
   * @param offset int
   * @param count int
   *
   * @exception SQLException
   */
  void appendBytes(int columnIndex, byte[] bytes, int offset, int count) throws SQLException
  {
    // This method should only be called by an instance of BaseCsvColumnBinary.
    throw new SQLException("This method should only be called by an instance of BaseCsvColumnBinary.");
  }

  /**
   * setChars
   *
   *
   * @param columnIndex int
   * @param ch char[]
   * @param offset int
   * @param length int
   *
   * @exception SQLException
   */
  void setChars(int columnIndex, char[] ch, int offset, int length) throws SQLException
  {
    if (storageModes[columnIndex] == STATE_RAW
        && lengths[columnIndex] == 0)
    {

      // The caller's array is kept by reference, not copied, so it must stay unchanged while the
      // column is STATE_RAW. A raw value of length 0 is replaced. Anything already stored or
      // buffered is appended to instead.
      charData[columnIndex] = ch;
      offsets[columnIndex] = offset;
      lengths[columnIndex] = length;
    } else
    {
      appendChars(columnIndex, ch, offset, length);
    }
  }

  /**
   * setBytes
   *
   *
   * @param columnIndex int
   * @param bytes byte[]
   * @param offset int
   * @param count int
   *
   * @exception SQLException
   */
  void setBytes(int columnIndex, byte[] bytes, int offset, int count) throws SQLException
  {
    // This method should only be called by an instance of BaseCsvColumnBinary.
    throw new SQLException("This method should only be called by an instance of BaseCsvColumnBinary.");
  }

  /**
   * materializeString
   *
   *
   * @param column int
   * @param offset int
   * @param length int
   *
   * @exception SQLException
   */
  void materializeString(int column, int offset, int length)
          throws SQLException
  {
    if (storageModes[column] == STATE_RAW)
    {
      // offset counts from the start of the value. Example: offsets 5, offset 2 and length 3 take
      // chars 7 to 9 of charData.
      strings[column] = new String(charData[column], offsets[column] + offset, length);
    } else
    {
      // The buffer starts at index 0, so offset is used as given.
      strings[column] = new String(charBuffers[column].getBuffer(), offset, length);
    }
    storageModes[column] = STATE_STRING;
  }

  /**
   * truncate
   *
   *
   * @param columnIndex int
   * @param count int
   */
  void truncate(int columnIndex, int count)
  {
    if (storageModes[columnIndex] == STATE_RAW)
    {
      // count chars are taken off the end of the value while the start offset stays put. Example:
      // lengths 10 with count 3 leaves 7.
      lengths[columnIndex] -= count;
    } else
    {
      charBuffers[columnIndex].setCount(charBuffers[columnIndex].getCount() - count);
    }
  }

  /**
   * openFile
   *
   *
   * @param columnIndex int
   *
   * @exception SQLException
   */
  protected void openFile(int columnIndex) throws SQLException
  {
    // strings[columnIndex] is taken as a name relative to basePath, so it must be set before the
    // file is opened.
    String filePath = basePath + File.separator + strings[columnIndex];
    try
    {
      files[columnIndex] =
              macromedia.sybaseutil.FileUtil.openRandomAccessFile(filePath, "r");
      // The FileInputStream shares this descriptor, so it reads from wherever the
      // RandomAccessFile's pointer stands. readBytes relies on this by seeking with files[] and
      // reading with fileStreams[].
      fileDescriptors[columnIndex] = files[columnIndex].getFD();
      fileStreams[columnIndex] = new FileInputStream(fileDescriptors[columnIndex]);
    } catch (IOException e)
    {
      String args[] = new String[1];
      args[0] = filePath;
      throw connection.getExceptionFactory().createWithArgsDefault(6163, args);
    }
    // character and binary types are read through a reader
    if (jdbcType == 1
            || jdbcType == 12
            || jdbcType == -2)
    {
      try
      {
        // The reader decodes with the Java name mapped from serverCharset, not with javaCharset.
        // The codes tested above are Types.CHAR (1), Types.VARCHAR (12) and Types.BINARY (-2).
        String javaCharsetL = DataFileReader.toJavaCharset(serverCharset);
        readers[columnIndex] = new BufferedReader(new InputStreamReader(fileStreams[columnIndex], javaCharsetL));
      } catch (Exception e)
      {
        throw connection.getExceptionFactory().translateException(e);
      }
    }
    filePositions[columnIndex] = 0;
  }

  /**
   * closeFile
   *
   *
   * @param columnIndex int
   */
  protected void closeFile(int columnIndex)
  {
    try
    {
      if (files[columnIndex] != null)
      {
        files[columnIndex].close();
        files[columnIndex] = null;
      }
      if (readers[columnIndex] != null)
      {
        // Closing the reader also closes the FileInputStream beneath it. The stream is therefore
        // closed directly only when no reader exists.
        readers[columnIndex].close();
      } else
      {
        if (fileStreams[columnIndex] != null)
        {
          fileStreams[columnIndex].close();
        }
      }
    } catch (IOException e)
    {
      // errors on close are ignored
    }
    // These fields are cleared even when a close failed, so the next read opens the file again.
    readers[columnIndex] = null;
    fileStreams[columnIndex] = null;
  }

  /**
   * <p>Reads up to length elements of the column value, starting at pos,
   * into buf at bufOff. A leading byte order mark is skipped. When buf is
   * null the length of the value is returned instead.</p>
   *
   * @param column int
   * @param pos long
   * @param buf byte[]
   * @param bufOff int
   * @param length int
   *
   * @exception SQLException
   * @return the number read, or the length of the value when buf is null.
   */
  long readBytes(int column, long pos, byte buf[], int bufOff, int length) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_STRING)
    {
      // The file is opened at most once. Later calls reuse the open stream and its current
      // position.
      if (fileStreams[column] == null)
      {
        openFile(column);
      }
    }
    // a null buffer asks for the length of the data.
    if (buf == null)
    {
      if (storageModes[column] == STATE_RAW)
      {

        boolean found = ValueDecoder.hasByteOrderMark(charData[column],
                                                offsets[column], lengths[column]);
        // bytes == lengths divided by 2(chars=2bytes)
        // reduce further by 1 char if byte order mark precedes
        return (lengths[column] / 2 - ( found ? 1 : 0));
      } else if (storageModes[column] == STATE_BUFFERED)
      {
        boolean found = ValueDecoder.hasByteOrderMark(charBuffers[column].getBuffer(), 0,
                                      charBuffers[column].getCount());
        return (charBuffers[column].getCount() / 2 - ( found ? 1 : 0 ));
      } else
      {
        try
        {
          // For a materialized value the length is the file size in bytes, with no halving and no
          // mark adjustment.
          return files[column].length();
        } catch (IOException e)
        {
          throw connection.getExceptionFactory().translateException(e);
        }
      }
    }
    if (storageModes[column] == STATE_RAW)
    {
      boolean found = ValueDecoder.hasByteOrderMark(charData[column], offsets[column],
                                                    lengths[column]);
      // The count is halved, then reduced by one more when a byte order mark leads. Example:
      // lengths 10 with a mark gives max 4, and pos 3 with length 5 then clamps length to 1.
      int max = lengths[column] / 2 - ( found ? 1 : 0 );
      // pos equal to max is allowed and reads nothing. Only a pos past the end raises 6157.
      if (pos > max)
      {
        throw connection.getExceptionFactory().createWithCode(6157);
      }
      if (length > max - (int)pos)
      {
        length = max - (int)pos;
      }
      // The copy starts at offsets + pos*2, plus 2 to step over a mark, and covers length*2
      // elements. Example: offsets 0, pos 3, mark present and length 1 copies 2 elements starting
      // at index 8.
      ValueDecoder.copyBytes(charData[column], offsets[column] + (((int)pos << 1) + (found ? 2 : 0)),
                      length << 1, buf, bufOff);
    } else if (storageModes[column] == STATE_BUFFERED)
    {
      boolean found = ValueDecoder.hasByteOrderMark(charBuffers[column].getBuffer(), 0,
                                                    charBuffers[column].getCount());
      int max = charBuffers[column].getCount() / 2 - ( found ? 1 : 0);
      if (pos > max)
      {
        throw connection.getExceptionFactory().createWithCode(6157);
      }
      if (length > max - (int)pos)
      {
        length = max - (int)pos;

      }

      // The buffer holds the value from index 0, so no offsets term is added.
      ValueDecoder.copyBytes(charBuffers[column].getBuffer(), ((int)pos << 1) + (found ? 2 : 0),
                      length << 1, buf, bufOff);

    } else
    {
      try
      {
        long filelen = files[column].length();

        if (pos > filelen)
        {
          throw connection.getExceptionFactory().createWithCode(6157);
        }

        // Example: a file length of 100 with pos 90 and length 50 clamps length to 10. When pos
        // equals the file length, 0 is left to read.
        if (length > filelen - pos)
        {
          length = (int)(filelen - pos);
        }

        // seek only when the file pointer is not already at pos
        if (files[column].getFilePointer() == pos)
        {
          length = fileStreams[column].read(buf, bufOff, length);
        } else
        {
          files[column].seek(pos);
          length = fileStreams[column].read(buf, bufOff, length);
        }
      } catch (IOException ioe)
      {
        // Convert the IOException to an SQLException.
        throw connection.getExceptionFactory().translateException(ioe);
      }
    }

    return length;
  }

  /**
   * getString
   *
   *
   * @return the java.lang.String
   *
   * @param column int
   *
   * @exception SQLException
   */
  String getString(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    // a materialized value is read from its file
    if (storageModes[column] == STATE_STRING)
    {
      // reopen so the reader starts at the beginning of the file
      closeFile(column);
      openFile(column);
    }

    if (storageModes[column] == STATE_RAW)
    {
      String val = new String(charData[column], offsets[column],
                              lengths[column]);
      return val;
    }
    if (storageModes[column] == STATE_BUFFERED)
    {
      String val = new String(charBuffers[column].getBuffer(), 0,
                              charBuffers[column].getCount());
      return val;
    }

    // Reads the reader to end of stream in 1024-char chunks, starting from its current position.
    StringBuilder sb = new StringBuilder();
    char buf[] = new char[1024];
    boolean done = false;
    while (!done)
    {
      try
      {
        int len = readers[column].read(buf, 0, buf.length);
        if (len == -1)
        {
          done = true;
        } else
        {
          sb.append(buf, 0, len);
        }
      } catch (IOException e)
      {
        // Convert the IOException to an SQLException.
        throw connection.exceptionFactory.translateException(e);
      }
    }
    return sb.toString();
  }

  /**
   * getBigDecimal
   *
   *
   * @return the java.math.BigDecimal
   *
   * @param column int
   *
   * @exception SQLException
   */
  BigDecimal getBigDecimal(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toBigDecimal(charData[column], offsets[column],
                         lengths[column]);
    }
    // Any mode other than STATE_RAW is read from the buffer.
    return ValueDecoder.toBigDecimal(charBuffers[column].getBuffer(), 0,
                       charBuffers[column].getCount());
  }

  /**
   * getDouble
   *
   *
   * @return double
   *
   * @param column int
   *
   * @exception SQLException
   */
  double getDouble(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toDouble(charData[column], offsets[column],
                          lengths[column]);
    }
    return ValueDecoder.toDouble(charBuffers[column].getBuffer(), 0,
                        charBuffers[column].getCount());
  }

  /**
   * getFloat
   *
   *
   * @return float
   *
   * @param column int
   *
   * @exception SQLException
   */
  float getFloat(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toFloat(charData[column], offsets[column],
                        lengths[column]);
    }
    return ValueDecoder.toFloat(charBuffers[column].getBuffer(), 0,
                       charBuffers[column].getCount());
  }

  /**
   * getLong
   *
   *
   * @return long
   *
   * @param column int
   *
   * @exception SQLException
   */
  long getLong(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toLong(charData[column], offsets[column],
                        lengths[column]);
    }
    return ValueDecoder.toLong(charBuffers[column].getBuffer(), 0,
                      charBuffers[column].getCount());
  }

  /**
   * getInt
   *
   *
   * @return int
   *
   * @param column int
   *
   * @exception SQLException
   */
  int getInt(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toInt(charData[column], offsets[column],
                       lengths[column]);
    }
    return ValueDecoder.toInt(charBuffers[column].getBuffer(), 0,
                     charBuffers[column].getCount());
  }

  /**
   * getShort
   *
   *
   * @return short
   *
   * @param column int
   *
   * @exception SQLException
   */
  short getShort(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toShort(charData[column], offsets[column],
                        lengths[column]);
    }
    return ValueDecoder.toShort(charBuffers[column].getBuffer(), 0,
                       charBuffers[column].getCount());
  }

  /**
   * getBoolean
   *
   *
   * @return boolean
   *
   * @param column int
   *
   * @exception SQLException
   */
  boolean getBoolean(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      // Any nonzero byte is true, and 0 is false.
      return ValueDecoder.toByte(charData[column], offsets[column],
                        lengths[column]) != 0;
    }
    return ValueDecoder.toByte(charBuffers[column].getBuffer(), 0,
                      charBuffers[column].getCount()) != 0;
  }

  /**
   * getObjectValue
   *
   *
   * @return DateTimeValue
   *
   * @param column int
   *
   * @exception SQLException
   */
  DateTimeValue getObjectValue(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toDateTime(charData[column], offsets[column],
                           lengths[column]);
    }
    return ValueDecoder.toDateTime(charBuffers[column].getBuffer(), 0,
                          charBuffers[column].getCount());
  }

  /**
   * getByte
   *
   *
   * @return byte
   *
   * @param column int
   *
   * @exception SQLException
   */
  byte getByte(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toByte(charData[column], offsets[column],
                        lengths[column]);
    }
    return ValueDecoder.toByte(charBuffers[column].getBuffer(), 0,
                      charBuffers[column].getCount());
  }

  /**
   * Maps a type name to its type code; unknown names map to 0 (CHAR).
   *
   *
   * @param typeName String
   *
   * @return int
   */
  static int typeCodeFor(String typeName)
  {
    // Unknown names return 0, the same code as CHAR, so the two cannot be told apart.
    int rc = 0;
    // Matching ignores case. Example: "varchar" gives 1.
    typeName = typeName.toUpperCase();
    if (typeName.equals("CHAR"))
    {
      rc = 0;
    } else if (typeName.equals("VARCHAR"))
    {
      rc = 1;
    } else if (typeName.equals("LONGVARCHAR"))
    {
      rc = 2;
    } else if (typeName.equals("UNICODE_CHAR"))
    {
      rc = 3;
    } else if (typeName.equals("UNICODE_VARCHAR"))
    {
      rc = 4;
    } else if (typeName.equals("UNICODE_LONGVARCHAR"))
    {
      rc = 5;
    } else if (typeName.equals("DECIMAL"))
    {
      rc = 6;
    } else if (typeName.equals("BIT"))
    {
      rc = 7;
    } else if (typeName.equals("TINYINT"))
    {
      rc = 8;
    } else if (typeName.equals("SMALLINT"))
    {
      rc = 9;
    } else if (typeName.equals("INTEGER"))
    {
      rc = 10;
    } else if (typeName.equals("BIGINT"))
    {
      rc = 11;
    } else if (typeName.equals("UNSIGNED_TINYINT"))
    {
      rc = 12;
    } else if (typeName.equals("UNSIGNED_SMALLINT"))
    {
      rc = 13;
    } else if (typeName.equals("UNSIGNED_INTEGER"))
    {
      rc = 14;
    } else if (typeName.equals("UNSIGNED_BIGINT"))
    {
      rc = 15;
    } else if (typeName.equals("DECFLOAT_16"))
    {
      rc = 16;
    } else if (typeName.equals("DECFLOAT_34"))
    {
      rc = 17;
    } else if (typeName.equals("SINGLE_PRECISION"))
    {
      rc = 18;
    } else if (typeName.equals("DOUBLE_PRECISION"))
    {
      rc = 19;
    } else if (typeName.equals("BINARY"))
    {
      rc = 20;
    } else if (typeName.equals("VARBINARY"))
    {
      rc = 21;
    } else if (typeName.equals("LONGVARBINARY"))
    {
      rc = 22;
    } else if (typeName.equals("DATE"))
    {
      rc = 23;
    } else if (typeName.equals("TIME"))
    {
      rc = 24;
    } else if (typeName.equals("DATETIME"))
    {
      rc = 25;
    } else if (typeName.equals("DATETIME_WITH_TZ"))
    {
      rc = 26;
    } else if (typeName.equals("INTERVAL_MONTH"))
    {
      rc = 27;
    } else if (typeName.equals("INTERVAL_YEAR"))
    {
      rc = 28;
    } else if (typeName.equals("INTERVAL_YEAR_TO_MONTH"))
    {
      rc = 29;
    } else if (typeName.equals("INTERVAL_DAY"))
    {
      rc = 30;
    } else if (typeName.equals("INTERVAL_HOUR"))
    {
      rc = 31;
    } else if (typeName.equals("INTERVAL_MINUTE"))
    {
      rc = 32;
    } else if (typeName.equals("INTERVAL_SECOND"))
    {
      rc = 33;
    } else if (typeName.equals("INTERVAL_DAY_TO_HOUR"))
    {
      rc = 34;
    } else if (typeName.equals("INTERVAL_DAY_TO_MINUTE"))
    {
      rc = 35;
    } else if (typeName.equals("INTERVAL_DAY_TO_SECOND"))
    {
      rc = 36;
    } else if (typeName.equals("INTERVAL_HOUR_TO_MINUTE"))
    {
      rc = 37;
    } else if (typeName.equals("INTERVAL_HOUR_TO_SECOND"))
    {
      rc = 38;
    } else if (typeName.equals("INTERVAL_MINUTE_TO_SECOND"))
    {
      rc = 39;
    } else if (typeName.equals("GUID"))
    {
      rc = 40;
    } else if (typeName.equals("XML_TEXT"))
    {
      rc = 41;
    } else if (typeName.equals("XML_BINARY"))
    {
      rc = 42;
    }
    return rc;
  }

  // maps a type code from typeCodeFor to a java.sql.Types value
  static int jdbcTypeOf(int type)
  {
    int jdbcType;
    switch (type)
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      // DATETIME_WITH_TZ (26) and XML_TEXT (41) are reported as character data.
      case 26:
      case 41:
        jdbcType = Types.CHAR;
        break;
      case 6:
        jdbcType = Types.DECIMAL;
        break;
      case 7:
        jdbcType = Types.BIT;
        break;
      // Unsigned codes 12 to 15 map to the signed JDBC type of the same width. For example, 12
      // gives TINYINT.
      case 8:
      case 12:
        jdbcType = Types.TINYINT;
        break;
      case 9:
      case 13:
        jdbcType = Types.SMALLINT;
        break;
      case 10:
      case 14:
        jdbcType = Types.INTEGER;
        break;
      case 11:
      case 15:
        jdbcType = Types.BIGINT;
        break;
      // Both DECFLOAT codes are reported as DOUBLE.
      case 16:
      case 17:
        jdbcType = Types.DOUBLE;
        break;
      case 18:
        jdbcType = Types.REAL;
        break;
      case 19:
        jdbcType = Types.DOUBLE;
        break;
      case 20:
      case 21:
      case 22:
      case 42:
        jdbcType = Types.BINARY;
        break;
      case 23:
        jdbcType = Types.DATE;
        break;
      case 24:
        jdbcType = Types.TIME;
        break;
      case 25:
        jdbcType = Types.TIMESTAMP;
        break;
      // Interval codes 27 to 39, GUID (40) and any unknown code fall back to CHAR.
      default:
        jdbcType = Types.CHAR;
    }
    return jdbcType;
  }

}
