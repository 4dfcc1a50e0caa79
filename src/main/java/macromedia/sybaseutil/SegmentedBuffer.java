package macromedia.sybaseutil;

/**
 * Byte store made of equal segments that are allocated when first written. Sizes are given in K.
 * A growable buffer adds segments as data is appended, up to its size.
 */
public class SegmentedBuffer
{
    private static String footprint = "$Revision$";

    private static final int defaultSegmentSize = 16 << 10;

    private int segmentSize;
    private byte[][] segments;
    private long limit;
    private boolean growable;

    public SegmentedBuffer(int size)
    {
        limit = (long) size << 10;
        segmentSize = (int) Math.min(limit, defaultSegmentSize);
        segments = new byte[1][];
    }

    public SegmentedBuffer(int segmentSize, int segmentCount)
    {
        this.segmentSize = segmentSize << 10;
        limit = (long) this.segmentSize * segmentCount;
        segments = new byte[segmentCount][];
    }

    public void setGrowable(boolean growable)
    {
        this.growable = growable;
    }

    private final byte[] segmentAt(long pos)
    {
        int index = (int) (pos / segmentSize);
        if (index >= segments.length)
        {
            byte[][] grown = new byte[Math.max(index + 1, segments.length * 2)][];
            System.arraycopy(segments, 0, grown, 0, segments.length);
            segments = grown;
        }
        if (segments[index] == null)
            segments[index] = new byte[segmentSize];
        return segments[index];
    }

    /**
     * Reads up to size bytes from the source into the buffer at pos, one read per segment, and
     * stops at the first read that gives less than asked. Returns the count read.
     */
    public int fillFrom(long pos, UtilDataProvider in, int size) throws CodecException
    {
        int total = 0;
        while (size > 0 && pos < limit)
        {
            int off = (int) (pos % segmentSize);
            int len = Math.min(size, segmentSize - off);
            int read = in.readBytes(segmentAt(pos), off, len);
            if (read <= 0)
                break;
            total += read;
            pos += read;
            size -= read;
            if (read < len)
                break;
        }
        return total;
    }

    /**
     * Reads what the source gives at pos, adding segments while they are filled.
     */
    public int appendFrom(long pos, UtilDataProvider in) throws CodecException
    {
        long room = growable ? limit - pos : (long) segments.length * segmentSize - pos;
        return fillFrom(pos, in, (int) Math.min(room, Integer.MAX_VALUE));
    }

    public int copyOut(long pos, byte[] dest, int off, int len)
    {
        int total = 0;
        while (len > 0)
        {
            int segOff = (int) (pos % segmentSize);
            int count = Math.min(len, segmentSize - segOff);
            System.arraycopy(segmentAt(pos), segOff, dest, off, count);
            total += count;
            pos += count;
            off += count;
            len -= count;
        }
        return total;
    }

    /**
     * Frees the segments past the first count ones.
     */
    public void shrink(int count) throws CodecException
    {
        for (int i = count; i < segments.length; i++)
            segments[i] = null;
    }
}
