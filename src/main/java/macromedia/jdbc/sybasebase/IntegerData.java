/*
 * Passes the connection and the fixed code 5 to LongValue, adding nothing else.
 */
package macromedia.jdbc.sybasebase;

public class IntegerData extends LongValue {
  private static String footprint = "$Revision$";
  
  public IntegerData(final BaseConnection baseConnection) {
    super(baseConnection, 5);
  }
}
