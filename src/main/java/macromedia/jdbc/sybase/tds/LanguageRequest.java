/*
 * Sends SQL text, plus any bound parameters, as one language request. The overridden cancelQuery
 * encodes the text and checks that it fits a one-byte length. It then switches database, writes
 * the request under connection.lock, and resets packetReader so the reply can be read.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;

public class LanguageRequest extends TdsResponseReader
{
	//
	// private data methods
	//
    
    private static String footprint =
        "$Revision$";

    String              sqlText;
   

    //
    // public methods
	//

    public LanguageRequest( TdsSettings config,
			    DataInputReader reader,
			    DataOutputWriter writer,
			    String sqlText)
	{
	    super( config, reader,  writer, 15);

	    this.sqlText = sqlText;
	}

  
    @Override
    public void cancelQuery () throws SQLException
    {
        try
        {

        int[] updateQueryLength = new int[1];
        // The text is encoded before the lock is taken; its byte length must fit the single length
        // byte written below, so text longer than 255 bytes is refused.
        byte [] queryBytes = packetWriter.getCodec().encodeStringCounted(sqlText, updateQueryLength);
        int qlen = updateQueryLength[0];
        if( qlen > 255 )
        {
            throw new SQLException( "The procedure name exceeds 255 bytes." );
        }
        switchDatabase();
        synchronized( connection.lock )
        {
            connection.setPacketType(mode);
            packetWriter.writeByte( -26 );
            // The two-byte length covers the one-byte text count, the text, and the two-byte flag
            // that follows; a 20-byte text gives 23.
            packetWriter.writeShort( 1 + qlen + 2 );
            packetWriter.writeByte( qlen );
            packetWriter.writeBytes(queryBytes, 0, qlen);
            if( ! hasParams() )
            {
                // Zero marks a request without parameters; otherwise the flag is 2, and parameter
                // formats and names follow in the same packet.
                packetWriter.writeShort( 0 );
            }
            else
            {
                packetWriter.writeShort( 2 );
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
}
