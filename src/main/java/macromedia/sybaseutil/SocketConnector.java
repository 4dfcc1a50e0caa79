/*
 * Opens TCP client sockets from a host, a port and connection properties. openSocket first lets
 * ProxyConfig replace the target, then either hands off to openTlsSocket when isTLSTunnel is true
 * or runs connectSocket inside a privileged block, optionally wraps the result for protocol
 * tracing, and applies no-delay, linger and the proxy settings. connectSocket sets buffer sizes
 * and keep-alive on an unconnected socket before connecting and turns each failure into a
 * CodecException. Property values are read as strings and parsed leniently, so bad or missing
 * numbers fall back to defaults and failures to set socket options are ignored.
 */
package macromedia.sybaseutil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/**
* A socket connector
*/
public
class SocketConnector {

// -- Debugging --

    private static String footprint = "$Revision$";
    


// -- Public Interface --

    /**
    * Open a socket with optional timeout and proxy. Sets TCP no-delay,
    * and TCP socket linger if specified.
    * 
    * @param host target hostname
    * @param port target port
    * @param props connection properties
    * @return Socket connected socket
    * @throws CodecException if socket connection fails
    */
    public static final Socket 
    openSocket(
        String host,
        int port,
        Properties props
    ) throws CodecException { 
        
        Socket theSocket = null;
        // setup proxy if specified
        ProxyConfig pcfg = ProxyConfig.forTarget(host, port, props);
        // When a proxy configuration applies, the connection is made to the proxy's host and port
        // instead of the requested target, and pcfg is applied again to the connected socket at
        // the end of the plain branch.
        if (pcfg != null) {
            host = pcfg.getHost();
            port = pcfg.getPort();
        }

        // create a socket connection to the host
        String tls = props.getProperty("isTLSTunnel");
        // Only the string "true", in any case, selects the TLS path; that path returns the socket
        // from openTlsSocket without the no-delay, linger or proxy steps below.
        if ("true".equalsIgnoreCase(tls)) {
			theSocket = openTlsSocket(host, port, theSocket, false,null, props);
		}
        else {
		
            final String finalHost = host;
            final int finalPort = port;
            final Properties finalProps = props;
            // CREATESOCKETTIMEOUT is passed to Socket.connect in milliseconds; missing or
            // non-numeric text gives 0, which waits with no time limit.
            final int timeout = parseIntOrDefault(
                (String)props.get("CREATESOCKETTIMEOUT"),
                0);
            try {
                // Any CodecException from connectSocket comes back wrapped in
                // PrivilegedActionException; since run declares only CodecException, the
                // unwrapping in the catch below can cast it.
                theSocket = (Socket)AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                        public Object run() throws CodecException {
                            return connectSocket(
                                    finalHost,
                                    finalPort,
                                    timeout,
                                    finalProps);
                        }
                    }
                    );
                String doProtocolTracing =
                    (String)props.get("DDTDBG.PROTOCOLTRACEENABLE");
                if (doProtocolTracing != null &&
                    doProtocolTracing.equalsIgnoreCase("true")) {
                    // The options set later apply to the socket returned by the trace wrapper, not
                    // to the one from connectSocket.
                    theSocket = ProtocolTraceSockets.wrapWithTrace(theSocket,
                                                                   props);
                }
            } catch (PrivilegedActionException e) {
                  throw (CodecException)e.getException();
            }

	
            //Set TCP no delay, ignoring any failure
            try { 
                // A failure to disable Nagle's algorithm does not fail the connection.
                theSocket.setTcpNoDelay(true); 
            }
            catch(Exception e) {
            }

            //Set TCP Linger if specified
            try {
                String tcpLinger = (String)props.get("TCPSOCKETLINGER");
                if(tcpLinger != null) {
                    // A non-numeric value throws here and is swallowed by the catch below, leaving
                    // linger untouched; "5" enables a five-second linger on close, while "-1"
                    // turns linger off.
                    int soLinger = (new Integer(tcpLinger)).intValue();
                    if(soLinger >= 0) {
                        theSocket.setSoLinger(true,soLinger);
                    }
                    else {
                        theSocket.setSoLinger(false,soLinger);
                    }
                }
            }
            catch(Exception e3) {
            }
		
            //Apply the proxy configuration to the connected socket
            if (pcfg != null) {
                pcfg.applyTo(theSocket);
            }
	
	}
		
		
        return theSocket;
    }

    /**
    * Open a secure socket through the TLS socket support.
    * 
    * @param host target hostname
    * @param port target port
    * @param existingSocket the existing socket, or null
    * @param enc encryption flag passed to the TLS socket support
    * @param ciphers list of cipher names, or null
    * @param props connection properties
    * @return Socket secure socket connected to target host
    * @throws CodecException if the TLS classes are not available
    */
    public static final Socket 
    openTlsSocket(String host, 
				  int port, 
				  Socket existingSocket,
				  boolean enc, 
				  String[] ciphers,
				  Properties props
    ) throws CodecException {
		// A NoClassDefFoundError while reaching SslSocketSupport means the TLS classes cannot be
		// loaded, and it is reported as error 1043 instead of escaping as an Error.
		try {
      return SslSocketSupport.openSocket(
	host,
	port,
	existingSocket,
	enc,
	ciphers,
	props
      );
    }
    catch (NoClassDefFoundError ncdfe) {
	throw new CodecException(1043);
    }
	
    }
	
    /**
     * Returns a connected socket or throws CodecException: 1021 for an unresolvable host, and 1020
     * with host, port and a reason for a timeout or any other failure.
     */
    public static final Socket connectSocket(String host,
                                             int port,
                                             int timeout,
                                             Properties props)
        throws CodecException {

        Socket freshSocket = null;
        try {
            
            // The socket is created unconnected so buffer sizes and keep-alive can be set before
            // connect; a receive buffer above 64K only affects the TCP window if it is set before
            // the connection is made.
            freshSocket = new Socket();

            // set buffer sizes
            applyBufferSizes(freshSocket, props,
                             defaultReceiveBufferSize(props),
                             defaultSendBufferSize(props));
            applyKeepAlive(freshSocket, props);
            try {
                freshSocket.connect(new InetSocketAddress(host, port),
                                    timeout);
            } catch (Exception ce) {
                // Closing on connect failure releases the unconnected socket before the outer
                // catches map the exception.
                try { freshSocket.close(); } catch (Exception ignore) {}
                throw ce;
            }
            
            return freshSocket;
        } catch (UnknownHostException h) {
            String[] args = {host};
            throw new CodecException(1021, args);
        } catch (SocketTimeoutException st) {
            String[] args = {host, String.valueOf(port),
                             "the time designated by the CreateSocketTimeout " + 
                             "connect option has elapsed"};
            throw new CodecException(1020, args);
        } catch (Exception e) {
            String[] args = {host, String.valueOf(port), e.getMessage()};
            throw new CodecException(1020, args);
        }
    }
    
    /**
     * Each size comes from its property when positive; a missing, zero or unparsable value falls
     * back to the default, values below -1 count as 0, and -1 means neither the property nor the
     * default is applied.
     */
    public static void applyBufferSizes(Socket s, Properties props,
                                        int defReceive,
                                        int defSend) {
        int maxValue = parseIntOrDefault((String)props.get(
                                             "SOCKETSENDBUFFERSIZE"),
                                         0);
        // With SOCKETSENDBUFFERSIZE "-5" and defSend 32768, maxValue becomes 0 and then 32768;
        // with "-1" it stays -1 and no send size is set.
        if (maxValue < -1) {
            maxValue = 0;
        }
        if (maxValue == 0 && defSend > 0) {
            maxValue = defSend;
        }
        if (maxValue > 0) {
            try {
                s.setSendBufferSize(maxValue);
            } catch (Exception e) {}
        }
        maxValue = parseIntOrDefault((String)props.get(
                                         "SOCKETRECEIVEBUFFERSIZE"),
                                     0);
        if (maxValue < -1) {
            maxValue = 0;
        }
        if (maxValue == 0 && defReceive > 0) {
            maxValue = defReceive;
        }
        if (maxValue > 0) {
            try {
                s.setReceiveBufferSize(maxValue);
            } catch (Exception e) {}
        }
    }

    /**
     * Keep-alive is only ever switched on: anything other than "true", ignoring case, leaves the
     * socket's own setting.
     */
    public static void applyKeepAlive(Socket s, Properties props) {
        Object optValue = props.get("KEEPALIVE");
        boolean boolOpt = false;
        if (optValue != null) {
            try {
                boolOpt = Boolean.parseBoolean(optValue.toString());
            } catch (NumberFormatException e) {}
        }
        if (boolOpt) {
            try {
                s.setKeepAlive(boolOpt);
            } catch (Exception e) {}
        }
    }

    /**
     * getProperty returns null for a non-String value, which, like a missing key, yields 0,
     * meaning no default.
     */
    public static int defaultSendBufferSize(Properties props) {
        String defSend = props.getProperty("SOCKETDEFAULTSENDBUFFERSIZE");
        return parseIntOrDefault(defSend, 0);
    }

    public static int defaultReceiveBufferSize(Properties props) {
        String defReceive = props.getProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE");
        return parseIntOrDefault(defReceive, 0);
    }

    /**
     * Any parse failure, such as "12k" or " 10" with a leading space, quietly returns defVal.
     */
    public static int parseIntOrDefault(String s, int defVal) {
        int intVal = defVal;
        if (s != null) {
            try {
                intVal = Integer.parseInt(s);
            } catch (Exception e) {}
        }
        return intVal;
    }

}
