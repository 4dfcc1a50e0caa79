package macromedia.jdbc.sybasebase;

/**
 * An ARRAY value of this driver: the data object that holds its elements.
 */
public class SybaseArray {
    private static String footprint = "$Revision$";

    private final ArrayData source;

    public SybaseArray(ArrayData source) {
        this.source = source;
    }

    public ArrayData getSource() {
        return source;
    }
}
