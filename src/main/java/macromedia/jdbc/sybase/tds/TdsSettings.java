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
import macromedia.sybaseutil.CharsetTransliterator;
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
    public ExceptionFactory errorHandler;
    public boolean ownsSocket, secure;
	public boolean sslDisabled;
    public CharsetTransliterator charsetEncoder, charsetCache;
    public Ucs2Transliterator sqlState = null;
    public UsageCounter lock = new UsageCounter();

    public TdsSettings(Socket socket, boolean ownsSocket, ExceptionFactory errorHandler, 
                      SybaseImplConnection connection,
                      boolean sslEnabled) throws SQLException {

        this.socket = socket;
        this.errorHandler = errorHandler;
        this.ownsSocket = ownsSocket;
        this.connection = connection;
		sslDisabled = !sslEnabled;
		reader = new SocketDataWriter(socket);
        packetInput = new BufferedDataWriter(reader);

        if(ownsSocket){
            packetOutput = new SocketPacketWriter(packetInput, socket,sslDisabled);
        }else{
            packetOutput = new SocketPacketWriter(packetInput, null,sslDisabled);
        }

		if(this.connection.codePageOverride != null && this.connection.codePageOverride.length() != 0){
			this.connection.defaultCharset = this.connection.codePageOverride;
			try{
				charsetEncoder = CharsetTransliterator.createTransliterator(this.connection.codePageOverride,
	                       	 ((ProtocolBase)connection).connection.getCharsetContext());
			}catch(CodecException e){
                 throw  errorHandler.translateExceptionWithState(e,"08001");
            }
		}else{
			try{
				charsetEncoder = CharsetTransliterator.createTransliterator("ASCII",
	                       	 ((ProtocolBase)connection).connection.getCharsetContext());
			}catch(CodecException e){
                 throw  errorHandler.translateExceptionWithState(e,"08001");
            }
		}

        charsetCache = charsetEncoder;
        sqlState = new Ucs2Transliterator();
        tdsProtocol = new DataOutputWriter(packetOutput,charsetEncoder);
        sendBuffer = new SocketDataReader(socket);
        tdsResponse = null;
    }

    public DataInputReader createTdsReader(){
        BufferedDataReader reader = new BufferedDataReader(sendBuffer);
		PacketHeaderReader packet = new PacketHeaderReader(reader);
        ByteSink byteSink = new ByteSink(packet, connection.replyBufferSize);
        DataInputReader tdsReader = new DataInputReader(byteSink, charsetEncoder);
        return tdsReader;
    }

    public Socket getSocket(){
        return socket;
    }

    public  DataOutputWriter getProtocol(){
        return tdsProtocol;
    }

    public void closeSocket() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public void setPacketSize(int mode){
        packetOutput.setPacketType(mode);
    }

}
