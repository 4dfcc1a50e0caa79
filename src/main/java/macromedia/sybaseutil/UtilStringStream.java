/*
 * Declares one operation that writes content using a charset name and a Transliterator.
 */
package macromedia.sybaseutil;

public interface UtilStringStream
{
    static String footprint = "$Revision$";

	void writeTo(String charset, Transliterator transliterator) throws Exception;
	
} // end of UtilStringStream
