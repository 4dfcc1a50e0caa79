package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Holds a BigDecimal value (type code 8).
 */
public class DecimalValue extends BaseData {
    private static String footprint = "$Revision$";

    private BigDecimal value;

    public DecimalValue() {
        type = 8;
    }

    @Override
    public void copyFrom(BaseData src) throws SQLException {
        super.copyFrom(src);
        if (!isNull)
            value = src.getBigDecimal(connection.exceptionFactory);
        type = 8;
    }

    @Override
    protected void readParameter() throws SQLException {
        value = (BigDecimal)values[0];
        isNull = (value == null);
    }

    @Override
    public void clear() {
        super.clear();
        value = null;
    }

    @Override
    public void setObject(int typeCode, Object src) throws SQLException {
        value = (BigDecimal)src;
        isNull = (src == null);
        dirty = false;
        values = null;
    }

    @Override
    public Object getObject() throws SQLException {
        return isNull ? null : value;
    }

    @Override
    public BigDecimal getBigDecimal(ExceptionFactory ef) throws SQLException {
        return isNull ? null : value;
    }

    @Override
    public boolean getBoolean(ExceptionFactory ef) throws SQLException {
        return !isNull && value.signum() != 0;
    }

    @Override
    public int getInt(ExceptionFactory ef) throws SQLException {
        return isNull ? 0 : value.intValue();
    }

    @Override
    public long getLong(ExceptionFactory ef) throws SQLException {
        return isNull ? 0 : value.longValue();
    }

    @Override
    public double getDouble(ExceptionFactory ef) throws SQLException {
        return isNull ? 0 : value.doubleValue();
    }

    @Override
    public String getString(int maxLength, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        String s = value.toString();
        if (maxLength != -1 && s.length() > maxLength)
            s = s.substring(0, maxLength);
        return s;
    }

    @Override
    public void writeValue(ValueWriter wrt) throws SQLException {
        wrt.writeBoolean(isNull);
        if (!isNull)
            wrt.writeString(value.toString());
    }

    @Override
    public void readValue(ValueReader rdr) throws SQLException {
        isNull = rdr.readBoolean();
        value = isNull ? null : new BigDecimal(rdr.readString());
        dirty = false;
        values = null;
    }
}
