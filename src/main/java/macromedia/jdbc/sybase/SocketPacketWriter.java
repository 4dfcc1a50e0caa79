/*
 * Frames outgoing packets over a buffered writer by writing an eight-byte header, then seeking
 * back into the buffer to patch the status byte and length once the packet's contents are known.
 * setPacketType and setPacketSize should be called before a packet starts, since writeHeader reads
 * both. flushPacket rewrites the length of a short packet, and endPacket sets the status byte to 1
 * before handing off to the base class.
 */
package macromedia.jdbc.sybase;

import java.net.Socket;

import macromedia.sybaseutil.BufferedDataWriter;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.ProtocolTraceSockets;
import macromedia.sybaseutil.PacketWriter;

public class SocketPacketWriter extends PacketWriter{
    private static String footprint="$Revision$";
    /**
     * Size used until setPacketSize is called.
     */
    private static int DEFAULT_PACKET_SIZE = 512;
    private int packetType;
    int packetStart;
    public Socket socket;


    public SocketPacketWriter(BufferedDataWriter output, Socket socket,boolean sslDisabled){
        super(output,DEFAULT_PACKET_SIZE,sslDisabled);
        this.socket = socket;
    }

    public void setPacketType(int packetType){
        this.packetType = packetType;
    }

    // the packet size the server asked for in its ENVCHANGE
    public void setPacketSize(int packetSize){
        this.packetSize = packetSize;
    }


	@Override
	protected void writeHeader() throws CodecException{
		if(socket != null){
				ProtocolTraceSockets.traceSend(socket, ((BufferedDataWriter)output).getPosition(),"Start of Packet", true);
		}
        //packet type 2 is sent as 15 once the protocol level is at least 1
        if(packetType == 2 && protocolLevel >= 1)
            writeByte(15);
        else
            writeByte(packetType);
		// packetStart points at the status byte, so flushPacket seeks to packetStart + 1 to reach
		// the size field and endPacket seeks to packetStart itself.
		packetStart = ((BufferedDataWriter)output).getPosition();
        writeByte(0); //status placeholder, set when the packet ends
        // The full packet size is written for now; flushPacket overwrites it with bytesInPacket
        // when fewer bytes were written, e.g. 100 bytes in a 512-byte packet.
        writeShort(packetSize);   //size
        writeShort(0);   //channel
		writeByte(1);   // packet number
        writeByte(0);   //terminator
        // Counts the eight header bytes: type, status, two-byte size, two-byte channel, number and
        // terminator.
        bytesInPacket += 8;
    }

    @Override
    public void flushPacket(boolean isLast) throws CodecException {
        if(bytesInPacket < packetSize){
            //seek to packet length
            ((BufferedDataWriter)output).setPosition(packetStart + 1);
            writeShort(bytesInPacket);
            ((BufferedDataWriter)output).setPosition(Integer.MAX_VALUE);
        }
    }

    @Override
    public void endPacket() throws CodecException{
        // Type 6 always gets a header here, and so does type 7 when nothing has been written yet,
        // so the packet carries a header before its status is set.
        if(packetType == 6 || (packetType == 7 && bytesInPacket == 0)){
            writeHeader();
        }
        ((BufferedDataWriter)output).setPosition(packetStart);
		// Status byte 1 is written at packetStart before the base class ends the packet.
		writeByte(1);
        super.endPacket();
    }


}
