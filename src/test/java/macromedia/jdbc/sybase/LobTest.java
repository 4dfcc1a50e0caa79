/*
 * Checks how the driver stores and reads image, text and unitext values as streams, Blob, Clob,
 * NClob and SQLXML, against a TdsServer shared by all tests. Each test opens its own connection
 * through connect, optionally with extra URL properties such as longDataCacheSize. Each also
 * creates a table with a distinct name, since tables persist on the shared server. bytes and text
 * build repeatable test data, read drains a Reader, and roundTrip uses spillFiles to check whether
 * reading a large value created lob_ files in the temp directory.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Random;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.TdsServer;

/** Text, image and unitext columns as LOBs and streams, LOB parameters, SQLXML. */
class LobTest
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

    /**
     * extra is appended straight after databaseName=master, so it must be empty or start with a
     * semicolon.
     */
    static Connection connect(String extra) throws Exception
    {
        return DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master" + extra, "sa", "secret");
    }

    static byte[] bytes(int n)
    {
        // Seeding the generator with n makes the same length yield the same bytes in every run.
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    static String text(int n)
    {
        StringBuilder s = new StringBuilder(n);
        for (int i = 0; i < n; i++)
            s.append((char) ('a' + i * 7 % 26));
        return s.toString();
    }

    static String read(Reader r) throws Exception
    {
        StringBuilder s = new StringBuilder();
        char[] buf = new char[4096];
        // Reads until the Reader reports -1 for end of data; the Reader is not closed here.
        for (int n; (n = r.read(buf)) != -1;)
            s.append(buf, 0, n);
        return s.toString();
    }

    /** Past longDataCacheSize kilobytes a value read spills to a temp file; spills says whether one must. */
    void roundTrip(String extra, String table, boolean spills) throws Exception
    {
        // The count of lob_ files is taken before the connection opens, so files made by this
        // round trip show up as an increase.
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        int before = spillFiles(tmp);
        // 100,000 bytes is about 98 kilobytes, far above the 4 that
        // streamsRoundTripThroughTempFile sets, and well past what that setting keeps in memory.
        byte[] data = bytes(100_000);
        String chars = text(100_000);
        try (Connection c = connect(extra); Statement s = c.createStatement())
        {
            s.executeUpdate("create table " + table + " (id int, b image null, t text null)");
            PreparedStatement ps = c.prepareStatement("insert into " + table + " values (?, ?, ?)");
            ps.setInt(1, 1);
            ps.setBinaryStream(2, new ByteArrayInputStream(data), data.length);
            ps.setCharacterStream(3, new StringReader(chars), chars.length());
            assertEquals(1, ps.executeUpdate());
            // Each column is selected again for every accessor. b is read as a stream and then as
            // a Blob; t is read as a character stream, as a Clob and as an ASCII stream.
            ResultSet rs = s.executeQuery("select b, t, b, t, t from " + table);
            assertTrue(rs.next());
            assertArrayEquals(data, rs.getBinaryStream(1).readAllBytes());
            assertEquals(chars, read(rs.getCharacterStream(2)));
            Blob blob = rs.getBlob(3);
            assertEquals(data.length, blob.length());
            assertArrayEquals(data, blob.getBytes(1, data.length));
            Clob clob = rs.getClob(4);
            assertEquals(chars, clob.getSubString(1, (int) clob.length()));
            assertArrayEquals(chars.getBytes("US-ASCII"), rs.getAsciiStream(5).readAllBytes());
            // Checked while the connection and result are still open, before the try block closes
            // them.
            assertEquals(spills, spillFiles(tmp) > before);
        }
    }

    @Test
    void streamsRoundTrip() throws Exception
    {
        roundTrip("", "lob1", false);
    }

    @Test
    void streamsRoundTripThroughTempFile() throws Exception
    {
        // Four kilobytes is far below the 100,000-byte values, so this run must spill.
        roundTrip(";longDataCacheSize=4", "lob2", true);
    }

    static int spillFiles(File dir)
    {
        // File.list returns null when the directory cannot be listed, which counts as no files.
        String[] names = dir.list((d, name) -> name.startsWith("lob_"));
        return names == null ? 0 : names.length;
    }

    @Test
    void withoutCacheValuesAreReadInline() throws Exception
    {
        // With longDataCacheSize=0, t must still read twice, once by getString and once as a
        // character stream, and b twice, as bytes and as a Blob.
        try (Connection c = connect(";longDataCacheSize=0"); Statement s = c.createStatement())
        {
            s.executeUpdate("create table lob6 (id int, b image null, t text null, n text null)");
            PreparedStatement ps = c.prepareStatement("insert into lob6 values (1, ?, ?, ?)");
            ps.setBytes(1, new byte[] {1, 2, 3});
            ps.setString(2, "xyz");
            // setNull with LONGVARCHAR stores a null in text column n, which getClob must report
            // as null with wasNull set.
            ps.setNull(3, java.sql.Types.LONGVARCHAR);
            ps.executeUpdate();
            ResultSet rs = s.executeQuery("select id, b, t, n, t, b from lob6");
            assertTrue(rs.next());
            assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(2));
            assertEquals("xyz", rs.getString(3));
            assertEquals(null, rs.getClob(4));
            assertTrue(rs.wasNull());
            assertEquals("xyz", read(rs.getCharacterStream(5)));
            assertEquals(3, rs.getBlob(6).length());
        }
    }

    /** A Clob or Blob handed out keeps its value when the result ends, the last row's too. */
    @Test
    void lobsOutliveTheirResult() throws Exception
    {
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.executeUpdate("create table lob8 (id int, t text, b image)");
            for (int i = 1; i <= 3; i++)
                s.executeUpdate("insert into lob8 values (" + i + ", 'text " + i + "', 0x0" + i + ")");
            ResultSet rs = s.executeQuery("select t, b from lob8 order by id");
            Clob clob = null;
            Blob blob = null;
            while (rs.next())
            {
                clob = rs.getClob(1);
                blob = rs.getBlob(2);
            }
            // The loop ended with next() returning false, so the result is past its last row. Yet
            // the Clob and Blob from row 3 must still read text 3 and byte 3.
            assertEquals("text 3", clob.getSubString(1, 6));
            assertArrayEquals(new byte[] {3}, blob.getBytes(1, 1));
        }
    }

    @Test
    void lobParametersOfUnknownLengthAndFromResults() throws Exception
    {
        byte[] data = bytes(20_000);
        String chars = text(20_000);
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.executeUpdate("create table lob7 (id int, b image null, t text null, a text null)");
            PreparedStatement ps = c.prepareStatement("insert into lob7 values (?, ?, ?, ?)");
            ps.setInt(1, 1);
            // No length is passed, so the driver must read each stream to its end to learn the
            // size.
            ps.setBlob(2, new ByteArrayInputStream(data));
            ps.setClob(3, new StringReader(chars));
            ps.setAsciiStream(4, new ByteArrayInputStream(chars.getBytes("US-ASCII")));
            ps.executeUpdate();
            ResultSet rs = s.executeQuery("select b, t, a from lob7");
            assertTrue(rs.next());
            // Row 2 is bound from the still open result of row 1 before the insert runs. These
            // LOBs and the character stream must therefore stay readable while another statement
            // runs on the same connection.
            ps.setInt(1, 2);
            ps.setBlob(2, rs.getBlob(1));
            ps.setClob(3, rs.getClob(2));
            ps.setCharacterStream(4, rs.getCharacterStream(3));
            ps.executeUpdate();
            rs = s.executeQuery("select b, t, a from lob7 where id = 2");
            assertTrue(rs.next());
            assertArrayEquals(data, rs.getBytes(1));
            assertEquals(chars, rs.getString(2));
            assertEquals(chars, rs.getString(3));
        }
    }

    @Test
    void unitextKeepsNonAsciiCharacters() throws Exception
    {
        String value = "Grüße, Καλημέρα, 日本語 ✓";
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.executeUpdate("create table lob3 (id int, u unitext null)");
            PreparedStatement ps = c.prepareStatement("insert into lob3 values (1, ?)");
            // The value goes in through an NClob made by the connection and filled from position
            // 1.
            NClob param = c.createNClob();
            param.setString(1, value);
            ps.setNClob(1, param);
            ps.executeUpdate();
            ResultSet rs = s.executeQuery("select u, u from lob3");
            assertTrue(rs.next());
            // A unitext column must be described as LONGNVARCHAR.
            assertEquals(java.sql.Types.LONGNVARCHAR, rs.getMetaData().getColumnType(1));
            assertEquals(value, rs.getString(1));
            NClob clob = rs.getNClob(2);
            assertEquals(value, clob.getSubString(1, (int) clob.length()));
        }
    }

    @Test
    void clobAsciiStreamWritesFromAnOffset() throws Exception
    {
        try (Connection c = connect(""))
        {
            Clob clob = c.createClob();
            OutputStream out = clob.setAsciiStream(1);
            // Writes bytes 2 to 4 of xxabc, that is abc, at position 1. Asking getSubString for 10
            // characters returns only the 3 that exist.
            out.write("xxabc".getBytes("US-ASCII"), 2, 3);
            assertEquals("abc", clob.getSubString(1, 10));
        }
    }

    @Test
    void clobRangeReaderResetsToItsStart() throws Exception
    {
        try (Connection c = connect(""))
        {
            Clob clob = c.createClob();
            clob.setString(1, "0123456789");
            // Positions are 1-based, so start 4 with length 3 covers the characters 3, 4 and 5.
            // reset after one read goes back to the start of that range, not to the start of the
            // Clob.
            Reader r = clob.getCharacterStream(4, 3);
            assertEquals('3', r.read());
            r.reset();
            assertEquals("345", read(r));
        }
    }

    @Test
    void positionSearches() throws Exception
    {
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.executeUpdate("create table lob4 (b image null, t text null)");
            PreparedStatement ps = c.prepareStatement("insert into lob4 values (?, ?)");
            Blob blob = c.createBlob();
            blob.setBytes(1, new byte[] {1, 2, 3, 4, 2, 3, 5});
            Clob clob = c.createClob();
            clob.setString(1, "abcabcabd");
            ps.setBlob(1, blob);
            ps.setClob(2, clob);
            ps.executeUpdate();
            ResultSet rs = s.executeQuery("select b, t from lob4");
            assertTrue(rs.next());
            Blob b = rs.getBlob(1);
            // In 1, 2, 3, 4, 2, 3, 5 the pattern 2, 3, 5 first starts at position 5; 9 never
            // occurs, giving -1.
            assertEquals(5, b.position(new byte[] {2, 3, 5}, 1));
            assertEquals(-1, b.position(new byte[] {9}, 1));
            Clob t = rs.getClob(2);
            // Searching abcabcabd from position 2 skips the abc at 1 and finds the one at 4; abd,
            // given as a Clob, starts at 7.
            assertEquals(4, t.position("abc", 2));
            Clob pattern = c.createClob();
            pattern.setString(1, "abd");
            assertEquals(7, t.position(pattern, 1));
            Blob bytePattern = c.createBlob();
            bytePattern.setBytes(1, new byte[] {4, 2});
            // The byte pattern 4, 2 starts at position 4.
            assertEquals(4, b.position(bytePattern, 1));
            // A start of 0 is below the 1-based range, and a start of 10 is past the 9 characters.
            // Each failure, and the call after free, must carry the error code asserted.
            assertEquals(6069, assertThrows(SQLException.class, () -> b.position(new byte[] {1}, 0)).getErrorCode());
            assertEquals(6077, assertThrows(SQLException.class, () -> t.position("a", 10)).getErrorCode());
            t.free();
            assertEquals(6009, assertThrows(SQLException.class, () -> t.length()).getErrorCode());
        }
    }

    /** Namespace declarations, a default one too, reach the stored XML once each. */
    @Test
    void sqlxmlKeepsNamespaceDeclarations() throws Exception
    {
        String xml = "<p:a xmlns:p='urn:p' xmlns='urn:d'><b p:c='1'>2</b></p:a>";
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.executeUpdate("create table lobns (x text null)");
            SQLXML value = c.createSQLXML();
            // setResult hands out a SAX handler that the identity transformer feeds, and that
            // fills the SQLXML before it is bound.
            TransformerFactory.newInstance().newTransformer().transform(
                    new StreamSource(new StringReader(xml)), value.setResult(SAXResult.class));
            PreparedStatement ps = c.prepareStatement("insert into lobns values (?)");
            ps.setSQLXML(1, value);
            ps.executeUpdate();
            ResultSet rs = s.executeQuery("select x from lobns");
            assertTrue(rs.next());
            // The node the DOM source holds has the root element p:a as its first child. Both
            // namespace declarations must appear on it as attributes.
            Element root = (Element) rs.getSQLXML(1).getSource(DOMSource.class).getNode().getFirstChild();
            assertEquals("urn:p", root.getAttribute("xmlns:p"));
            assertEquals("urn:d", root.getAttribute("xmlns"));
        }
    }

    @Test
    void sqlxmlRoundTrip() throws Exception
    {
        String xml = "<a><b>1</b></a>";
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.executeUpdate("create table lob5 (x text null)");
            SQLXML value = c.createSQLXML();
            TransformerFactory.newInstance().newTransformer().transform(
                    new StreamSource(new StringReader(xml)), value.setResult(SAXResult.class));
            PreparedStatement ps = c.prepareStatement("insert into lob5 values (?)");
            ps.setSQLXML(1, value);
            ps.executeUpdate();
            ResultSet rs = s.executeQuery("select x from lob5");
            assertTrue(rs.next());
            SQLXML read = rs.getSQLXML(1);
            // The root's first child is element b, whose text content must be 1.
            Node root = read.getSource(DOMSource.class).getNode().getFirstChild();
            assertEquals("a", root.getNodeName());
            assertEquals("1", root.getFirstChild().getTextContent());
        }
    }
}
