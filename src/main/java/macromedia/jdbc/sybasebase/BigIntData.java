/*
 * Passes the connection and the fixed code 7 to DoubleValue, adding nothing else.
 */
package macromedia.jdbc.sybasebase;

public class BigIntData extends DoubleValue {
  private static String footprint = "$Revision$";
  
  public BigIntData(final BaseConnection baseConnection) {
    super(baseConnection, 7);
  }
}
