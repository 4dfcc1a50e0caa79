package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Holds a short value. The narrowing getters check the range before casting.
 */
public abstract class ShortValue extends BaseData {
    private static String footprint = "$Revision$";

    protected short value;

    public ShortValue(BaseConnection connection, int desiredType) {
        type = desiredType;
        super.connection = connection;
    }

    @Override
    public BaseData duplicate() throws SQLException {
        ShortCopyValue newData = new ShortCopyValue(super.connection);
        if (isNull)
            newData.clear();
        else
            newData.setShort(value);
        return newData;
    }

    @Override
    public void copyFrom(BaseData dataIn) throws SQLException {
        super.copyFrom(dataIn);
        if (!isNull) {
            if (dataIn instanceof ShortValue)
                value = ((ShortValue)dataIn).value;
            else
                value = dataIn.getShort(super.connection.exceptionFactory);
        }
    }

    @Override
    protected void readParameter() throws SQLException {
        Short toSet = (Short)values[0];
        if (toSet == null)
            isNull = true;
        else {
            isNull = false;
            value = toSet.shortValue();
        }
    }

    @Override
    public void clear() {
        isNull = true;
        dirty = false;
        values = null;
    }

    @Override
    public void setShort(short src) throws SQLException {
        value = src;
        isNull = false;
        dirty = false;
        values = null;
    }

    @Override
    public void setObject(int typeCode, Object src) throws SQLException {
        if (src == null)
            isNull = true;
        else {
            value = ((Number)src).shortValue();
            isNull = false;
        }
        dirty = false;
        values = null;
    }

    @Override
    public Object getObject() throws SQLException {
        if (isNull)
            return null;
        else
            return Short.valueOf(value);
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
        if (value > Byte.MAX_VALUE || value < Byte.MIN_VALUE)
            throw ef.createWithCode(6104);
        return (byte)value;
    }

    @Override
    public short getShort(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        return (short)value;
    }

    @Override
    public int getInt(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        return (int)value;
    }

    @Override
    public long getLong(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        return (long)value;
    }

    @Override
    public float getFloat(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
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
        wrt.writeBoolean(isNull);
        if (!isNull)
            wrt.writeShort(value);
    }

    @Override
    public void readValue(ValueReader rdr) throws SQLException {
        isNull = rdr.readBoolean();
        if (!isNull)
            value = rdr.readShort();
        dirty = false;
        values = null;
    }
}
