package macromedia.jdbcsnoopsybase;

import java.io.IOException;
import java.io.InputStream;

/**
* Stream that can be used for reading data for tracing.
*/
class TraceInputStream extends InputStream
{
    private static String footprint = "$Revision$";

    /**
     * Socket that is being traced.
     */ 
    private TracingSocket socket;
    private int markPosition = 0;
    /**
     * Reused one-byte buffer so that single-byte reads can be traced through the same path as
     * buffer reads.
     */
    private byte singleByte[] = new byte[1];

    /**
     * Construct the stream used to trace input.
     *
     * @param socket socket for which input tracing is done.
     */
    TraceInputStream(TracingSocket socket) 
    {
    	this.socket = socket;
    }
 
    /**
     * Read a byte.
     */
     @Override
     public int read() throws IOException 
     {
     	// Ends any pending send block first, so a switch from sending to receiving closes the send
     	// trace with its byte count.
     	socket.resetDirection();
     	int value = socket.in.read();
     	if (value == -1) 
     	{
             // End of stream is passed on without tracing anything.
             return -1;
     	}
     	singleByte[0] = (byte) value;
     	socket.traceBytes(TracingSocket.P_IN, singleByte, 0, 1);
    	return value;
     }

    /**
     * Read a buffer of bytes.
     */
    @Override
    public int read(byte buffer[], int start, int maxLength) throws IOException 
    {
    	socket.resetDirection();
    	int length = socket.in.read(buffer, start, maxLength);
    	if (length == -1) 
    	{
            return -1;
    	}
    	// Only the bytes actually read are traced, which may be fewer than maxLength.
    	socket.traceBytes(TracingSocket.P_IN, buffer, start, length);
    	return length;
    }

    /**
     * Read a buffer of bytes.
     */
    @Override
    public int read(byte buffer[]) throws IOException 
    {
    	return read(buffer, 0, buffer.length);
    }

    @Override
    public int available() throws IOException 
    {
    	return socket.in.available();
    }


    /**
     * Mark, skip and close go straight to the socket stream. Skipped bytes are never traced, and
     * reset also goes straight to the socket stream.
     */
    @Override
    public void mark(int len) 
    {
    	socket.in.mark(len);
    }

    @Override
    public boolean markSupported() 
    {
    	return socket.in.markSupported();
    }

    @Override
    public void reset() throws IOException 
    {
    	socket.in.reset();
    }

    @Override
    public long skip(long n) throws IOException 
    {
    	return socket.in.skip(n);
    }

    @Override
    public void close() throws IOException 
    {
    	socket.in.close();
    }

}
