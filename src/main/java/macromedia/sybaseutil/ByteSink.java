package macromedia.sybaseutil;

/**
* Buffers bytes read from a source provider and supports pushing
* bytes back.
*/
public class ByteSink implements UtilDataProvider
{
    static String footprint = "$Revision$";

    int bufferSize;
    UtilDataProvider source;
    CircularBuffer spool;

    private byte[] singleByte = new byte[1];
    private byte[] pushbackBuffer;
    private int pushbackCount;

	/**
	 * The spool is not created here; the first flushToSource that finds the source ready creates
	 * it, sized by bufferSize.
	 */
	public ByteSink(UtilDataProvider source, int bufferSize) 
    {
	    this.bufferSize = bufferSize;
        this.source = source;
	    spool = null;
        pushbackBuffer = null;
    }

    /**
     * Pushed-back bytes form a stack, so the last byte unread is the first read back. The array
     * starts at 10 bytes and grows by 10 when full, for example from 10 to 20.
     */
    public void unread(byte b) throws CodecException
    {
	    if (pushbackBuffer == null) 
        {
            pushbackBuffer = new byte[10];
            pushbackCount = 0;
        }
        else if (pushbackCount == pushbackBuffer.length) 
        {
            byte[] newBuffer = new byte[pushbackCount + 10];
            System.arraycopy(pushbackBuffer,0,newBuffer,0,pushbackCount);
            pushbackBuffer = newBuffer;
        }
        pushbackBuffer[pushbackCount++] = b;
    }

    /** 
     * Fills the spool from the data source. Returns true without reading
     * if the source is not ready.
     */
    public boolean flushToSource() throws CodecException
    {
        // When the source is not ready, nothing is read and no spool is made. A true result then
        // does not mean data arrived.
        if (!isReady())
        {
            return true;
        }

        if (spool == null) 
        {
            spool = new CircularBuffer(bufferSize);
        }

        return spool.fill(source);
    }

    /**
     * Pushback is read first, then the spool, then the source, so unread bytes always come before
     * buffered ones.
     */
    public byte readByte() throws CodecException
    {                    
        if (pushbackCount > 0)
        {
            return pushbackBuffer[--pushbackCount];
        }
        else if (spool != null && spool.available() > 0)
        {
            spool.read(singleByte,0,1);
            return singleByte[0];
        } 
        else
        {
            return source.readByte();
        }
    }

    /**
    * Returns as many bytes as possible, up to 'count'. 
    * The read will stop early if no more data is available
    * and at least one byte has been read. 
    *
    * Note that this means that a return value less than 'count' could
    * either indicate that the input was exhausted or that it will
    * potentially return more data in the future.
    */
    public int readBytes(byte[] byteArray, int start, int count) 
        throws CodecException
    {
        if (count <= 0)
        {
            return 0;
        }

        int result = 0;       
        int pushed = 0;

        // Read from the pushback buffer.
        if (pushbackCount > 0) 
        {
            int n = Math.min(count,pushbackCount);
            for (int i = 0; i < n; i++)
            {
                byteArray[start+i] = pushbackBuffer[--pushbackCount];
            }
            count -= n;
            start += n;
            pushed = n;
        }

        // Read from the spool.
        if (count > 0 && spool != null && spool.available() > 0)
        {
            result += spool.read(byteArray,start,count);
            count -= result;
        }

        // Read from the source.
        if (count > 0)
        {    
            // A CodecException with code 1001 is only rethrown if no
            // bytes were read; otherwise the bytes read so far are returned.
            
            boolean should_throw = false;
            
            try {
                result += source.readBytes(byteArray,start+result,count);
            } catch (CodecException ex) {

                // Code 1001 is swallowed when any bytes were already gathered, so the bytes gathered
                // so far are returned. Any other code, or 1001 with nothing gathered, propagates.
                if ((ex.getErrorCode() == 1001) && (result + pushed != 0))
                    should_throw = false;
                else
                    should_throw = true;

                if (should_throw)
                    throw ex;
            }
        }
        return result + pushed;
    }
        
    /**
     * Pushback and spool contents are dropped before the source resets, so no stale bytes survive
     * the reset.
     */
    public void reset() throws CodecException 
    {
        if (spool != null) 
        {
            spool.clear();
        }
        pushbackCount = 0;
        source.reset();
    }

    public void finish() throws CodecException
    {
        source.finish();
    }

    public boolean isReady()
    {
        return source.isReady();
    }
}// end of ByteSink
