/*
 * Wraps a character source and counts the characters handed out, so a value of declared length can
 * be checked and capped while it is read. Every public operation synchronizes on lock, which is
 * the owning connection when one is given, so reads are serialized with other code that locks that
 * connection. Unless disableChecks was called, each read, reset and skip first calls checkOpen.
 * checkOpen fails once the reader is closed, or when the connection has no implConnection or its
 * protocolVersion is 1. getLength turns an unknown length into a known one by spooling the source
 * into memory through readAllToBuffer.
 */
package macromedia.jdbc.sybasebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.sybaseutil.CharSplitInputStream;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.MemoryTempBuffer;

/**
  * A Reader over another Reader that returns no data past {@code limit} and,
  * when an expected length is known, fails if the source holds more or fewer
  * characters than that. Closing it closes the source reader.
  */

public class LengthLimitedReader extends Reader {

    static private String footprint="$Revision$";

    Reader source;
    /**
     * A value of -1 means unknown and turns off the length checks in both read methods;
     * readAllToBuffer replaces it with the counted length.
     */
    long expectedLength;
    /**
     * Counts characters returned since construction or the last reset; skip does not add to it.
     */
    long position;
    boolean closed;
    ExceptionFactory messages;
    /**
     * Caps position independently of expectedLength. At the cap, reads return -1 without touching
     * the source.
     */
    public long limit = Long.MAX_VALUE;
    macromedia.sybaseutil.UtilTempBuffer buffer;
    BaseConnection connection;
    boolean checkPending = true;
    Object lock;

    public LengthLimitedReader(Reader source, long length, 
        BaseConnection connection,ExceptionFactory messages){
        this.source = source;
        this.messages = messages;
        this.expectedLength = length;
        position = 0;
        closed = false;
        this.connection = connection;
        if (connection != null){
            lock = connection;
        } else {
            lock = this;
        }
    }

    final void disableChecks(){
    	checkPending = false;
    }

    final void checkOpen() throws IOException{
        if (closed || (connection != null &&
                       (connection.implConnection == null || 
                       connection.implConnection.protocolVersion == 1)) ){
             throw new java.io.IOException(messages.createWithCode(6009).getMessage());
        }
    }
    /**
     * The closed flag makes repeated close calls do nothing, and a CodecException while clearing
     * the buffer is ignored.
     */
    public void close() throws IOException{
        synchronized(lock){
            if (!closed){
                source.close();
                closed = true;
                if (buffer != null){
                    try {
                        buffer.clear();
                        buffer = null;
                    } catch (macromedia.sybaseutil.CodecException e1){}
                }
            }
        } 
    }

    

    /**
     * On a closed reader, mark does nothing and markSupported reports false, rather than throwing.
     */
    public synchronized void mark(int readAheadLimit) throws IOException{
    	synchronized(lock){
            if (!closed){
                source.mark(readAheadLimit);
            }
    	} 
    }

    public boolean markSupported() {
    	synchronized(lock){
            if (!closed){
                return source.markSupported();
            } else {
                return false;
            }
    	}
    }

    public int read() throws IOException{
    	synchronized(lock){
            if (checkPending){
                checkOpen();
            }
            int retval = 0;

            if (position == limit){
                return -1;
            } else {
                retval = source.read();
                // With expectedLength 3, a fourth character pushes position to 4 and throws. End
                // of stream at position 2 also throws; only end of stream at exactly 3 passes.
                if (expectedLength != -1){
                    boolean throwException = false;
    
                    if (retval != -1){
                        position++;
                        if (position > expectedLength){
                            throwException = true;
                        }
                    } else {
                        if (position != expectedLength){
                            throwException = true;
                        }
                    }
    
                    if (throwException){
                        throw new IOException(BaseMessages.getSharedMessages().getMessage(6031, null));
                    }
                }
            }
            return retval;
        }
    }

    public int read(char[] buffertofill,int offset,int len) throws IOException{
    	synchronized(lock){
            if (checkPending){
                checkOpen();
            }
            if (position == limit){
                return -1;
            }

            // The array must have room for len characters from offset, or an IOException is thrown
            // before anything is read.
            if (buffertofill.length - offset < len){
                throw new java.io.IOException(messages.createWithCode(6065).getMessage());
            }
            

            // Trims the request to what the cap allows: with position 10, limit 12 and len 5, len
            // becomes 2. The difference is below len here, so the int cast cannot overflow.
            if (position + len > limit){
                len = (int)(limit - position);
            }

            int retval = source.read(buffertofill,offset,len);
            if (expectedLength != -1){
                boolean throwException = false;
    
                if (retval != -1){
                    // Adds the count actually delivered, which may be less than requested, so a
                    // short read advances position only by what arrived.
                    position += retval;
                    if (position > expectedLength){
                        throwException = true;
                    }
                } else {
                    if (position != expectedLength){
                        throwException = true;
                    }
                }
    
                if (throwException){
                    throw new IOException(BaseMessages.getSharedMessages().getMessage(6031, null));
                }
            }
    
            return retval;
    	}
    }

    public int read(char[] buffertofill) throws IOException{
    	synchronized(lock){
            return read(buffertofill,0,buffertofill.length);
    	}
    }

    public synchronized void reset() throws IOException{
    	synchronized(lock){
            if (checkPending){
                checkOpen();
            }
            source.reset();
            // Counting restarts from zero once the source has returned to its mark.
            position = 0;        
    	}
    }

    public long skip(long n) throws IOException{
    	synchronized(lock){
            if (checkPending){
                checkOpen();
            }

            // Skipped characters are not added to position, so they count toward neither
            // expectedLength nor limit.
            return source.skip(n);
    	}
    }

    public long getLength() throws SQLException{
        

        // unknown length: buffer the whole source to count it
        if (expectedLength == -1){
            readAllToBuffer();
        }

        return expectedLength;
    }

    /**
     * Reads the source as bytes through CharSplitInputStream and appends them to a memory buffer.
     * It then closes the source and replaces it with a UTF-16BE reader over the buffer, so later
     * reads come from memory. For example, 5 characters arrive as 10 bytes, giving expectedLength
     * 5. IO and codec failures become SQLExceptions through messages.
     */
    public long readAllToBuffer() throws SQLException{
        try {
            InputStream temp = new CharSplitInputStream(source);

            buffer = new MemoryTempBuffer(2048);

            byte buf[] = new byte[1024];
            int readcount = 0;

            // Byte offset into the buffer; it shadows the character-count field, which this method
            // leaves unchanged.
            long position = 0;

            while (readcount != -1){
                readcount = temp.read(buf);

                if (readcount != -1){
                    buffer.writeBytesAt(position,buf,0,readcount);
                    position += readcount;
                }
            }

            temp.close();
            source.close();

            source = new java.io.InputStreamReader(buffer.openInput(), java.nio.charset.StandardCharsets.UTF_16BE);
            // two bytes per character
            expectedLength = position / 2;
        } catch (java.io.IOException e) {
            throw messages.translateException(e);
        } catch (CodecException e) {
            throw messages.translateException(e);
        }

        return expectedLength;
    }




}
