/*
 * Empty column base type with only a no-argument constructor.
 */
package macromedia.jdbc.sybase.tds;

public class TdsColumnBase{
    private static String footprint="$Revision$";
    public TdsColumnBase(){
        //Do Nothing
    }
}
