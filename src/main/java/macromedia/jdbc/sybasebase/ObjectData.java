/*
 * Keeps any object under a type code. setObject replaces both the code and the object, and
 * readParameter takes the object from the first entry of values. getString is the only conversion:
 * it uses toString with an optional cut.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * Holds a value of a type code that has no holder of its own, as the object it was given.
 */
public class ObjectData extends BaseData {
    private static String footprint = "$Revision$";

    protected Object value;

    public ObjectData(int jdbcType) {
        type = jdbcType;
    }

    @Override
    protected void readParameter() throws SQLException {
        value = values[0];
        // A null first entry marks the holder null.
        isNull = (value == null);
    }

    @Override
    public void clear() {
        super.clear();
        value = null;
    }

    @Override
    public void setObject(int typeCode, Object src) throws SQLException {
        type = typeCode;
        value = src;
        isNull = (src == null);
        dirty = false;
        values = null;
    }

    @Override
    public Object getObject() throws SQLException {
        return isNull ? null : value;
    }

    @Override
    public String getString(int maxLength, ExceptionFactory ef) throws SQLException {
        if (isNull)
            return null;
        String s = value.toString();
        // -1 means no limit; otherwise the text is cut, so "abcdef" with 3 gives "abc".
        if (maxLength != -1 && s.length() > maxLength)
            s = s.substring(0, maxLength);
        return s;
    }
}
