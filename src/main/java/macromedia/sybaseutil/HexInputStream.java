/*
 * Exposes a byte stream as uppercase hex text: it returns two digit characters per source byte,
 * high nibble first, and -1 once the source ends.
 */
package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;

public class HexInputStream extends InputStream
{
  private static String footprint = "$Revision$";
  InputStream source;

  private int current;
  private int nibblePhase;

  private final String hexDigits = "0123456789ABCDEF";

  public HexInputStream(InputStream in)
  {
    source = in;
    current = 0;
    nibblePhase = 0;
  }

  public int read() throws IOException
  {
    int nibble;
    int result = -1;

    // A new byte is read only at the start of each pair, and never again once -1 has been seen.
    if (nibblePhase == 0)
    {
        if (current != -1)
            current = source.read();
    }

    if (current != -1)
    {
      if (nibblePhase == 0)
      {
        nibble = current >> 4;
        nibblePhase = 1;
      }
      else // nibblePhase == 1
      {
        nibble = current & 0xf;
        nibblePhase = 0;
      }
      // Example: source byte 0xA5 gives 'A' and then '5'.
      result = hexDigits.charAt(nibble);
    }
    return result;

  }
}
