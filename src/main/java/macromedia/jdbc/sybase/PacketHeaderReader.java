package macromedia.jdbc.sybase;

import macromedia.sybaseutil.BufferedDataProvider;
import macromedia.sybaseutil.BufferedDataReader;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.UtilDataProvider;

/**
 * A buffered data provider that reads TDS packet headers from a data stream
 * that is controlled by a BufferedDataReader.
 */
public class PacketHeaderReader extends BufferedDataProvider 
{
	private static String footprint = "$Revision$";
	private int     type;
	private int     flags;
	private byte[]  headerBytes = new byte[8];

	public PacketHeaderReader(UtilDataProvider source)
	{
		super(source);
	}

	@Override
	protected void startBlock() throws CodecException
	{
		int size = 8;
		// A packet of 8 bytes holds only a header, so read the next one.
		while ( size == 8 )
		{ 
			// Read 8 byte packet header.
			
			// As long as we've got bytes to read, read them!
			int bytesLeftToRead = 8;
			// readBytes may return fewer bytes than were asked for, so the loop keeps reading
			// until all 8 header bytes are in.
			while ( bytesLeftToRead > 0 )
			{
				int got = super.source.readBytes(headerBytes, 8 - bytesLeftToRead, bytesLeftToRead);
				bytesLeftToRead -= got;
			}
			type = (int)headerBytes[0];
			flags = (int)headerBytes[1];

			// Bytes 2 and 3 hold the packet length big-endian, and that length includes the 8-byte
			// header. The 0xFF mask stops sign extension.
			size = ((int)headerBytes[2] & 0xFF) << 8;
			size += ((int)headerBytes[3] & 0xFF);
		}
		setBlockSize(size);
		// The header has already been consumed, so reading in the block starts 8 bytes in.
		super.blockCount = 8;
		
	}
	
	@Override
	protected void endBlock() throws CodecException
	{
		super.endBlock();
		// Once the last packet has ended, the provider stays closed.
		if ( (flags & 1) != 0 ) // if it's the last packet
			super.closed = true;
	}

	@Override
	public boolean isReady()
	{
		if ( super.closed )
			return false;
		else if ( (flags & 1) != 0 )					// if it's the last packet
		{
			// For the last packet, this reports ready only while the unread part is larger than
			// what the reader reports as available.
			int remaining = blockSize - super.blockCount;
			// next line may have problems if type of source is not BufferedDataReader
			return ( remaining > ((BufferedDataReader) super.source).available() );
		}
		else
			return true;
	}
}
