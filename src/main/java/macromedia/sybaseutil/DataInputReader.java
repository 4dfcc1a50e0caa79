package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class DataInputReader {

    static private String footprint = "$Revision$";

    protected UtilDataProvider provider;
    private boolean bigEndian;
    protected Transliterator codec;
    protected byte[] buffer;
    private int limit;
    
    public DataInputReader(UtilDataProvider provider, Transliterator codec) {
        super();
        this.provider = provider;
        this.bigEndian = true;
        this.buffer = new byte[256];
        this.codec = codec;
    }
    public void setCodec(Transliterator codec) {
        this.codec = codec;
    }
    public UtilDataProvider getProvider() {
        return provider;
    }
    public byte readByte() throws CodecException {
        return provider.readByte();
    }
    public short readUnsignedByte() throws CodecException {
        return (short) (provider.readByte() & 0xff);
    }
    public short readShort() throws CodecException {
        short val;
        provider.readBytes(buffer, 0, 2);
        if (bigEndian) {
            val = (short) (((buffer[0] & 0xff) << 8) + (buffer[1] & 0xff));
        }
        else {
            val = (short) ((buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8));
        }
        return val;
    }
    public int readUnsignedShort() throws CodecException {
        int val;
        provider.readBytes(buffer, 0, 2);
        if (bigEndian) {
            val = ((buffer[0] & 0xff) << 8) + (buffer[1] & 0xff);
        }
        else {
            val = (buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8);
        }
        return val;
    }
    public int readInt() throws CodecException {
        int val;
        provider.readBytes(buffer, 0, 4);
        if (bigEndian) {
            val =
                ((buffer[0] & 0xff) << 24)
                    + ((buffer[1] & 0xff) << 16)
                    + ((buffer[2] & 0xff) << 8)
                    + (buffer[3] & 0xff);
        }
        else {
            val =
                (buffer[0] & 0xff)
                    + ((buffer[1] & 0xff) << 8)
                    + ((buffer[2] & 0xff) << 16)
                    + ((buffer[3] & 0xff) << 24);
        }
        return val;
    }
    public long readUnsignedInt() throws CodecException {
        long val;
        provider.readBytes(buffer, 0, 4);
        if (bigEndian) {
            val =
                ((long) (buffer[0] & 0xff) << 24)
                    + ((long) (buffer[1] & 0xff) << 16)
                    + ((long) (buffer[2] & 0xff) << 8)
                    + (long) (buffer[3] & 0xff);
        }
        else {
            val =
                (long) (buffer[0] & 0xff)
                    + ((long) (buffer[1] & 0xff) << 8)
                    + ((long) (buffer[2] & 0xff) << 16)
                    + ((long) (buffer[3] & 0xff) << 24);
        }
        return val;
    }
    public float readFloat() throws CodecException {
        return Float.intBitsToFloat(readInt());
    }
    public long readLong() throws CodecException {
        long val;
        provider.readBytes(buffer, 0, 8);
        if (bigEndian) {
            val =
                ((long) (buffer[0] & 0xff) << 56)
                    + ((long) (buffer[1] & 0xff) << 48)
                    + ((long) (buffer[2] & 0xff) << 40)
                    + ((long) (buffer[3] & 0xff) << 32)
                    + ((long) (buffer[4] & 0xff) << 24)
                    + ((long) (buffer[5] & 0xff) << 16)
                    + ((long) (buffer[6] & 0xff) << 8)
                    + (long) (buffer[7] & 0xff);
        }
        else {
            val =
                (long) (buffer[0] & 0xff)
                    + ((long) (buffer[1] & 0xff) << 8)
                    + ((long) (buffer[2] & 0xff) << 16)
                    + ((long) (buffer[3] & 0xff) << 24)
                    + ((long) (buffer[4] & 0xff) << 32)
                    + ((long) (buffer[5] & 0xff) << 40)
                    + ((long) (buffer[6] & 0xff) << 48)
                    + ((long) (buffer[7] & 0xff) << 56);
        }
        return val;
    }
    public double readDouble() throws CodecException {
        return Double.longBitsToDouble(readLong());
    }
    public String readString(int len) throws CodecException {
        codec.ensureCapacity(len << 1);
        byte[] bytes = codec.getOutBytes();
        int count = provider.readBytes(bytes, 0, len);
        return codec.decodeBytes(bytes, 0, count);
    }
    public int readBytes(byte[] bytes, int offset, int len) throws CodecException {
        return provider.readBytes(bytes, offset, len);
    }

    public byte[] readBytes(int len) throws CodecException {
        byte[] bytes = new byte[len];
        provider.readBytes(bytes, 0, len);
        return bytes;
    }

    public InputStream readStream(int length) throws CodecException {
        limit = length;
        return new InputStream() {
            
            private int limit = DataInputReader.this.limit;
            private int position = 0;
            private boolean eof = false;

            public int read() throws IOException {
                if (position < limit) {
                    try {
                        byte b = provider.readByte();
                        ++position;
                        return b & 0xff;
                    } catch(CodecException ex) {
                        return -1;
                    }
                }
                else if (eof) {
                    return -1;
                }
                eof = true;
                return -1;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                int remaining = limit - position;
                if (remaining >= len) {
                    try {
                        readBytes(b, off, len);
                    } catch (CodecException ex) {
                        throw new IOException();
                    }
                    position += len;
                    return len;
                }
                else if (remaining > 0) {
                    try {
                        readBytes(b, off, remaining);
                    } catch (CodecException ex) {
                        throw new IOException();
                    }
                    position = limit;
                    eof = true;
                    return remaining;
                }
                eof = true;
                return -1;
            }

            public void close() throws IOException {
                int remaining = limit - position;
                if (remaining > 0) {
                    try {
                        skipBytes(remaining);
                    } catch (CodecException ex) {
                        throw new IOException();
                    }
                }
                position = limit;
                eof = true;
            }
        };
    }

    public InputStream readDecodedStream(int length) throws CodecException {
        return codec.newDecodingStream(readStream(length), length);
    }
    
    public Reader readReader(int length) throws CodecException {
        return codec.newDecodingReader(readStream(length));
    }

    public void skipBytes(int count) throws CodecException {
        while (count > 0) {
            int len = Math.min(count, buffer.length);
            provider.readBytes(buffer, 0, len);
            count -= len;
        }
    }
    
    public void writeByte(byte b) throws CodecException {
        if (provider instanceof ByteSink) {
            ((ByteSink) provider).unread(b);
        }
        else {
            throw new CodecException(1024);
        }
    }
    
    public void writeShort(int s) throws CodecException {
        if (provider instanceof ByteSink) { 
            if (bigEndian) {
                buffer[0] = (byte) ((s >>> 8) & 0xFF);
                buffer[1] = (byte) (s & 0xFF);
            }
            else {
                buffer[0] = (byte) (s & 0xFF);
                buffer[1] = (byte) ((s >>> 8) & 0xFF);
            }
            ((ByteSink) provider).unread(buffer[1]);
            ((ByteSink) provider).unread(buffer[0]);
        }
        else {
            throw new CodecException(1024);
        }
    }
    public boolean isPending() throws CodecException {
        if (provider instanceof ByteSink) { 
            return ((ByteSink) provider).flushToSource();
        }
        else {
            throw new CodecException(1024);
        }
    }
    public void reset() throws CodecException {
        provider.finish();
    }
    public void drain() throws CodecException {
        provider.reset();
    }
}
