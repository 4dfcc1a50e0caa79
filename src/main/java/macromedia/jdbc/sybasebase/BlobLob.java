/*
 * Stores a blob column value in lobValue, which is filled by readParameter, setObject, copyFrom or
 * readValue, and keeps isNull in step with it. Reads go through getBlob, so getBinaryStream and
 * getBytes both work on the converted blob. writeValue and readValue are a pair: a null flag
 * first, then the blob as a struct.
 */
package macromedia.jdbc.sybasebase;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Column value holding a blob, the byte counterpart of ClobLobValue. lobValue may be a raw
 * LobStream or any Blob, and getBlob swaps in a SybaseBlob when it is first used.
 */
public class BlobLob extends BaseData {
    private static String footprint = "$Revision$";

    protected Object lobValue;

    public BlobLob() {
        // type is forced to 19 here and again in copyFrom and setObject, whatever code the caller
        // passes.
        super.type = 19;
    }

    @Override
    public void copyFrom(BaseData v) throws SQLException {
        super.copyFrom(v);
        if (!isNull) {
            if (v instanceof BlobLob)
                lobValue = ((BlobLob) v).lobValue;
            else
                lobValue = v.getBlob(super.connection, super.connection.exceptionFactory);
        }
        super.type = 19;
    }

    @Override
    protected void readParameter() throws SQLException {
        lobValue = values[0];
        isNull = (lobValue == null);
    }

    @Override
    public void clear() {
        isNull = true;
        lobValue = null;
        dirty = false;
        values = null;
    }

    @Override
    public void setObject(int typeCode, Object value) throws SQLException {
        lobValue = value;
        isNull = (value == null);
        super.type = 19;
        dirty = false;
        values = null;
    }

    @Override
    public Object getObject() throws SQLException {
        return isNull ? null : lobValue;
    }

    @Override
    public boolean isBlobValue() {
        return true;
    }

    @Override
    public boolean supportsStreaming() {
        return true;
    }

    @Override
    public Blob getBlob(BaseConnection c, ExceptionFactory f) throws SQLException {
        if (isNull)
            return null;
        if (lobValue instanceof LobStream)
            lobValue = new SybaseBlob((LobStream) lobValue, c, f);
        return (Blob) lobValue;
    }

    @Override
    public InputStream getBinaryStream(int maxLength, BaseConnection c, ExceptionFactory f) throws SQLException {
        if (isNull)
            return null;
        InputStream is = getBlob(c, f).getBinaryStream();
        if (is != null) {
            // A stream that is not already tracked is wrapped with length -1, and any maxLength
            // other than -1 becomes the wrapper's read limit.
            if (!(is instanceof TrackedInputStream))
                is = new TrackedInputStream(is, -1, c, f);
            if (maxLength != -1)
                ((TrackedInputStream) is).limit = maxLength;
        }
        return is;
    }

    @Override
    public byte[] getBytes(int maxLength, macromedia.sybaseutil.Transliterator codec, ExceptionFactory f) throws SQLException {
        if (isNull)
            return null;
        Blob blob = getBlob(super.connection, f);
        long len = blob.length();
        // Blob positions start at 1. For example, a 5000-byte blob with maxLength 100 returns
        // bytes 1 to 100, while a negative maxLength returns the whole blob.
        if (maxLength >= 0 && len > maxLength)
            len = maxLength;
        return blob.getBytes(1L, (int) len);
    }

    @Override
    public void writeValue(ValueWriter writer) throws SQLException {
        writer.writeBoolean(isNull);
        if (!isNull)
            // After getBlob, or when set from another Blob, the bytes are read into a LobStream.
            writer.writeStruct((lobValue instanceof LobStream) ? (LobStream) lobValue
                    : new InMemoryBlob(super.connection.exceptionFactory, ((Blob) lobValue).getBinaryStream()));
    }

    @Override
    public void readValue(ValueReader reader) throws SQLException {
        isNull = reader.readBoolean();
        // The struct read here becomes lobValue directly, so getBlob can convert it later if it is
        // a LobStream.
        lobValue = isNull ? null : reader.readStruct();
        dirty = false;
        values = null;
    }
}
