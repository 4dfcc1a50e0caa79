package macromedia.sybaseutil;

/**
 * Splits the bytes of a message into packets of packetSize bytes, header included. A subclass
 * writes each packet's header and ends the message; flush ends the message and sends it.
 */
public abstract class PacketWriter implements UtilDataConsumer
{
    private static String footprint = "$Revision$";

    protected UtilDataConsumer output;
    protected int packetSize;
    protected int bytesInPacket;
    protected int protocolLevel;

    public PacketWriter(BufferedDataWriter output, int packetSize, boolean sslDisabled)
    {
        this.output = output;
        this.packetSize = packetSize;
    }

    /**
     * Writes the header of a new packet through writeByte(int) and writeShort(int), and adds its
     * length to bytesInPacket.
     */
    protected abstract void writeHeader() throws CodecException;

    /**
     * Closes the current packet before the next one starts, or before the message is sent.
     */
    public abstract void flushPacket(boolean isLast) throws CodecException;

    public void endPacket() throws CodecException
    {
        flushPacket(true);
        output.flush();
        bytesInPacket = 0;
    }

    protected void writeByte(int value) throws CodecException
    {
        output.writeByte((byte) value);
    }

    protected void writeShort(int value) throws CodecException
    {
        output.writeByte((byte) (value >>> 8));
        output.writeByte((byte) value);
    }

    private final void startPacket() throws CodecException
    {
        if (bytesInPacket >= packetSize)
        {
            flushPacket(false);
            bytesInPacket = 0;
        }
        if (bytesInPacket == 0)
            writeHeader();
    }

    public void writeByte(byte value) throws CodecException
    {
        startPacket();
        output.writeByte(value);
        bytesInPacket++;
    }

    public void writeBytes(byte[] bytes, int offset, int count) throws CodecException
    {
        while (count > 0)
        {
            startPacket();
            int len = Math.min(count, packetSize - bytesInPacket);
            output.writeBytes(bytes, offset, len);
            bytesInPacket += len;
            offset += len;
            count -= len;
        }
    }

    public void flush() throws CodecException
    {
        endPacket();
    }
}
