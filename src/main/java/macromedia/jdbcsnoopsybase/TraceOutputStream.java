package macromedia.jdbcsnoopsybase;

import java.io.IOException;
import java.io.OutputStream;

/**
* Output stream used for writing data to be traced.
*/
class TraceOutputStream extends OutputStream
{
	private static String footprint = "$Revision$";

	/**
	* Socket being traced.
	*/
	private TracingSocket socket;
	/**
	 * Reused one-byte buffer for tracing single-byte writes; it is not thread-safe.
	 */
	private byte singleByte[] = new byte[1];

	/**
	* Construct the stream used for tracing output.
	*
	* @param socket Socket for which output is being traced.
	*/
	TraceOutputStream(TracingSocket socket) 
	{
		this.socket = socket;
	}

	@Override
	public void write(int b) throws IOException
	{
		singleByte[0] = (byte)b;
		// The bytes are traced before they are sent, so a write that fails still shows up in the
		// trace.
		socket.traceBytes(TracingSocket.P_OUT, singleByte, 0, 1);
		socket.out.write(b);
	}

	@Override
	public void write(byte buffer[], int start, int length) throws IOException 
	{
		// The whole range is traced even if the underlying write then throws.
		socket.traceBytes(TracingSocket.P_OUT, buffer, start, length);
		socket.out.write(buffer, start, length);
	}

	@Override
	public void write(byte buffer[]) throws IOException 
	{
		write(buffer, 0, buffer.length);
	}

	@Override
	public void flush() throws IOException 
	{
		socket.out.flush();
	}

	@Override
	public void close() throws IOException 
	{
		socket.out.close();
	}
}
