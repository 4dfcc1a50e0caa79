package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * A binary stream value of type code 14 (LONGVARBINARY); it reads like BinaryStreamValue.
 */
public class StreamLob extends BinaryStreamValue {
    private static String footprint = "$Revision$";

    public StreamLob() {
        super.type = 14;
    }

    @Override
    public void copyFrom(BaseData v) throws SQLException {
        super.copyFrom(v);
        super.type = 14;
    }

    @Override
    public void setObject(int typeCode, Object value) throws SQLException {
        super.setObject(typeCode, value);
        super.type = 14;
    }
}
