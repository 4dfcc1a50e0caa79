/*
 * Static helpers that copy, slice and join byte arrays into new arrays; null or negative arguments
 * return null or an input array instead of a new copy.
 */
package macromedia.sybaseutil;

public class ByteArrayUtil
{
  private static String footprint = "$Revision$";

  /**
   * Creates a new array starting with the specified array
   */
  public static byte[] copyOf(byte[] original, int newLength)
  {
    if ((original != null) && (newLength >= 0))
    {
      // The copy is truncated or zero-padded to newLength: copying 3 bytes to length 5 leaves two
      // trailing zero bytes.
      byte[] result = new byte[newLength];
      System.arraycopy(original, 0, result, 0, Math.min(original.length,
          newLength));
      return result;
    }
    else
    {
      return original;
    }
  }

  /**
   * Creates a new array from the index range supplied
   */
  public static byte[] copyRange(byte[] original, int startIndex, int len)
  {
    if ((original != null) && (startIndex >= 0) && (len >= 0))
    {
      byte[] result = new byte[len];
      System.arraycopy(original, startIndex, result, 0, len);
      return result;
    }
    else
    {
      return null;
    }
  }

  public static byte[] concat(byte[] src1, byte[] src2)
  {
    // When either side is null, the other array itself is returned, not a copy.
    if (src1 == null)
      return src2;
    if (src2 == null)
      return src1;
    byte[] result = new byte[src1.length + src2.length];
    System.arraycopy(src1, 0, result, 0, src1.length);
    System.arraycopy(src2, 0, result, src1.length, src2.length);
    return result;
  }

}
