package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
* Class used to write data
* through a socket connection.
*/
public class SocketDataWriter implements UtilDataConsumer {
// -- Debugging --

	private static String footprint = "$Revision$";

// -- Fields --

	/**
	 * The socket stream through which data can be sent.
	 */
	private Socket socket;
	
	/**
	 * The output stream used for writing bytes.
	 */
	private OutputStream outputStream = null;
// -- Public Interface --
	
	/**
	 * Create a new socket consumer for writing to the socket stream.
	 */
	public SocketDataWriter(Socket s) {
		socket = s;
	}

	/**
	 * The stream is fetched on first use so that creating a writer does not touch the socket.
	 */
	private final OutputStream getStream() throws IOException {
		if (outputStream == null) {
			outputStream = socket.getOutputStream();
		}
		return outputStream;
	}

	/**
	 * Write a byte through the socket connection.
	 * 
	 * @param value	The value to send.
	 */
	public void writeByte(byte value)
		throws CodecException {
			try {
				getStream().write(value);
			}
			catch (InterruptedIOException iio) {
				// A timed-out write is reported as code 1018 with the 1033 text, so callers see
				// one error code for every write failure.
				String mess = CodecException.formatMessage
					(1033, (String) null);
				throw new CodecException
					(1018, mess);
			}
 			catch (IOException ioe) {
				throw new CodecException
					(1018, ioe.getMessage());
			}
		}

	/**
	 * Write a sequence of bytes through the socket connection.
	 * @param data	The bytes to transmit.
	 * @param offset	The offset within the buffer of the first byte to send.
	 * @param length	The number of bytes to send.
	 */
	public void writeBytes(byte data[], int offset, int length)
		throws CodecException {
			// Zero or negative lengths are a no-op and never reach the stream.
			if (length<=0) {
				return;
			}
			try {
				getStream().write(data,offset,length);
			}
			catch (InterruptedIOException iio) {
				String mess = CodecException.formatMessage
					(1033, (String) null);
				throw new CodecException
					(1018, mess);
			}
			catch (IOException ioe) {
				throw new CodecException
					(1018, ioe.getMessage());
			}
		}

	/**
	 * Flush any data which may have been sent to this consumer.
	 */
	public void flush()
		throws CodecException {
			try {
				// Flush errors use the same code as write errors.
				getStream().flush();
			}
			catch (IOException ioe) {
				throw new CodecException
					(1018, ioe.getMessage());
			}
		}

}
