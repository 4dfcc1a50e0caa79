/*
 * Abstract base for values kept as one signed Java byte. Wider getters widen it directly,
 * getBoolean treats any non-zero byte as true, and getString gives its decimal text. Each getter
 * returns its null default while isNull is set. writeValue and readValue store the null flag, then
 * the byte when present.
 */
package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class ByteData extends BaseData {
    static private String footprint = "$Revision$";

    /** 1 byte. */
    protected byte value;

    public ByteData(BaseConnection connection, int desiredType) {
        type = desiredType;
        super.connection = connection;
    }

    @Override
    public BaseData duplicate() throws SQLException {
        CharLocator newData = new CharLocator(super.connection);
        if (isNull)
            newData.clear();
        else
            newData.setByte(value);
        return newData;
    }

    @Override
    public void copyFrom(BaseData dataIn) throws SQLException {
        super.copyFrom(dataIn);
        if (!isNull) {
            // Copies the byte directly from another ByteData; any other source is converted
            // through its getByte.
            if (dataIn instanceof ByteData)
                value = ((ByteData)dataIn).value;
            else
                value = dataIn.getByte(super.connection.exceptionFactory);
        }
    }

    @Override
    protected void readParameter() throws SQLException {
        // The first bound value must be a Byte or null.
        Byte toSet = (Byte)values[0];
        if (toSet == null)
            isNull = true;
        else {
            isNull = false;
            value = toSet.byteValue();
        }
    }

    @Override
    public void setByte(byte src) throws SQLException {
        value = src;
        isNull = false;
        dirty = false;
        values = null;
    }

    @Override
    public void setObject(int typeCode, Object src) throws SQLException {
        // A non-null value must be a Byte.
        if (src == null)
            isNull = true;
        else {
            value = ((Byte)src).byteValue();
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
            return (new Byte(value));
    }

    @Override
    public BigDecimal getBigDecimal(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        try {
            // Going through double is exact for every byte value, so -5 gives -5.
            return new BigDecimal((double)value);
        }
        catch (Exception e) {
            if (e instanceof java.sql.SQLException)
                throw (java.sql.SQLException)e;
            else
                throw ef.createWithCode(6024);
        }
    }

    @Override
    public boolean getBoolean(ExceptionFactory ef) throws SQLException {
        // Any non-zero byte, negative ones included, reads as true.
        if (isNull)
            return false;
        else
            return (value != 0);
    }

    @Override
    public byte getByte(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else
            return value;
    }

    @Override
    public short getShort(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else
            return (short)value;
    }

    @Override
    public int getInt(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else
            return (int)value;
    }

    @Override
    public long getLong(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0L;
        else
            return (long)value;
    }

    @Override
    public float getFloat(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else
            return (float)value;
    }

    @Override
    public double getDouble(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else
            return (double)value;
    }

    @Override
    public String getString(int truncation, ExceptionFactory ef) throws SQLException {
        // Decimal text with its sign, such as -12.
        if (isNull)
            return null;
        else
            return String.valueOf(value);
    }

    // ======================================================================

    @Override
    public void writeValue(ValueWriter wrt) throws SQLException {
        // The null flag goes first and the byte follows only when present; readValue mirrors this
        // order.
        wrt.writeBoolean(isNull);
        if (!isNull)
            wrt.writeByte(value);
    }

    @Override
    public void readValue(ValueReader rdr) throws SQLException {
        isNull = rdr.readBoolean();
        if (!isNull)
            value = rdr.readByte();
        dirty = false;
        values = null;
    }
}
