/*
 * Checks transaction and connection state through the driver against one TdsServer shared by the
 * class. It covers commit and rollback with autocommit off, savepoints, chained mode, isolation
 * levels, switching databases, client info and the ExtConnection extension. start() creates the
 * table tx1 and the database tx_other once. Every test connects afresh and tags its rows with its
 * own name value, so count() on tx1 sees only that test's rows. A second connection shows what is
 * visible outside an open transaction.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.extensions.ExtConnection;
import standin.TdsServer;

/** Transactions and connection state, against the stand-in server. */
class TransactionTest
{
    static TdsServer server;

    @BeforeAll
    static void start() throws Exception
    {
        server = TdsServer.start(0, "sa", "secret");
        // Setup runs in autocommit, so the table and the database exist for every test.
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.executeUpdate("create table tx1 (id int, name varchar(20))");
            s.executeUpdate("create database tx_other");
        }
    }

    @AfterAll
    static void stop()
    {
        server.close();
    }

    /**
     * The options string is appended after databaseName=master, so it must begin with ; or be
     * empty.
     */
    static Connection connect(String options) throws SQLException
    {
        return DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master" + options, "sa", "secret");
    }

    static int count(Connection c, String where) throws SQLException
    {
        // The where text is pasted into the SQL as given.
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select count(*) from tx1 where " + where))
        {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    static String one(Connection c, String sql) throws SQLException
    {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql))
        {
            assertTrue(rs.next());
            return rs.getString(1);
        }
    }

    @Test
    void rollbackDropsAndCommitKeeps() throws Exception
    {
        try (Connection c = connect(""); Connection other = connect(""); Statement s = c.createStatement())
        {
            // With autocommit off, the insert is visible on its own connection but stays
            // uncommitted until commit or rollback.
            c.setAutoCommit(false);
            assertFalse(c.getAutoCommit());
            s.executeUpdate("insert into tx1 values (1, 'gone')");
            assertEquals(1, count(c, "name = 'gone'"));
            c.rollback();
            assertEquals(0, count(c, "name = 'gone'"));
            s.executeUpdate("insert into tx1 values (2, 'kept')");
            // The other connection does not see the uncommitted row: it counts 0 before the commit
            // and 1 after.
            assertEquals(0, count(other, "name = 'kept'"));
            c.commit();
            assertEquals(1, count(other, "name = 'kept'"));
            s.executeUpdate("insert into tx1 values (8, 'on')");
            // Turning autocommit back on commits the open transaction, as JDBC requires, so the
            // other connection sees the first 'on' row at once.
            c.setAutoCommit(true);
            assertEquals(1, count(other, "name = 'on'"));
            s.executeUpdate("insert into tx1 values (9, 'on')");
            assertEquals(2, count(other, "name = 'on'"));
        }
    }

    @Test
    void rollbackToSavepoint() throws Exception
    {
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            c.setAutoCommit(false);
            s.executeUpdate("insert into tx1 values (3, 'before')");
            // The savepoint outlives a rollback to it: the repeated insert after it is rolled back
            // too, leaving only 'before' to commit.
            Savepoint sp = c.setSavepoint("sp1");
            s.executeUpdate("insert into tx1 values (4, 'after')");
            c.rollback(sp);
            s.executeUpdate("insert into tx1 values (4, 'after')");
            c.rollback(sp);
            c.commit();
            assertEquals(1, count(c, "name = 'before'"));
            assertEquals(0, count(c, "name = 'after'"));
            // the savepoint is gone with its transaction: the server refuses it and the new one stays as it is
            s.executeUpdate("insert into tx1 values (10, 'later')");
            // The rollback fails with error code 6401, while the insert of 'later' is unaffected
            // and commits.
            assertEquals(6401, assertThrows(SQLException.class, () -> c.rollback(sp)).getErrorCode());
            c.commit();
            assertEquals(1, count(c, "name = 'later'"));
        }
    }

    @Test
    void implicitMode() throws Exception
    {
        try (Connection c = connect(";transactionMode=implicit"); Connection other = connect("");
             Statement s = c.createStatement())
        {
            c.setAutoCommit(false);
            // With transactionMode=implicit and autocommit off, the session runs chained, which
            // @@tranchained reports as 1.
            assertEquals("1", one(c, "select @@tranchained"));
            s.executeUpdate("insert into tx1 values (5, 'implicit')");
            c.rollback();
            assertEquals(0, count(other, "name = 'implicit'"));
            s.executeUpdate("insert into tx1 values (6, 'implicit')");
            c.commit();
            assertEquals(1, count(other, "name = 'implicit'"));
            c.setAutoCommit(true);
            s.executeUpdate("insert into tx1 values (7, 'implicit')");
            assertEquals(2, count(other, "name = 'implicit'"));
        }
    }

    @Test
    void savepointOutsideATransactionIsRefused() throws Exception
    {
        try (Connection c = connect(""))
        {
            // Autocommit is on, so no transaction is open and the server refuses the savepoint
            // with error 628.
            SQLException e = assertThrows(SQLException.class, () -> c.setSavepoint());
            assertEquals(628, e.getErrorCode());
        }
    }

    @Test
    void isolationLevel() throws Exception
    {
        try (Connection c = connect(""))
        {
            // READ_COMMITTED is the level a new connection reports.
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            // The server's @@isolation reads 3 for serializable and 0 for read uncommitted.
            assertEquals("3", one(c, "select @@isolation"));
            c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            assertEquals("0", one(c, "select @@isolation"));
            // TRANSACTION_NONE is refused, and the previous level stays.
            assertThrows(SQLException.class, () -> c.setTransactionIsolation(Connection.TRANSACTION_NONE));
            assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, c.getTransactionIsolation());
        }
    }

    @Test
    void catalog() throws Exception
    {
        try (Connection c = connect(""))
        {
            assertEquals("master", c.getCatalog());
            c.setCatalog("tx_other");
            assertEquals("tx_other", c.getCatalog());
            assertEquals("tx_other", one(c, "select db_name()"));
            c.setCatalog("master");
            assertEquals("master", c.getCatalog());
            // A database that does not exist raises an error and leaves the catalog at master.
            assertThrows(SQLException.class, () -> c.setCatalog("no_such_db"));
            assertEquals("master", c.getCatalog());
        }
    }

    @Test
    void clientInfoAndExtensions() throws Exception
    {
        try (Connection c = connect(";applicationName=startapp"))
        {
            assertEquals("startapp", c.getClientInfo("ApplicationName"));
            // The 34-character name is cut to its first 30: a123456789b123456789c123456789.
            c.setClientInfo("ApplicationName", "a123456789b123456789c123456789d123");
            assertEquals("a123456789b123456789c123456789", c.getClientInfo("ApplicationName"));
            c.setClientInfo("ClientUser", "bob");
            assertEquals("bob", c.getClientInfo().getProperty("ClientUser"));
            // Only known client-info names are accepted.
            assertThrows(SQLClientInfoException.class, () -> c.setClientInfo("NoSuchName", "x"));
            // unwrap gives the driver's extension interface, whose current user reads dbo for the
            // login sa.
            assertEquals("dbo", c.unwrap(ExtConnection.class).getCurrentUser());
        }
    }
}
