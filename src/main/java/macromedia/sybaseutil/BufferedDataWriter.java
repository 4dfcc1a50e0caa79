/*
 * Collects bytes in a growable array and hands them to the wrapped consumer on flush. setPosition
 * can move the write cursor back, so later writes overwrite earlier bytes. count tracks the
 * highest position written, and that many bytes are sent. After sending, the consumer is flushed
 * and the buffer is reused from position zero.
 */
package macromedia.sybaseutil;

import java.io.PrintWriter;

public class BufferedDataWriter implements UtilDataConsumer
{
  private static String footprint = "$Revision$";

  private byte[] buffer;
  private int position;
  private int count;
  private int growSize;
  private boolean debugEnabled;
  private PrintWriter debugWriter;

  private UtilDataConsumer consumer;

  public BufferedDataWriter(UtilDataConsumer target)
  {
    consumer = target;
    position = 0;
    count = 0;
    growSize = 4096;
    debugEnabled = false;
  }

  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    // Clamps the position to 0..count, so the cursor never moves past written data.
    if (position < 0)
      this.position = 0;
    else if (position > count || position == Integer.MAX_VALUE)
      this.position = count;
    else
      this.position = position;
  }

  public void setGrowSize(int growSize)
  {
    this.growSize = growSize;
  }

  private final void ensureCapacity(int len)
  {
    int curcap = (buffer == null ? 0 : buffer.length);
    if (position + len <= curcap)
      return;

    // Adds len rounded up to a multiple of growSize, then doubles growSize: an empty buffer with
    // len 10 and growSize 4096 gets 4096 bytes, and the next growth step is 8192.
    int newcap = curcap + ((len/growSize)*growSize) + (len%growSize == 0 ? 0 : growSize);
    byte[] newbuf = new byte[newcap];
    growSize *= 2;
    // Only the first count bytes are copied, since nothing beyond count was written.
    if (buffer != null && count != 0)
      System.arraycopy(buffer, 0, newbuf, 0, count);
    buffer = newbuf;
  }

  public void writeByte(byte value) throws CodecException
  {
    ensureCapacity(1);
    buffer[position++] = value;
    if (position >= count)
      count = position;
  }

  public void writeBytes(byte[] src, int offset, int len) throws CodecException
  {
    if (len <= 0)
      return;

    ensureCapacity(len);
    System.arraycopy(src, offset, buffer, position, len);
    position += len;
    if (position > count)
      count = position;
  }

  public void flush() throws CodecException
  {
    if (debugEnabled)
    {
      debugWriter.print("\n\n*************** Writing ");
      debugWriter.print(count);
      debugWriter.print(" bytes ***************");
      for ( int idx = 0; idx < count; idx++)
      {
        if (idx % 8 == 0)
        {
          debugWriter.print("\n");
        }
        debugWriter.print(toHex(buffer[idx]) + " ");
      }
      debugWriter.print("\n***********************************************************");
      debugWriter.flush();
    }

    // Sends exactly count bytes, including any rewritten after moving the position back.
    consumer.writeBytes(buffer, 0, count);
    consumer.flush();
    position = 0;
    count = 0;
  }

  public static final String toHex(byte toEncode)
  {
    char digits[] =
    {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    }
      ;
    char[] chars =
    {
      digits[ (toEncode >> 4) & 0xf],
      digits[toEncode & 0xf]
    }
      ;
    return new String(chars);

  }
}
