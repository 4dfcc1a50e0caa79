package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class DataOutputWriter {

    static private String footprint = "$Revision$";

    protected UtilDataConsumer consumer;
    private boolean bigEndian;
    protected Transliterator codec;
    protected byte[] buffer;
    private int[] encodedLength;
    private UtilTempBuffer tempBuffer;
    private int limit;
    
    public DataOutputWriter(UtilDataConsumer consumer, Transliterator codec) {
        super();
        this.consumer = consumer;
        this.bigEndian = true;
        this.codec = codec;
        this.buffer = new byte[256];
        this.encodedLength = new int[1];
    }
    public void setCodec(Transliterator codec) {
        this.codec = codec;
    }
    
    public Transliterator getCodec() {
    	return this.codec;
    }
	public int writeByte(int val) throws CodecException {
		consumer.writeByte((byte) val);
		return 1;
	}
	public int writeShort(int val) throws CodecException {
		if (bigEndian) {
			buffer[0] = (byte) ((val >>> 8) & 0xFF);
			buffer[1] = (byte) (val & 0xFF);
		}
		else {
			buffer[0] = (byte) (val & 0xFF);
			buffer[1] = (byte) ((val >>> 8) & 0xFF);
		}
		consumer.writeBytes(buffer, 0, 2);
		return 2;
	}
	public int writeInt(int val) throws CodecException {
		if (bigEndian) {
			buffer[0] = (byte) ((val >>> 24) & 0xFF);
			buffer[1] = (byte) ((val >>> 16) & 0xFF);
			buffer[2] = (byte) ((val >>> 8) & 0xFF);
			buffer[3] = (byte) (val & 0xFF);
		}
		else {
			buffer[0] = (byte) (val & 0xFF);
			buffer[1] = (byte) ((val >>> 8) & 0xFF);
			buffer[2] = (byte) ((val >>> 16) & 0xFF);
			buffer[3] = (byte) ((val >>> 24) & 0xFF);
		}
		consumer.writeBytes(buffer, 0, 4);
		return 4;
	}
	public int writeFloat(float val) throws CodecException {
		writeInt(Float.floatToIntBits(val));
		return 4;
	}
	public int writeLong(long val) throws CodecException {
		if (bigEndian) {	
			buffer[0] = (byte) ((val >>> 56) & 0xFF);
			buffer[1] = (byte) ((val >>> 48) & 0xFF);
			buffer[2] = (byte) ((val >>> 40) & 0xFF);
			buffer[3] = (byte) ((val >>> 32) & 0xFF);
			buffer[4] = (byte) ((val >>> 24) & 0xFF);
			buffer[5] = (byte) ((val >>> 16) & 0xFF);
			buffer[6] = (byte) ((val >>> 8) & 0xFF);
			buffer[7] = (byte) (val & 0xFF);
		}
		else {
			buffer[0] = (byte) (val & 0xFF);
			buffer[1] = (byte) ((val >>> 8) & 0xFF);
			buffer[2] = (byte) ((val >>> 16) & 0xFF);
			buffer[3] = (byte) ((val >>> 24) & 0xFF);
			buffer[4] = (byte) ((val >>> 32) & 0xFF);
			buffer[5] = (byte) ((val >>> 40) & 0xFF);
			buffer[6] = (byte) ((val >>> 48) & 0xFF);
			buffer[7] = (byte) ((val >>> 56) & 0xFF);
		}
		consumer.writeBytes(buffer, 0, 8);
		return 8;
	}
	public int writeDouble(double val) throws CodecException {
		writeLong(Double.doubleToLongBits(val));
		return 8;
	}
	public int writeString(String s) throws CodecException {
		if (s == null) {
			return 0;
		}
		byte[] bytes = codec.encodeStringCounted(s, encodedLength);
		int len = encodedLength[0];
		consumer.writeBytes(bytes, 0, len);
		return len;
	}
	public int writeChars(char[] chars) throws CodecException {
		if (chars == null) {
			return 0;
		}
		byte[] bytes = codec.encodeChars(chars, 0, chars.length);
		int len = bytes.length;
		consumer.writeBytes(bytes, 0, len);
		return len;
	}
	public int writeString8(String s) throws CodecException {
		if (s == null) {
			return 0;
		}
		byte[] bytes = codec.encodeStringCounted(s, encodedLength);
		int len = encodedLength[0];
		writeByte(len);
		consumer.writeBytes(bytes, 0, len);
		return len + 1;
	}
	public int writeString16(String s) throws CodecException {
		if (s == null) {
			return 0;
		}
		byte[] bytes = codec.encodeStringCounted(s, encodedLength);
		int len = encodedLength[0];
		writeShort(len);
		consumer.writeBytes(bytes, 0, len);
		return len + 2;
	}
	public int writeString32(String s) throws CodecException {
		if (s == null) {
			return 0;
		}
		byte[] bytes = codec.encodeStringCounted(s, encodedLength);
		int len = encodedLength[0];
		writeInt(len);
		consumer.writeBytes(bytes, 0, len);
		return len + 4;
	}
	public int writeBytes(byte[] bytes) throws CodecException {
		if (bytes == null) {
			return 0;
		}
		consumer.writeBytes(bytes, 0, bytes.length);
		return bytes.length;
	}	
	public int writeBytes(byte[] bytes, int off, int len) throws CodecException {
		if (bytes == null || len <= 0) {
			return 0;
		}
		consumer.writeBytes(bytes, off, len);
		return len;
	}
	
	public OutputStream openOutputStream(int length) throws CodecException {
		limit = length;
		return new OutputStream() {
			
			private int limit = DataOutputWriter.this.limit;
			private int position = 0;
			
			public void write(int b) throws IOException {
				if (position < limit) {
					try {
						DataOutputWriter.this.writeByte(b);
					} catch (CodecException ex) {
						throw new IOException();
					}
					++position;
				}
				else {
					throw new IOException();
				}
			}

			/**
			 * @see java.io.OutputStream#write(byte[], int, int)
			 */
			public void write(byte[] b, int off, int len) throws IOException {
				int maxLen = limit - position;
				try {
					if (len > maxLen) {
						DataOutputWriter.this.writeBytes(b, off, maxLen);
						position = limit;
						throw new IOException();
					}
					else {
						DataOutputWriter.this.writeBytes(b, off, len);
						position += len;
					}
				} catch (CodecException ex) {
					throw new IOException();
				}
			}
		};
	}

	public int writeStream(InputStream stream, int length) throws CodecException {
		writeInt(length);
		int toWrite = length;
		try {
			while (toWrite > 0) {
				int chunk = Math.min(toWrite, buffer.length);
				int read = stream.read(buffer, 0, chunk);
				if (read == -1) {
					throw new CodecException(1002);
				}
				consumer.writeBytes(buffer, 0, read);
				toWrite -= read;
			}
		}
		catch (IOException ex) {
			throw new CodecException(1000, ex.toString());
		} catch (CodecException ex) {
		    if (ex.getErrorCode() == 1002
		        || ex.getErrorCode() == 1009) {
		        throw new CodecException(1030);
		    }
		}
		return length + 4;
	}

	public int writeEncodedStream(InputStream stream, int length) throws CodecException {
		int lengthWithHeader = 0;
		try {
			if (codec.isStateless()){
				lengthWithHeader = length * codec.getBytesPerChar();
				writeInt(lengthWithHeader);
				codec.encodeStream(stream, length, openOutputStream(lengthWithHeader));
			}
			else {
				if (tempBuffer == null) {
					tempBuffer =  new MemoryTempBuffer();
				}
				codec.encodeStream(stream, length, tempBuffer.openOutput());
				lengthWithHeader = writeStream(tempBuffer.openInput(), (int) tempBuffer.getPosition());
				tempBuffer.clear();
				return lengthWithHeader;
			}
		} catch (CodecException ex) {
		    if (ex.getErrorCode() == 1002
		        || ex.getErrorCode() == 1009) {
		        throw new CodecException(1030);
		    }
		}
		return lengthWithHeader + 4;
	}

	public int writeReader(Reader reader, int length) throws CodecException {
		int lengthWithHeader = 0;
		try {
			if (codec.isStateless()){
				lengthWithHeader = length * codec.getBytesPerChar();
				writeInt(lengthWithHeader);
				codec.encodeReader(reader, length, openOutputStream(lengthWithHeader));
			}
			else {
				if (tempBuffer == null) {
					tempBuffer =  new MemoryTempBuffer();
				}
				codec.encodeReader(reader, length, tempBuffer.openOutput());
				lengthWithHeader = writeStream(tempBuffer.openInput(), (int) tempBuffer.getPosition());
				tempBuffer.clear();
				return lengthWithHeader;
			}
		} catch (CodecException ex) {
			if (ex.getErrorCode() == 1002
		        || ex.getErrorCode() == 1009) {
		        throw new CodecException(1030);
		    }
		}
		return lengthWithHeader + 4;
	}

	public int writeFill(byte fill, int length) throws CodecException {
	    int fillCount = length > buffer.length ? buffer.length : length;
	    for (int i = 0; i < fillCount; ++i) {
	        buffer[i] = fill;
	    }
	    int count = length;
	    while (count > 0) {
	        int len = Math.min(count, buffer.length);
	        consumer.writeBytes(buffer, 0, len);
	        count -= len;
	    }
	    return length;
	}

	public void flush() throws CodecException {
		consumer.flush();
	}
}
