/*
 * Prepares, runs and releases a dynamic statement on the server through the shared packet writer
 * and reader. sendPrepare sends a prepare request that names the statement and reads the reply,
 * from which processToken keeps the returned handle. It then sends a second request carrying that
 * handle and bufferSize, and reads again. processRows reads rows only once prepared is set, and
 * closeStatement, which drainRows also uses, sends a release for the handle and clears prepared.
 * Each request is written while holding connection.lock, and the reader is reset before any reply
 * is read.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.sybasebase.StatementContext;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;

/**
 * Simple class for handling dynamic sql statements.
 */
public class DynamicStatement extends TdsResponseReader
{
	// carries the version string of this class
	private static String footprint = "$Revision$";

	String sql;
	boolean prepared;
	/**
	 * Stays -1 until processToken reads a handle from a prepare reply; the later requests send it
	 * back to identify the statement.
	 */
	int handle;
	private int bufferSize;

	// give each statement a unique number
	static int statementCounter = 1000;

	// flag to check if metadata is required for prepare
	private boolean noMetadata;

    public DynamicStatement(TdsSettings settings, DataInputReader input,
				DataOutputWriter output, String sql,boolean noMetadata)
    {
    	super (settings, input, output, 15);
		this.sql = sql;
		handle = -1;
		tdsVersion = 2;
		bufferSize = 1024;
		prepared = false;

		this.noMetadata = noMetadata;
    }

    /**
     * Sets bufferSize to bufSize, or to 1024 when bufSize is not positive, then lowers it to
     * timezoneOffset when that lies strictly between 0 and the current size; for example (512,
     * 4096) gives 512 and (0, -1) gives 1024.
     */
    public void setBufferSize(int timezoneOffset, int bufSize)
    {
        if (bufSize > 0)
            bufferSize = bufSize;
        else
            bufferSize = 1024;

        if ((timezoneOffset > 0) && (timezoneOffset < bufferSize))
            bufferSize = timezoneOffset;
    }

    /**
     * Names come from the static counter shared by all instances, so the first call names its
     * statement S1000 and the next one S1001.
     */
    public void sendPrepare(StatementContext context) throws SQLException
    {
        // Name the statement from a running counter
        String statementName = "S" + String.valueOf(statementCounter++);
			try {
				// encode the statement text to find its length
				int[] lengthToCopy = new int[1];
  		    packetWriter.getCodec().encodeStringCounted(sql, lengthToCopy);
				int sqlLen = lengthToCopy[0];
				switchDatabase();
				synchronized (connection.lock)
				{
					connection.setPacketType(mode);
					// For the name S1000 and 20 bytes of encoded text this is 1+5+1+1+2+20+1 = 31,
					// or 34 in the supportsParamFmt2 branch.
					int packetLength =
							1 + statementName.length() + // statement name with its length byte
							1 + // status
							1 + // parameter flag
							2 + // statement text length
							sqlLen + // the statement
							1; // terminating byte
					// With supportsParamFmt2 the header uses byte 35 and a length 3 larger written
					// with writeInt, and the text goes out through writeString32 with a two-byte
					// terminator; otherwise it uses -122 with a short length, writeString16 and a
					// one-byte terminator.
					if(connection.supportsParamFmt2)
					{
        				packetWriter.writeByte(35);
						packetLength += 3;
        				packetWriter.writeInt(packetLength);
					}
					else
					{
        				packetWriter.writeByte(-122);
        				packetWriter.writeShort(packetLength);
					}
					packetWriter.writeString8(statementName);
				if(noMetadata)
				{
					packetWriter.writeByte(0);
				}
				else
				{
					packetWriter.writeByte(1);
				}
					packetWriter.writeByte(hasParams() ? 1 : 0);
					if(connection.supportsParamFmt2)
					{
						packetWriter.writeString32(sql);
    					packetWriter.writeShort(0);
					}
					else
					{
						packetWriter.writeString16(sql);
						packetWriter.writeByte(0);
					}
					if(hasParams())
						writeParams();
					// The length counts the int 0 (4 bytes), the name with its length byte, and
					// the trailing parameter flag byte, so S1000 gives 11.
					packetWriter.writeByte(-124);
					packetWriter.writeShort(5 + statementName.length() + 1);
					packetWriter.writeInt(0);
					packetWriter.writeString8(statementName);

					if(hasParams())
						{
						packetWriter.writeByte(1);
						writeParams();
						writeParamNames();
						}
					else
	    					packetWriter.writeByte(0);

					packetWriter.flush();
				}

				packetReader.reset();

				processResponse(context);
				switchDatabase();

				// Mark statement as prepared so that closeStatement() releases it
				prepared = true;

				synchronized (connection.lock)
				{
					connection.setPacketType(mode);
					packetWriter.writeByte(-125);
					packetWriter.writeShort(11);						// length
					packetWriter.writeInt(handle);
					packetWriter.writeByte(1);
					packetWriter.writeShort(32);
					packetWriter.writeInt(bufferSize);
					packetWriter.flush();
				}

				packetReader.reset();

				processResponse(context);

				// sendUnprepare does not read its own reply; the next read, such as the one in
				// processRows, picks it up.
				sendUnprepare();

				packetReader.writeByte(packetReader.readByte());
				state = 0;

			}
			catch (CodecException e)
			{
				throw connection.exceptionFactory.translateException(e);
			}
    }

	private final void sendUnprepare() throws SQLException
	{
		try
		{
			switchDatabase();
			synchronized (connection.lock)
				{
				connection.setPacketType(mode);
				packetWriter.writeByte(-126);
				packetWriter.writeShort(5);							// packet length
				packetWriter.writeInt(handle); 						// statement handle
				packetWriter.writeByte(1);
				packetWriter.flush();
				}

			packetReader.reset();
		}
		catch(CodecException ce)
		{
			throw connection.exceptionFactory.translateException(ce);
		}
	}

	@Override
	public boolean processRows(StatementContext context) throws SQLException
	{
		// Returns false without reading anything until sendPrepare has set prepared.
		boolean isRows = false;

		// Don't process rows unless the prepare is a success
		if(prepared)
        	{
			try
			{
				isRows = super.processRows(context);
			}
			catch (SQLException e)
			{
				// release the statement on the server before passing the error on
				closeStatement(context);
				throw e;
			}
			// When no rows came, an unprepare request is sent and its reply is read as a further
			// row set.
			if (!isRows)
			{
				sendUnprepare();
				isRows = super.processRows(context);
			}
		}
		
		return isRows;
	}

	@Override
	public void drainRows(StatementContext context) throws SQLException
	{
		// this subclass closes the statement instead
		closeStatement(context);
	}

	// Releases the prepared statement on the server
	public void closeStatement(StatementContext context) throws SQLException
	{
			// Because the finally block clears prepared, a second call returns here and sends
			// nothing.
			if(!prepared)
            {
				return;
            }
			try
			{
				switchDatabase();
				synchronized (connection.lock)
				{
					connection.setPacketType(mode);
						packetWriter.writeByte(-128);
						packetWriter.writeShort(5);
						packetWriter.writeInt(handle);
						packetWriter.writeByte(1);
						packetWriter.flush();
				}
			
			pendingError = null;

			packetReader.reset();
			// Process anything else returned
			processResponse(context);
		   }// end of try
			catch(CodecException e)
			{
					throw connection.exceptionFactory.translateException(e);
			}
			catch(SQLException sqle)
			{
				// error code -75 is ignored
				if(sqle.getErrorCode() != -75)
				{
					// Errors other than -75 are translated and rethrown, and prepared is cleared
					// in both cases.
					throw connection.exceptionFactory.translateException(sqle);
				}
			}
			finally
			{
				prepared = false;
			}

	}

	@Override
	public boolean processToken(byte token, StatementContext context)
		throws SQLException
	{
		try
		{
			switch(token)
			{
			// Reads a short length and then the handle; a zero handle is followed by a string
			// whose length is the next byte. After that come a type byte and a status short whose
			// 0x20 bit means an extra int follows. Every field is read so the reader stays
			// aligned, but only the handle is kept.
			case -125:
				{
					packetReader.readShort();					// length
					handle = packetReader.readInt();
					if (handle == 0)
 					{
						packetReader.readString(packetReader.readByte());
					}
					packetReader.readByte();					// type
					int status = packetReader.readShort();
					if ((status & 0x20) != 0)
					{
						packetReader.readInt();
					}

					return true;
				}
                // Any other token is left to TdsResponseReader.
                default:
				return super.processToken(token, context);
			}
		}
		catch(CodecException e)
		{
			throw connection.exceptionFactory.translateException(e);
		}
	}
}
