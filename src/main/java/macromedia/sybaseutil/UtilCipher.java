package macromedia.sybaseutil;

/**
 * Marker interface with no methods; it declares only the footprint constant.
 */
public interface UtilCipher 
{
    static String footprint = "$Revision$";

}// end of UtilCipher
