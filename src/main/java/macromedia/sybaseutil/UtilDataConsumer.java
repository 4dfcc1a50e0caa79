package macromedia.sybaseutil;

/**
 * Receives bytes one at a time or as a range; flush pushes out anything still held.
 */
public interface UtilDataConsumer
{
    static String footprint = "$Revision$";

    /**
    * Methods UtilDataConsumer should implement
    */
    void writeByte(byte b) throws CodecException;
    void writeBytes(byte[] b, int start, int count) throws CodecException;
    void flush() throws CodecException;

}// end of UtilDataConsumer
