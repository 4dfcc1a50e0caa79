package macromedia.jdbc.sybasebase;

/**
 * Holds a short value: a LongValue cut to 2 bytes.
 */
public abstract class ShortValue extends LongValue {
    private static String footprint = "$Revision$";

    public ShortValue(BaseConnection connection, int desiredType) {
        super(connection, desiredType, 2);
    }

    @Override
    protected LongValue newCopy() {
        return new ShortCopyValue(super.connection);
    }
}
