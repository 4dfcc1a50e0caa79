/*
 * Implements a single-byte charset from a 256-entry decode table that maps each byte to a char.
 * The table is read from a resource by readTable or taken from a caller's array. buildTables then
 * derives the encode side: a direct 256-byte table for chars below 0x100, plus a sorted array of
 * wider chars searched by binary search, with defaultByte for anything unmapped. Built tables are
 * kept in a static map keyed by charset name, and their arrays are shared by reference with every
 * later instance of that name. Encoding and decoding reuse the inherited inChars and outBytes
 * buffers, while the decoding reader and stream turn bytes into chars or into big-endian char byte
 * pairs.
 */
package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.HashMap;

public class TableCodec extends Transliterator
{
    private static String footprint = "$Revision$";

    private byte[] lowTable;    // Encode table for chars below 0x100
    private char decodeTable[]; // Complete decode table
    private byte wideCodeBytes[]; // Code bytes for wide chars, in wideChars order
    private char wideChars[];   // Sorted char values for wide chars
    private int wideCount;      // Number of wide chars
    private byte defaultByte;   // The default substitute byte

    /**
     * One-slot holder that encodeString reuses for the count written by encodeStringCounted.
     */
    private int[] lengthHolder;

    /**
     * Shared by all instances. It is written under the class lock in cacheTables and read through
     * the static synchronized getCachedTables, which takes the same lock.
     */
    private static HashMap tableCache = new HashMap();

    public TableCodec( String charset_name ) throws CodecException
    {
        CodeTable cachedTables = null;
        InputStream in;

        if ( tableCache == null )
            tableCache = new HashMap();

        // A cache hit reuses the stored arrays and never opens the resource.
        if ( ( cachedTables = getCachedTables( charset_name ) ) != null )
        {
            restoreTables( cachedTables );
        }
        else
        {
            PropertiesLoader loader = null;

            decodeTable = new char[ 0x0100 ];

            // Read the table from a resource file

            loader = new PropertiesLoader( new ResourceAnchor().getClass(), charset_name );
            try
            {
                in = loader.openStream();
            }
            catch ( PrivilegedActionException pae )
            {
                in = null;
            }
            // A missing resource, or a privileged open that fails, gives error 1005 with the
            // charset name.
            if ( in == null )
                throw new CodecException( 1005, charset_name );

            // The table must be read before buildTables, which derives every encode array from
            // decodeTable and defaultByte.
            readTable( in, charset_name );

            buildTables();
            cacheTables( charset_name );

            // The stream is closed only after a successful read, because readTable failures throw
            // before this point.
            try { in.close(); } catch ( Exception ie ) {}
        }
        ensureDefaultCapacity();
    }

    /**
     * Builds from a caller-supplied decode table. On a cache hit, chars and defaultChar are
     * ignored and the cached tables for the name are used instead.
     */
    public TableCodec( String charset_name, char[]chars, byte defaultChar ) throws CodecException
    {
        CodeTable cachedTables = null;

        if ( tableCache == null )
            tableCache = new HashMap();

        if ( ( cachedTables = getCachedTables( charset_name ) ) != null )
        {
            restoreTables( cachedTables );
        }
        else
        {
            // The decode table must have exactly 256 entries; any other size gives error 1008.
            if ( chars.length != 0x0100 )
                throw new CodecException( 1008, "ctor 2" );

            // The caller's array is stored as is and also lands in the cache, so changing it later
            // would change decoding for every instance of this name.
            decodeTable = chars;
            defaultByte = defaultChar;

            buildTables();
            cacheTables( charset_name );
        }
        ensureDefaultCapacity();
    }

    // Returns a codec only when the tables for this charset are already cached
    public static TableCodec trimCharsetName( String charsetName )
        throws CodecException
    {
        if ( tableCache == null )
            return null;
        if ( getCachedTables( charsetName ) == null )
            return null;
        return new TableCodec( charsetName );
    }

    /*
    ** ------------------------------------------------------------------------
    **
    ** Helpers
    **
    ** ------------------------------------------------------------------------
    */

    private final void readTable( InputStream table, String charset_name )
        throws CodecException
    {
        try
        {
            int ch;
            // The resource holds 256 big-endian chars, high byte first, then one default byte and
            // nothing else, 513 bytes in all. Bytes 0x00 0x41 at entry i make byte i decode to
            // 'A'. A short resource gives error 1008.
            for ( int i = 0; i < 0x0100; i++ )
            {
                ch = table.read();
                if ( ch == -1 )
                    throw new IOException();
                decodeTable[ i ] = (char) ( ch << 8 );
                ch = table.read();
                if ( ch == -1 )
                    throw new IOException();
                decodeTable[ i ] += ch;
            }
            ch = table.read();
            if ( ch == -1 )
                throw new IOException();
            defaultByte = (byte) ch;
            // Any byte after the default byte makes the resource too long, which also gives error
            // 1008.
            if ( table.read() != -1 )
                throw new IOException();
        }
        catch ( IOException ioe )
        {
            throw new CodecException( 1008, charset_name );
        }
    }

    private final void buildTables()
    {
        // Every byte value starts mapped to defaultByte, so chars below 0x100 that no byte decodes
        // to are encoded as the default.
        lowTable = new byte[ 0x0100 ];

        // Count chars above 0xff in the decode table
        for ( int i = wideCount = 0; i < 0x0100; i++ )
        {
            // Initialize lowTable to contain the default for each byte
            lowTable[ i ] = defaultByte;

            // Count the wide chars
            if ( ( decodeTable[ i ] & 0xff00 ) != 0 )
                wideCount++;
        }

        // Create the wide char tables
        wideCodeBytes = new byte[ wideCount ];
        wideChars = new char[ wideCount ];
        // wideCount is reset and reused as the fill index, and it ends equal to the count again.
        wideCount = 0;

        // Fill in lowTable and the wide char tables
        for ( int i = 0; i < 0x0100; i++ )
        {
            // For a narrow char, the byte that decodes to it is recorded. If several bytes decode
            // to the same char, the highest byte wins because later entries overwrite earlier
            // ones.
            if ( ( decodeTable[ i ] & 0xff00 ) == 0 )
                lowTable[ decodeTable[ i ] ] = (byte) i;
            else
            {
                wideChars[ wideCount ] = decodeTable[ i ];
                wideCodeBytes[ wideCount ] = (byte) i;
                wideCount++;
            }
        }

        // Sort the wide char tables for binary search
        char[] tempChars = new char[wideCount];
        // These copies keep the unsorted pairing of each wide char with its byte.
        for ( int i = 0; i < wideCount; i++ )
        {
            tempChars[i] = wideChars[i];
        }

        byte[] tempBytes = new byte[wideCount];
        for ( int i = 0; i < wideCount; i++ )
        {
            tempBytes[i] = wideCodeBytes[i];
        }

        // After sorting, each char is found again and its byte is placed at the same index,
        // keeping wideCodeBytes parallel to wideChars. If byte 0x90 decodes to 0x1234 and that
        // char sorts to slot 2, wideCodeBytes[2] becomes 0x90.
        Arrays.sort(wideChars);
        for ( int i = 0; i < wideCount; i++ )
        {
            int index =
                Arrays.binarySearch(wideChars, tempChars[i]);
            wideCodeBytes[index] = tempBytes[i];
        }
    }

    private final void cacheTables( Object key )
    {
        CodeTable cache = new CodeTable();

        cache.lowTable = lowTable;
        cache.decodeTable = decodeTable;
        cache.wideCodeBytes = wideCodeBytes;
        cache.wideChars = wideChars;
        cache.wideCount = wideCount;
        cache.defaultByte = defaultByte;
        // The same class lock as getCachedTables guards the map, and a second build for a name
        // replaces the first entry.
        synchronized ( TableCodec.class ) { tableCache.put( key, cache ); }
    }

    private static synchronized CodeTable getCachedTables( Object key )
    {
        return (CodeTable) tableCache.get( key );
    }

    /**
     * Assigns references only, so the arrays are shared with the cache and with every other
     * instance of the charset.
     */
    private final void restoreTables( CodeTable cache )
    {
        lowTable = cache.lowTable;
        decodeTable = cache.decodeTable;
        wideCodeBytes = cache.wideCodeBytes;
        wideChars = cache.wideChars;
        wideCount = cache.wideCount;
        defaultByte = cache.defaultByte;
    }

    /**
     * Reached only for chars with a nonzero high byte; a char absent from wideChars encodes as
     * defaultByte.
     */
    private final byte encodeChar( char ch )
    {
        int index = Arrays.binarySearch(wideChars, ch);

        if ( index >= 0 )
        {
            return this.wideCodeBytes[index];
        }
        else
        {
            return defaultByte;
        }
    }

    /*
    ** ------------------------------------------------------------------------
    **
    ** Stateless encoders
    **
    ** ------------------------------------------------------------------------
    */

    @Override
    public boolean isStateless() { return true; }

    /**
     * Exactly one byte per char in both directions.
     */
    @Override
    public int getBytesPerChar()
    {
        return 1;
    }

    @Override
    public int getCharsPerByte()
    {
        return 1;
    }

    @Override
    public byte[] encodeString( String str )
        throws CodecException
    {
        // outBytes is a reused buffer whose first str.length() bytes hold the encoding, and that
        // length is what ByteArrayUtil.copyOf receives.
        if ( lengthHolder == null )
            lengthHolder = new int[ 1 ];
        return ByteArrayUtil.copyOf( 
            encodeStringCounted( str, lengthHolder ), str.length() );
    }

    @Override
    public byte[] encodeChars( char[] chars, int off, int len )
        throws CodecException
    {
        // off is advanced locally, so chars[off] through chars[off+len-1] are read while outBytes
        // is filled from index 0.
        ensureCapacity( len );
        for ( int i = 0; i < len; i++ )
        {
            char ch = chars[ off++ ];
            // Narrow chars index lowTable directly, and only wider chars go through the binary
            // search.
            if ( ( ch & 0xff00 ) == 0 )
                outBytes[ i ] = lowTable[ ch ];
            else
                outBytes[ i ] = encodeChar( ch );
        }
        return ByteArrayUtil.copyOf( outBytes, len );
    }

    private final void encodeInto( char[] where, byte[] utf8, int length )
    {
        for ( int i = 0; i < length; i++ )
        {
            char ch = where[ i ];
            if ( ( ch & 0xff00 ) == 0 )
                utf8[ i ] = lowTable[ ch ];
            else
                utf8[ i ] = encodeChar( ch );
        }
    }

    /**
     * Maps in place, taking each input byte as the char with the same value (0..255) and replacing
     * it with lowTable's byte for that char. A byte 0xE9 becomes the byte that decodes to U+00E9,
     * or defaultByte if none does.
     */
    private final void mapBytes( byte[] where, int length )
    {
        for ( int i = 0; i < length; i++ )
        {
            where[ i ] = lowTable[ ( where[ i ] & 0xff ) ];
        }
    }

    @Override
    public byte[] encodeStringCounted( String str, int[] bytesHolder )
        throws CodecException
    {
        // Returns outBytes itself, not a new array, so only the first bytesHolder[0] bytes belong
        // to str, and they change on the next use of this codec.
        int nchars = str.length();

        ensureCapacity( nchars );
        str.getChars( 0, nchars, inChars, 0 );
        encodeInto( inChars, outBytes, nchars );
        bytesHolder[ 0 ] = nchars;
        return outBytes;
    }

    @Override
    public void encodeStream( InputStream in, int length, OutputStream out )
        throws CodecException
    {
        // length counts input bytes. Short reads loop until it reaches 0, and an end of stream
        // before that raises 1002: with length 5 and a 3-byte stream, the second read returns -1.
        ensureCapacity( blockSize );

        try
        {
        int bytesRead;

        while ( length > 0 )
        {
            int size = Math.min( length, blockSize );
            bytesRead = in.read(outBytes, 0, size);
            if ( bytesRead == -1 )
                throw new CodecException( 1002 );
            mapBytes( outBytes, bytesRead );
            // Output is written block by block; out is neither flushed nor closed here.
            out.write( outBytes, 0, bytesRead );
            length -= bytesRead;
        }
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
        // Same loop over chars from a Reader. Each char encodes to one byte, so bytesRead also
        // counts the output bytes.
        ensureCapacity( blockSize );

        try
        {
        int bytesRead;

        while ( length > 0 )
        {
            int size = Math.min( length, blockSize );
            bytesRead = in.read( inChars, 0, size );
            if ( bytesRead == -1 )
                throw new CodecException( 1002 );
            encodeInto( inChars, outBytes, bytesRead );
            out.write( outBytes, 0, bytesRead );
            length -= bytesRead;
        }
        }
        catch ( IOException ioe )
        {
            throw CodecException.unknownFailure( ioe.getMessage() );
        }
    }

    /*
    ** ------------------------------------------------------------------------
    **
    ** Stateless decoders
    **
    ** ------------------------------------------------------------------------
    */

    private final void decodeRange( byte[] from, char[] to, int off, int len )
    {
        // Handles ten entries per pass while end4 counts the entries still due, then finishes in a
        // tail loop. For len 23, two passes cover 20 entries and the tail covers 3. This variant
        // offsets only the destination.
        int i, end4;
        for ( i = 0, end4 = len; end4 >= 10; end4 -= 10 )
        {
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
        }
        while ( i < len )
        {
            to[ i + off ] = decodeTable[ from[ i ] & 0xff ];
            i++;
        }
    }

    /**
     * Same unrolling as decodeRange, but the offset applies to from, and to is filled from index
     * 0.
     */
    private final void decodeInto( byte[] from, int off, char[] to, int len )
    {
        int i, end4;
        for ( i = 0, end4 = len; end4 >= 10; end4 -= 10 )
        {
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
        }
        while ( i < len )
        {
            to[ i ] = decodeTable[ from[ i + off ] & 0xff ];
            i++;
        }
    }

    private final void decodeAll( byte[] from, char[] to, int len )
    {
        int i, end4;
        for ( i = 0, end4 = len; end4 >= 10; end4 -= 10 )
        {
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
        }
        while ( i < len )
        {
            to[ i ] = decodeTable[ from[ i ] & 0xff ];
            i++;
        }
    }

    @Override
    public String decodeBytes( byte[] bytes, int off, int length )
        throws CodecException
    {
        if ( length == 0 )
            return EMPTY_STRING;
        // Decodes into the shared inChars buffer; the String constructor copies the chars out, so
        // the buffer can be reused afterwards.
        ensureCapacity( length );
        // A zero offset takes decodeAll, which has no offset arithmetic.
        if ( off == 0 )
            decodeAll( bytes, inChars, length );
        else
            decodeInto( bytes, off, inChars, length );
        return new String( inChars, 0, length );
    }

    /**
     * Reader that decodes one char per byte from source through decodeTable, keeping its own byte
     * buffer.
     */
    private class CacheReader extends Reader
    {

        private byte[] buffer;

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
            int ch = source.read();
            if ( ch == -1 )
                return -1;
            // Decodes a single byte, and returns -1 at end of input.
            return decodeTable[ ch & 0xff ];
        }
        @Override
        public int read( char[] cbuf, int off, int len )
            throws IOException
        {
            // The buffer grows to the largest len requested and is never shrunk.
            if ( buffer == null || buffer.length < len )
                buffer = new byte[ len ];
            int bytesRead = source.read( buffer, 0, len );
            // A 0 or -1 from source passes through unchanged.
            if ( bytesRead <= 0 )
                return bytesRead;
            // Chars land from cbuf[off], and one char is counted per byte read.
            decodeRange( buffer, cbuf, off, bytesRead );
            return bytesRead;
        }

        private InputStream source;
        CacheReader( InputStream source )
        {
            this.source = source;
        }
    }

    @Override
    public synchronized Reader newDecodingReader( InputStream in )
        throws CodecException
    {
        // Synchronized because the source field is set and then read for the new reader.
        this.source = in;
        return new CacheReader( source );
    }

    private InputStream source;

    @Override
    public synchronized InputStream newDecodingStream( InputStream in, int buf )
        throws CodecException
    {
        this.source = in;
        return new InputStream()
        {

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
                throw new IOException("Single byte reads are not supported by this InputStream derivative");
            }
            @Override
            public int read( byte[] cbuf, int off, int len )
                throws IOException
            {
                // Odd lengths are rounded down to whole pairs, and len 1 returns 0 without
                // reading.
                int pairLength = len & ~0x01;
                if ( pairLength == 0 )
                    return 0;
                int charLength = pairLength >> 1;
                // Raw bytes are read into the tail of the caller's own array and then expanded
                // from off. With cbuf length 100, len 10 and off 0, five bytes land in
                // cbuf[95..99] and ten bytes are written to cbuf[0..9].
                int i = cbuf.length - charLength;
                int bytesRead = source.read( cbuf, i, charLength );
                if ( bytesRead <= 0 )
                    return bytesRead;
                toWideBytes( cbuf, i, charLength, cbuf, off );
                // Reports two output bytes for each byte read.
                return bytesRead << 1;
            }
            // Captures the codec's source when the stream is constructed, which is why
            // newDecodingStream is synchronized.
            private InputStream source = TableCodec.this.source;
        };
    }

    /**
     * Decodes each byte and writes the char high byte first, advancing targetPos by two per input
     * byte.
     */
    private final void toWideBytes(
        byte[] from, int off, int len, byte[] to, int targetPos )
    {
        int stop = len + off;
        for ( int i = off; i < stop; )
        {
            char ch = decodeTable[ from[ i++ ] & 0xff ];
            to[ targetPos++ ] = (byte) ( ch >> 8 );
            to[ targetPos++ ] = (byte) ch;
        }
    }

    /**
     * Holds one charset's built tables in tableCache, where wideCount always equals
     * wideChars.length.
     */
    private class CodeTable
    {
        byte[] lowTable;
        char[] decodeTable;
        byte[] wideCodeBytes;
        char[] wideChars;
        int wideCount;
        byte defaultByte;
    }
}
