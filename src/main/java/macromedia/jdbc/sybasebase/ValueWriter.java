/*
 * Provides the typed calls that BaseData writeValue methods use: primitives, byte ranges, strings,
 * streams, characters and lob objects. DateData2 writes a boolean null flag, then a long time,
 * while BinaryDateTimeData writes an int length, with -1 for null, ahead of its bytes.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Serializes values field by field; every BaseData writeValue layout must be matched by the
 * ValueReader calls in its readValue.
 */
public interface ValueWriter {
  void writeShort(final short p0) throws SQLException;
  
  void writeInt(final int p0) throws SQLException;
  
  void writeLong(final long p0) throws SQLException;
  
  void writeByte(final byte p0) throws SQLException;
  
  void writeBytes(final byte[] p0, final int p1, final int p2) throws SQLException;
  
  void writeBoolean(final boolean p0) throws SQLException;
  
  void writeDouble(final double p0) throws SQLException;
  
  void writeFloat(final float p0) throws SQLException;
  
  void writeString(final String p0) throws SQLException;
  
  void writeStream(final InputStream p0, final boolean p1) throws SQLException;
  
  void writeStruct(final LobStream p0) throws SQLException;
  
  void writeCharacters(final Reader p0) throws SQLException;
  
  void writeArray(final ClobBase p0) throws SQLException;
}
