/*
 * Checks the driver's wire trace. connectAndQuery opens a connection with the given properties,
 * runs one query and closes it, and the tests then read the .txt files the trace left in the
 * per-test temporary directory. trace() builds those properties, always pointing the trace
 * location at that directory. Tracing can also be switched on by system properties and by a
 * ddtdbg_attr.properties file written beside the driver classes; each such test restores what it
 * changed in a finally block.
 */
package macromedia.jdbcsnoopsybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.sybasebase.ConnectionProperties;
import standin.TdsServer;

/** Wire tracing (DDTDBG.PROTOCOLTRACE*) and the SnoopScope window's wiring. */
class TraceTest
{
    static TdsServer server;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception
    {
        // The scope window must never open here: CI has no display.
        System.setProperty("java.awt.headless", "true");
        server = TdsServer.start(0, "sa", "secret");
    }

    @AfterAll
    static void stop()
    {
        server.close();
    }

    static void connectAndQuery(Properties trace) throws Exception
    {
        Properties props = new Properties();
        props.setProperty("user", "sa");
        props.setProperty("password", "secret");
        props.putAll(trace);
        try (Connection c = DriverManager.getConnection(
                "jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort() + ";databaseName=master", props);
             Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select 'traced'"))
        {
            assertTrue(rs.next());
        }
    }

    /**
     * Arguments come in suffix/value pairs: trace("ENABLE", "true") sets
     * DDTDBG.PROTOCOLTRACEENABLE=true, and an odd count throws ArrayIndexOutOfBoundsException on
     * the last suffix. The location always ends with the file separator.
     */
    Properties trace(String... more)
    {
        Properties p = new Properties();
        p.setProperty("DDTDBG.PROTOCOLTRACELOCATION", dir + File.separator);
        for (int i = 0; i < more.length; i += 2)
            p.setProperty("DDTDBG.PROTOCOLTRACE" + more[i], more[i + 1]);
        return p;
    }

    /**
     * Fails unless exactly one .txt file exists, which also checks that one connection left one
     * trace file; returns that file's text.
     */
    String only(Path where) throws Exception
    {
        File[] files = where.toFile().listFiles((d, n) -> n.endsWith(".txt"));
        assertEquals(1, files.length);
        return Files.readString(files[0].toPath());
    }

    @Test
    void traceFileHoldsTheLoginAndTheQueryInHexAndText() throws Exception
    {
        connectAndQuery(trace("ENABLE", "true", "PREFIX", "conn", "MAXLINE", "64"));
        // The file name is the prefix, an underscore and 0 for this first trace.
        String t = Files.readString(dir.resolve("conn_0.txt"));
        assertTrue(t.startsWith("Send :"), t);
        assertTrue(t.contains("Start of Packet") && t.contains("User Name & Password Omitted Here"), t);
        // Only the placeholder line stands for the login credentials; the password itself appears
        // nowhere in the dump.
        assertFalse(t.contains("secret"), t);
        assertTrue(t.contains(" 73 65 6C 65 63 74 20 27 74 72 61 63 65 64 27 ") && t.contains("select 'traced'"), t);
        assertTrue(t.contains("Receive :") && t.contains("Bytes Received : "), t);
    }

    @Test
    void noTraceWhenOffOrFileDisabled() throws Exception
    {
        connectAndQuery(trace());
        connectAndQuery(trace("ENABLE", "true", "FILE", "false"));
        // Neither run writes anything, so the directory stays empty.
        assertEquals(0, dir.toFile().list().length);
    }

    @Test
    void subOptionsShapeTheDump() throws Exception
    {
        connectAndQuery(trace("ENABLE", "true", "SHOWTIME", "false", "MAXLINE", "4", "EBCDIC", "true", "MAXBYTES", "400"));
        String t = only(dir);
        // MAXBYTES 400 caps the file length, and with SHOWTIME off no run of twelve or more digits
        // follows " : ", which is what the pattern treats as a timestamp.
        assertTrue(t.length() <= 400, t);
        assertFalse(Pattern.compile(" : \\d{12,}").matcher(t).find(), t);
        // the logout reply closes the trace: 4 bytes a line, ASCII and EBCDIC columns
        assertTrue(t.contains("FD 00 00 00     ....    ....\r\n"), t);
        assertTrue(t.endsWith("Bytes Received : 17\r\n\r\n"), t);
    }

    @Test
    void systemPropertiesTurnTracingOnInTheDefaultLocation() throws Exception
    {
        String tmp = System.getProperty("java.io.tmpdir");
        // Pointing java.io.tmpdir at this test's directory makes that directory the default trace
        // location; both properties are restored in finally so later tests see neither.
        System.setProperty("java.io.tmpdir", dir.toString());
        System.setProperty("DDTDBG.PROTOCOLTRACEENABLE", "true");
        try
        {
            connectAndQuery(new Properties());
        }
        finally
        {
            System.clearProperty("DDTDBG.PROTOCOLTRACEENABLE");
            System.setProperty("java.io.tmpdir", tmp);
        }
        assertTrue(only(dir).contains("Start of Packet"));
    }

    @Test
    void attributeFileBesideTheDriverTurnsTracingOn() throws Exception
    {
        // The attribute file goes into the location the driver classes load from, under the
        // ConnectionProperties package path; this needs that location to be a writable directory.
        Path attr = Path.of(ConnectionProperties.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            .resolve("macromedia/jdbc/sybasebase/ddtdbg_attr.properties");
        Files.writeString(attr, "DDTDBG.PROTOCOLTRACEENABLE=true\nDDTDBG.PROTOCOLTRACEPREFIX=attr\n");
        try
        {
            // trace() only sets the location here; enabling and the attr prefix come from the
            // file, as the name attr_0.txt shows.
            connectAndQuery(trace());
        }
        finally
        {
            Files.delete(attr);
        }
        assertTrue(Files.readString(dir.resolve("attr_0.txt")).contains("Start of Packet"));
    }

    @Test
    void scopeWindowThatCannotOpenLeavesTheTraceAndTheIconShips() throws Exception
    {
        // headless: the window fails to open, and the connection still runs and traces
        connectAndQuery(trace("ENABLE", "true", "SCOPE", "true"));
        assertTrue(only(dir).contains("Start of Packet"));
        // The icon resource must still load as an image although the window never showed.
        assertNotNull(ImageIO.read(SnoopScope.class.getResource("SnoopScope.gif")));
    }
}
