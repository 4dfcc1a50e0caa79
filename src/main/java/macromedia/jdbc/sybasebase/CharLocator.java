/*
 * A ByteData built from a connection and the constant 1.
 */
package macromedia.jdbc.sybasebase;

public class CharLocator extends ByteData {
    private static String footprint = "$Revision$";

    public CharLocator(BaseConnection connection) {
        super(connection, 1);
    }
}
