package macromedia.sybaseutil;

/**
 * Both indexOf forms search src from pos for the pattern. The byte form works on 8-bit data and
 * the char form on 16-bit data.
 */
public interface UtilSearchStrategy 
{
    static String footprint = "$Revision$";

    /**
     * Search for the location of the pattern in the src array 
     * beginning at position 'pos'
     * The pattern and the src array are 8-bit byte arrays
     * @param src the source containing the pattern
     * @param pattern the pattern to search for
     * @param pos the index in the src array to start searching at
     */
	int indexOf(byte[] src, byte[] pattern, int pos) throws CodecException;

    /**
     * Search for the location of the pattern in the src array 
     * beginning at position 'pos'
     * The pattern and the src array are 16-bit char arrays
     * @param src the source containing the pattern
     * @param pattern the pattern to search for
     * @param pos the index in the src array to start searching at
     */
	int indexOf(char[] src, char[] pattern, int pos) throws CodecException;
    
}// end of UtilSearchStrategy
