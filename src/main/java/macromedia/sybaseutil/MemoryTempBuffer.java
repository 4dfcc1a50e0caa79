/*
 * The high bits of an offset choose a page and the low pageShift bits choose the byte within it.
 * Pages below memoryPages live in the pages array, which grows on demand. Pages at or above
 * memoryPages share one spillPage buffer that is written back to the temp file only when dirty.
 * Reads and writes take explicit offsets and update length and position, and append mode sends
 * every write to the end.
 */
package macromedia.sybaseutil;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Temp buffer held as pages of 2^pageShift bytes, allocated when first written. Built from a page
 * count, it keeps that many pages in memory and spills the pages past them to a temp file, read
 * and written one page at a time through spillPage.
 */
public class MemoryTempBuffer implements UtilTempBuffer
{
    private static String footprint = "$Revision$";

    TempBufferPage[] pages;
    int pageShift;
    /**
     * The page that getPage most recently returned from memory; -1 after truncate. Spilled pages
     * do not change it.
     */
    long currentPageNumber = -1;

    private long length;
    private long position;
    private boolean appendMode;
    private int memoryPages;
    private TempFile spillFile;
    private TempBufferPage spillPage;

    public MemoryTempBuffer()
    {
        this(4096);
    }

    public MemoryTempBuffer(int pageSize)
    {
        // Rounds the page size up to a power of two: 4096 gives shift 12, 5000 gives 13 (8192
        // bytes), and anything below 2 gives 1. With memoryPages at Integer.MAX_VALUE, nothing
        // ever spills.
        this(1, 32 - Integer.numberOfLeadingZeros(Math.max(pageSize, 2) - 1));
        memoryPages = Integer.MAX_VALUE;
    }

    public MemoryTempBuffer(int pageCount, int pageShift)
    {
        // With a page count, memoryPages equals the array size, so pages past it spill instead of
        // growing the array.
        pages = new TempBufferPage[Math.max(pageCount, 1)];
        this.pageShift = pageShift;
        memoryPages = pages.length;
    }

    final TempBufferPage getPage(long pageNumber, boolean create) throws CodecException
    {
        if (pageNumber >= memoryPages)
            return getSpilledPage(pageNumber);
        int index = (int) pageNumber;
        if (index >= pages.length)
        {
            if (!create)
                return null;
            TempBufferPage[] grown = new TempBufferPage[Math.max(index + 1, pages.length * 2)];
            System.arraycopy(pages, 0, grown, 0, pages.length);
            pages = grown;
        }
        if (pages[index] == null)
        {
            if (!create)
                return null;
            pages[index] = new TempBufferPage(1 << pageShift);
            pages[index].pageNumber = pageNumber;
        }
        currentPageNumber = pageNumber;
        return pages[index];
    }

    private TempBufferPage getSpilledPage(long pageNumber) throws CodecException
    {
        if (spillFile == null)
        {
            spillFile = new TempFile();
            spillFile.open("lob_");
            spillPage = new TempBufferPage(1 << pageShift);
        }
        if (spillPage.pageNumber != pageNumber)
        {
            if (spillPage.dirty)
                spillFile.writeAt((spillPage.pageNumber - memoryPages) << pageShift, spillPage.data);
            // Cleared first, so any part that the read leaves unfilled is zero rather than the
            // previous page's bytes.
            java.util.Arrays.fill(spillPage.data, (byte) 0);
            spillFile.readAt((pageNumber - memoryPages) << pageShift, spillPage.data);
            spillPage.pageNumber = pageNumber;
            spillPage.dirty = false;
        }
        return spillPage;
    }

    public long getLength()
    {
        return length;
    }

    public int writeByteAt(long offset, byte value) throws CodecException
    {
        if (appendMode)
            offset = length;
        TempBufferPage page = getPage(offset >> pageShift, true);
        // Example with shift 12: offset 5000 is page 1, byte 904. A write past the end leaves the
        // pages in between as gaps and moves length to just past the byte written.
        page.data[(int) (offset & ((1 << pageShift) - 1))] = value;
        page.dirty = true;
        position = offset + 1;
        if (position > length)
            length = position;
        return 1;
    }

    public int writeBytesAt(long offset, byte[] values, int off, int len) throws CodecException
    {
        if (appendMode)
            offset = length;
        int pageSize = 1 << pageShift;
        int remaining = len;
        while (remaining > 0)
        {
            TempBufferPage page = getPage(offset >> pageShift, true);
            int pageOff = (int) (offset & (pageSize - 1));
            int count = Math.min(remaining, pageSize - pageOff);
            System.arraycopy(values, off, page.data, pageOff, count);
            page.dirty = true;
            offset += count;
            off += count;
            remaining -= count;
        }
        position = offset;
        if (position > length)
            length = position;
        return len;
    }

    public byte readByteAt(long offset) throws CodecException
    {
        if (offset < 0 || offset >= length)
            throw new CodecException(1001);
        // create is true, so a page inside the length that was never written (a gap left by a
        // write past the end) is made on demand instead of coming back null.
        TempBufferPage page = getPage(offset >> pageShift, true);
        return page.data[(int) (offset & ((1 << pageShift) - 1))];
    }

    /**
     * Returns the count of bytes copied, 0 at or past the end.
     */
    public int readBytesAt(long offset, byte[] values, int off, int len) throws CodecException
    {
        int pageSize = 1 << pageShift;
        // Clamped to the bytes left: with length 10, offset 8 and len 5, it copies 2.
        int remaining = (int) Math.max(0, Math.min(len, length - offset));
        int total = remaining;
        while (remaining > 0)
        {
            TempBufferPage page = getPage(offset >> pageShift, true);
            int pageOff = (int) (offset & (pageSize - 1));
            int count = Math.min(remaining, pageSize - pageOff);
            System.arraycopy(page.data, pageOff, values, off, count);
            offset += count;
            off += count;
            remaining -= count;
        }
        return total;
    }

    public InputStream openInput()
    {
        return new PagedInputStream(this);
    }

    public OutputStream openOutput()
    {
        return new TempBufferOutputStream(this);
    }

    public void truncate(int newLength) throws CodecException
    {
        // Only shrinks; a newLength at or past the current length keeps it.
        if (newLength < length)
            length = newLength;
        if (position > length)
            position = length;
        // Pages still holding data, rounded up: length 5000 with shift 12 keeps pages 0 and 1.
        int keep = (int) ((length + (1 << pageShift) - 1) >> pageShift);
        for (int i = keep; i < pages.length; i++)
            pages[i] = null;
        if (spillFile != null)
        {
            if (spillPage.pageNumber >= keep)
                spillPage.reset();
            // The file keeps only the spilled pages below keep: with 4 memory pages and keep 6,
            // that is two pages' worth.
            spillFile.setLength((long) Math.max(keep - memoryPages, 0) << pageShift);
        }
        currentPageNumber = -1;
    }

    public void clear() throws CodecException
    {
        truncate(0);
    }

    public void seek(long pos)
    {
        position = pos;
    }

    public void setAppendMode(boolean flag)
    {
        appendMode = flag;
    }

    public long getPosition()
    {
        return position;
    }
}
