package macromedia.sybaseutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslSocketSupport {
    ////////////////////////////////////////////////////////////////////////////
    // FIELDS
    ////////////////////////////////////////////////////////////////////////////
    private static String footprint = "$Revision$";

    /** Trust manager that provides automatic trust of all server certificates.
     */
    static TrustManager[] trustAllManagers =
            new TrustManager[]{
                    new X509TrustManager() {
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                        public void checkClientTrusted(X509Certificate[] certs, String authType) {}
                        public void checkServerTrusted(X509Certificate[]  certs, String authType) {}
                    }
            };

    // CONSTRUCTORS ////////////////////////////////////////////////////////////
    static {
        String skipDDprov = System.getProperty("skipDDPKIProvider");
        boolean skipDDProviderUsage = ((skipDDprov != null && skipDDprov.equalsIgnoreCase("true")) ? true : false);
        // Register DriverDirect PKI JCE provider
        if (!skipDDProviderUsage) {
            try {
                AccessController.doPrivileged(
                        new PrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                Security.insertProviderAt(new DdProvider(), 1);
                                return null;
                            }
                        });
            } catch (final java.lang.Exception e) {
            }
        }
    }
    // VARIABLE METHODS ////////////////////////////////////////////////////////

    //
    // Connection properties that describe key and trust stores.
    //
    static final String[] storeKeys = new String[] {
            "KEYSTORE",
            "KEYSTOREPASSWORD",
            "KEYPASSWORD",
            "TRUSTSTORE",
            "TRUSTSTOREPASSWORD"
    };

    /** Creates an SSL socket to the server and performs the handshake.
     */
    public
    static
    final
    Socket openSocket(String    server,
                      int            port,
                      Socket    plainSocket,
                      boolean reusePlainSocket,
                      String[]    enabledProtocols,
                      Properties props)
            throws CodecException {

        boolean validateCert = true;
        String validateCertStr = props.getProperty ("VALIDATESERVERCERTIFICATE");
        if (validateCertStr != null && validateCertStr.equalsIgnoreCase ("false")) {
            validateCert = false;
        }

        final ProxyConfig proxy = ProxyConfig.forTarget (server, port, props);
        try {
            final String targetHost  = proxy == null ? server : proxy.getHost ();
            final int    targetPort  = proxy == null ? port   : proxy.getPort ();
            final Socket sock        = plainSocket;
            final boolean sockReuse  = reusePlainSocket;
            final Properties propsp  = props;
            final boolean validate  = validateCert;
            Object socket = null;
            String      _currentProtocol = props.getProperty ("CRYPTOPROTOCOLVERSION");
            String[] supportedProtocols = null;
            Exception lastException = null;
            do {
                //
                // Create the SSL socket in a privileged block.
                //
                socket = AccessController.doPrivileged(
                        new PrivilegedExceptionAction() {
                            public Object run() throws CodecException {
                                return createSocket (targetHost, targetPort, sock, sockReuse, validate, propsp);
                            }
                        });
                try {
                    ((SSLSocket)socket).setUseClientMode (true);
                    if (null != lastException) {
                        supportedProtocols = ((SSLSocket)socket).getSupportedProtocols ();
                        StringBuffer sb = new StringBuffer (128);
                        for (int i = 0; i < supportedProtocols.length; ++i) {
                            String     s = supportedProtocols[i];
                            if (! s.toUpperCase ().startsWith ("")) {
                                if (sb.length () > 0) {
                                    sb.append (',');
                                }
                                sb.append (s);
                            }
                        }
                        _currentProtocol = sb.toString ();
                    }
                    boolean  protoSetFromProp = false;
                    if(_currentProtocol != null && _currentProtocol.length() > 0) {
                        String[] protoArr = _currentProtocol.split(",");
                        if(protoArr.length > 0) {
                            // enable the requested protocols that the socket supports
                            supportedProtocols = ((SSLSocket)socket).getSupportedProtocols();
                            ArrayList<String> enProtoList = new ArrayList<String>();
                            for(int i=0; i<protoArr.length; i++) {
                                String requestedProto = protoArr[i].trim();
                                for(int j=0; j<supportedProtocols.length; j++) {
                                    String tmp = supportedProtocols[j];
                                    if(requestedProto.equalsIgnoreCase(tmp)) {
                                        enProtoList.add(tmp);
                                        break;
                                    }
                                }
                            }
                            if(enProtoList.size() > 0 ) {
                                ((SSLSocket)socket).setEnabledProtocols(enProtoList.toArray(new String[enProtoList.size()]));
                                protoSetFromProp = true;
                            } else {
                                throw new CodecException(1071,  _currentProtocol);
                            }
                        }
                    }
                    if(!protoSetFromProp) {
                        if (enabledProtocols != null) {
                            ((SSLSocket)socket).setEnabledProtocols (enabledProtocols);
                        }
                    }

                    String[] enabledCipherSuites = null;
                    String ecs = props.getProperty("ENABLECIPHERSUITES");
                    if (ecs != null && ecs.length () > 0) {
                        if (ecs.equalsIgnoreCase("all")) {
                            enabledCipherSuites = ((SSLSocket)socket).getSupportedCipherSuites();
                        } else {
                            enabledCipherSuites = ecs.split(",");
                        }
                    }

                    // 
                    // Set the specified CipherSuites if any to enabled ciphers
                    if (enabledCipherSuites != null && enabledCipherSuites.length > 0) {
                        try {
                            ((SSLSocket)socket).setEnabledCipherSuites(enabledCipherSuites);
                        } 
                        catch (Exception e) {
                        }
                    }
                    String loginTimeout = props.getProperty ("LOGINTIMEOUT");
                    int nLoginTimeoutInSec = 10;
                    if (loginTimeout != null) {
                        nLoginTimeoutInSec = Integer.parseInt (loginTimeout);
                    }
                    if (nLoginTimeoutInSec < 0) nLoginTimeoutInSec = 0;
                    // set soTimeout for handleshake 
                    int soTimeout = nLoginTimeoutInSec * 1000;
                    ((SSLSocket)socket).setSoTimeout (soTimeout > 0 ? soTimeout : Integer.MAX_VALUE);

                    ((SSLSocket)socket).startHandshake ();
                    if (validate) {
                        verifyServerCertificate (((SSLSocket)socket).getSession(), server, props);
                    }
                    // back to unlimited timeout
                    ((SSLSocket)socket).setSoTimeout (0);
                } 
                catch (IOException e) {
                    if (null == lastException) {
                        lastException = new CodecException (1039, e.getMessage ());
                    }
                    if (null != supportedProtocols || (null != _currentProtocol && _currentProtocol.length () > 0)) {
                        throw (CodecException)lastException;
                    } 

                    if (null == sock || ! sock.isClosed ()) {
                        continue;
                    }
                    throw (CodecException)lastException;
                }

                break;
            } while (true);
            String traceEnabled = (String)props.get("DDTDBG.PROTOCOLTRACEENABLE");
            if (traceEnabled != null && traceEnabled.equalsIgnoreCase ("true")) {
                socket = ProtocolTraceSockets.wrapWithTrace ((Socket)socket, props);
            }
            //
            // Enable TCP_NODELAY; failures are ignored.
            //
            try {
                ((Socket) socket).setTcpNoDelay(true);
            } catch (Exception e) {
            }
            return (Socket)socket;
        } catch (PrivilegedActionException e) {
            throw (CodecException)e.getException ();
        }
    }

    /**
     * Verify server certificate and server name in certificate.
     *
     * @param sslSession SSL session of the connection, holds server certificate.
     * @param server host name to which we're connected.
     * @param props connection properties.
     * @throws SSLPeerUnverifiedException
     * @throws CodecException
     */
    public static void verifyServerCertificate (SSLSession sslSession, String server, Properties props) throws SSLPeerUnverifiedException, CodecException {
        String hostName = props.getProperty ("HOSTNAMEINCERTIFICATE");
        if (hostName == null || hostName.length () == 0 || hostName.equalsIgnoreCase ("#SERVERNAME#")) {
            hostName = server;
        }

        if (hostName != null) {
            X509Certificate serverCert = (X509Certificate)(sslSession.getPeerCertificates ())[0];
            match (hostName, serverCert);
        }
    }

    /**
     * Match server address to a name in the server certificate.
     * If the certificate has subject alternative names, a DNS name or an IP address among them
     * must match; otherwise the common name in the subject field of the certificate is used.
     * A DNS name matches when its domain part (from the first dot) equals the server's and
     * its host part matches the server's host part, allowing for wildcards '*'.
     *
     * @param serverName server address we're connected to.
     * @param serverCert server certificate.
     * @throws CodecException
     */
    private static boolean match (String serverName, X509Certificate serverCert) throws CodecException {
        boolean match = false;
        String matchedName = null;
        Collection<List<?>> altNames = null;

        //
        // check if server certificate has Subject-Alternative-Name(s) extension (2.5.29.17)
        //
        try {
            altNames = serverCert.getSubjectAlternativeNames ();
        } catch (CertificateParsingException e) {}
        if (altNames != null) {
            for (List<?> name : altNames) {
                int nameType = (Integer)name.get (0);
                // otherName, x400Address and ediPartyName come as DER bytes: they name no host
                if (!(name.get (1) instanceof String)) continue;
                matchedName = (String)name.get (1);
                switch (nameType) {
                    case 2: {
                        match = matchDomainSuffix (serverName, matchedName); // dNSName
                        break;
                    }
                    case 7: {                                        // iPAddress
                        match = serverName.equalsIgnoreCase (matchedName);
                        break;
                    }
                }
                if (match) break;
            }

            if (!match) {
                String[] matchedNames = new String[] {altNames.toString (), serverName};
                throw new CodecException (1045, matchedNames);
            }
        } 
        else {
            //
            // check certificate common name, extract it first
            //
            matchedName = extractCommonName (serverCert);
            
            if (matchedName != null) {
                match = matchDomainSuffix (serverName, matchedName); // dNSName
                if (!match) {
                    String[] matchedNames = new String[] {matchedName, serverName};
                    throw new CodecException (1045, matchedNames);
                }
            }
        }
        
        return match;
    }

    /**
     * Match the domain parts (from the first dot) of both names, then their host parts.
     */
    private static boolean matchDomainSuffix (String server, String certDNSName) {
        int certPos = certDNSName.indexOf (".");
        if (certPos == -1) certPos = certDNSName.length ();
        String certDomainSuffix = certDNSName.substring (certPos);
        
        int pos = server.indexOf (".");
        if (pos == -1) pos = server.length ();
        String domainSuffix = server.substring (pos);
        
        boolean match = certDomainSuffix.equalsIgnoreCase (domainSuffix);
        if (match) {
            //
            // compare host part of names.
            //
            match = matchWildcardPattern (server.substring (0, pos), certDNSName.substring (0, certPos));
        }
        return match;
    }
    /**
     * Match a string against the pattern, allowing for wildcard characters "*".
     * 
     * @param str   string.
     * @param pattern   pattern.
     * 
     * @return true if string matches pattern, false if not.
     */
    private static boolean matchWildcardPattern (String str, String pattern) {
        pattern = pattern.toLowerCase ();
        str = str.toLowerCase ();
        String word = "";
        
        boolean first = true;
        int pos = pattern.indexOf ("*");
        if (pos == -1) {
            return str.equals (pattern);
        } else {
            while (pos != -1) {
                word = pattern.substring (0, pos);
                pattern = pattern.substring (pos + 1);
                //
                // compare substring from string 
                //
                int index = str.indexOf (word);
                if (index == -1) { //not found
                    return false;
                } else {
                    if (first) { //should start from the beginning of the string
                        if (index != 0) {
                            return false;
                        }
                        first = false;
                    }
                    str = str.substring (index + word.length ());
                }
                
                pos = pattern.indexOf ("*");
            }
            
            //
            // the last part isn't found in pattern, so,
            // it should exactly match to string tail
            //
            if (!str.endsWith (pattern)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Extract common name from certificate.
     * 
     * @param serverCert server certificate.
     * @return common name.
     * @throws CodecException if the common name is not found.
     */
    private static String extractCommonName (X509Certificate serverCert) throws CodecException {
        String cert = serverCert.getSubjectX500Principal ().getName ();
        int pos = cert.indexOf ("");
        if (pos == -1) {
            pos = cert.indexOf ("");
        }
        
        if (pos == -1) {
            throw new CodecException (1044);
        }
        int end = cert.indexOf (',', pos);
        if (end == -1) {
            end = cert.length ();
        }
        return cert.substring (pos + 3, end);
    }

    /**
     * Create an SSL socket, either connected to the server or layered
     * over the given plain socket.
     */
    protected
    static
    final
    Socket createSocket (
            String     server,
            int          port,
            Socket  plainSocket,
            boolean reusePlainSocket,
            boolean validateServerCertificate,
            Properties props) throws CodecException {

        SSLSocketFactory socketFactory;
        SSLSocket sslSocket = null;
        try {
            socketFactory = getSocketFactory2 (validateServerCertificate, props);
            String createSocketTimeout = (String) props.get ("CREATESOCKETTIMEOUT");
            int connTimeout = 0;
            if (createSocketTimeout != null) {
                try {
                    connTimeout = Integer.parseInt (createSocketTimeout);
                } catch (NumberFormatException nfe) {
                }
            }
            if (null == plainSocket) {
                sslSocket = (SSLSocket)socketFactory.createSocket ();
                SocketConnector.applyBufferSizes(sslSocket, props, SocketConnector.defaultReceiveBufferSize(props), SocketConnector.defaultSendBufferSize(props));
                try {
                    sslSocket.connect (new InetSocketAddress (server, port), connTimeout);
                } catch (java.lang.Exception ce) {
                    try { sslSocket.close (); } catch (java.lang.Exception ignore) {}
                    throw ce;
                }
            }
            else {
                sslSocket = (SSLSocket)socketFactory.createSocket (plainSocket, server, port, reusePlainSocket);
            }
        } catch (UnknownHostException _e) {
            throw new CodecException (1021, new String[] { server });
        } catch (SocketTimeoutException e) {
            String[] args = new String[] { server, String.valueOf (port), "the time designated by the CreateSocketTimeout connect option has elapsed" };
            throw new CodecException (1020, args);
        } catch (java.lang.Exception _e) {
            String[] args = new String[] { server, String.valueOf (port), _e.getMessage () };
            throw new CodecException (1020, args);
        }
        //
        // if the protocol is supported but not enabled, enable it as well
        //
        boolean protocolSupported = false;
        String[] sslProtocols =  sslSocket.getSupportedProtocols();
        for (int i = 0; i < sslProtocols.length; i++) {
            if (sslProtocols[i].equalsIgnoreCase("")) {
                protocolSupported = true;
                break;
            }
        }
        if (protocolSupported) {
            boolean protocolEnabled = false;;
            String[] enabledProtocols = sslSocket.getEnabledProtocols();
            for (int j = 0; j < enabledProtocols.length; j++) {
                if (enabledProtocols[j].equalsIgnoreCase("")) {
                    protocolEnabled = true;
                    break;
                }
            }
            if (!protocolEnabled) {
                String[] sslProtocolsNew = new String[enabledProtocols.length + 1];
                for (int i = 0; i < enabledProtocols.length; i++) {
                    sslProtocolsNew[i] = enabledProtocols[i];
                }
                sslProtocolsNew[enabledProtocols.length] = "";
                sslSocket.setEnabledProtocols(sslProtocolsNew);
            }
        }
        
        return sslSocket;
    }
    
    /**
     * Create SSL context.
     *
     * @param validateServerCertificate if true server certificate will be validated.
     * @param props connection properties.
     * @return SSL context.
     *
     * @throws KeyStoreException general keystore exception
     * @throws IOException something is wrong with I/O (can't read certificate file)
     * @throws NoSuchAlgorithmException cryptographic algorithm is unavailable.
     * @throws CertificateException certificate in the keystore is not valid.
     * @throws FileNotFoundException key store file isn't found.
     * @throws UnrecoverableKeyException wrong keys.
     * @throws KeyManagementException
     */
    public static SSLContext createSSLContext (boolean validateServerCertificate, Properties props)
            throws KeyStoreException,
            IOException,
            NoSuchAlgorithmException,
            CertificateException,
            FileNotFoundException,
            UnrecoverableKeyException,
            KeyManagementException {
        String p = null;
        KeyManager[] kmgrs = null;
        String keyStore = getKeyStorePath (props);
        if (keyStore != null) {
            p = props.getProperty ("KEYSTOREPASSWORD");
            if (p == null || p.length () == 0) {
                p = props.getProperty ("TRUSTSTOREPASSWORD");
                if (p == null || p.length () == 0) {
                    p = System.getProperty ("javax.net.ssl.keyStorePassword");
                }
            }
            
            char[] keyPass = (p == null ? null : p.toCharArray ());
            String keyStoreType = getKeyStoreType (keyStore);
            
            KeyStore ks = KeyStore.getInstance (keyStoreType);
            
            // Opens keystore file as user file or from a JAR file.
            File file = FileUtil.openFile (keyStore);
            ks.load (new FileInputStream (file), keyPass);
            
            // Sets up key manager factory to use our key store.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance (KeyManagerFactory.getDefaultAlgorithm ());            
            // key password, defaults to store password
            p = props.getProperty ("KEYPASSWORD");
            if (p != null && p.length () != 0) {
                keyPass = p.toCharArray ();
            }
            
            kmf.init (ks, keyPass);
            kmgrs = kmf.getKeyManagers ();
        }

        TrustManager[] tmgrs = null;
        if (!validateServerCertificate) {
            tmgrs = trustAllManagers;
        } 
        else {
            
            String trustStore = getTrustStorePath (props);
                
            if (trustStore != null) {
                p = props.getProperty ("TRUSTSTOREPASSWORD");
                if (p == null || p.length () == 0) {
                    p = System.getProperty ("javax.net.ssl.trustStorePassword");
                }
                
                // Loads trust store.
                char[] trustPass = (p == null ? null : p.toCharArray ());
                String trustStoreType = getTrustStoreType (trustStore);
                KeyStore ts = KeyStore.getInstance (trustStoreType);
                
                // Opens keystore file as user file or from a JAR file.
                File file = FileUtil.openFile (trustStore);
                ts.load(new FileInputStream (file), trustPass);
                
                // Sets up trust manager factory to use our trust store.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance (TrustManagerFactory.getDefaultAlgorithm ());
                tmf.init (ts);
                tmgrs = tmf.getTrustManagers ();
            }
        }

        // Initializes the SSL context.
        SSLContext sc = SSLContext.getInstance ("TLS");
        SecureRandom rand = null;
        String randomAlgorithm = (String) props.get ("SECURERANDOMALGORITHM");
        if (null != randomAlgorithm) {
            rand = (SecureRandom) RandomFactory.create ("SECURERANDOM", randomAlgorithm);
            sc.init (kmgrs, tmgrs, rand);
        }
        else {
            sc.init (kmgrs, tmgrs, null);
        }
        return sc;
    }

    /**
     * Returns an active SSLSocketFactory to use, dependent on the connection
     * properties.
     * <br>
     * The default SSL factory is used in a FIPS environment or when the key store
     * or trust store has the matching type; no store properties may be given then.
     * <br>
     * Otherwise a connection-specific factory is created from the SSL context.
     *
     */
    protected
    static
    final
    SSLSocketFactory getSocketFactory2 (boolean validateServerCertificate, Properties props)
            throws UnrecoverableKeyException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException,
            FileNotFoundException, IOException, CodecException {
        boolean useDefaultJSSE = false;
        // check if FIPS JCE Provider is active
        {
            Provider defaultProvider = null;
            try {
                SSLContext deucalion = SSLContext.getInstance ("Default");
                defaultProvider = deucalion.getProvider ();
            } catch (NoSuchAlgorithmException e) {
            }

            if (null != defaultProvider) {
                try {
                    String info = defaultProvider.getInfo ();
                    if (null != info && info.contains ("(FIPS mode, crypto provider BCFIPS)")) {
                        useDefaultJSSE = true;
                    }
                } catch (Exception e) {
                }
            }
        }

        // if not in FIPS, let's check keystore & truststore types
        if (!useDefaultJSSE) {
            String kp = getKeyStorePath (props);
            if (null != kp && getKeyStoreType (kp).equals ("")) {
                useDefaultJSSE = true;
            }

            if (!useDefaultJSSE) {
                String tp = getTrustStorePath (props);
                if (null != tp && getTrustStoreType (tp).equals ("")) {
                    useDefaultJSSE = true;
                }
            }
        }

        if (useDefaultJSSE) {
            // checks if stores info were provided
            for (String storeKey: storeKeys) {
                String prop = props.getProperty (storeKey);
                if (null != prop && prop.length () != 0) {
                    throw new CodecException (1073);
                }
            }

            return (SSLSocketFactory)SSLSocketFactory.getDefault ();
        }

        SSLContext sc = createSSLContext (validateServerCertificate, props);
        return sc.getSocketFactory ();
    }

    /**
     * Get key store file path.
     * @param props connection properties.
     * @return key store file path, if connection propertis doesn't define location system property is used.
     */
    protected final static String getKeyStorePath (Properties props) {
        String keyStore = props.getProperty ("KEYSTORE");
        if (keyStore == null || keyStore.length () == 0) {
            // fall back to the trust store
            keyStore = props.getProperty ("TRUSTSTORE");
            if (keyStore == null || keyStore.length () == 0) {
                keyStore = System.getProperty ("javax.net.ssl.keyStore");
            }
        }
        return keyStore;
    }

    /**
     * Get trust store file path.
     * @param props connection properties.
     * @return trust store file path, if connection propertis doesn't define location system property is used.
     */
    protected final static String getTrustStorePath (Properties props) {
        String trustStore = props.getProperty ("TRUSTSTORE");
        if (trustStore == null || trustStore.length () == 0) {
            trustStore = System.getProperty ("javax.net.ssl.trustStore");
        }
        return trustStore;
    }

    /**
     * Get key store type (format).
     * @param keyStore key store file path.
     * @return key store type.
     */
    protected final static String getKeyStoreType (String keyStore) {
        String keyStoreType = System.getProperty ("javax.net.ssl.keyStoreType");

            if (keyStoreType == null) {
                keyStoreType = KeyStore.getDefaultType ();
                if (!"".equalsIgnoreCase (keyStoreType)) {
                    //
                    // choose the keystore type from the file's extension.
                    //
                    String name = keyStore.toLowerCase ();
                    if (name.endsWith ("")) {
                        keyStoreType = "";
                    } 
                    else if (name.endsWith ("")
                            ||  name.endsWith ("")) { 
                        keyStoreType = "";                    
                    } 
                    else if (name.endsWith ("")) {
                        keyStoreType = "";
                    }
                }
 
            }
        
        return keyStoreType;
    }

    /**
     * Get trust store type (format).
     * @param trustStore trust store file path.
     * @return trust store type.
     */
    protected final static String getTrustStoreType (String trustStore) {
        String trustStoreType = System.getProperty ("javax.net.ssl.trustStoreType");
        
        if (trustStoreType == null) {
            trustStoreType = KeyStore.getDefaultType ();

            if (!"".equalsIgnoreCase (trustStoreType)) {
                //
                // choose the truststore type from the file's extension.
                //
                int extPoi = trustStore.lastIndexOf ('.');
                if (extPoi != -1) {
                    String ext = trustStore.substring (extPoi).toLowerCase();
                    if (ext.equals("")) {
                        trustStoreType = "";
                    } 
                    else if (ext.equals("")
                            || ext.equals("")) {
                        trustStoreType = "";
                    } 
                    else if (ext.equals("")) {
                        trustStoreType = "";
                    }                    
                }
            }            
        }
        
        return trustStoreType;
    }

}
