package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * A byte[] value of type code 2 (BINARY/VARBINARY); it reads like the server's byte arrays.
 */
public class BytesLob extends ByteArrayData {
    private static String footprint = "$Revision$";

    public BytesLob() {
        type = 2;
    }

    @Override
    public void copyFrom(BaseData from) throws SQLException {
        super.copyFrom(from);
        type = 2;
    }
}
