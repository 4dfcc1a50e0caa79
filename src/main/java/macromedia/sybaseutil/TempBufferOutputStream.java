package macromedia.sybaseutil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements an output stream for writing to temporary buffers.
 */
public class TempBufferOutputStream extends OutputStream {

// -- Debugging --

    private static String footprint = "$Revision$";
    
    
// -- Fields --
    
    /** 
     * The temp buffer on which this stream is open
     */
    private UtilTempBuffer buffer;
    
    /** 
     * The current stream position
     */
    private int position;
    
// -- Public Interface --

    /**
     * Creates a new output stream to write to the given temp buffer.
     * @param buffer	The UtilTempBuffer to which this stream should be open.
     */
    public TempBufferOutputStream(UtilTempBuffer buffer) {
        this.buffer = buffer;
        position = 0;
    }


	public void write(int oneByte) throws IOException {

		try {
            // writeByteAt may return a negative count, and its magnitude is taken as the bytes
            // written.
            int written = buffer.writeByteAt(position, (byte)oneByte);
			if (written<0) {
				written = -written;
			}
            position += written;
			// The position advances before the check; a count of zero means nothing fit.
			if (written==0) {
				throw new IOException(errorMessageWithText(
                    1023, "The temp buffer is full"));
            }
        } 
		catch(CodecException ce) {
			throw new IOException(ce.getMessage());
		}
		catch(NullPointerException npe) {
			throw new IOException(
				errorMessage(1017));
		}
	}

	public void write(byte[] buf) throws IOException {
		write(buf,0,buf.length);
	}

	public void write(byte buf[], int off, int len)
		throws IOException {
			try {
                int written = buffer.writeBytesAt(position, buf, off, len);
				if (written<0) {
					written = -written;
				}
				position += written;
				if (written==0 && len>0) {
					throw new IOException(errorMessageWithText(
                        1023, "The temp buffer is full"));
				}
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
	 * Dispose of internal resources used by this stream.
	 */
	public void close ( ) throws IOException {
		buffer = null;
		position = -1;
	}
    
// -- Private methods --
    
    /**
     * Return error message.
     */
    private final String errorMessage(int errorCode) {
        return (new CodecException(errorCode)).getMessage();
    }

	private final String errorMessageWithText(int errorText, String specialText) {
        return (new CodecException(errorText, specialText)).getMessage();
	}
}
