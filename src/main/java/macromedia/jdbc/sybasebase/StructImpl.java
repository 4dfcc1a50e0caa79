package macromedia.jdbc.sybasebase;

/**
 * A STRUCT value of this driver: the data object that holds its attributes.
 */
public class StructImpl {
    private static String footprint = "$Revision$";

    private final BaseData source;

    public StructImpl(BaseData source) {
        this.source = source;
    }

    public BaseData getSource() {
        return source;
    }
}
