/*
 * Checks the driver's entry points: main printing its version, DriverManager finding the driver by
 * URL, connect and close, URL and credential variants, failed connects, and a wrong password. One
 * TdsServer runs for the whole class, and url() builds the connection URL from its port. Each test
 * opens and closes its own connection.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TdsServer;

/** The driver's start, connect and close, against the stand-in server. */
class DriverStartTest
{
    static TdsServer server;

    @BeforeAll
    static void start() throws Exception
    {
        server = TdsServer.start(0, "sa", "secret");
    }

    @AfterAll
    static void stop()
    {
        server.close();
    }

    static String url()
    {
        return "jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort() + ";databaseName=master";
    }

    @Test
    void mainPrintsTheVersion() throws Exception
    {
        // System.out is swapped to capture main's output and restored in finally, so a failing
        // main does not leave later output captured.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            SybaseDriver.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        SybaseDriver driver = new SybaseDriver();
        // The captured text must contain major.minor as the driver reports them.
        assertTrue(out.toString().contains(driver.getMajorVersion() + "." + driver.getMinorVersion()), out.toString());
    }

    @Test
    void driverManagerFindsTheDriverByUrl() throws Exception
    {
        assertTrue(DriverManager.getDriver(url()) instanceof SybaseDriver);
        // acceptsURL rejects a URL with another subprotocol.
        assertFalse(new SybaseDriver().acceptsURL("jdbc:other://127.0.0.1:1"));
    }

    @Test
    void connectsAndCloses() throws Exception
    {
        Connection conn = DriverManager.getConnection(url(), "sa", "secret");
        assertFalse(conn.isClosed());
        conn.close();
        assertTrue(conn.isClosed());
    }

    @Test
    void connectsWithAUrlEndingInSeparatorsAndBlanks() throws Exception
    {
        // A trailing ";;" and a blank after the last option must not break the parse.
        DriverManager.getConnection(url() + ";; ", "sa", "secret").close();
    }

    @Test
    void connectsWithTheCredentialsInThePropertiesDefaults() throws Exception
    {
        Properties defaults = new Properties();
        defaults.setProperty("user", "sa");
        defaults.setProperty("password", "secret");
        // user and password exist only in the defaults of the Properties passed, so only lookups
        // that follow defaults, such as getProperty, find them.
        DriverManager.getConnection(url(), new Properties(defaults)).close();
    }

    @Test
    void failedConnectsLeaveNoSocketOpen() throws Exception
    {
        // Counting sockets reads /proc/self/fd, so the test is skipped where that directory is
        // missing.
        assumeTrue(new File("/proc/self/fd").isDirectory());
        long before = openSockets();
        // Thirty connects go to a .invalid host, a name that never resolves. A rise below 15
        // allows for unrelated sockets, while one leak per attempt would show as 30.
        for (int i = 0; i < 30; i++)
            assertThrows(SQLException.class, () -> DriverManager.getConnection(
                    "jdbc:macromedia_direct:sybase://no-such-host.invalid:5000;databaseName=master", "sa", "secret"));
        assertTrue(openSockets() - before < 15, before + " -> " + openSockets());
    }

    static long openSockets() throws IOException
    {
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd")))
        {
            return fds.filter(fd -> {
                try
                {
                    // On Linux a socket descriptor's link target starts with "socket:", so those
                    // links are counted.
                    return Files.readSymbolicLink(fd).toString().startsWith("socket:");
                }
                catch (IOException e)
                {
                    // A descriptor closed during the listing cannot be read and is not counted.
                    return false;
                }
            }).count();
        }
    }

    @Test
    void wrongPasswordRaisesTheServersError()
    {
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url(), "sa", "wrong"));
        // The message must carry the server's "Login failed" text.
        assertTrue(e.getMessage().contains("Login failed"), e.getMessage());
    }
}
