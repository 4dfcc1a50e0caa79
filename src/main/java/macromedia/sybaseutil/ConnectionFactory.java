/*
 * Creates a KerberosAuth for the given service and server names, and throws CodecException 1036
 * when JavaVersion reports a version below 1.4.
 */
package macromedia.sybaseutil;

public class ConnectionFactory {
    private static String footprint = "$Revision$";
    static Object lock = new Object();

    public static KerberosAuth createConnection(String serviceName, String serverName)
            throws CodecException {
        if (JavaVersion.getVersion() < 1.4f)
            throw new CodecException(1036);
        return new KerberosAuth(serviceName, serverName);
    }
}
