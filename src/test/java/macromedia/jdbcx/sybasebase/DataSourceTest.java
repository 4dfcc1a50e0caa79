/*
 * Tests the Sybase data source: getConnection with and without credentials, rebuilding it from its
 * JNDI Reference through SybaseDataSourceFactory, and pooled connections. A PooledConnection hands
 * out one logical handle at a time over one physical connection. Events records every connection
 * and statement event as a short string, so tests can compare the order as a list. The error tests
 * start their own TdsServer and close it under an open handle, leaving the shared server up for
 * the rest.
 */
package macromedia.jdbcx.sybasebase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.base.BaseConnectionInternal;
import macromedia.jdbcx.sybase.SybaseDataSource;
import macromedia.jdbcx.sybase.SybaseDataSourceFactory;
import standin.TdsServer;

/** The data source, its JNDI Reference and pooled connections with their events. */
class DataSourceTest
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

    static SybaseDataSource dataSource(TdsServer on)
    {
        SybaseDataSource ds = new SybaseDataSource();
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(on.getPort());
        ds.setDatabaseName("master");
        ds.setUser("sa");
        ds.setPassword("secret");
        return ds;
    }

    /**
     * Returns the first column of the first row as text, e.g. "3" for select 1 + 2; statement and
     * result set are left for the connection's close.
     */
    static String queryOne(Connection c, String sql) throws SQLException
    {
        ResultSet rs = c.createStatement().executeQuery(sql);
        rs.next();
        return rs.getString(1);
    }

    /** Records the connection events of a pooled connection. */
    static class Events implements ConnectionEventListener, StatementEventListener
    {
        final List<String> seen = new ArrayList<>();

        public void connectionClosed(ConnectionEvent e) { seen.add("closed"); }
        /**
         * Records the SQLState, so a lost server shows as "error 08S01".
         */
        public void connectionErrorOccurred(ConnectionEvent e) { seen.add("error " + e.getSQLException().getSQLState()); }
        public void statementClosed(StatementEvent e) { seen.add("statementClosed"); }
        public void statementErrorOccurred(StatementEvent e) { seen.add("statementError"); }
    }

    @Test
    void dataSourceQueries() throws Exception
    {
        try (Connection c = dataSource(server).getConnection()) {
            assertEquals("3", queryOne(c, "select 1 + 2"));
            assertEquals("master", c.getCatalog());
        }
        try (Connection c = dataSource(server).getConnection("sa", "secret")) {
            assertEquals("4", queryOne(c, "select 2 * 2"));
        }
        SybaseDataSource bad = dataSource(server);
        bad.setPassword("wrong");
        // A wrong password fails at getConnection itself.
        assertThrows(SQLException.class, bad::getConnection);
    }

    @Test
    void referenceRebuildsTheDataSource() throws Exception
    {
        Reference ref = dataSource(server).getReference();
        assertEquals(SybaseDataSourceFactory.class.getName(), ref.getFactoryClassName());
        // The factory gets only the Reference; name, context and environment are null.
        Object rebuilt = new SybaseDataSourceFactory().getObjectInstance(ref, null, null, null);
        assertTrue(rebuilt instanceof SybaseDataSource);
        try (Connection c = ((DataSource) rebuilt).getConnection()) {
            assertEquals("5", queryOne(c, "select 5"));
        }
    }

    @Test
    void logicalCloseFiresClosedAndReusesThePhysicalConnection() throws Exception
    {
        PooledConnection pc = dataSource(server).getPooledConnection();
        Events events = new Events();
        pc.addConnectionEventListener(events);
        pc.addStatementEventListener(events);
        Connection h1 = pc.getConnection();
        // @@spid identifies the server session, so the same value on the next handle proves the
        // physical connection was reused.
        String spid = queryOne(h1, "select @@spid");
        PreparedStatement ps = h1.prepareStatement("select ?");
        // Only one logical handle at a time: a second getConnection while h1 is open throws.
        assertThrows(SQLException.class, pc::getConnection);
        // Autocommit is turned off before close so the next handle can show it reset to true.
        h1.setAutoCommit(false);
        h1.close();
        // Closing the handle fires statementClosed for the open prepared statement before
        // connectionClosed, and closes that statement.
        assertEquals(List.of("statementClosed", "closed"), events.seen);
        assertTrue(ps.isClosed());
        // The closed handle refuses further use although its physical connection lives on.
        assertThrows(SQLException.class, h1::createStatement);
        Connection h2 = pc.getConnection();
        assertEquals(spid, queryOne(h2, "select @@spid"));
        assertTrue(h2.getAutoCommit());
        h2.close();
        pc.close();
    }

    @Test
    void closedHandleRefusesNClobAndSQLXML() throws Exception
    {
        PooledConnection pc = dataSource(server).getPooledConnection();
        Connection h = pc.getConnection();
        h.close();
        // Creating an NClob or SQLXML is refused as well once the handle is closed.
        assertThrows(SQLException.class, h::createNClob);
        assertThrows(SQLException.class, h::createSQLXML);
        pc.close();
    }

    @Test
    void listenerRemovingItselfOnErrorLetsTheNextOneHearIt() throws Exception
    {
        // Its own server, so closing it leaves the shared one running.
        TdsServer own = TdsServer.start(0, "sa", "secret");
        PooledConnection pc = dataSource(own).getPooledConnection();
        // This listener removes itself while the error event is being delivered; Events, added
        // after it, must still hear that event exactly once.
        pc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent e) { }
            public void connectionErrorOccurred(ConnectionEvent e) { pc.removeConnectionEventListener(this); }
        });
        Events events = new Events();
        pc.addConnectionEventListener(events);
        Connection h = pc.getConnection();
        own.close();
        SQLException e = assertThrows(SQLException.class, () -> queryOne(h, "select 2"));
        // 08S01 is the standard SQLState for a lost communication link.
        assertEquals("08S01", e.getSQLState());
        assertEquals(List.of("error 08S01"), events.seen);
    }

    @Test
    void physicalErrorFiresErrorOccurred() throws Exception
    {
        TdsServer own = TdsServer.start(0, "sa", "secret");
        PooledConnection pc = dataSource(own).getPooledConnection();
        Events events = new Events();
        pc.addConnectionEventListener(events);
        Connection h = pc.getConnection();
        assertEquals("1", queryOne(h, "select 1"));
        own.close();
        SQLException e = assertThrows(SQLException.class, () -> queryOne(h, "select 2"));
        assertEquals("08S01", e.getSQLState());
        assertEquals(List.of("error 08S01"), events.seen);
        // After the error the physical connection behind the pool is closed.
        assertTrue(((BaseConnectionInternal) pc).getInternalConnection().isClosed());
    }
}
