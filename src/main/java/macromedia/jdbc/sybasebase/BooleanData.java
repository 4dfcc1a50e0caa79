/*
 * Abstract base for values kept as a Java boolean. Numeric getters give 1 for true and 0 for
 * false, getString gives "true" or "false", and each getter returns its null default while isNull
 * is set. The setters and readValue also clear dirty and the pending parameter values.
 */
package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class BooleanData extends BaseData {
    private static String footprint = "$Revision$";

    /**
     * Meaningful only while isNull is false.
     */
    protected boolean value;

    public BooleanData(BaseConnection conn, int typeCode) {
        type = typeCode;
        super.connection = conn;
    }

    @Override
    public void copyFrom(BaseData src) throws SQLException {
        super.copyFrom(src);
        if (!isNull) {
            // Copies the field directly from another BooleanData; any other source is converted
            // with its own getBoolean.
            if (src instanceof BooleanData)
                value = ((BooleanData)src).value;
            else
                value = src.getBoolean(super.connection.exceptionFactory);
        }
    }

    @Override
    public BaseData duplicate() throws SQLException {
        BinaryLocator newData = new BinaryLocator(super.connection);
        if (isNull)
            newData.clear();
        else
            newData.setBoolean(value);
        return newData;
    }

    @Override
    protected void readParameter() throws SQLException {
        // The first bound value must be a Boolean or null.
        Boolean toSet = (Boolean)values[0];
        if (toSet == null)
            isNull = true;
        else {
            isNull = false;
            value = toSet.booleanValue();
        }
    }

    @Override
    public void setBoolean(boolean src) throws SQLException {
        value = src;
        isNull = false;
        dirty = false;
        values = null;
    }

    @Override
    public void setString(String src) throws SQLException {
        dirty = false;
        values = null;
        // null marks the value null. Otherwise "true" or "1" and "false" or "0" are recognised in
        // any case after trimming, so " TRUE " sets true.
        if (src == null) {
            isNull = true;
            return;
        }
        isNull = false;

        String stringValue = src.trim();
        dirty = false;
        values = null;
        if (stringValue.equalsIgnoreCase("true") || stringValue.equalsIgnoreCase("1"))
            value = true;
        else if (stringValue.equalsIgnoreCase("false") || stringValue.equalsIgnoreCase("0"))
            value = false;
    }

    @Override
    public void setObject(int typeCode, Object src) throws SQLException {
        // A non-null value must be a Boolean.
        if (src == null)
            isNull = true;
        else {
            value = ((Boolean)src).booleanValue();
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
            return (new Boolean(value));
    }

    @Override
    public BigDecimal getBigDecimal(ExceptionFactory ef) throws SQLException {
        // new BigDecimal(1.0) is exactly 1, and 0.0 gives 0.
        if (isNull)
            return null;
        else if (value)
            return (new BigDecimal(1.0));
        else
            return (new BigDecimal(0.0));
    }

    @Override
    public boolean getBoolean(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return false;
        else
            return (value);
    }

    @Override
    public byte getByte(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else if (value)
            return 1;
        else
            return 0;
    }

    @Override
    public short getShort(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else if (value)
            return 1;
        else
            return 0;
    }

    @Override
    public int getInt(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else if (value)
            return 1;
        else
            return 0;
    }

    @Override
    public long getLong(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0L;
        else if (value)
            return 1L;
        else
            return 0L;
    }

    @Override
    public float getFloat(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else if (value)
            return 1;
        else
            return 0;
    }

    @Override
    public double getDouble(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0.;
        else if (value)
            return 1.;
        else
            return 0.;
    }

    @Override
    public String getString(int truncation, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        else
            return String.valueOf(value);
    }

    // ======================================================================

    @Override
    public void writeValue(ValueWriter wrt) throws SQLException {
        // The null flag goes first and the boolean follows only when present; readValue mirrors
        // this order.
        wrt.writeBoolean(isNull);
        if (!isNull)
            wrt.writeBoolean(value);
    }

    @Override
    public void readValue(ValueReader rdr) throws SQLException {
        isNull = rdr.readBoolean();
        if (!isNull)
            value = rdr.readBoolean();
        dirty = false;
        values = null;
    }
}
