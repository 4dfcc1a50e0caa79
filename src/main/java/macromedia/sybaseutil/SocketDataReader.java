package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
* Class used to read data
* through a socket connection.
*/
public class SocketDataReader implements UtilDataProvider {
// -- Debugging --

	private static String footprint = "$Revision$";

// -- Fields --


	/**
	 * The socket stream from which data can be received.
	 */
	private Socket socket;

	/**
	 * The number of bytes returned by the last buffered read.
	 */
	int bytesRead = 1024;

	/**
	 * The input stream used for reading bytes.
	 */
	private InputStream inputStream = null;	
	
	/**
	 * Read offset, set to zero on creation.
	 */
	private int offset;
	
// -- Public Interface --
	
	/**
	 * Create a new socket provider for reading from the socket stream.
	 */
	public SocketDataReader(Socket s) {
		socket = s;
		offset = 0;
	}
	
	private final InputStream getStream() throws IOException {
		if (inputStream == null) {
			inputStream = socket.getInputStream();
		}
		return inputStream;
	}
	/**
	 * Fetch a byte from the data source through the socket connection.
	 */
	public byte readByte()
		throws CodecException {
			int value;

			try {
				value = getStream().read();
				// End of stream is an error here, since callers expect a byte to be present.
				if (value == -1) {
					throw new CodecException
						(1018,
						 CodecException.formatMessage
						 (1002, ""));
				}
			}
			catch (InterruptedIOException iio) {
				// A read timeout gets its own code, 1029, distinct from other I/O failures.
				throw new CodecException(1029);
			}
			catch (IOException ioe) {
				throw new CodecException(1018, ioe.getMessage());
			}

			return (byte)value;
		}

	/**
	 * Fetch a sequence of bytes from the data source through the socket connection.
	 * @param buffer	A storage buffer into which the data is placed.
	 * @param offset	The offset within the buffer of the first byte to receive
		the data.
	 * @param length	The maximum number of bytes to return.
	 * @return the actual number of bytes placed into {@code buffer}. This may be
	 * 	less than the requested number of bytes {@code length} if fewer bytes
	 * are available.
	 */
	public int readBytes(byte buffer[],
		int offset,
		int length) throws CodecException {
			if (length<=0) {
				return 0;
			}
			try {
				// bytesRead is kept between calls because reset() uses it to decide whether more
				// data may follow.
				bytesRead = getStream().read(buffer,offset,length);
				if (bytesRead==-1) {
                    throw new CodecException(1018,
                                             CodecException.formatMessage(
                                                 1002,
                                                 ""));
				} else {
					return bytesRead;
				}
			}
			catch (InterruptedIOException iio) {
				throw new CodecException(1029 );
			}
			catch (IOException ioe) {
				throw new CodecException(1018, 
										 ioe.getMessage());
			}
		}

	/**
	 * Called to drain remaining data in the data source prior
	 * to disposing of it.
	 */
	public void reset()
		throws CodecException {
			// Reads in 1024-byte chunks while each read fills the whole chunk; a short read ends
			// the loop. bytesRead starts at 1024 so the first pass always runs.
			byte[] draindata = new byte[1024];
			boolean readOK = true;
			bytesRead = 1024;
			try{
				// Nothing is read unless bytes are already available, so draining does not block
				// on an idle socket.
				if (socket.getInputStream().available() > 0) {
					while (readOK && bytesRead == 1024 && getStream().available() > 0) {
						try {
							readBytes(draindata,0,draindata.length);
						}
						catch (CodecException e) {
							// Code 1001 stops draining quietly; any other error is rethrown and
							// then dropped by the outer catch.
							if (e.getErrorCode() == 1001) {
								readOK=false;
							}
							else {
								throw e;
							}
						}
					}
				}
			}catch(Exception af){
				// Ignore failures while draining
			}
		}

	/**
	 * Releases nothing; the socket stream stays open.
	 */
	public void finish()
		throws CodecException {
		}
	
	/**
	 * The socket data reader can always be reused, so this returns true.
	 */
	public boolean isReady() {
		return true;
	}
}
