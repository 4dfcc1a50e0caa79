package macromedia.sybaseutil;

/**
 *  This class implements a multi-segment circular buffer that grows as
 *  necessary when unbounded.
 *
 **/
public class CircularBuffer
{
  /**
   * In fixed mode, readPos and writePos are offsets in 0..capacity that wrap at capacity. The
   * empty flag tells a full buffer from an empty one when the two are equal.
   */
  static String footprint = "$Revision$";

  /* buffer segments */
  SegmentedBuffer segments;

  /** Read position in the buffer */
  long readPos;

  long writePos;
  boolean empty;
  boolean unbounded;
  int capacity;

  /*
   * Creates a circular buffer that can read from a source and write to a target
   * (one writer, one reader). SIZE is in K, and specifies a fixed capacity.
   * If an invalid size is given, the buffer will be unbounded, growing as
   * necessary.
   *
   * @param size the buffer size in K, or <= 0 if the buffer is to be unbounded.
   */
  public CircularBuffer(int size)
  {
    // size is in K. 2097152 << 10 is 2^31 and no longer fits an int, so such sizes become
    // unbounded.
    if (size <= 0 || size >= 2097152)
      unbounded = true;
    else
      {
        unbounded = false;
        // For example, 64 gives 65536 bytes.
        capacity = size << 10;
      }
    clear();
    // Segments are allocated on the first fill, not here.
    segments = null;
  }

  /**
   * gets the number of bytes that can be read off the buffer at this moment.
   *
   * @return the number of bytes available.
   */
  public long available()
  {
    if (empty)
      return 0;
    if (writePos > readPos)
      return writePos - readPos;
    // For wrapped data, capacity 1024, readPos 1000 and writePos 24 give 48 bytes. Equal positions
    // while not empty mean the buffer is full.
    return capacity - readPos + writePos;
  }

  /**
   * Reads available data from a given source, and stores it in its buffer
   * for later retrieval with a call to read(). It will fill all available
   * capacity (unless the source yields less data than the available storage),
   * including allocating new buffer pages if the buffer is unbounded.
   *
   * @param in
   *            the source from which to read.
   * @return true, if the input buffer is drained, false if the source still
   *         contains data but the buffer is full.
   * @exception CodecException
   *                from underlying read calls.
   */
  public boolean fill(UtilDataProvider in) throws CodecException
  {
    if (segments == null)
      segments = createBuffer();

    int rsize = 0;

    // Filling a growable buffer is easy.
    if (unbounded)
      {
        // An unbounded buffer appends at writePos and always returns true, since it never becomes
        // full.
        int add = segments.appendFrom(writePos, in);
        if (add
            != 0)
            {
              writePos += add;
              empty = false;
            }
          return true;
      }

    // This is a fixed-size buffer.
    // First deal with rather uninteresting cases.
    else if (available() == capacity)
      {
        // BUSY: No more data to fill in here.
        return false;
      }
    else if (available() == 0)
      {
        // EMPTY: Fill in one contiguous chunk.
        int size = capacity;
        // An empty buffer restarts at index 0, so the whole capacity fills as one contiguous
        // chunk.
        int read = segments.fillFrom(0, in, size);
        if (read
            > 0)
            empty = false;
        readPos = 0;
        writePos = Math.max(read, 0);
        // false means the buffer is full; true means the source gave less than requested.
        if (read == size)
          {
            return false;
          }
        return (read >= 0);
      }

    // At this point, we know we have a partially filled buffer.
    // This is the circ buffer case - check the write pointer first.
    if (readPos < writePos)
      {
        // The data is unwrapped, so the tail from writePos to capacity is filled first, then the
        // fill wraps to the front.
        if (writePos < capacity)
          {
            // There is data in the front part, so we can fill out the back
            // part.
            int toFill = (int) (capacity - writePos);
            rsize = segments.fillFrom(writePos, in, toFill);
            writePos += rsize;
            // A short read ends the fill, and the front is not tried.
            if (rsize != toFill)
              {
                return rsize >= 0;
              }
          }

        // readPos 0 leaves no free space at the front.
        if (readPos > 0)
          {
            // There is room at the beginning.
            // Otherwise we are at capacity.
            int toFill = (int) readPos;
            int read = segments.fillFrom(0, in, toFill);
            rsize += read;
            // writePos wraps to the count written at the front.
            writePos = read;
            if (read != toFill)
              {
                return read >= 0;
              }
          }

        // All done.
        return false;
      }

    else
      {
        // Just the back part is open.
        int toFill = (int) (readPos - writePos);
        // The data wraps, so the free space lies between writePos and readPos.
        int read = segments.fillFrom(writePos, in, toFill);
        writePos += read;
        if (read == toFill)
          {
            return false;
          }
        return read >= 0;
      }
  }

  /**
   * Copies the data found in the buffer into DEST. If the output buffer is not
   * big enough to accept the available data, then only as much as will fit is
   * copied. The data are consumed from the buffer by the time of return. The
   * caller should check on available() after this call to see if there might
   * be more data left on the buffer.
   *
   * @return number of bytes consumed.
   *
   * @param dest
   *            the buffer into which to place the data.
   * @param off
   *            the start offset within dest at which the writer shall start.
   * @param max
   *            maximum number of bytes to read.
   * @exception CodecException
   *                from underlying read calls.
   */
  public int read(byte[] dest, int off, int max) throws CodecException
  {
    int count = 0;
    if (max == 0)
      return 0;
    if (empty)
      {
        // EOF
        return 0;
      }
    // Never copies more than is stored.
    if (max > available())
      max = (int) available();
    if (readPos < writePos)
      {
        int read = segments.copyOut(readPos, dest, off, max);
        readPos += read;
        count += read;
      }
    else
      {
        int len = 0;
        // The first copy stops at capacity, and the rest comes from index 0. For example, capacity
        // 1024, readPos 1000 and max 48 copy 24 then 24.
        if (max < capacity - readPos)
          len = max;
        else
          len = (int) (capacity - readPos);
        int read = segments.copyOut(readPos, dest, off, len);
        int remaining = max - read;
        readPos += read;
        count += read;
        if (readPos == capacity)
          readPos = 0;
        if (remaining > 0)
          {
            read = segments.copyOut(readPos, dest, off + read, remaining);
            readPos += read;
            count += read;
          }
      }

    // Reset buffer to start read and write at ground position.
    if (readPos == writePos)
      clear();
      return count;
  }

  /**
   * Empties the buffer. Does not reset capacity, just ditches the old data. Some
   * buffer space may be freed (returned to the system)
   */
  public void clear()
  {
    readPos = 0;
    writePos = 0;
    empty = true;
    if (segments != null)
      {
        try
          {
            // A shrink failure is ignored, since the buffer is logically empty anyway.
            segments.shrink(1);
          }
        catch (CodecException ce)
          {
            // Ignore this error
          }
      }
  }

  /**
   * Allocates and returns an init'd buffer
   *
   */
  private final SegmentedBuffer createBuffer()
  {
    SegmentedBuffer ret = null;
    // capacity stays 0 for unbounded buffers, so they always take this branch.
    if (unbounded && capacity == 0)
      {
        ret = new SegmentedBuffer(2097152);
        ret.setGrowable(true);
      }
    else
      {
        // pagesUsed equals the size in K.
        int pagesUsed = capacity / 1024;
        int segsize;
        int pages;

        /*
         * Choose a reasonable segment size, which is (capacity/1024) split on 2
         * factor.
         */
        if (pagesUsed % 2 != 0)
          {
            // An odd count is not split: segsize takes the whole count and pages is 1.
            segsize = pagesUsed;
            pages = 1;
          }
        else
          {
            int index;

            /*
             * Determine the largest power of 2 dividing the page count, up to
             * maximum 32
             */
            for (index = 1; index < 6; index++)
              {
                // + binds tighter than <<, so this is 1 << (index + 1), testing 4, 8, 16, 32 and
                // 64.
                int test = 1 << index + 1;
                if (pagesUsed % test != 0)
                  {
                    break;
                  }
              }
            // Divide out largest mult of 2 greater than 1
            pages = 1 << index;
            // pages is the largest tested power of two dividing the count, so 24 gives pages 8 and
            // segsize 3. segsize * pages always equals pagesUsed.
            segsize = pagesUsed / pages;
          }
        ret = new SegmentedBuffer(segsize, pages);
        if (unbounded)
          {
            ret.setGrowable(true);
          }
        else
          {
            ret.setGrowable(false);
          }
      }
      return ret;
  }

}
