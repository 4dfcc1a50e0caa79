/*
 * Passes the connection and the fixed code 4 to IntValue, adding nothing else.
 */
package macromedia.jdbc.sybasebase;

public class FloatData extends IntValue {
  private static String footprint = "$Revision$";
  
  public FloatData(final BaseConnection baseConnection) {
    super(baseConnection, 4);
  }
}
