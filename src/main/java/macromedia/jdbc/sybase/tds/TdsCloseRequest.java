/*
 * A response reader that passes 6 to the base reader. Its cancelQuery sets the packet type to the
 * reader's mode, flushes the writer and increments the connection's lock counter, all while
 * holding the lock's monitor.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;

public class TdsCloseRequest extends TdsResponseReader{
    private static String footprint="$Revision$";
    public TdsCloseRequest(TdsSettings connection,
                      DataInputReader tdsReader,
                      DataOutputWriter tdsWriter){
        super(connection, tdsReader, tdsWriter, 6);
    }

    @Override
    public void cancelQuery() throws  SQLException {
        try {
            synchronized (connection.lock) {
                connection.setPacketType(mode);
                packetWriter.flush();
                connection.lock.acquire();
            }
        } catch (CodecException e) {
            // Codec failures reach the caller as SQLExceptions built by the connection's exception
            // factory.
            throw connection.exceptionFactory.translateException(e);
        }
    }
}
