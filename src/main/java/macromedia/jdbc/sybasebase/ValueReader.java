/*
 * Reads the typed fields that a BaseData readValue needs, in the order that its writeValue wrote
 * them. BinaryDateTimeData, for example, reads an int length, then that many bytes, an int scale
 * and a boolean.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

public interface ValueReader {
  boolean readBoolean() throws SQLException;
  
  byte readByte() throws SQLException;
  
  double readDouble() throws SQLException;
  
  float readFloat() throws SQLException;
  
  void readBytes(final byte[] p0, final int p1, final int p2) throws SQLException;
  
  int readInt() throws SQLException;
  
  long readLong() throws SQLException;
  
  short readShort() throws SQLException;
  
  String readString() throws SQLException;
  
  InputStream readStream() throws SQLException;
  
  Reader readCharacters() throws SQLException;
  
  ClobBase readArray() throws SQLException;
  
  LobStream readStruct() throws SQLException;
}
