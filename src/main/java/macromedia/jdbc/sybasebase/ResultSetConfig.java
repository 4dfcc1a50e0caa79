package macromedia.jdbc.sybasebase;

/**
 * Handed by the class creators to the statement handles they build for a callable or prepared
 * statement; the handles take it as it is.
 */
public class ResultSetConfig
{
    private static String footprint = "$Revision$";
}
