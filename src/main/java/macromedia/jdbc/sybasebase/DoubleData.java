/*
 * Builds a FloatValue under internal type code 6 for the given connection.
 */
package macromedia.jdbc.sybasebase;

public class DoubleData extends FloatValue {
  private static String footprint = "$Revision$";
  
  public DoubleData(final BaseConnection baseConnection) {
    super(baseConnection, 6);
  }
}
