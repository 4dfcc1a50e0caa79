package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements an input stream for reading from temporary buffers that
 * employ paging.
 */
public class PagedInputStream extends InputStream {

// -- Debugging --

    private static String footprint = "$Revision$";
    
    
// -- Fields --
    
    /** 
     * The temp buffer on which this stream is open
     */
    private MemoryTempBuffer source;
    
    /** 
     * The current stream position
     */
    private int position;
    
    /** 
     * The length of the temp buffer
     */
    private long length;
    
    /** 
     * The mark stream position
     */
    private int markPosition = 0;
    
    /** 
     * The marked offset within the marked page
     */
    private int markPage;
    /**
     * Page that was current when mark() was called, restored together with markPage.
     */
    private TempBufferPage markBuffer;
    
    /** 
     * The current offset within the current page
     */
    private int pageOffset;
    
    /** 
     * The current page
     */
    private TempBufferPage currentPage;
    
// -- Public Interface --

    /**
     * Creates a new input stream to read from the given temp buffer.
     * @param source	The paged temp buffer to which this stream should be open.
     */
    public PagedInputStream(MemoryTempBuffer source) {
        this.source = source;
        position = 0;
        length = source.getLength();
        // -1 means no page is loaded yet, so the first read calls nextPage().
        pageOffset = -1;
        markPage = -1;
    }
    
    /**
     * Return a single byte from the temp buffer.
     */
    public int read() throws IOException {
        if(position == length)
            return -1;
        try {
        	// Pages are fetched lazily when the offset reaches the end of the current page.
        	if ((pageOffset==-1) || (pageOffset == currentPage.data.length)) {
        		nextPage();
        	}
        	byte b = currentPage.data[pageOffset++];
        	position++;
            return ((int)b&0xff);
        } 
        catch(CodecException ce) {
            throw new IOException(ce.getMessage());
        }
        catch(NullPointerException npe) {
            throw new IOException(
                errorMessage(1017));
        }
    }
    
    /**
     * Fills the given buffer.
     */
    public int read(byte buf[]) throws IOException {
        return read(buf, 0, buf.length);
    }
    
    /**
     * Fills the given buffer.
     */
    public int read(byte buf[], int off, int len) throws IOException {
        // Zero-length reads at end of data return -1, not 0.
        if(position == length)
            return -1;
            
        try {
        	long toRead;
        	if (len > (length-position)) {
        		toRead = (length-position);
        	}
        	else {
        		toRead = len;
            }
            if (toRead == 0) {
                return 0;
            }
        	if ((pageOffset==-1) || (pageOffset == currentPage.data.length)) {
        		nextPage();
         	}
         	int orgOff = off;
         	while (toRead>0) {
         		// Copies at most up to the page end, then moves to the next page. For example, 10
         		// bytes with 4 left on the page copy 4, then 6 from the next page.
         		int eop = currentPage.data.length-pageOffset;
         		if (toRead>eop) {
                    System.arraycopy(currentPage.data, pageOffset, buf, off, eop);
                    position += eop;
                    off += eop;
                    toRead -= eop;
                    nextPage();
         		}
         		else {
                    System.arraycopy(currentPage.data, pageOffset, buf, off, (int)toRead);
                    position += toRead;
                    off += (int)toRead;
                    pageOffset += (int)toRead;
                    toRead = 0;
                }
            } 
            return (off-orgOff);
        } 
        catch(CodecException ce) {
            throw new IOException(ce.getMessage());
        }
        catch(NullPointerException npe) {
            throw new IOException(
                errorMessage(1017));
        }
    }
    
    /**
     * Skips over remaining data.
     */
    public long skip(long n) {
        long toSkip;
        if(n > (length - position)) {
            toSkip = (length - position);
        }
        else {
            toSkip = n;
        }
        
        if(toSkip == 0)
            return 0;
        
    	// If loading a page fails, the bytes skipped so far are returned instead of an exception.
    	if ((pageOffset==-1) || (pageOffset == currentPage.data.length)) {
    		try {
                nextPage();
    		} catch(CodecException ce) {
    			return 0;
    		}
    	}
        long savedSkip = 0;
    	while (toSkip>0) {
    		int eop = currentPage.data.length-pageOffset;
    		if (toSkip>eop) {
                position += eop;
                savedSkip += eop;
                toSkip -= eop;
                try {
                     nextPage();
                } catch(CodecException ce) {
                    return savedSkip;
                }
    		}
    		else {
                position += (int)toSkip;
                pageOffset += (int)toSkip;
                savedSkip += toSkip;
                toSkip = 0;
            }
        } 
        return savedSkip;
    }
    
    /**
     * Dispose of internal resources used by this stream.
     */
    public void close ( ) throws IOException {
        source = null;
        position = -1;
        length = 0;
        markBuffer = null;
        currentPage = null;
    }
    
    /**
     * Reset the position of the stream back to the given mark.
     */
    public void reset() {
        position = markPosition;
        // Length is refreshed because the buffer may have grown since this stream was opened.
        length = source.getLength();
        if (markPage == -1) {
            pageOffset = -1;
            currentPage = null;
        }
        else {
            pageOffset = markPage;
            currentPage = markBuffer;
        }
    }
    
    /**
     * Marks the current position in the buffer.
     */
    public void mark(int readAheadLimit) {
        markPosition = position;
        markPage = pageOffset;
        markBuffer = currentPage;
    }
    
    /**
     * Returns true, mark is supported.
     */
    public boolean markSupported() {
        return true;
    }
    
// -- Private methods --
    
    /**
     * Return error message.
     */
    private final String errorMessage(int errorCode) {
        return (new CodecException(errorCode)).getMessage();
    }

    /**
     * Return number of bytes available in stream.
     */
    public int available() {
        // After close(), position is -1 and length 0, so this returns 1.
        return (int)(length-position);
    }


    /**
     * Advance to the next page.
     */
	final void nextPage() throws CodecException {

        // Page number is the position shifted by the page size exponent; with a shift of 12,
        // position 8192 is page 2. The source's current page is reused only when its slot still
        // holds that page.
        long newPageNo = position >> source.pageShift;
        
        if (source.currentPageNumber == newPageNo &&
            source.pages[(int)source.currentPageNumber].pageNumber == newPageNo) {
            currentPage = source.pages[(int)source.currentPageNumber];
        } else {
            currentPage = source.getPage(newPageNo, true);
        }

		pageOffset = 0;
	}
}
