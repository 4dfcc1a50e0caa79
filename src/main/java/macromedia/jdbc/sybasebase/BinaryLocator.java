/*
 * A BooleanData built for a connection with the constructor argument 9.
 */
package macromedia.jdbc.sybasebase;

public class BinaryLocator extends BooleanData {
    private static String footprint = "$Revision$";

    public BinaryLocator(BaseConnection connection) {
        super(connection, 9);
    }
}
