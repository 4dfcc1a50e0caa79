/*
 * A Counter whose count is always zero, shared through the static ZERO instance.
 */
package macromedia.jdbc.sybasebase;

public class ZeroCounter implements Counter {
  private static String footprint = "$Revision$";
  public static final ZeroCounter ZERO;
  
  public int count() {
    return 0;
  }
  
  static {
    ZERO = new ZeroCounter();
  }
}
