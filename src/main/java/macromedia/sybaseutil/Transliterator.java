package macromedia.sybaseutil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Base of the character codecs: converts between Java chars and the bytes of one charset, and
 * keeps the shared char and byte work buffers that the codecs fill.
 */
public abstract class Transliterator
{
    private static String footprint = "$Revision$";

    public static boolean exceptionOnInvalidData = false;

    protected static final String EMPTY_STRING = "";

    protected static final int blockSize = 4096;

    protected char[] inChars;
    protected byte[] outBytes;

    public abstract boolean isStateless();

    public abstract int getBytesPerChar();

    public abstract int getCharsPerByte();

    public abstract byte[] encodeString(String str) throws CodecException;

    public abstract byte[] encodeChars(char[] chars, int off, int len) throws CodecException;

    public abstract byte[] encodeStringCounted(String str, int[] bytesHolder) throws CodecException;

    public abstract void encodeStream(InputStream in, int length, OutputStream out) throws CodecException;

    public abstract void encodeReader(Reader in, int length, OutputStream out) throws CodecException;

    public abstract String decodeBytes(byte[] bytes, int off, int length) throws CodecException;

    public abstract Reader newDecodingReader(InputStream in) throws CodecException;

    public abstract InputStream newDecodingStream(InputStream in, int bufferSize) throws CodecException;

    /**
     * Each call converts on its own, so there is no state between calls to clear.
     */
    public void reset()
    {
    }

    public byte[] getOutBytes()
    {
        return outBytes;
    }

    public void ensureCapacity(int chars)
    {
        if (inChars == null || inChars.length < chars)
            inChars = new char[chars];
        int bytes = chars * getBytesPerChar();
        if (outBytes == null || outBytes.length < bytes)
            outBytes = new byte[bytes];
    }

    protected void ensureDefaultCapacity()
    {
        ensureCapacity(blockSize);
    }
}
