/*
 * Holds the per-connection protocol state: the socket, the chain of outgoing writers, the
 * character transliterators, the exception factory and a shared lock counter. The constructor
 * builds the writers in the order SocketDataWriter, BufferedDataWriter, SocketPacketWriter,
 * DataOutputWriter, and chooses the default transliterator. Each call to createTdsReader builds a
 * new chain of readers over the one sendBuffer. setPacketType forwards to the packet writer, so a
 * request such as TdsCloseRequest can choose the packet type before flushing.
 */
package macromedia.jdbc.sybase.tds;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.sybase.PacketHeaderReader;
import macromedia.jdbc.sybase.SocketPacketWriter;
import macromedia.jdbc.sybase.SybaseImplConnection;
import macromedia.jdbc.sybasebase.ExceptionFactory;
import macromedia.jdbc.sybasebase.ProtocolBase;
import macromedia.sybaseutil.BufferedDataReader;
import macromedia.sybaseutil.BufferedDataWriter;
import macromedia.sybaseutil.ByteSink;
import macromedia.sybaseutil.Transliterator;
import macromedia.sybaseutil.TransliteratorFactory;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;
import macromedia.sybaseutil.SocketDataReader;
import macromedia.sybaseutil.SocketDataWriter;
import macromedia.sybaseutil.Ucs2Transliterator;

public class TdsSettings{

    private static String footprint="$Revision$";
    public SybaseImplConnection connection;
    private SocketDataWriter reader;
    private SocketDataReader sendBuffer;
    Socket socket;
    BufferedDataWriter packetInput;
    SocketPacketWriter packetOutput;
    public DataOutputWriter  tdsProtocol;
    public DataInputReader tdsResponse;
    public ExceptionFactory exceptionFactory;
    public boolean ownsSocket, secure;
	public boolean sslDisabled;
    public Transliterator defaultTransliterator, dataTransliterator;
    public Ucs2Transliterator ucs2Transliterator = null;
    // the lock also counts the cancels still waiting for their reply
    public UsageCounter lock = new UsageCounter();
    // login capability 59: the PARAMFMT2/DYNAMIC2/CURDECLARE2 forms
    public boolean supportsParamFmt2;
    // the reader whose response currently owns the connection
    public DataInputReader activeReader;

    public TdsSettings(Socket socket, boolean ownsSocket, ExceptionFactory errorHandler, 
                      SybaseImplConnection connection,
                      boolean sslEnabled) throws SQLException {

        this.socket = socket;
        this.exceptionFactory = errorHandler;
        this.ownsSocket = ownsSocket;
        this.connection = connection;
		// Stored inverted because the packet writer takes an sslDisabled flag.
		sslDisabled = !sslEnabled;
		reader = new SocketDataWriter(socket);
        packetInput = new BufferedDataWriter(reader);

        // Only an owned socket is handed to the packet writer; with null, writeHeader skips send
        // tracing.
        if(ownsSocket){
            packetOutput = new SocketPacketWriter(packetInput, socket,sslDisabled);
        }else{
            packetOutput = new SocketPacketWriter(packetInput, null,sslDisabled);
        }

		// A non-empty code page override becomes both the connection's default charset and the
		// transliterator's encoding; otherwise ASCII is used. In both cases a CodecException is
		// reported with SQLState 08001.
		if(this.connection.codePageOverride != null && this.connection.codePageOverride.length() != 0){
			this.connection.defaultCharset = this.connection.codePageOverride;
			try{
				defaultTransliterator = TransliteratorFactory.createTransliterator(this.connection.codePageOverride,
	                       	 ((ProtocolBase)connection).connection.getCharsetContext());
			}catch(CodecException e){
                 throw  exceptionFactory.translateExceptionWithState(e,"08001");
            }
		}else{
			try{
				defaultTransliterator = TransliteratorFactory.createTransliterator("ASCII",
	                       	 ((ProtocolBase)connection).connection.getCharsetContext());
			}catch(CodecException e){
                 throw  exceptionFactory.translateExceptionWithState(e,"08001");
            }
		}

        // Data and protocol text share the default transliterator here.
        dataTransliterator = defaultTransliterator;
        ucs2Transliterator = new Ucs2Transliterator();
        // Protocol output is encoded with the default transliterator chosen above, so this line
        // must follow that choice.
        tdsProtocol = new DataOutputWriter(packetOutput,defaultTransliterator);
        sendBuffer = new SocketDataReader(socket);
        // No response reader exists yet; readers come from createTdsReader.
        tdsResponse = null;
    }

    public DataInputReader createTdsReader(){
        BufferedDataReader reader = new BufferedDataReader(sendBuffer);
		PacketHeaderReader packet = new PacketHeaderReader(reader);
        // The sink is sized by the connection's replyBufferSize, and the returned reader decodes
        // text with the default transliterator.
        ByteSink byteSink = new ByteSink(packet, connection.replyBufferSize);
        return new DataInputReader(byteSink, defaultTransliterator);
    }

    public Socket getSocket(){
        return socket;
    }

    public  DataOutputWriter getProtocol(){
        return tdsProtocol;
    }

    /**
     * Any IOException from close is discarded.
     */
    public void closeSocket() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * Takes effect the next time SocketPacketWriter writes a header.
     */
    public void setPacketType(int mode){
        packetOutput.setPacketType(mode);
    }

}
