/*
 * Holds one nullable double column or parameter value and converts it to the other JDBC getter
 * types. A value arrives through a copy from another BaseData, a bound parameter in values[0],
 * setDouble/setObject, or readValue. Each setter clears dirty and values, so a later read uses the
 * field and not the pending parameter. NULL reads as zero, false or null, depending on the getter.
 */
package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class DoubleValue extends BaseData {
    private static String footprint = "$Revision$";

    /** 8 bytes. */
    protected double value;

    /**
     * Created on first use in getString and then reused for every later format call, so a String
     * is built without allocating a new buffer each time.
     */
    char[] charBuffer = null;

    public DoubleValue(BaseConnection connection, int desiredType) {
        type = desiredType;
        super.connection = connection;
    }

    /**
     * Another DoubleValue gives its raw double; any other source is converted with its own
     * getDouble, using this value's connection's exception factory, so connection must be set.
     */
    @Override
    public void copyFrom(BaseData dataIn) throws SQLException {
        super.copyFrom(dataIn);
        if (!isNull) {
            if (dataIn instanceof DoubleValue)
                value = ((DoubleValue)dataIn).value;
            else
                value = dataIn.getDouble(super.connection.exceptionFactory);
        }
    }

    /**
     * Takes values[0], which must be a Double; a null element marks the value NULL.
     */
    @Override
    protected void readParameter() throws SQLException {
        Double toSet = (Double)values[0];
        if (toSet == null)
            isNull = true;
        else {
            isNull = false;
            value = toSet.doubleValue();
        }
    }

    /**
     * Stores the double and sets type to 7, whatever type the constructor gave.
     */
    @Override
    public void setDouble(double src) throws SQLException {
        value = src;
        type = 7;
        isNull = false;
        dirty = false;
        values = null;
    }

    /**
     * typeCode is not used; a non-null src must be a Double or the cast fails.
     */
    @Override
    public void setObject(int typeCode, Object src) throws SQLException {
        if (src == null)
            isNull = true;
        else {
            value = ((Double)src).doubleValue();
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
            return (new Double(value));
    }

    @Override
    public BigDecimal getBigDecimal(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        else {
            try {
                // Goes through Double.toString, so 0.1 becomes exactly 0.1 and not the binary
                // expansion; NaN or an infinity makes the BigDecimal constructor fail, which
                // surfaces as error 6024.
                return new BigDecimal(Double.toString(value));
            }
            catch (Exception e) {
                if (e instanceof java.sql.SQLException)
                    throw (java.sql.SQLException)e;
                else
                    throw ef.createWithCode(6024);
            }
        }
    }

    @Override
    public boolean getBoolean(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return false;
        else
            return (value != 0);
    }

    @Override
    public byte getByte(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else {
            // Out-of-range values raise 6104 and in-range values are truncated toward zero: 200.0
            // throws, -3.7 returns -3. The short, int and long getters below follow the same rule.
            if ((value > Byte.MAX_VALUE) || (value < Byte.MIN_VALUE)) {
                throw ef.createWithCode(6104);
            }
            return (byte)value;
        }
    }

    @Override
    public short getShort(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else {
            if ((value > Short.MAX_VALUE) || (value < Short.MIN_VALUE)) {
                throw ef.createWithCode(6104);
            }
            return (short)value;
        }
    }

    @Override
    public int getInt(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0;
        else {
            if ((value > Integer.MAX_VALUE) || (value < Integer.MIN_VALUE)) {
                throw ef.createWithCode(6104);
            }
            return (int)value;
        }
    }

    @Override
    public long getLong(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return 0L;
        else {
            if ((value > Long.MAX_VALUE) || (value < Long.MIN_VALUE)) {
                throw ef.createWithCode(6104);
            }
            return (long)value;
        }
    }

    @Override
    public float getFloat(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return (float)0;
        return (float)value;
    }

    @Override
    public double getDouble(ExceptionFactory ef) throws SQLException {
        if (isNull)
            return (double)0;
        else
            return value;
    }

    @Override
    public String getString(int maxFieldSize, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        else {
            // With javaDoubleToString set the Java form is returned; otherwise formatDouble writes
            // into charBuffer. maxFieldSize is not applied.
            if (super.connection == null) {
                throw ef.createWithCode(6024);
            }
            else if (super.connection.javaDoubleToString) {
                return String.valueOf(value);
            }
            else {
                if (charBuffer == null)
                    charBuffer = new char[32];
                String retVal = formatDouble(value, charBuffer);
                return (retVal);
            }
        }
    }

    // ======================================================================

    @Override
    public void writeValue(ValueWriter wrt) throws SQLException {
        // Writes a null flag, then the double only when the value is not NULL; readValue must read
        // them in the same order.
        wrt.writeBoolean(isNull);
        if (!isNull)
            wrt.writeDouble(value);
    }

    @Override
    public void readValue(ValueReader rdr) throws SQLException {
        isNull = rdr.readBoolean();
        if (!isNull)
            value = rdr.readDouble();
        dirty = false;
        values = null;
    }

    /**
     * The copy is a BigIntData on the same connection, cleared when this value is NULL and
     * otherwise given the double through setDouble.
     */
    @Override
    public BaseData duplicate() throws SQLException {
        BigIntData newData = new BigIntData(super.connection);
        if (isNull)
            newData.clear();
        else
            newData.setDouble(value);
        return (newData);
    }
}
