/*
 * Sends a single Boolean parameter value in one request and then reads the server's reply. Only
 * optypes 26, 34 and 35 are accepted; for these a value that is not a Boolean raises error 7015,
 * and any other optype raises error 7014 with the optype as its argument.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.sybasebase.StatementContext;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;

/**
 * class to facilitate sending parameters
 *
 */
public class ParameterPacket extends TdsResponseReader
{
    // carries the version string of this class
    private static String footprint = "$Revision$";

	public ParameterPacket(TdsSettings settings, DataInputReader input,
				DataOutputWriter output)
    {
    	super (settings, input, output, 15);

		tdsVersion = 2;
	}

	public void sendParameter(byte optype, Object value, StatementContext context)
		throws SQLException
	{
		try
		{
			// width of the column value
			int width = 0;
			
			switch (optype)
			{
				case 26:
				case 34:
				case 35:
					if(value instanceof Boolean)
					{
						width = 1; // width must be 1

						switchDatabase();
						
						synchronized (connection.lock)
						{
							connection.setPacketType(mode);
							
							packetWriter.writeByte(-90);
							// A length of 3 + width = 4 covers the column count, the optype, the
							// width and the single value byte.
							packetWriter.writeShort(3 + width);
							
							packetWriter.writeByte(1);	// one column
							packetWriter.writeByte(optype);
							packetWriter.writeByte(width);

							if(value instanceof Boolean)
							{
						    		// The one byte of width carries 1 for true and 0 for false.
						    		if ((Boolean) value)
									packetWriter.writeByte(1);
						    		else packetWriter.writeByte(0);
							}

							packetWriter.flush();
						}
						
						packetReader.reset();

						processResponse(context);
						break;
					}
					throw connection.exceptionFactory.createWithCode(7015);
				default:
					throw connection.exceptionFactory.createWithArgsDefault(7014,
												new String[] { String.valueOf(optype)});
			}
		}
		catch (CodecException e)
		{
			throw connection.exceptionFactory.translateException(e);
		}
	}
}
