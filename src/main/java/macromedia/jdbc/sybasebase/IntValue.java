package macromedia.jdbc.sybasebase;

/**
 * Holds a int value: a LongValue cut to 4 bytes.
 */
public abstract class IntValue extends LongValue {
    private static String footprint = "$Revision$";

    public IntValue(BaseConnection connection, int desiredType) {
        super(connection, desiredType, 4);
    }

    @Override
    protected LongValue newCopy() {
        return new FloatData(super.connection);
    }
}
