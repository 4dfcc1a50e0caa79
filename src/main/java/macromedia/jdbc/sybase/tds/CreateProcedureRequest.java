/*
 * Sends a server-side procedure through three requests that share one generated name, procName.
 * createProc wraps the caller's SQL text as "create proc <name> as <body>" and sends it,
 * sendProcHandle sends a name-only request with a different operation byte, and executeProc sends
 * the name followed by any bound parameters. Each request switches database, then writes under
 * connection.lock after cancelQuery and setPacketType, and resets packetReader after the flush.
 * Only createProc reads its reply itself, through processResponse. processToken reads back the
 * name echo and any parameter formats, and stores the formats in params2.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.sybasebase.StatementContext;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;
import macromedia.sybaseutil.ObjectList;

public class CreateProcedureRequest extends TdsResponseReader
{
    private static String footprint =
        "$Revision$";

    //
    // public data members
    //

    public String       body;
    /**
     * Shared by every instance and incremented once per construction, so the first request gets
     * procName "S1000", the next "S1001", and so on.
     */
    static int nameCounter  = 1000;
    String              procName = "S" + String.valueOf(nameCounter++);
    /**
     * Filled by processToken from the parameter-format tokens of a reply; each such token replaces
     * the previous list.
     */
    public ObjectList   params2;

    //
    // public methods
    //

    public CreateProcedureRequest(TdsSettings config, DataInputReader reader, 
		DataOutputWriter writer, String body)
    {
        super(config, reader, writer, 15);
        this.body = body;
    }

    public void sendProcHandle(StatementContext statement) throws SQLException
    {
        try
        {
			switchDatabase();
            // Drops any error kept from an earlier reply; createProc does not clear it.
            pendingError = null;

            synchronized (connection.lock)
            {
                cancelQuery();
                connection.setPacketType(mode);

                // Counts the bytes after the length field: two single bytes, the name with its
                // one-byte count, and the trailing two-byte zero. The wider trailing int of the
                // other format adds 2, so "S1000" gives 4 + 5 + 1 = 10, or 12.
                int packetLength = 4 + procName.length() + 1;
                // The format flag picks both the leading byte and the width of the length field
                // that follows it.
                if (connection.supportsParamFmt2)
                {
                    packetWriter.writeByte(98);
                    packetLength += 2;
                    packetWriter.writeInt(packetLength);
                }
                else
                {
                    packetWriter.writeByte(-25);
                    packetWriter.writeShort(packetLength);
                }

                packetWriter.writeByte(4);
                packetWriter.writeByte(0);
                packetWriter.writeString8(procName);
                if (connection.supportsParamFmt2)
                    packetWriter.writeInt(0);
                else
                    packetWriter.writeShort(0);
                packetWriter.flush();
            }

            packetReader.reset();
        }
        catch( CodecException e )
        {
            throw connection.exceptionFactory.translateException( e );
        }
    }

    public void createProc(StatementContext statement) throws SQLException
    {
        try
        {
            switchDatabase();
            synchronized (connection.lock)
            {
                cancelQuery();
                connection.setPacketType(mode);

                // The body is appended verbatim after "as"; nothing here quotes or checks it.
                String procBody = "create proc " + procName + " as " + body;
				// Convert to string to bytes
        		int[] updateQueryLength = new int[1];
				// The packet is sized from the encoded byte count, not the string's char count,
				// because the codec may use more than one byte per char.
				byte [] queryBytes = packetWriter.getCodec().encodeStringCounted(procBody, updateQueryLength);
           		int queryLength = updateQueryLength[0];
                // Three single bytes plus a two-byte text length make 5, and the four-byte length
                // adds 2 more; a 30-byte text gives 35, or 37.
                int packetLength = 5 + queryLength;
                if (connection.supportsParamFmt2)
                {
                    packetWriter.writeByte(98);
                    packetLength += 2;
                    packetWriter.writeInt(packetLength);
                }
                else
                {
                    packetWriter.writeByte(-25);
                    packetWriter.writeShort(packetLength);
                }

                packetWriter.writeByte(1);
                packetWriter.writeByte(0);
                packetWriter.writeByte(0);
                if (connection.supportsParamFmt2)
                {
                    packetWriter.writeInt(queryLength);
                    packetWriter.writeBytes(queryBytes, 0, queryLength);
                }
                else
                {
                    packetWriter.writeShort(queryLength);
                    packetWriter.writeBytes(queryBytes, 0, queryLength);
                }
                packetWriter.flush();
            }

            packetReader.reset();
            // Unlike the other two requests, this one consumes its reply here, so an error from
            // the create surfaces from this call.
            processResponse(statement);
        }
        catch( CodecException e )
        {
            throw connection.exceptionFactory.translateException( e );
        }
    }

    public void executeProc(StatementContext statement) throws SQLException
    {
        try
        {
			switchDatabase();
            pendingError = null;

            synchronized (connection.lock)
            {
                cancelQuery();
                connection.setPacketType(mode);

                // This is the same fixed-part length as in sendProcHandle; the parameter formats
                // and names written below are not counted in it.
                int packetLength = 4 + procName.length() + 1;
                if (connection.supportsParamFmt2)
                {
                    packetWriter.writeByte(98);
                    packetLength += 2;
                    packetWriter.writeInt(packetLength);
                }
                else
                {
                    packetWriter.writeByte(-25);
                    packetWriter.writeShort(packetLength);
                }

                packetWriter.writeByte(2);
                // The flag tells the server whether parameter data follows. hasParams is checked
                // again below, so the flag and the appended data agree.
                packetWriter.writeByte( hasParams() ? 1 : 0 );
                packetWriter.writeString8(procName);
                if (connection.supportsParamFmt2)
                    packetWriter.writeInt(0);
                else
                    packetWriter.writeShort(0);
                if( hasParams() )
                {
                    writeParams();
                    writeParamNames();
                }
                packetWriter.flush();
            }
            packetReader.reset();
        }
        catch( CodecException e )
        {
            throw connection.exceptionFactory.translateException( e );
        }
    }

    //
    // Private methods
    //
    @Override
    public boolean processToken(byte token, StatementContext statement) throws SQLException
    {
        try
        {
            switch(token)
            {
            case -25:
            case 98:
                if (token == -25)
                    packetReader.readShort();
                else
                    packetReader.readInt();

                packetReader.readByte();
                packetReader.readByte();
                // Only the name's count byte is needed to skip past the name; the two bytes before
                // it are read and discarded.
                byte len = packetReader.readByte();
                // the returned name is not kept
                packetReader.skipBytes((int) len);
                return true;
            case -20:
            case 32:
                if (token == -20)
                    packetReader.readShort();
                else
                    packetReader.readInt();

                short count = packetReader.readShort();
                // A fresh list with count entries, in reply order, replaces params2 each time; a
                // count of 0 leaves it empty.
                params2 = new ObjectList(count);
                for (int i = 0; i < count; ++i)
                {
                    params2.add(readColumnInfo(token));
                }
                return true;
            default:
                // Any other token goes to TdsResponseReader, and its result is returned unchanged.
                return super.processToken(token, statement);
            }
        }
        catch( CodecException e )
        {
            throw connection.exceptionFactory.translateException( e );
        }
    }
}
