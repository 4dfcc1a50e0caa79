package macromedia.sybaseutil;

/**
 * An implementation of a buffered data reader that reads data in chunks
 * to reduce the number of read calls.
 *
 */
public class BufferedDataReader implements UtilDataProvider
{
  private static String footprint = "$Revision$";

  private int bufferSize;
  private byte[] buffer;

  /**
   * pos is the next unread index in buffer, and limit is the number of bytes the last fill
   * produced.
   */
  private int pos;

  private int limit;
  private UtilDataProvider provider;

  /**
   * With exactReads true, every request returns len; false lets a short read return less.
   */
  private boolean exactReads = true;
  private int lastEnd = 0;

  public BufferedDataReader(UtilDataProvider source)
  {
    provider = source;
    buffer = null;
    pos = 0;
    limit = 0;
    bufferSize = 1024;
  }

  private final void fill() throws CodecException
  {
    if (buffer == null)
      buffer= new byte[bufferSize];
    // The whole buffer is overwritten, so fill is called only once pos has reached limit.
    limit = provider.readBytes(buffer, 0, bufferSize);
    pos = 0;
  }

  public byte readByte() throws CodecException
  {
    if (pos == limit)
       fill();
    return buffer[pos++];
  }

  public int readBytes(byte[] dest, int offset, int len) throws CodecException
  {
    int avail = limit-pos;

    if (len > 0)
    {
      // do we have enough?
      if (len <= avail)
      {
        // enough, copy and return
        System.arraycopy(buffer, pos, dest, offset, len);
        pos += len;
        // lastEnd is the end index in dest of the bytes copied so far.
        lastEnd = offset + len;
      }
      else
      {
        // we don't have enough, copy what we have, then fill, copy, and return.
        int remaining = len;

        // Buffered bytes go out first so that order is kept.
        if (avail > 0)
        {
          System.arraycopy(buffer, pos, dest, offset, avail);
          remaining -= avail;
          pos = limit;
          lastEnd = offset + avail;
        }

        if (remaining > 0)
        {
          // now we have an empty buffer, so fill it.
          fill();

          // A short fill caps the request at what was read. An empty one sets remaining to -1,
          // which the recursive call ignores.
          if (!exactReads)
          {
            if (limit > 0)
            {
              if (limit < bufferSize)
              {
                if (remaining >= limit)
                {
                  remaining = limit; // give them what was read, if it was less than needed.
                }
              }
            }
            else
            {
              remaining = -1;
            }
          }

          // now read as many as we need, which may take several refills.
          readBytes(dest, offset + avail, remaining);
        }
      }
    }

    // pretend to read empty bytes if there are none left
    if (!exactReads && lastEnd < len)
        len = lastEnd;

    return len;
  }

  /**
   *  Discards the buffered data and resets the underlying provider.
   */
  public void reset() throws CodecException
  {
    limit = 0;
    pos = 0;
    provider.reset();
  }

  /**
   *  Passes the finish notification to the underlying provider.
   */
  public void finish() throws CodecException
  {
    provider.finish();
  }

  /**
   * Returns the number of bytes available in the buffer.
   *
   * @return the number of buffered bytes not yet read.
   */
  public int available()
  {
      return limit-pos;
  }

  /**
   * Returns whether the underlying provider is ready to provide data.
   *
   * @return boolean indicating whether or not the provider has data to provide.
   */
  public boolean isReady()
  {
      return provider.isReady();
  }
}
