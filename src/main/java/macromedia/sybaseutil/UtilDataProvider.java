/*
 * Defines a byte source with single and bulk reads, reset, finish and a readiness check, all
 * failing with CodecException.
 */
package macromedia.sybaseutil;

public interface UtilDataProvider
{
    static String footprint = "$Revision$";

    /**
    * Methods UtilDataProvider should implement
    */
    byte readByte() throws CodecException;
    int readBytes(byte[] b, int off, int maxCount) throws CodecException;
    void reset() throws CodecException;
    void finish() throws CodecException;
    boolean isReady();

}// end of UtilDataProvider
