/*
 * Keeps one long plus a byte width that decides which Number conversion, boxed type and wire size
 * apply: 8 means long, 4 means int, and any other width is treated as short. setObject and
 * readValue store a value and clear the dirty flag and the values array. The narrowing getters
 * raise error 6104 instead of wrapping. writeValue and readValue share one layout: a null flag,
 * then the value in the width's size.
 */
package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Holds an integer of 8 bytes (IntValue 4, ShortValue 2) in a long; whatever is set is cut to
 * that width. The narrowing getters check the range before casting.
 */
public abstract class LongValue extends BaseData {
    private static String footprint = "$Revision$";

    protected long value;
    /**
     * Byte width; 8 and 4 select the long and int branches, and every other value takes the short
     * branches.
     */
    private final int width;

    public LongValue(BaseConnection connection, int desiredType) {
        this(connection, desiredType, 8);
    }

    protected LongValue(BaseConnection connection, int desiredType, int width) {
        type = desiredType;
        super.connection = connection;
        this.width = width;
    }

    protected LongValue newCopy() {
        return new IntegerData(super.connection);
    }

    @Override
    public BaseData duplicate() throws SQLException {
        LongValue newData = newCopy();
        // Copying through getObject and setObject gives the copy the same width-cut value; for a
        // null source setObject is skipped.
        if (!isNull)
            newData.setObject(type, getObject());
        return newData;
    }

    @Override
    public void copyFrom(BaseData dataIn) throws SQLException {
        super.copyFrom(dataIn);
        if (!isNull) {
            ExceptionFactory ef = super.connection.exceptionFactory;
            // Reads the source through the getter of this width, leaving any range handling to
            // that source's getter.
            value = (width == 8) ? dataIn.getLong(ef) : (width == 4) ? dataIn.getInt(ef) : dataIn.getShort(ef);
        }
    }

    @Override
    public void setObject(int typeCode, Object src) throws SQLException {
        if (src == null)
            isNull = true;
        else {
            // Any value that is not a Number fails here with a ClassCastException.
            Number n = (Number)src;
            // Narrowing keeps the low bits: with width 2, an Integer 70000 is stored as 4464
            // (70000 - 65536).
            value = (width == 8) ? n.longValue() : (width == 4) ? n.intValue() : n.shortValue();
            isNull = false;
        }
        dirty = false;
        values = null;
    }

    @Override
    public Object getObject() throws SQLException {
        if (isNull)
            return null;
        else if (width == 8)
            return Long.valueOf(value);
        else if (width == 4)
            return Integer.valueOf((int)value);
        else
            return Short.valueOf((short)value);
    }

    @Override
    public BigDecimal getBigDecimal(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        return BigDecimal.valueOf(value);
    }

    @Override
    public boolean getBoolean(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return false;
        return (value != 0);
    }

    @Override
    public byte getByte(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        // The range is checked before the cast, so 200 raises 6104 instead of becoming -56.
        if (value > Byte.MAX_VALUE || value < Byte.MIN_VALUE)
            throw ef.createWithCode(6104);
        return (byte)value;
    }

    @Override
    public short getShort(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        if (value > Short.MAX_VALUE || value < Short.MIN_VALUE)
            throw ef.createWithCode(6104);
        return (short)value;
    }

    @Override
    public int getInt(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE)
            throw ef.createWithCode(6104);
        return (int)value;
    }

    @Override
    public long getLong(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        return value;
    }

    @Override
    public float getFloat(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        // Longs larger in magnitude than 2^24 may be rounded when turned into a float.
        return (float)value;
    }

    @Override
    public double getDouble(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        return (double)value;
    }

    @Override
    public String getString(int maxLength, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        return String.valueOf(value);
    }

    @Override
    public void writeValue(ValueWriter wrt) throws SQLException {
        // The null flag always goes first so readValue knows whether a value follows it.
        wrt.writeBoolean(isNull);
        if (isNull)
            return;
        if (width == 8)
            wrt.writeLong(value);
        else if (width == 4)
            wrt.writeInt((int)value);
        else
            wrt.writeShort((short)value);
    }

    @Override
    public void readValue(ValueReader rdr) throws SQLException {
        isNull = rdr.readBoolean();
        if (!isNull)
            value = (width == 8) ? rdr.readLong() : (width == 4) ? rdr.readInt() : rdr.readShort();
        dirty = false;
        values = null;
    }
}
