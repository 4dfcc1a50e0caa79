/*
 * Holds a BigDecimal and converts it to the other Java types on request. writeValue stores it as a
 * null flag followed by its text, and readValue parses that text back.
 */
package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Holds a BigDecimal value (type code 8).
 */
public class DecimalValue extends ObjectData {
    private static String footprint = "$Revision$";

    public DecimalValue() {
        super(8);
    }

    @Override
    public void copyFrom(BaseData src) throws SQLException {
        super.copyFrom(src);
        // The source's getBigDecimal handles any source type, and the type is set back to 8 after
        // super.copyFrom has run.
        if (!isNull)
            value = src.getBigDecimal(connection.exceptionFactory);
        type = 8;
    }

    @Override
    public void setObject(int typeCode, Object src) throws SQLException {
        super.setObject(8, (BigDecimal)src);
    }

    @Override
    public BigDecimal getBigDecimal(ExceptionFactory ef) throws SQLException {
        return isNull ? null : (BigDecimal)value;
    }

    @Override
    public boolean getBoolean(ExceptionFactory ef) throws SQLException {
        // A zero of any scale, such as 0.00, reads as false.
        return !isNull && ((BigDecimal)value).signum() != 0;
    }

    @Override
    public int getInt(ExceptionFactory ef) throws SQLException {
        // intValue drops the fraction and keeps the low 32 bits, so no range error is raised; 2^32
        // + 5 gives 5.
        return isNull ? 0 : ((BigDecimal)value).intValue();
    }

    @Override
    public long getLong(ExceptionFactory ef) throws SQLException {
        return isNull ? 0 : ((BigDecimal)value).longValue();
    }

    @Override
    public double getDouble(ExceptionFactory ef) throws SQLException {
        return isNull ? 0 : ((BigDecimal)value).doubleValue();
    }

    @Override
    public void writeValue(ValueWriter wrt) throws SQLException {
        wrt.writeBoolean(isNull);
        // toString may use exponent form, e.g. 1E+3, which the BigDecimal constructor in readValue
        // accepts.
        if (!isNull)
            wrt.writeString(value.toString());
    }

    @Override
    public void readValue(ValueReader rdr) throws SQLException {
        isNull = rdr.readBoolean();
        value = isNull ? null : new BigDecimal(rdr.readString());
        // A value just read is clean and holds no pending parameter values.
        dirty = false;
        values = null;
    }
}
