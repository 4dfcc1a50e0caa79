/*
 * Streams a value into the packet writer as length-prefixed chunks of up to 2048 bytes, holding
 * partial data in a 2048-byte buffer. The first write or close emits three zero bytes once. Each
 * chunk is an int of Integer.MIN_VALUE plus its length, followed by the bytes. close must be
 * called last: it flushes what remains, or writes a zero-length chunk if nothing was written, then
 * writes an int 0 to end the stream.
 */
package macromedia.jdbc.sybase.tds;

import java.io.IOException;
import java.io.OutputStream;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataOutputWriter;

public class ChunkedOutputStream extends OutputStream
{
    private static String footprint="$Revision$";
    private byte[] buffer = new byte[2048];
    private int count = 0;
    private long totalWritten = 0;
    /**
     * Set once the three leading zero bytes are written, so they appear only at the start of the
     * stream.
     */
    private boolean headerWritten;
    DataOutputWriter packet;

    ChunkedOutputStream(DataOutputWriter packet){
        this.packet = packet;
        headerWritten = false;
    }
	
	private final void ensureHeader() throws CodecException{
        if(!headerWritten){
			packet.writeByte(0);
			packet.writeByte(0);
			packet.writeByte(0);
			headerWritten = true;
		}
    }

    @Override
    public void write(int b) throws IOException {
        try {
            totalWritten++;
            ensureHeader();
            // A full buffer is only sent when another byte arrives, so it can wait until close;
            // writing 2049 single bytes sends one 2048-byte chunk and leaves 1 byte buffered.
            if(count == 2048){
                packet.writeInt(Integer.MIN_VALUE + count);
                packet.writeBytes(buffer, 0, count);
                count = 0;
            }
            buffer[count++] = (byte) b;
        } catch (CodecException e) {
            throw e.toIOException();
        }
    }

    @Override
    public void write(byte b[], int off, int len)
        throws IOException {
        try{
			ensureHeader();
        	totalWritten += len;
			// Fills a partly used buffer to a full 2048-byte chunk from the caller's bytes; e.g.
			// count 1500 and len 1000 sends the 1500 buffered bytes plus 548 new ones and leaves
			// 452 to buffer.
			if(count != 0 && len + count > 2048 ){
            	packet.writeInt(Integer.MIN_VALUE + 512*4);
            	packet.writeBytes(buffer, 0, count);
            	packet.writeBytes(b, off, 2048 - count);
            	off += 2048 - count;
            	len -= 2048 - count;
            	count = 0;
        	}
			// Whole 2048-byte chunks go straight from the caller's array without passing through
			// the buffer.
			while(len >= 2048){
            	packet.writeInt(Integer.MIN_VALUE + 512*4);
            	packet.writeBytes(b, off, 512*4);
            	off += 2048;
            	len -= 2048;
			}
			if(len > 0){
            	System.arraycopy(b, off, buffer, count , len);
            	count = count + len;
			}
		}catch(CodecException e){
            throw e.toIOException();
        }
    }

    @Override
    public void close() throws IOException {
        try{
            ensureHeader();
            if(totalWritten == 0){
                packet.writeInt(Integer.MIN_VALUE);
            }else{
                if(count > 0){
                    packet.writeInt(Integer.MIN_VALUE + count);
                    packet.writeBytes(buffer,0,count);
                }
            }
            packet.writeInt(0);
        }catch(CodecException e){
            throw e.toIOException();
        }
    }
}
