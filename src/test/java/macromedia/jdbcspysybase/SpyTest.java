/*
 * Tests spy logging, which wraps driver objects and writes each call with its arguments and
 * result. Logging is configured three ways: a SpyAttributes group in the URL, a spyattributes
 * connection property with spy.properties in the working directory supplying defaults, and a data
 * source's spyAttributes string. Most tests send the log to a file in the temporary directory and
 * read it with log(); two leave out the target and capture a DriverManager or DataSource
 * PrintWriter instead. Each test runs query(), so the expected lines name its SQL text and result.
 */
package macromedia.jdbcspysybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.extensions.ExtLogControl;
import macromedia.jdbcx.sybase.SybaseDataSource;
import standin.TdsServer;

/** Spy logging through SpyAttributes, spy.properties and a data source's spyAttributes. */
class SpyTest
{
    static TdsServer server;

    @TempDir
    Path dir;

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
        // Tests append ;SpyAttributes=(...) to this; the parentheses keep the spy options,
        // themselves separated by ;, inside one URL property.
        return "jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort() + ";databaseName=master";
    }

    static void query(Connection c) throws SQLException
    {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select 'spied'"))
        {
            assertTrue(rs.next());
            assertEquals("spied", rs.getString(1));
        }
    }

    /**
     * Returns the empty string when the file was never created, so a no-logging test can compare
     * with "" without failing on a missing file.
     */
    String log(String name) throws Exception
    {
        Path p = dir.resolve(name);
        return Files.exists(p) ? Files.readString(p) : "";
    }

    @Test
    void spyAttributesLogTheCallsOfAQuery() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url() + ";SpyAttributes=(log=" + dir.resolve("a.log") + ")", "sa", "secret"))
        {
            query(c);
        }
        String log = log("a.log");
        // Each call is logged as the method signature, then one line per argument as name = value,
        // then OK with the result in parentheses.
        assertTrue(log.contains(".executeQuery(String sql)\nsql = select 'spied'\nOK (ResultSet["), log);
        assertTrue(log.contains(".getString(int columnIndex)\ncolumnIndex = 1\nOK (spied)"), log);
        assertTrue(log.contains("Connection[") && log.contains("].close()\nOK"), log);
    }

    @Test
    void logLevelTwoLogsNothing() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url() + ";SpyAttributes=(log=" + dir.resolve("off.log") + ";logLevel=2)", "sa", "secret"))
        {
            // logLevel=2 still wraps the connection in SpyConnection, yet the log file ends up
            // absent or empty.
            assertTrue(c instanceof SpyConnection);
            query(c);
        }
        assertEquals("", log("off.log"));
    }

    @Test
    void propertiesWinOverTheUrlAndSpyPropertiesGiveDefaults() throws Exception
    {
        Path spyProperties = Path.of("spy.properties");
        // Skips the test rather than overwrite a spy.properties already present, which the finally
        // block would then delete.
        assumeFalse(Files.exists(spyProperties));
        // limit=12 caps every logged line at twelve characters, which the last assertion checks.
        Files.writeString(spyProperties, "limit=12\n");
        Properties props = new Properties();
        props.setProperty("user", "sa");
        props.setProperty("password", "secret");
        // The lowercase property key still counts, and its log target wins over the URL's, so
        // url.log is never created.
        props.setProperty("spyattributes", "(log=" + dir.resolve("props.log") + ")");
        try (Connection c = DriverManager.getConnection(url() + ";SpyAttributes=(log=" + dir.resolve("url.log") + ")", props))
        {
            query(c);
        }
        finally
        {
            Files.delete(spyProperties);
        }
        assertFalse(Files.exists(dir.resolve("url.log")));
        String log = log("props.log");
        assertTrue(log.contains("sql = select"), log);
        assertTrue(log.lines().allMatch(l -> l.length() <= 12), log);
    }

    @Test
    void withoutALogTargetTheDriverManagerWriterGetsTheLog() throws Exception
    {
        StringWriter out = new StringWriter();
        DriverManager.setLogWriter(new PrintWriter(out));
        // With no log= target the log goes to the DriverManager writer; timestamps=yes puts a
        // clock time such as 12:34:56.789 before each line.
        try (Connection c = DriverManager.getConnection(url() + ";SpyAttributes=(timestamps=yes)", "sa", "secret"))
        {
            query(c);
        }
        finally
        {
            // Reset in finally so the global writer does not reach other tests.
            DriverManager.setLogWriter(null);
        }
        assertTrue(Pattern.compile("\\d\\d:\\d\\d:\\d\\d\\.\\d+ sql = select 'spied'").matcher(out.toString()).find(), out.toString());
    }

    @Test
    void withoutALogTargetTheDataSourceWriterGetsTheLog() throws Exception
    {
        StringWriter out = new StringWriter();
        SybaseDataSource ds = dataSource("unused.log");
        // Replaces the log= target that dataSource() set, so output falls back to the data
        // source's own writer set next.
        ds.setSpyAttributes("logLevel=3");
        ds.setLogWriter(new PrintWriter(out));
        try (Connection c = ds.getConnection())
        {
            query(c);
        }
        assertTrue(out.toString().contains("sql = select 'spied'"), out.toString());
    }

    @Test
    void loggingSwitchesOffAndOnPerConnection() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url() + ";SpyAttributes=(log=" + dir.resolve("sw.log") + ")", "sa", "secret"))
        {
            ((ExtLogControl) c).setEnableLogging(false);
            c.getAutoCommit();
            ((ExtLogControl) c).setEnableLogging(true);
            c.getCatalog();
        }
        String log = log("sw.log");
        assertFalse(log.contains("getAutoCommit"), log);
        assertTrue(log.contains("getCatalog()"), log);
    }

    @Test
    void aFailingCallIsLoggedAndRethrown() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url() + ";SpyAttributes=(log=" + dir.resolve("err.log") + ";logLevel=1)", "sa", "secret");
             Statement st = c.createStatement())
        {
            // At logLevel=1 a failing call logs the exception between *** markers, then its text
            // and stack trace, and the same SQLException still reaches the caller.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from no_such_table"));
            // The log is read while the connection is still open, so the entry must already be
            // written out by then.
            String log = log("err.log");
            assertTrue(log.contains("*** " + e + " ***\n" + e + "\n\tat "), log);
        }
    }

    @Test
    void clobsAndTheirStreamsAreLogged() throws Exception
    {
        try (Connection c = DriverManager.getConnection(url() + ";SpyAttributes=(log=" + dir.resolve("lob.log") + ")", "sa", "secret");
             Statement st = c.createStatement())
        {
            st.executeUpdate("create table spy_lob (c text)");
            st.executeUpdate("insert into spy_lob values ('hello clob')");
            try (ResultSet rs = st.executeQuery("select c from spy_lob"))
            {
                assertTrue(rs.next());
                Clob clob = rs.getClob(1);
                assertEquals("hello", clob.getSubString(1, 5));
                // The Clob and its character stream are wrapped too: the single read() is logged
                // as the underlying read(char[], int, int) returning one character.
                assertEquals('h', clob.getCharacterStream().read());
            }
        }
        String log = log("lob.log");
        assertTrue(log.contains(".getSubString(long pos, int length)\npos = 1\nlength = 5\nOK (hello)"), log);
        assertTrue(log.contains(".read(char[] cbuf, int off, int len) returned 1\nh\n"), log);
    }

    @Test
    void xaCallsAreLoggedWithFlagAndErrorNames() throws Exception
    {
        XAConnection xc = dataSource("xa.log").getXAConnection("sa", "secret");
        XAResource xr = xc.getXAResource();
        // Minimal Xid with format 1, global id {1} and branch {2}, which the log writes as
        // 1-01-02.
        Xid xid = new Xid()
        {
            public int getFormatId()
            {
                return 1;
            }

            public byte[] getGlobalTransactionId()
            {
                return new byte[] { 1 };
            }

            public byte[] getBranchQualifier()
            {
                return new byte[] { 2 };
            }
        };
        xr.start(xid, XAResource.TMNOFLAGS);
        query(xc.getConnection());
        xr.end(xid, XAResource.TMSUCCESS);
        xr.rollback(xid);
        // Ending the branch again after rollback fails with XAException; the log writes its error
        // code with the matching XA constant name.
        assertThrows(XAException.class, () -> xr.end(xid, XAResource.TMSUCCESS));
        xc.close();
        String log = log("xa.log");
        assertTrue(log.contains(".start(Xid xid, int flags)\nxid = 1-01-02\nflags = 0=TMNOFLAGS\nOK"), log);
        // Flags are logged as the number and the XAResource constant name; TMSUCCESS is 67108864.
        assertTrue(log.contains("flags = 67108864=TMSUCCESS\nOK"), log);
        assertTrue(Pattern.compile("\\*\\*\\* XAException .* -?\\d+=XA[A-Z_]+ \\*\\*\\*").matcher(log).find(), log);
    }

    /**
     * Data source whose spy log goes to logName at logLevel=3, the level the data-source tests
     * use.
     */
    SybaseDataSource dataSource(String logName)
    {
        SybaseDataSource ds = new SybaseDataSource();
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(server.getPort());
        ds.setDatabaseName("master");
        ds.setUser("sa");
        ds.setPassword("secret");
        ds.setSpyAttributes("log=" + dir.resolve(logName) + ";logLevel=3");
        return ds;
    }

    @Test
    void dataSourceSpyAttributesLogConnectionsAndMaskThePassword() throws Exception
    {
        SybaseDataSource ds = dataSource("ds.log");
        try (Connection c = ds.getConnection())
        {
            query(c);
        }
        // getPooledConnection(user, password) is logged with the password masked as eight
        // asterisks, and no line anywhere holds the real one.
        PooledConnection pc = ds.getPooledConnection("sa", "secret");
        List<ConnectionEvent> closed = new ArrayList<>();
        pc.addConnectionEventListener(new ConnectionEventListener()
        {
            public void connectionClosed(ConnectionEvent event)
            {
                closed.add(event);
            }

            public void connectionErrorOccurred(ConnectionEvent event)
            {
            }
        });
        try (Connection c = pc.getConnection())
        {
            query(c);
        }
        pc.close();
        // Closing the logical handle fires connectionClosed with the PooledConnection as source,
        // and the spy logs that listener call too.
        assertSame(pc, closed.get(0).getSource());
        String log = log("ds.log");
        assertTrue(log.contains("DataSource.getConnection()\n"), log);
        assertTrue(log.contains("sql = select 'spied'\nOK (ResultSet["), log);
        assertTrue(log.contains("user = sa\npassword = ********\n"), log);
        assertTrue(log.contains("PooledConnection[") && log.contains("].getConnection()\nOK (Connection["), log);
        assertTrue(log.contains(".connectionClosed(ConnectionEvent event)\nevent source = PooledConnection["), log);
        assertFalse(log.contains("secret"), log);
    }
}
