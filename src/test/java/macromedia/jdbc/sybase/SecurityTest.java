/*
 * Connects through the driver to two TdsServer instances, one serving TLS with a certificate made
 * at startup and one without TLS. The tests cover certificate trust and host matching, the choice
 * of TLS version, the login timeout during a handshake, encrypted passwords and a Kerberos login
 * through a JAAS configuration. start() runs keytool in a temporary directory to build the
 * server's key store and a trust store holding its certificate. It also builds an unrelated key
 * store, which serves as a trust store that does not trust the server. ssl() builds the URL
 * options from a store in that directory, and one() proves that a connection works by reading 42.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TdsServer;

/** Security options (TLS, encrypted password, Kerberos), against the stand-in server. */
class SecurityTest
{
    /**
     * Temporary directory shared by the class that holds every key store; keytool runs with it as
     * the working directory, so bare file names refer to it.
     */
    @TempDir
    static Path dir;
    static TdsServer tls;
    static TdsServer plain;

    @BeforeAll
    static void start() throws Exception
    {
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", "server.p12",
                "-storepass", "changeit");
        // The server certificate is exported and imported into trust.p12, which then trusts
        // exactly this certificate.
        keytool("-exportcert", "-alias", "standin", "-file", "server.cer", "-keystore", "server.p12", "-storepass",
                "changeit");
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", "server.cer", "-storetype", "PKCS12",
                "-keystore", "trust.p12", "-storepass", "trustpw");
        // An unrelated key pair: used as a trust store, other.p12 does not contain the server's
        // certificate.
        keytool("-genkeypair", "-alias", "other", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", "other.p12", "-storepass", "otherpw");
        // the driver takes the store type from these properties (its choice by file name is not used here)
        System.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The TLS server loads the key store made above, and both servers take free ports.
        tls = TdsServer.start(0, "sa", "secret", dir.resolve("server.p12").toString(), "changeit");
        plain = TdsServer.start(0, "sa", "secret");
    }

    @AfterAll
    static void stop()
    {
        tls.close();
        plain.close();
        // The store-type properties are JVM-wide, so they are cleared once the class is done.
        System.clearProperty("javax.net.ssl.keyStoreType");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    static void keytool(String... args) throws Exception
    {
        String[] cmd = new String[args.length + 1];
        // Uses the keytool of the running JDK, found under java.home.
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the process cannot block on a full
        // pipe, and the text becomes the failure message when the exit code is not 0.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    static Connection connect(TdsServer server, String options) throws SQLException
    {
        return connect(server, options, "secret");
    }

    static Connection connect(TdsServer server, String options, String password) throws SQLException
    {
        return DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master" + options, "sa", password);
    }

    /**
     * URL options for TLS with a trust store from the temporary directory; the version is fixed at
     * TLSv1.2, and one test removes that option.
     */
    static String ssl(String store, String password)
    {
        return ";encryptionMethod=SSL;cryptoProtocolVersion=TLSv1.2;trustStore=" + dir.resolve(store)
                + ";trustStorePassword=" + password;
    }

    /**
     * Runs select 42 and returns its value, closing the statement and the result set.
     */
    static int one(Connection c) throws SQLException
    {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select 42"))
        {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    @Test
    void sslWithTrustedCertificate() throws Exception
    {
        try (Connection c = connect(tls, ssl("trust.p12", "trustpw")))
        {
            assertEquals(42, one(c));
        }
    }

    @Test
    void sslWithoutCryptoProtocolVersionUsesATlsVersionTheJdkAllows() throws Exception
    {
        // Without the cryptoProtocolVersion option, the TLS version is left to what the JDK
        // allows.
        try (Connection c = connect(tls, ssl("trust.p12", "trustpw").replace(";cryptoProtocolVersion=TLSv1.2", "")))
        {
            assertEquals(42, one(c));
        }
    }

    @Test
    void sslRejectsUntrustedCertificate()
    {
        // other.p12 does not hold the server's certificate, so the handshake fails and the driver
        // reports 08001, the standard SQLSTATE for a connection that could not be made.
        SQLException e = assertThrows(SQLException.class, () -> connect(tls, ssl("other.p12", "otherpw")).close());
        assertEquals("08001", e.getSQLState());
    }

    @Test
    void loginTimeoutEndsAHandshakeThatGetsNoAnswer() throws Exception
    {
        // A listening socket that accepts at the OS level but never answers, so the TLS handshake
        // waits until loginTimeout=1 ends it with error code 6049.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                    "jdbc:macromedia_direct:sybase://127.0.0.1:" + silent.getLocalPort() + ssl("trust.p12", "trustpw")
                    + ";loginTimeout=1", "sa", "secret"));
            assertEquals(6049, e.getErrorCode());
        }
    }

    @Test
    void sslWithoutValidationAcceptsAnyCertificate() throws Exception
    {
        // With validation off, even the unrelated trust store gets a working connection.
        try (Connection c = connect(tls, ssl("other.p12", "otherpw") + ";validateServerCertificate=false"))
        {
            assertEquals(42, one(c));
        }
    }

    @Test
    void sslChecksHostNameInCertificate()
    {
        SQLException e = assertThrows(SQLException.class,
                () -> connect(tls, ssl("trust.p12", "trustpw") + ";hostNameInCertificate=db.example.org").close());
        assertEquals("08001", e.getSQLState());
    }

    @Test
    void sslMatchesTheAddressBesideAnOtherNameInTheCertificate() throws Exception
    {
        // subject alternative names: an otherName (1.2.3.4, "a") and the address 127.0.0.1
        keytool("-genkeypair", "-alias", "othername", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "2.5.29.17=3012A00A06032A0304A0030C016187047F000001", "-validity", "2", "-storetype",
                "PKCS12", "-keystore", "othername.p12", "-storepass", "changeit");
        keytool("-exportcert", "-alias", "othername", "-file", "othername.cer", "-keystore", "othername.p12",
                "-storepass", "changeit");
        keytool("-importcert", "-noprompt", "-alias", "othername", "-file", "othername.cer", "-storetype", "PKCS12",
                "-keystore", "othertrust.p12", "-storepass", "trustpw");
        // A separate server for this certificate, closed in finally.
        TdsServer server = TdsServer.start(0, "sa", "secret", dir.resolve("othername.p12").toString(), "changeit");
        try (Connection c = connect(server, ssl("othertrust.p12", "trustpw")))
        {
            assertEquals(42, one(c));
        }
        finally
        {
            server.close();
        }
    }

    @Test
    void encryptedPasswordWithNonce() throws Exception
    {
        // Each encrypted-password test sets its own value on the shared plain server before
        // logging in; a correct login returns 42, and a wrong password fails with error code 7029.
        plain.setPasswordMessage(30);
        try (Connection c = connect(plain, ";authenticationMethod=encryptPassword"))
        {
            assertEquals(42, one(c));
        }
        SQLException e = assertThrows(SQLException.class,
                () -> connect(plain, ";authenticationMethod=encryptPassword", "wrong").close());
        assertEquals(7029, e.getErrorCode());
    }

    @Test
    void encryptedPasswordWithShortKeyMessage() throws Exception
    {
        plain.setPasswordMessage(14);
        try (Connection c = connect(plain, ";authenticationMethod=encryptPassword"))
        {
            assertEquals(42, one(c));
        }
        SQLException e = assertThrows(SQLException.class,
                () -> connect(plain, ";authenticationMethod=encryptPassword", "wrong").close());
        assertEquals(7029, e.getErrorCode());
    }

    @Test
    void kerberosLoginThroughTheSignInStandIn() throws Exception
    {
        // Options handed to the login module: the principal sa in realm STANDIN.TEST and the
        // service principal that the URL also names.
        Map<String, String> options = Map.of("principal", "sa", "realm", "STANDIN.TEST", "service",
                "dbserver/localhost@STANDIN.TEST");
        // setConfiguration replaces the JVM-wide JAAS configuration; only the name STANDIN, given
        // as loginConfigName, resolves, to the standin.KerberosSignIn module marked REQUIRED.
        Configuration.setConfiguration(new Configuration()
        {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                return !name.equals("STANDIN") ? null : new AppConfigurationEntry[] {new AppConfigurationEntry(
                        "standin.KerberosSignIn", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        });
        // No user or password is passed, so the login rests on the JAAS entry and the service
        // principal name.
        try (Connection c = DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + plain.getPort()
                + ";databaseName=master;authenticationMethod=kerberos;loginConfigName=STANDIN"
                + ";servicePrincipalName=dbserver/localhost@STANDIN.TEST"))
        {
            assertEquals(42, one(c));
        }
    }
}
