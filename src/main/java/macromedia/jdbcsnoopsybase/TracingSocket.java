package macromedia.jdbcsnoopsybase;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedList;
import java.util.Properties;

/**
* Tracing socket used to write JDBC protocol information to a file.
*
* The tracing socket is used to snoop and record data flowing over
* a given socket.
*
* The tracing socket properties:
* <pre>
*   DDTDBG.PROTOCOLTRACEFILE: enable tracing to file. Default= true.
*   DDTDBG.PROTOCOLTRACEPREFIX: prefix for file name. Default= ""
*   DDTDBG.PROTOCOLTRACELOCATION: directory to be used for tracing. Default= java.io.tmpdir.
*   DDTDBG.PROTOCOLTRACEMAXBYTES: Maximum amount of data written to the trace file.
*																		Most recent data is written.  Default= 0 (no limit)
*   DDTDBG.PROTOCOLTRACEMAXLINE: Max number of bytes written per line. Default= 8.
*   DDTDBG.PROTOCOLTRACESCOPE: turns on use of the Snoop scope window. Default= false.
*   DDTDBG.PROTOCOLTRACESCOPEEXIT: exit the JVM when the Snoop scope window is closed. Default= false.
* </pre>
*/
public class TracingSocket extends java.net.Socket 
{
    private static String footprint = "$Revision$";

    
    /**
     * Stream for reading data from the socket.
     */
    java.io.InputStream in;
    
    /**
     * Stream for writing data to the socket.
     */
    java.io.OutputStream out;
    
    /**
     * Tracing input stream handed out to callers.
     */
    private TraceInputStream traceIn;
    
    /**
     * Tracing output stream handed out to callers.
     */
    private TraceOutputStream traceOut;

    /**
     * Socket this tracing socket snoops on.
     */
    private Socket socket;

    /**
     * Where trace data is written
     */
    private java.io.PrintStream traceWriter;

    /* 
     * Name of the file used for trace data.
     */
    private String traceFileName;
    
    /**
     * Used to record the direction of the data being traced.
     */
    private int direction = 0;
    
    /**
     * Used to decide whether or not EBCDIC data is traced.
     */
    private boolean ebcdic = false;
    
    /**
     * Buffer used for holding data while trace is being collected.
     * This is only used if the max bytes has been set.
     */
    private StringBuilder buffer;

    /**
     * Maximum number of characters kept in the trace buffer.
     */
    private int maxBytes;

    /**
     *  Line width in bytes.
     */
    private int lineWidth = 8;

    /**
     * Position for next byte in line buffer.
     */
    private int linePos;

    /**
     * Number of bytes traced in the current direction.
     */
    private int byteCount;

    /**
     * Line buffer for dumping bytes
     */
    private byte[] lineBytes;

    /**
     * List of pending events.
     */
    private LinkedList pending;
 
    /**
     * Current position in output stream.
     */
    private int offset;
    
    /**
     * Number of bytes to skip.
     */
    private int skipCount;
   
    /**
     * Flag that causes the trace to write the time at the start of
     * each send or receive block.  Defaults to true.
     */
    private boolean showTime = true;

    /**
     * Constants used during tracing.
     */
    final static int P_OUT = 1;
    /**
     * Direction 0 means no block is open. The P_OUT and P_IN values must both stay nonzero.
     */
    final static int P_IN = 2;
 
    private static char[] hexDigits = 
     {'0', '1', '2', '3', '4', '5', '6', '7', 
      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Snoop scope object.
     */
    SnoopScope scope;
    
    /**
     * Constructs a tracing socket.
     *
     * @param socket Socket this is tracing.
     *
     * @param props Properties used for tracing, as described by the comments
     *	at the top of the class.
     *
     * @throws Exception if unable to access the tracing socket.
     */
    public TracingSocket(Socket socket, Properties props)
                          throws Exception 
    {
        this.socket = socket;
        String s, traceLocation, filePrefix;
        traceLocation = props.getProperty("DDTDBG.PROTOCOLTRACELOCATION");

        // Get the temp directory just in case property is not set for location folder.
        if (traceLocation == null)
        {
         	// A given location is used as is, so it should end with a separator; the temp
         	// directory gets one where it lacks it.
         	traceLocation = readSystemProperty("java.io.tmpdir");
         	if (!traceLocation.endsWith(File.separator))
         	    traceLocation += File.separator;
        }            
        
        filePrefix = props.getProperty("DDTDBG.PROTOCOLTRACEPREFIX");
        
        // Include timestamps in the trace if
        // the caller has said so.
        s = props.getProperty("DDTDBG.PROTOCOLTRACESHOWTIME");
        if (s != null) 
        {
            try 
            {
                // Boolean.valueOf does not throw, so any value other than "true" turns timestamps
                // off.
                showTime = Boolean.valueOf(s).booleanValue();
            }
            catch(Exception ex) 
            {
            }
        }

        s = props.getProperty("DDTDBG.PROTOCOLTRACEMAXBYTES");
        if (s != null) 
        {
            try 
            {
                // A value that cannot be parsed leaves maxBytes at 0, which means no limit. A
                // value of 0 or less has the same effect.
                maxBytes = Integer.parseInt(s);
            }
            catch(Exception ex) 
            {
            }
        }
        
        s = props.getProperty("DDTDBG.PROTOCOLTRACEMAXLINE");
        if (s != null) 
        {
            try 
            {
                // The line width sizes lineBytes. A value of 0 or less causes a failure when
                // lineBytes is created or filled.
                lineWidth = Integer.parseInt(s);
            }
            catch(Exception ex) 
            {
            }
        }
        
        String traceEBCDIC = props.getProperty("DDTDBG.PROTOCOLTRACEEBCDIC");
        if (traceEBCDIC != null) 
        {
            try 
            {
                if (traceEBCDIC.equalsIgnoreCase("true")) 
                {
                    ebcdic = true;
                }
            }
            catch(Exception ex) 
            {
            }
        }
        
        if (maxBytes > 0) 
        {
            // With a limit set, all trace text goes to memory and reaches the file only in
            // closeTrace. Nothing is written to the file before the trace is closed.
            buffer = new StringBuilder();
        }
        
        String traceScope = null;
        String snoopScopeExit = null;

        traceScope = props.getProperty("DDTDBG.PROTOCOLTRACESCOPE");
        snoopScopeExit = 
         props.getProperty("DDTDBG.PROTOCOLTRACESCOPEEXIT");
	    if (traceScope != null) 
        {
        	try 
	        {
     	   		if (Boolean.valueOf(traceScope).booleanValue()) 
                {
    	        	scope = SnoopScope.create(
                     Boolean.valueOf(snoopScopeExit).booleanValue());
                }
        	}
	        catch(Exception ex) 
	        {
	        }
     	}
              
        String writeTraceFile = 
			props.getProperty("DDTDBG.PROTOCOLTRACEFILE");
        // The trace file is written unless the property is present and not "true".
        if (writeTraceFile == null || Boolean.parseBoolean(writeTraceFile)) 
        {
           	TraceFile traceFile = createTraceFile(traceLocation, filePrefix);
           	traceFileName = traceFile.fileName;
           	traceWriter = traceFile.writer;
	    }

        // This must come after lineWidth has been read from the properties.
        lineBytes = new byte[lineWidth];
        in = socket.getInputStream();
        out = socket.getOutputStream();
        
        traceOut = new TraceOutputStream(this);
        traceIn = new TraceInputStream(this);
  	}
    
    /**
     * Create a file for storing tracing information.
     */
    static TraceFile createTraceFile(String fileLocation, 
                                     String prefix) throws IOException 
    {
        TraceFile traceFile = null;
        String location = fileLocation;
        
        if (prefix != null) 
        {
            // The prefix is appended to the location directly, so with prefix P, files are named
            // <location>P_0.txt, <location>P_1.txt and so on.
            location += prefix + "_" ;
        }
        int suffix = 0;
        File file;
        // This probes for the first unused numeric suffix. The check and the create are separate
        // steps, so two sockets starting at once can pick the same name.
        for(;;) 
        {
            file = macromedia.sybaseutil.FileUtil.openFile(location+ Integer.toString(suffix) + ".txt");
            if (!file.exists()) 
            {
                break;
            }
            suffix ++;
        }
        
        traceFile = new TraceFile();
        traceFile.writer = new java.io.PrintStream(
         new java.io.FileOutputStream(file));
        traceFile.fileName = (file != null) ? file.getName() : null;
        return traceFile;
    }
    

    /**
     * Read a system property.
     *
     * @param name Name of the system property we want.
     *
     * @return The system property value.
     */
    static String readSystemProperty(String name) 
    {
        PrivilegedAction action;
        
        action = new PrivilegedAction() 
        {
            public Object run() 
            {
                // The property is read inside a privileged action so that a security manager that
                // allows this code but not its callers does not block the read.
                return System.getProperty(name);
            }
        };
        
        String value = null;
        try 
        {
            value = (String)AccessController.doPrivileged(action);
        }
        catch (Exception ex) 
        {
        }
        return value;
    }
    
    /**
     * Closes the trace of this connection.
     */
    public synchronized void closeTrace()
    {
        // Flush any partially built line.
        flushLine(true);
        flushBuffer();
        if (traceWriter != null) 
        {
            traceWriter.close();
        }
        // Clearing the writer makes later trace calls no-ops for the file. The snoop scope window
        // still receives text.
        traceWriter = null;
    }
 
    /**
     * Closes this socket, and the trace file.
     */
    @Override
    public synchronized void close() throws java.io.IOException {
        closeTrace();
        // The trace is closed before the socket, so a failing socket close still leaves a complete
        // trace.
        socket.close();
    }
    
    /**
     * Adds a skip marker at the specified offset.
     *
     * @param start Offset for skip marker.
     *
     * @param count Number of bytes to skip.
     *
     * @param text Text associated with this marker.
     */
    public synchronized void addSkipMarker(int start, int count, String text) 
    {
        // Markers are matched in insertion order only against outgoing offsets. They should be
        // added in ascending position, because only the head of the list is checked.
        TraceEvent event;
        
        if (pending == null) 
        {
            pending = new LinkedList();
        }
        event = new TraceEvent();
        // Kind 1 is a skip marker: its count bytes are left out of the hex dump and the byte count
        // but still advance offset.
        event.kind = 1;
        event.position = start;
        event.count = count;
        event.text = text;
        event.atLineStart = false;
        pending.addLast(event);
    }   
    
    /**
     * Adds a text event.
     *
     * @param start Start position for the event.
     *
     * @param text Text for the event to insert.
     *
     * @param atLineStart True to write the byte count summary before the text.
     */
    public synchronized void addTextMarker(int start, String text, boolean atLineStart) 
    {
        TraceEvent event;
        
        if (pending == null) 
        {
            pending = new LinkedList();
        }
        event = new TraceEvent();
        // Kind 2 only inserts text. It has no count, so it never skips bytes.
        event.kind = 2;
        event.position = start;
        event.text = text;
        event.atLineStart = atLineStart;
        pending.addLast(event);
    }   
    /**
     * Gets the input stream.
     *
     * @return The input stream for this socket.
     *
     * @throws IOException Thrown if an I/O error occurs.
     */
    @Override
    public java.io.InputStream getInputStream() throws java.io.IOException 
    {
        return traceIn;
    }
    
    /**
     * Gets the output stream.
     *
     * @return An output stream for writing bytes to this socket.
     *
     * @throws IOException Thrown if an I/O error occurs.
     */
    @Override
    public java.io.OutputStream getOutputStream() throws java.io.IOException 
    {
        return traceOut;
    }
    
    /**
     * Trace a buffer of bytes.
     *
     * @param aBytes Bytes to be traced.
     *
     * @param aNewDirection New direction.
     */
    final synchronized void traceBytes(int aNewDirection, byte[] aBytes, int aStart, int aLength) 
    {
        // A direction change closes the previous block with its byte count and opens a new block
        // with a header and, optionally, a time.
        if (aNewDirection != direction) 
        {
            if (direction != 0) 
            {
                flushLine(true);
            }
            if (aNewDirection == P_OUT) 
            {
                writeLine("Send :");
                // Offsets are relative to the start of each send block, and marker positions are
                // matched against them. Receive blocks do not reset the offset.
                offset = 0;
            }
            else 
            {
                writeLine("Receive :");
            }

            if (showTime) 
            {
                java.util.Date now;
                now = new java.util.Date(System.currentTimeMillis());
                writeLine(now.toString() + " : " + now.getTime());
            }

            direction = aNewDirection;
        }
        
        for( int i = 0; i < aLength; ++i ) 
        {
            if (direction == P_OUT) 
            {
                // Markers are only checked for outgoing data. A marker whose position is already
                // behind offset is never removed and blocks every marker after it.
                if (pending != null && !pending.isEmpty()) 
                {
                    TraceEvent theEvent = (TraceEvent) pending.getFirst();
                    if (theEvent.position == offset) 
                    {
                        if ( theEvent.text != null ) 
                        {
                            // The byte count summary comes before the text only when asked for and
                            // when bytes have already been sent in this block.
                            flushLine(
                                theEvent.atLineStart && (offset > 0));
                            write(theEvent.text);
                            if (linePos > 0) 
                            {
                                // flushLine has already emptied the line, so linePos is normally 0
                                // here.
                                writeLine(" (at offset " + linePos + ")");
                            }
                            else 
                            {
                                writeLine("");
                            }
                        }
                        if (theEvent.kind == 1) 
                        {
                            skipCount = theEvent.count;
                        }
                        pending.removeFirst();
                    }
                }
            }
            if (skipCount == 0)
            {
                // Bytes being skipped do not add to byteCount, so the summary counts only the
                // bytes actually dumped.
                lineBytes[linePos++] = aBytes[aStart + i];
				if (linePos == lineWidth) 
				{
	    				dumpLine();
				}
				++byteCount;
			}
            else 
            {
                --skipCount;
            }
            ++offset;
        }
        // The file is flushed after every traced chunk. In buffered mode nothing has been printed
        // to it yet.
        if (traceWriter != null) 
        {
            traceWriter.flush();
        }
    }
    
    /**
     * Flush the current line.
     *
     * @param aNewLine True to add the byte count at the end.
     */
    private final void flushLine(boolean aNewLine)
    {
        if (direction != 0) 
        {
            if (linePos > 0) 
            {
                dumpLine();
            }
            if (aNewLine) 
            {
                write("Bytes ");
                if (direction == P_OUT) 
                {
                    write("Sent : ");
                }
                else 
                {
                    write("Received : ");
                }
                writeLine(Integer.toString(byteCount));
                byteCount = 0;
                writeLine("");
            }
        }
        flushOutput();
    }
    
    /**
     * Called before every read. If the last block was a send, it is closed and direction is set to
     * 0, so the read's traceBytes opens a fresh Receive block.
     */
    final synchronized void resetDirection()
    {
        if (direction != P_IN) 
        {
            flushLine(true);
            direction = 0;
        }
    }
    
    /**
     * Dump a line for data just seen in a data-exchange.
     */
    private final void dumpLine() 
    {
        byte aByte;

        for (int i = 0 ; i < linePos ; ++i) {
            aByte = lineBytes[i];
            char[] hex = toHex(aByte);
            write(Character.toString(hex[0]));
            write(Character.toString(hex[1]));
            write(" ");
        }
        
        // Add fill if line isn't full so the ascii translation
        // lines up with that of full lines.
        for (int i = 0 ; i < lineWidth - linePos ; ++i) 
        {
            write("   ");
        }
        
        write("    ");
        
        for (int i = 0; i < linePos; ++i) 
        {
            write(Character.toString(toAscii(lineBytes[i])));
        }
        
        if (ebcdic) 
        {
            for (int i = 0 ; i < lineWidth - linePos ; ++i) 
            {
                write(" ");
            }
        
            write("    ");
        
            for (int i = 0; i < linePos; ++i) 
            {
                write(Character.toString(toEbcdicAscii(lineBytes[i])));
            }
        }
        writeLine("");
        flushOutput();
        // Resetting here is what makes the next byte start at column 0, both for full lines and
        // for flushed partial lines.
        linePos = 0;
    }

    /**
     * Write text to tracing writer.
     */
    private final void write(String data)
    {
        if (buffer == null) 
        {
            if (traceWriter != null) 
            {
                traceWriter.print(data);
            }
        }
        else 
        {
            // In buffered mode only the buffer receives text. The scope window receives it in both
            // modes.
            buffer.append(data);
        }
        if (scope != null) 
        {
            scope.append(data);
        }
    }
    
    /**
     * Write text and newline to tracing writer.
     */
    private final void writeLine(String data)
    {
        if (buffer == null) 
        {
            if (traceWriter != null) 
            {
                traceWriter.println(data);
            }
        }
        else 
        {
            // The buffer uses CRLF explicitly, while the file path uses println and the platform
            // line separator.
            write(data);
            write("\r\n");
        }
        if (scope != null) 
        {
            scope.appendLine(data);
        }
    }

    /**
     * Flush tracing data to file, or trim the buffer.
     */
    private final void flushOutput() 
    {
        if (buffer == null) 
        {
            if (traceWriter != null) 
            {
                traceWriter.flush();
            }
        }
        else 
        {
            int len = buffer.length();
            if (len > maxBytes) 
            {
                // The buffer keeps only the newest maxBytes characters. For example, with maxBytes
                // 100 and 130 buffered, the first 30 are dropped. The trim happens only here, so
                // between flushes the buffer can exceed the limit.
                String temp = buffer.substring(len - maxBytes,len);
                buffer.setLength(0);
                buffer.append(temp);
            }
        }
    }
    
    /**
     * Write the buffered tracing data to the file.
     */
    private final void flushBuffer() 
    {
        if (buffer != null && traceWriter != null) 
        {
            traceWriter.print(buffer.toString());
    	}
    }
    
    /**
     * Convert a byte to its two hex digits.
     */
    private static char[] toHex(byte aByte)
    {
       // Masking after the shift is needed because bytes are signed. For -1, the shift gives -1,
       // and the mask turns it into 15, giving "FF".
       return new char[] {hexDigits[(aByte >> 4) & 0x0F], hexDigits[aByte & 0x0F]};
    }
    
    /**
     * Converts a byte to an ASCII character.
     *
     * @return ASCII character, or '.' if not printable.
     */
    private static char toAscii(byte aByte)
    {
        char c;
        // Only the printable range 32 to 126 is shown. Negative bytes, meaning values 128 and up,
        // always become '.'.
        if ((aByte > 31) && (aByte < 127)) 
        {
            c = (char)aByte;
        }
        else 
        {
            c = '.';
        }
        return c;
    }
    
    /**
     * Converts an EBCDIC byte to an ASCII character.
     * Letters, digits and some punctuation are translated.
     *
     * @return character, or '.' if un-translatable.
     */
    private static char toEbcdicAscii(byte aEBCDICByte)
    {
        char c;
        // The mask turns the signed byte into 0 to 255 so that the high ranges below can match.
        int b = 0xFF & aEBCDICByte;
        if (b >= 0x81 && b <= 0x89) 
        {
            // The letter ranges are split into runs of 9, 9 and 8 codes, so each run is offset
            // from its own first letter.
            return (char) ('a' + (b - 0x81));
        }
        if (b >= 0x91 && b <= 0x99) 
        {
            return (char) ('j' + (b - 0x91));
        }
        if (b >= 0xA2 && b <= 0xA9) 
        {
            return (char) ('s' + (b - 0xA2));
        }
        if (b >= 0xC1 && b <= 0xC9) 
        {
            return (char) ('A' + (b - 0xC1));
        }
        if (b >= 0xD1 && b <= 0xD9) 
        {
            return (char) ('J' + (b - 0xD1));
        }
        if (b >= 0xE2 && b <= 0xE9) 
        {
            return (char) ('S' + (b - 0xE2));
        }
        if (b >= 0xF0 && b <= 0xF9) 
        {
            return (char) ('0' + (b - 0xF0));
        }
        switch (b) 
        {
        case 0x40: c = ' '; break;
        case 0x4c: c = '<'; break;
        case 0x4d: c = '('; break;
        case 0x4e: c = '+'; break;
        case 0x4f: c = '|'; break;
        case 0x50: c = '&'; break;
        case 0x5a: c = '!'; break;
        case 0x5b: c = '$'; break;
        case 0x5c: c = '*'; break;
        case 0x5d: c = ')'; break;
        case 0x5e: c = ';'; break;
        case 0x60: c = '-'; break;
        case 0x61: c = '/'; break;
        case 0x6b: c = ','; break;
        case 0x6c: c = '%'; break;
        case 0x6d: c = '_'; break;
        case 0x6e: c = '>'; break;
        case 0x6f: c = '?'; break;
        case 0x7a: c = ':'; break;
        case 0x7b: c = '#'; break;
        case 0x7c: c = '@'; break;
        case 0x7d: c = '\''; break;
        case 0x7e: c = '='; break;
        case 0x7f: c = '"'; break;
        case 0xb9: c = '`'; break;
        default:    c = '.'; break;
        }
        return c;
    }

    /////////////////////////////////////////////////////
    // Pass through methods        
    /////////////////////////////////////////////////////
    
    /**
     * Binds this socket to the specified local socket address (IP address and port number).
     *
     * @param bindpoint Specifies the IP address and port number to which to bind
     * this socket.
     *
     * @throws IOException Thrown if an I/O error occurs.
     */
    @Override
    public void bind(java.net.SocketAddress bindpoint) throws java.io.IOException 
    {
        socket.bind(bindpoint);
    }
    
    /**
     * Connects this socket to the specified remote address (IP address and port number).
     *
     * @param endpoint Specifies the remote address to connect to as an IP address and port
     * number.
     *
     * @throws IOException Thrown if an I/O error occurs.
     */
    @Override
    public void connect(java.net.SocketAddress endpoint) throws java.io.IOException 
    {
        socket.connect(endpoint);
    }

    
    /**
     * Connects this socket to the specified remote address (IP address and port number).
     *
     * @param endpoint Specifies the remote address to connect to as an IP address and port
     * number.
     *
     * @param timeout The timeout for connection.
     *
     * @throws IOException Thrown if an I/O error occurs.
     */
    @Override
    public void connect(java.net.SocketAddress endpoint, int timeout) throws java.io.IOException 
    {
        socket.connect(endpoint, timeout);
    }
    
    /**
     * Returns the address this socket is connected to, or null if this socket is not connected.
     *
     * @return InetAddress of the address this socket is connected to, or null if not connected.
     */
    @Override
    public InetAddress getInetAddress() 
    {
        return socket.getInetAddress();
    }
    
    /**
     * Gets the local address to which this socket is bound.
     *
     * @return The local address which this socket is bound to.
     */
    @Override
    public InetAddress getLocalAddress() 
    {
        return socket.getLocalAddress();
    }
    
    /**
     * Returns this socket remote port.
     *
     * @return This socket remote port if connected, else 0.
     */
    @Override
    public int getPort() 
    {
        return socket.getPort();
    }
    
    /**
     * Returns this socket local port.
     *
     * @return This socket local port if bound, else -1.
     */
    @Override
    public int getLocalPort() 
    {
        return socket.getLocalPort();
    }         
    
    /**
     * Returns the address of the remote peer.
     *
     * @return SocketAddress representing the remote address, null if socket not connected.
     */
    @Override
    public SocketAddress getRemoteSocketAddress() 
    {
        return socket.getRemoteSocketAddress();
    }
    
    /**
     * Returns the address of the local socket endpoint.
     *
     * @return SocketAddress representing the local endpoint, null if unbound.
     */
    @Override
    public SocketAddress getLocalSocketAddress() 
    {
        return socket.getLocalSocketAddress();
    }
    
    /**
     * Returns the unique java.nio.channels.SocketChannel object 
     * associated with this socket, if any.
     *
     * @return A channel for this socket, null if no channel.
     */
    @Override
    public SocketChannel getChannel() 
    {
        return socket.getChannel();
    }
    
    /**
     * Enable/disable TCP_NODELAY (disable/enable Nagle's algorithm).
     *
     * @param on True to enable TCP_NODELAY, else false.
     *
     * @throws SocketException Thrown if error occurs with the underlying TCP/IP protocol.
     */
    @Override
    public void setTcpNoDelay(boolean on) throws java.net.SocketException 
    {
        socket.setTcpNoDelay(on);
    }
    
    /**
     * Tests if TCP_NODELAY is enabled. 
     *
     * @throws SocketException Thrown if error occurs with the underlying TCP/IP protocol.
     */
    @Override
    public boolean getTcpNoDelay() throws java.net.SocketException 
    {
        return socket.getTcpNoDelay();
    }
    
    /**
     * Enable/disable SO_LINGER with the specified linger time in seconds.
     *
     * @param on True to linger.
     *
     * @param linger Linger time in seconds.
     *
     * @throws SocketException Thrown if error occurs with the underlying TCP/IP protocol.
     */
    @Override
    public void setSoLinger(boolean on, int linger) throws java.net.SocketException 
    {
        socket.setSoLinger(on, linger);
    }
    
    /**
     * Returns setting for SO_LINGER
     * The return of value of -1 indicates that SO_LINGER is disabled.
     *
     * @return Setting for SO_LINGER.
     *
     * @throws SocketException Thrown if error occurs with the underlying
     * TCP/IP protocol.
     */
    @Override
    public int getSoLinger() throws java.net.SocketException 
    {
        return socket.getSoLinger();
    }
    
    /**
     * Send one byte of urgent data on the socket.
     *
     * @param data The data to be sent. The byte is sent in the low-order byte of
     * data's integer representation.
     *
     * @throws IOException Thrown if an I/O error occurs.
     */
    @Override
    public void sendUrgentData(int data) throws java.io.IOException 
    {
        socket.sendUrgentData(data);
    }
    
    /**
     * Enables/disables OOBINLINE (receipt of TCP urgent data)
     *
     * @param on Starts and stops the reading of TCP urgent data inline,
     * into the stream.
     *
     * @throws SocketException Thrown if error occurs with the underlying TCP/IP protocol.
     */
    @Override
    public void setOOBInline(boolean on) throws java.net.SocketException 
    {
        socket.setOOBInline(on);
    }
    
    /**
     * Tests if OOBINLINE is enabled.
     *
     * @throws SocketException Thrown if error occurs with the underlying TCP/IP protocol.
     */
    @Override
    public boolean getOOBInline() throws java.net.SocketException 
    {
        return socket.getOOBInline();
    }
    
    /**
     * Sets SO_TIMEOUT with the specified timeout, in milliseconds.
     *
     * @param timeout Time in miliseconds.
     *
     * @throws SocketException Thrown if error occurs with the underlying TCP/IP protocol.
     */
    @Override
    public void setSoTimeout(int timeout) throws java.net.SocketException 
    {
        socket.setSoTimeout(timeout);
    }
    
    /**
     * Returns timeout setting.
     *
     * @return Timeout in milliseconds.
     *
     * @throws SocketException Thrown if error occurs with the underlying
     * TCP/IP protocol.
     */
    @Override
    public int getSoTimeout() throws java.net.SocketException 
    {
        return socket.getSoTimeout();
    }
    
    /**
     * Enable/disable SO_KEEPALIVE.
     *
     * @param onTimeout True to enable SO_KEEPALIVE.
     *
     * @throws SocketException Thrown if error occurs with the underlying TCP/IP protocol.
     */
    @Override
    public void setKeepAlive(boolean onTimeout) throws java.net.SocketException 
    {
        socket.setKeepAlive(onTimeout);
    }
    
    /**
     * Tests if SO_KEEPALIVE is enabled.
     *
     * @throws SocketException Thrown if error occurs with the underlying
     * TCP/IP protocol.
     */
    @Override
    public boolean getKeepAlive() throws java.net.SocketException 
    {
        return socket.getKeepAlive();
    }
    
    /**
     * Sets traffic class or type of service octet.
     *
     * @param trafficClass Traffic class.
     *
     * @throws SocketException Thrown if error occurs with the underlying
     * TCP/IP protocol.
     */
    @Override
    public void setTrafficClass(int trafficClass) throws java.net.SocketException 
    {
        socket.setTrafficClass(trafficClass);
    }
    
    /**
     * Gets traffic class or type of service octet in the IP datagram.
     *
     * @throws SocketException Thrown if error occurs with the underlying
     * TCP/IP protocol.
     */
    @Override
    public int getTrafficClass() throws java.net.SocketException 
    {
        return socket.getTrafficClass();
    }
    
    /**
     * Enable/disable the SO_REUSEADDR socket option.
     *
     * @throws SocketException Thrown if error occurs with the underlying
     * TCP/IP protocol.
     */
    @Override
    public void setReuseAddress(boolean reuseAddress) throws java.net.SocketException 
    {
        socket.setReuseAddress(reuseAddress);
    }
    
    /**
     * Tests if SO_REUSEADDR is enabled.
     *
     * @throws SocketException Thrown if error occurs with the underlying
     * TCP/IP protocol.
     */
    @Override
    public boolean getReuseAddress() throws java.net.SocketException 
    {
        return socket.getReuseAddress();
    }
    
    /**
     * Places the input stream for this socket at "end of stream".
     *
     * @throws IOException Thrown if an I/O error occurs.
     */
    @Override
    public void shutdownInput() throws java.io.IOException 
    {
        socket.shutdownInput();
    }
    
    /**
     * Disables the output stream for this socket.
     *
     * @throws IOException Thrown if an I/O error occurs.
     */
    @Override
    public void shutdownOutput() throws java.io.IOException 
    {
        socket.shutdownOutput();
    }
    
    /**
     * Returns this socket converted to a string.
     *
     * @return A string representation of this socket.
     */
    @Override
    public String toString() 
    {
        return socket.toString();
    }
    
    /**
     * Returns the connection state of the socket.
     *
     * @return True if connection was successfully established, else false.
     */
    @Override
    public boolean isConnected() 
    {
        return socket.isConnected();
    }
    
    /**
     * Returns the binding state of the socket.
     *
     * @return True if the socket was successfully bound to an address, else false.
     */
    @Override
    public boolean isBound() 
    {
        return socket.isBound();
    }
    
    /**
     * Returns the closed state of the socket.
     *
     * @return True if the socket has been closed.
     */
    @Override
    public boolean isClosed() 
    {
        return socket.isClosed();
    }
    
    /**
     * Returns the closed state of the input stream.
     *
     * @return True if the input stream was shutdown using shutdownInput().
     */
    @Override
    public boolean isInputShutdown() 
    {
        return socket.isInputShutdown();
    }

    /**
     *
     * Returns the closed state of the output stream.
     *
     * @return True if the output stream was shutdown using shutdownOutput().
     */
    @Override
    public boolean isOutputShutdown() 
    {
        return socket.isOutputShutdown();
    }

}
