/*
 * Wraps a java.nio Charset as a Transliterator. Strings and char ranges are encoded with
 * String.getBytes, byte ranges are decoded with the String constructor, and Reader or InputStream
 * input is streamed through an OutputStreamWriter in blockSize chunks. The public constructor
 * resolves the name through the JDK first. Failing that, it uses a charset provider loaded from an
 * externals folder beside the class file and tries vendor-prefixed spellings. Both constructors
 * then fill maxBytes and zeroBytes, which isStateless compares, and call ensureDefaultCapacity.
 * newDecodingStream returns a stream that emits decoded text as two big-endian bytes per char.
 */
package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;

public class CharsetCodec extends Transliterator
{
    private static String footprint = "$Revision$";

    private Charset charset;

	/**
	 * Prefixes are tried in this order when the bare name is unknown, and the first spelling that
	 * resolves wins.
	 */
	private static final String[] vendorPrefixes = new String[] { "cp", "ibm-", "windows-" };

    public CharsetCodec( String charsetName )
        throws CodecException
    {
        if ( Charset.isSupported(charsetName) )
        {
            charset = Charset.forName(charsetName);
        }
        else
        {
            Charset altCharset = null;

            try
            {
                // Load the ICU charset provider from the "externals" folder
				// and try the name with "cp", "ibm-", and "windows-"
				String className = this.getClass().getName();
				// Cuts the class name down to its simple name so it can be looked up as a resource
				// relative to its own package.
				className = className.substring(className.lastIndexOf('.') + 1);

				String urlStr = this.getClass().getResource(className + ".class").toString();
				// Replaces the file name after the last slash with the externals folder, so
				// .../pkg/CharsetCodec.class becomes .../pkg/externals/. Without a slash the URL
				// is used unchanged.
				int idx = urlStr.lastIndexOf('/');
				if ( idx != -1 )
					urlStr = urlStr.substring(0, idx) + "/externals/";
				URL[] urls = { new URL(urlStr) };
				// With a null parent, classes the bootstrap loader cannot find come only from the
				// externals URL, not from the application class path.
				ClassLoader loader = new URLClassLoader(urls, null);
				Class cp = loader.loadClass("com.ibm.icu.charset.CharsetProviderICU");
				CharsetProvider cps = (CharsetProvider)cp.newInstance();

                String bareCharsetName = charsetName;

				// A leading cp or CP is removed only when something follows it. For example,
				// cp1252 becomes 1252 and is then retried as cp1252, ibm-1252 and windows-1252.
				if ( charsetName.length() > 2 )
				{
					char c1 = charsetName.charAt(0);
					char c2 = charsetName.charAt(1);
					if ( (c1 == 'c' || c1 == 'C') && 
						 (c2 == 'p' || c2 == 'P') )
					{
						bareCharsetName = charsetName.substring(2);
					}
				}

                for (int index = 0; index < vendorPrefixes.length; ++index)
                {
                    String target = vendorPrefixes[index] + bareCharsetName;
                    // Each spelling is checked against the JDK first and only then asked of the
                    // loaded provider, which returns null for names it does not support.
                    if (Charset.isSupported(target))
                        altCharset = Charset.forName(target);
                    else
                        altCharset = cps.charsetForName(target);
                    if (altCharset != null)
                        break;
                }
			}
			catch ( Exception e ) {}

            // An exception while loading the provider or looking up a name can only occur while
            // altCharset is still null, so any failure, like a search with no match, ends in error
            // 1007 carrying the requested name.
            if ( altCharset == null )
                throw new CodecException( 1007, charsetName );

            charset = altCharset;
        }

        // maxBytesPerChar is a float that the cast truncates. zeroBytes is the encoded length of a
        // single digit. For ISO-8859-1 both are 1.
        maxBytes = (int) charset.newEncoder().maxBytesPerChar();
        zeroBytes = "0"
            .getBytes( charset )
            .length;

        ensureDefaultCapacity();
    }

    /**
     * Takes an already resolved Charset and skips the name search, then derives the same fields as
     * the public constructor.
     */
    protected CharsetCodec( Charset charset )
    {
        this.charset = charset;
        maxBytes = (int) charset.newEncoder().maxBytesPerChar();
        zeroBytes = "0".getBytes( charset ).length;
        ensureDefaultCapacity();
    }

    @Override
    public boolean isStateless() { return maxBytes == zeroBytes; }

    @Override
    public int getBytesPerChar()
    {
        return maxBytes;
    }

    @Override
    public int getCharsPerByte()
    {
        // Decoding is taken to yield at most one char per byte.
        return 1;
    }

    @Override
    public byte[] encodeString( String str )
        throws CodecException
    {
        return str.getBytes( charset );
    }

    @Override
    public byte[] encodeChars( char[] chars, int off, int len )
        throws CodecException
    {
        return new String( chars, off, len )
            .getBytes( charset );
    }

    @Override
    public byte[] encodeStringCounted( String str, int[] bytesHolder )
        throws CodecException
    {
        byte[] bytes = encodeString( str );
        bytesHolder[ 0 ] = bytes.length;
        return bytes;
    }

    @Override
    public void encodeStream( InputStream in, int length, OutputStream out )
        throws CodecException
    {
        // Length counts input bytes. Each byte is widened to a char in 0..255, which reads it as
        // an ISO-8859-1 code point, and the chars are re-encoded in this charset. Short reads loop
        // until length is consumed, and an early end of stream raises error 1002.
        ensureCapacity( blockSize );
        int bytesRead;
        try
        {
            OutputStreamWriter osw = new OutputStreamWriter( out, charset );
            while ( length > 0 )
            {
                int nchars = Math.min( length, blockSize );
                bytesRead = in.read( outBytes, 0, nchars );
                if ( bytesRead == -1 )
                    throw new CodecException( 1002 );
                for ( int i = 0; i < bytesRead; i++ )
                    inChars[ i ] = (char) ( outBytes[ i ] & 0xff );
                osw.write( inChars, 0, bytesRead );
                length -= bytesRead;
            }
            // The writer is flushed but not closed, so out stays open for the caller.
            osw.flush();
        }
        catch ( IOException ioe )
        {
            throw CodecException.unknownFailure( ioe.getMessage() );
        }
    }

    @Override
    public void encodeReader( Reader in, int length, OutputStream out )
        throws CodecException
    {
        // Same loop as encodeStream, but length counts chars and they are written as read, with no
        // widening step.
        ensureCapacity( blockSize );
        int bytesRead;
        try
        {
            OutputStreamWriter osw = new OutputStreamWriter( out, charset );
            while ( length > 0 )
            {
                int nchars = Math.min( length, blockSize );
                bytesRead = in.read( inChars, 0, nchars );
                if ( bytesRead == -1 )
                    throw new CodecException( 1002 );
                osw.write( inChars, 0, bytesRead );
                length -= bytesRead;
            }
            osw.flush();
        }
        catch ( IOException ioe )
        {
            throw CodecException.unknownFailure( ioe.getMessage() );
        }
    }

    @Override
    public String decodeBytes( byte[] bytes, int off, int length )
        throws CodecException
    {
        // A zero length returns the shared empty string without touching bytes or off.
        if ( length == 0 )
            return EMPTY_STRING;
        return new String( bytes, off, length, charset );
    }

    @Override
    public Reader newDecodingReader( InputStream in )
        throws CodecException
    {
        // Decoding happens lazily as the reader is read, and closing the reader closes in.
        return new InputStreamReader( in, charset );
    }

    @Override
    public synchronized InputStream newDecodingStream( InputStream in, int buf )
        throws CodecException
    {
        // Synchronized because the source field is written here and then copied by the anonymous
        // stream's field initializer. The copy fixes which input each stream uses, even if a later
        // call changes the field.
        this.source = in;
        bufSize = buf;
        return new InputStream()
            {
                private InputStream source = CharsetCodec.this.source;
                // Holds decoded chars waiting to be emitted. charPos is the next one to emit, and
                // charLimit is how many the last reader.read returned.
                char[] chars = new char[ 8192 ];
                int charPos = 0;
                int charLimit = 0;
                Reader reader =
                    new InputStreamReader(source, charset );

                @Override
                public void close()
                    throws IOException
                {
                    source.close();
                }
                @Override
                public int read()
                    throws IOException
                {
                    throw new IOException(
                        "Single byte reads are not supported by this " +
                        "InputStream derivative" );
                }
                @Override
                public int read( byte[] buf, int off, int len )
                    throws IOException
                {
                    // Only whole two-byte pairs are written, so an odd len loses its last slot:
                    // len 7 becomes 6, and len 1 returns 0 without reading.
                    int pairLength = len & ~0x01;

                    if ( pairLength == 0 )
                        return 0;
                    int end = 0;
                    while ( end < pairLength )
                    {
                        // Refills the char buffer when it is empty or used up. At end of input it
                        // returns the bytes already written in this call, or -1 if none were
                        // written.
                        if ( charLimit <= 0 || charPos >= charLimit )
                        {
                            charLimit = reader.read(
                                chars, 0, chars.length );
                            if ( charLimit == -1 )
                                return end == 0 ? -1 : end;
                            charPos = 0;
                        }
                        // Copies the smaller of the pairs still free and the chars still buffered.
                        // With 6 byte slots left and 10 chars buffered, 3 chars are copied.
                        int charLength = (pairLength - end) / 2;
                        if ( charLength < charLimit - charPos )
                            ;
                        else
                            charLength = charLimit - charPos;
                        for (int i=0; i<charLength;i++)
                        {
                            // Each char goes out high byte first, so 'A' (0x0041) becomes 0x00
                            // then 0x41.
                            buf[ off + end++ ] = (byte) (chars[ charPos ] >> 8);
                            buf[ off + end++ ] = (byte) (chars[ charPos ]);
                            charPos++;
                        }
                    }
                    return end;
                }
            };
    }

    /**
     * Holds the latest input given to newDecodingStream. It is read only while a stream is being
     * constructed.
     */
    private InputStream source;
    private int bufSize;
    /**
     * Results of the constructors' encoder probe, read by isStateless and getBytesPerChar.
     */
    int maxBytes;
    int zeroBytes;
}
