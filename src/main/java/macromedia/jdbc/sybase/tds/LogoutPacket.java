/*
 * Sends a logout request, the byte 113 followed by a 0 byte, and then resets the reader without
 * reading any reply.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;

/**
 * Simple class for closing a connection cleanly
 *
 */
public class LogoutPacket extends TdsResponseReader {
    // carries the version string of this class
    private static String footprint = "$Revision$";

    public LogoutPacket(TdsSettings settings, DataInputReader input, DataOutputWriter output) {
        super(settings, input, output, 15);
    }

    /**
     * quietly sends the logout token
     */
    @Override
    public void cancelQuery() throws SQLException {
        try {
            switchDatabase();
            // connection and packetWriter are each checked for null before use, and unlike the
            // other requests this write is made without taking connection.lock.
            if (connection != null) {
                connection.setPacketType(mode);
            }
            if (packetWriter != null) {
                packetWriter.writeByte(113);
                packetWriter.writeByte(0);
                packetWriter.flush();
                packetReader.reset();
            }
        } catch (CodecException e) {
            throw connection.exceptionFactory.translateException(e);
        }
    }
}
