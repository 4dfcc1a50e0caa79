package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * A binary stream value of type code 14 (LONGVARBINARY); it reads like BinaryStreamValue, but its
 * bytes are the stream's own bytes, not UTF-16 text.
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
        // an image value read inline comes as its bytes
        if (value instanceof byte[]) {
            value = new java.io.ByteArrayInputStream((byte[]) value);
        }
        super.setObject(typeCode, value);
        super.type = 14;
    }

    @Override
    public String getString(int limit, ExceptionFactory ef) throws SQLException {
        return BytesLob.toHex(getBytes(-1, null, ef), limit);
    }

    @Override
    public byte[] getBytes(int len, macromedia.sybaseutil.Transliterator codec, ExceptionFactory ef) throws SQLException {
        if (isNull) {
            return null;
        }
        try {
            byte[] data = stream.readAllBytes();
            stream.close();
            return (len != -1 && data.length > len) ? java.util.Arrays.copyOf(data, len) : data;
        } catch (java.io.IOException e) {
            throw ef.translateException(e);
        }
    }
}
