package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ByteUtil;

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

    @Override
    public String getString(int limit, ExceptionFactory ef) throws SQLException {
        return toHex(getBytes(), limit);
    }

    // the hex digits of all the bytes (ByteArrayData's own form is a 16-byte GUID)
    static String toHex(byte[] data, int limit) {
        String hex = (data == null) ? null : ByteUtil.toHex(data, data.length);
        return (hex != null && limit != -1 && hex.length() > limit) ? hex.substring(0, limit) : hex;
    }
}
