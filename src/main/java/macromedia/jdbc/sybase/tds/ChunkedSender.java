package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;

/**
 * Sends a query, together with any parameters, to the server.
 */
public class ChunkedSender extends TdsResponseReader
{
    // carries the version string of this class
    private static String footprint = "$Revision$";

	String sql;

	/**
	 * The 15 passed to the superclass is the same value the other senders in this package use.
	 */
	public ChunkedSender(TdsSettings settings, DataInputReader input, 
				DataOutputWriter output, String sql)
    {
    	super (settings, input, output, 15);
		this.sql = sql;
    }

	@Override
	public void cancelQuery() throws SQLException 
	{
			try 
			{
				// encode the query text
	            int[] lengthToCopy = new int[1];
	  		    byte[] queryArray = packetWriter.getCodec().encodeStringCounted(sql, lengthToCopy);
				int sqlLen = lengthToCopy[0];

				// Switch to the database.
				switchDatabase(); 
				synchronized (connection.lock)
				{
					// The superclass cancel runs while the lock is held, before the new request is
					// written.
					super.cancelQuery();

					connection.setPacketType(mode);
					packetWriter.writeByte(33);
					// The length counts the parameter flag byte plus the encoded query bytes.
					packetWriter.writeInt(1 + sqlLen);
					packetWriter.writeByte(hasParams() ? 1 : 0);
					// Only sqlLen bytes are written, since the encoded array may be longer than
					// the text.
					packetWriter.writeBytes(queryArray, 0, sqlLen);
					if(hasParams())
					{
						writeParams();
						writeParamNames();
					}

					// flush out the packet.
					packetWriter.flush();
				}

				packetReader.reset();
			} 
			catch (CodecException e)	
			{
				throw connection.exceptionFactory.translateException(e);
			}
	}
}
