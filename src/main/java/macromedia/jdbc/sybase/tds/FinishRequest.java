package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;

/**
 * Ends a bulk transfer that sent no rows: an empty bulk packet (type 7) marked as the last one,
 * then the server's reply is read.
 */
public class FinishRequest extends TdsResponseReader
{
    private static String footprint = "$Revision$";

    public FinishRequest(TdsSettings settings, DataInputReader input, DataOutputWriter output)
    {
        super(settings, input, output, 7);
    }

    public void send() throws SQLException
    {
        try
        {
            synchronized (connection.lock)
            {
                connection.setPacketType(mode);
                packetWriter.flush();
            }
            packetReader.reset();
            processResponse(null);
        }
        catch (CodecException e)
        {
            throw connection.exceptionFactory.translateException(e);
        }
    }

    public void close() throws SQLException
    {
        resetAfterError();
    }
}
