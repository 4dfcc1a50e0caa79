/*
 * Finds the HTTP proxy for a connection and opens a tunnel through it with an HTTP CONNECT
 * request. forTarget settles the proxy host and port, and applyTo runs the handshake on a socket
 * already connected to the proxy. After the handshake, the socket carries the target's traffic.
 */
package macromedia.sybaseutil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;

/**
 * An HTTP proxy that connections tunnel through: the PROXYHOST and PROXYPORT connection
 * properties, else the https.proxyHost and https.proxyPort system properties.
 */
public class ProxyConfig
{
    private static String footprint = "$Revision$";

    private String host;
    private int port;
    private String targetHost;
    private int targetPort;

    private ProxyConfig(String host, int port, String targetHost, int targetPort)
    {
        this.host = host;
        this.port = port;
        this.targetHost = targetHost;
        this.targetPort = targetPort;
    }

    public static Properties getDefaults()
    {
        Properties defaults = new Properties();
        String value = System.getProperty("https.proxyHost");
        if (value != null)
            defaults.setProperty("PROXYHOST", value);
        value = System.getProperty("https.proxyPort");
        if (value != null)
            defaults.setProperty("PROXYPORT", value);
        return defaults;
    }

    public static String getProxyHost(String server, Properties props, Properties defaults)
    {
        String proxyHost = props.getProperty("PROXYHOST");
        // An empty PROXYHOST counts as unset, so the system property still applies.
        if (proxyHost == null || proxyHost.length() == 0)
            proxyHost = defaults.getProperty("PROXYHOST");
        return proxyHost;
    }

    /**
     * Returns null when no proxy is set.
     */
    public static ProxyConfig forTarget(String host, int port, Properties props)
    {
        Properties defaults = getDefaults();
        String proxyHost = getProxyHost(host, props, defaults);
        // With no host from either source, the connection is direct; a port set without a host is
        // ignored.
        if (proxyHost == null || proxyHost.length() == 0)
            return null;
        String proxyPort = props.getProperty("PROXYPORT");
        if (proxyPort == null || proxyPort.length() == 0)
            proxyPort = defaults.getProperty("PROXYPORT");
        // 80 is passed as the default port.
        return new ProxyConfig(proxyHost, SocketConnector.parseIntOrDefault(proxyPort, 80), host, port);
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Asks the proxy, over the socket connected to it, for a tunnel to the target.
     */
    public void applyTo(Socket socket) throws CodecException
    {
        try
        {
            String target = targetHost + ":" + targetPort;
            OutputStream out = socket.getOutputStream();
            // For target db:5000, this sends "CONNECT db:5000 HTTP/1.1", a Host line and a blank
            // line, encoded one byte per char.
            out.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            InputStream in = socket.getInputStream();
            StringBuffer reply = new StringBuffer();
            int ch;
            // Reads one byte at a time up to the blank line that ends the reply headers, so no
            // byte after them is taken from the stream the tunnel then uses; end of stream also
            // stops the loop.
            while ((ch = in.read()) != -1)
            {
                reply.append((char) ch);
                if (reply.length() >= 4 && reply.substring(reply.length() - 4).equals("\r\n\r\n"))
                    break;
            }
            String status = reply.toString();
            int lineEnd = status.indexOf('\r');
            if (lineEnd != -1)
                status = status.substring(0, lineEnd);
            // Only the status code on the first line counts: "HTTP/1.1 200 Connection established"
            // passes, while a 407 reply or an empty one throws with the status line as its text.
            String[] parts = status.split(" ");
            if (parts.length < 2 || !parts[1].equals("200"))
                throw new CodecException(1020, new String[] {targetHost, String.valueOf(targetPort), status});
        }
        catch (java.io.IOException e)
        {
            // I/O failures raise the same error, with the exception's message in place of the
            // status line.
            throw new CodecException(1020, new String[] {targetHost, String.valueOf(targetPort), e.getMessage()});
        }
    }
}
