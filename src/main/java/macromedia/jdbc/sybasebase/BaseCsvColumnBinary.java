package macromedia.jdbc.sybasebase;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Byte-based variant of the column store. Values are kept as bytes in byteData or a ByteAccumulator
 * and decoded with javaCharset. The base class's charData and charBuffers stay null for this
 * class, and every base method that touches them is overridden here. openFile and closeFile are
 * inherited unchanged.
 */
class BaseCsvColumnBinary extends BaseCsvColumn
{
  private static String footprint = "$Revision$";
  /**
   * byteData[i] will have the bytes containing the value if the nullFlags[i] is
   * false.<br> byteBuffers[i] will have the bytes containing the value once
   * more data has been appended
   */
  private byte byteData[][];
  private ByteAccumulator byteBuffers[];
  private boolean defaultCharsetMatch;

  BaseCsvColumnBinary(String path, BaseConnection connection, int size, boolean match)
  {
    this.basePath = path;
    this.connection = connection;
    charsetMatch = match;
    defaultCharsetMatch = match;
    allocate(size);
  }

  BaseCsvColumnBinary()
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
  @Override
  final Object getCharData(int columnIndex)
  {
    // Returns the byte array, typed as Object so that it overrides the char-based method.
    return byteData[columnIndex];
  }

  /**
   * clearCharData
   *
   *
   * @param columnIndex int
   */
  @Override
  final void clearCharData(int columnIndex)
  {
    byteData[columnIndex] = null;
  }

  /**
   * clearBuffer
   *
   *
   * @param columnIndex int
   */
  @Override
  final void clearBuffer(int columnIndex)
  {
    byteBuffers[columnIndex] = null;
  }

  /**
   * resetBuffer
   *
   *
   * @param columnIndex int
   */
  @Override
  final void resetBuffer(int columnIndex)
  {
    // byteBuffers[columnIndex] must already exist here.
    byteBuffers[columnIndex].release();
  }

  /**
   * allocate
   *
   *
   * @param sz int
   */
  @Override
  final void allocate(int sz)
  {
    // The implicit super() call in each constructor already ran this override with size 1, because
    // allocate dispatches to the subclass. The constructor's own call then replaces those arrays.
    // This method must not rely on field initializers of this class, since they run only after
    // super() returns and would overwrite what it set here.
    size = sz;
    storageModes = new int[size];
    nullFlags = new boolean[size];

    strings = new String[size];

    files = new RandomAccessFile[size];
    fileDescriptors = new FileDescriptor[size];
    fileStreams = new FileInputStream[size];
    readers = new BufferedReader[size];

    offsets = new int[size];
    lengths = new int[size];
    byteData = new byte[size][];
    byteBuffers = new ByteAccumulator[size];
    filePositions = new long[size];
  }
  /**
   * reset
   *
   *
   * @param columnIndex int
   */
  @Override
  final void reset(int columnIndex)
  {
    // charsetMatch is one flag for the whole object, so resetting any single column restores the
    // constructor's default for all columns.
    charsetMatch = defaultCharsetMatch;
    storageModes[columnIndex] = STATE_RAW;
    if (byteBuffers[columnIndex] != null)
    {
      // The buffer is cleared but kept, so the next spill can reuse it.
      byteBuffers[columnIndex].clear();
    }
    byteData[columnIndex] = null;
    offsets[columnIndex] = 0;
    lengths[columnIndex] = 0;
    nullFlags[columnIndex] = false;
    if (strings[columnIndex] != null)
    {
      closeFile(columnIndex);
      strings[columnIndex] = null;
    }
  }

  /**
   * <p>Moves raw column data into the column's byte buffer so that more data
   * can be appended to it.
   * </p>
   *
   *
   * @param columnIndex int
   *
   * @exception SQLException
   */
  @Override
  final void spillToBuffer(int columnIndex) throws SQLException
  {
    if (nullFlags[columnIndex])
    {
      return;
    }

    if (storageModes[columnIndex] == STATE_RAW)
    {
      if (byteBuffers[columnIndex] == null)
      {
        // The initial capacity equals the raw length. A buffer kept by reset is reused instead.
        byteBuffers[columnIndex] = new ByteAccumulator(lengths[columnIndex]);
      }
      byteBuffers[columnIndex].append(byteData[columnIndex], offsets[columnIndex],
                                      lengths[columnIndex]);
      storageModes[columnIndex] = STATE_BUFFERED;
      // The raw fields are cleared so the value lives only in the buffer, and this block is not
      // entered again until reset.
      byteData[columnIndex] = null;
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
  @Override
  final void appendChars(int columnIndex, char[] ch, int off, int len) throws SQLException
  {
    throw new SQLException("This method should not be called by an instance of BaseCsvColumnBinary.");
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
  @Override
  final void appendBytes(int columnIndex, byte[] bytes, int offset, int count) throws SQLException
  {
    // Bytes for a NULL column are dropped.
    if (nullFlags[columnIndex])
    {
      return;
    }

    // move any data already stored for this column into the buffer
    spillToBuffer(columnIndex);
    // append new bytes to buffer
    byteBuffers[columnIndex].append(bytes, offset, count);

  }

  /**
   * setChars
   *
   *
   * @param columnIndex int
   * @param bytes char[]
   * @param offset int
   * @param count int
   *
   * @exception SQLException
   */
  @Override
  final void setChars(int columnIndex, char[] bytes, int offset, int count) throws SQLException
  {
    // This method should not be called by an instance of BaseCsvColumnBinary.
    throw new SQLException("This method should not be called by an instance of BaseCsvColumnBinary.");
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
  @Override
  final void setBytes(int columnIndex, byte[] bytes, int offset, int count) throws SQLException
  {
    if (storageModes[columnIndex] == STATE_RAW
        && lengths[columnIndex] == 0)
    {
      // The caller's byte array is kept by reference, not copied. A raw value of length 0 is
      // replaced, and anything else is appended through appendBytes.
      byteData[columnIndex] = bytes;
      offsets[columnIndex] = offset;
      lengths[columnIndex] = count;
    } else
    {
      appendBytes(columnIndex, bytes, offset, count);
    }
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
  @Override
  final void materializeString(int column, int offset, int length)
          throws SQLException
  {
    if (storageModes[column] == STATE_RAW)
    {
      try
      {
        // offset counts from the start of the value. Example: offsets 4 with offset 2 decodes from
        // byte 6. A charset name Java does not support surfaces as an SQLException.
        strings[column] = new String(byteData[column], offsets[column] + offset, length,
                                     javaCharset);
      } catch (UnsupportedEncodingException uee)
      {
        throw connection.getExceptionFactory().translateException(uee);
      }
    } else
    {
      try
      {
        strings[column] = new String(byteBuffers[column].getBuffer(), offset, length,
                                     javaCharset);
      } catch (UnsupportedEncodingException uee)
      {
        throw connection.getExceptionFactory().translateException(uee);
      }
    }
    storageModes[column] = STATE_STRING;
    // the decoded value no longer matches the server charset
    if (!serverCharset.equalsIgnoreCase(javaCharset))
    {
      // serverCharset must be set before this method runs. The flag only ever moves to false here,
      // and reset is what restores it.
      charsetMatch = false;
    }
  }

  @Override
  final void truncate(int columnIndex, int count)
  {
    if (storageModes[columnIndex] == STATE_RAW)
    {
      lengths[columnIndex] -= count;
    } else
    {
      // count bytes come off the end. Example: a buffer count of 10 with count 3 leaves 7.
      byteBuffers[columnIndex].setCount(byteBuffers[columnIndex].getCount() - count);
    }
  }

  @Override
  final long readBytes(int column, long pos, byte buf[], int bufOff, int length) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_STRING)
    {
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
        boolean found = ValueDecoder.hasByteOrderMark(byteData[column],
                                                      offsets[column],
                                                      lengths[column]);
        // chars == lengths divided by 2(chars=2bytes)
        // reduce further by 1 char if byte order mark precedes
        return (lengths[column] / 2 - ( found ? 1 : 0 ));
      } else if (storageModes[column] == STATE_BUFFERED)
      {
        boolean found = ValueDecoder.hasByteOrderMark(byteBuffers[column].getBuffer(), 0,
                                      byteBuffers[column].getCount());
        return (byteBuffers[column].getCount() / 2 - ( found ? 1 : 0 ));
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
      boolean found = ValueDecoder.hasByteOrderMark(byteData[column], offsets[column],
                                                    lengths[column]);
      // The byte count is halved and reduced by one more when a mark leads. Example: 12 bytes with
      // a mark give max 5, and pos 2 with length 10 clamps length to 3.
      int max = lengths[column] / 2 - ( found ? 1 : 0 );
      if (pos > max)
      {
        throw connection.getExceptionFactory().createWithCode(6157);
      }
      if (length > max - (int)pos)
      {
        length = max - (int)pos;
      }
      // The copy starts at offsets + pos*2, plus 2 past a mark, and covers length*2 bytes.
      // Example: offsets 0, pos 2, mark present and length 3 copy 6 bytes starting at index 6.
      ValueDecoder.copyBytes(byteData[column], offsets[column] + (((int)pos << 1) + (found ? 2 : 0)),
                      length << 1, buf, bufOff);
    } else if (storageModes[column] == STATE_BUFFERED)
    {
      boolean found = ValueDecoder.hasByteOrderMark(byteBuffers[column].getBuffer(), 0,
                                                    byteBuffers[column].getCount());
      int max = byteBuffers[column].getCount() / 2 - ( found ? 1 : 0);
      if (pos > max)
      {
        throw connection.getExceptionFactory().createWithCode(6157);
      }
      if (length > max - (int)pos)
      {
        length = max - (int)pos;

      }
      // The buffer holds the value from index 0, so no offsets term is added.
      ValueDecoder.copyBytes(byteBuffers[column].getBuffer(), ((int)pos << 1) + (found ? 2 : 0),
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

        if (length > filelen - pos)
        {
          // Example: a file length of 100 with pos 90 and length 50 clamps length to 10. The
          // stream shares the RandomAccessFile's descriptor, so the seek below sets where the read
          // starts.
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
  @Override
  final String getString(int column) throws SQLException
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
      try
      {
        // Raw and buffered bytes are decoded with javaCharset. A file is read through the reader
        // that openFile built from serverCharset.
        String val = new String(byteData[column], offsets[column],
                                lengths[column], javaCharset);
        return val;
      } catch (UnsupportedEncodingException uee)
      {
        throw connection.getExceptionFactory().translateException(uee);
      }
    }
    if (storageModes[column] == STATE_BUFFERED)
    {
      try
      {
        String val = new String(byteBuffers[column].getBuffer(), 0,
                                byteBuffers[column].getCount(), javaCharset);
        return val;
      } catch (UnsupportedEncodingException uee)
      {
        throw connection.getExceptionFactory().translateException(uee);
      }
    }
    StringBuilder sb = new StringBuilder();
    char buf[] = new char[1024];
    boolean done = false;
    while (!done)
    {
      try
      {
        // Reads to end of stream in 1024-char chunks, starting from the reader's current position.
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
  @Override
  final BigDecimal getBigDecimal(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toBigDecimal(byteData[column], offsets[column],
                                       lengths[column]);
    }
    // Any mode other than STATE_RAW is read from the buffer.
    return ValueDecoder.toBigDecimal(byteBuffers[column].getBuffer(), 0,
                                     byteBuffers[column].getCount());
  }

  /**
   * getDouble
   */
  @Override
  final double getDouble(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toDouble(byteData[column], offsets[column],
                                   lengths[column]);
    }
    return ValueDecoder.toDouble(byteBuffers[column].getBuffer(), 0,
                                 byteBuffers[column].getCount());
  }

  /**
   * getFloat
   */
  @Override
  final float getFloat(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toFloat(byteData[column], offsets[column],
                                  lengths[column]);
    }
    return ValueDecoder.toFloat(byteBuffers[column].getBuffer(), 0,
                                byteBuffers[column].getCount());
  }

  /**
   * getLong
   */
  @Override
  final long getLong(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toLong(byteData[column], offsets[column],
                                 lengths[column]);
    }
    return ValueDecoder.toLong(byteBuffers[column].getBuffer(), 0,
                               byteBuffers[column].getCount());
  }

  /**
   * getInt
   */
  @Override
  final int getInt(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toInt(byteData[column], offsets[column],
                                lengths[column]);
    }
    return ValueDecoder.toInt(byteBuffers[column].getBuffer(), 0,
                              byteBuffers[column].getCount());
  }

  /**
   * getShort
   */
  @Override
  final short getShort(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toShort(byteData[column], offsets[column],
                                  lengths[column]);
    }
    return ValueDecoder.toShort(byteBuffers[column].getBuffer(), 0,
                                byteBuffers[column].getCount());
  }

  /**
   * getBoolean
   *
   */
  @Override
  final boolean getBoolean(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      // Any nonzero byte is true, and 0 is false.
      return ValueDecoder.toByte(byteData[column], offsets[column],
                                 lengths[column]) != 0;
    }
    return ValueDecoder.toByte(byteBuffers[column].getBuffer(), 0,
                               byteBuffers[column].getCount()) != 0;
  }

  /**
   * getObjectValue
   *
   */
  @Override
  final DateTimeValue getObjectValue(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toDateTime(byteData[column], offsets[column],
                                     lengths[column]);
    }
    return ValueDecoder.toDateTime(byteBuffers[column].getBuffer(), 0,
                                   byteBuffers[column].getCount());
  }

  /**
   * getByte
   *
   */
  @Override
  final byte getByte(int column) throws SQLException
  {
    if (nullFlags[column])
    {
      throw connection.getExceptionFactory().createWithCode(6156);
    }
    if (storageModes[column] == STATE_RAW)
    {
      return ValueDecoder.toByte(byteData[column], offsets[column],
                                 lengths[column]);
    }
    return ValueDecoder.toByte(byteBuffers[column].getBuffer(), 0,
                               byteBuffers[column].getCount());
  }

}
