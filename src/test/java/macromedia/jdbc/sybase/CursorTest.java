/*
 * Exercises server cursors. Each connection uses selectMethod=cursor, so selects are read in
 * fetches of the statement's fetch size. Class setup fills cur1 with ids 1 to 25 and names n1 to
 * n25, and each test gets a fresh connection that is closed after it. The ids helper joins the
 * first column of every row with commas. The checks cover a fetch size changed mid-read, early
 * close, two cursors open at once, parameters, server errors, batches that go as a language
 * request, and LIKE under a read-only cursor.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.TdsServer;

/** Server cursors (selectMethod=cursor), against the stand-in server. */
class CursorTest
{
    /**
     * The server is shared by all tests, while con is per test, so cursor state cannot carry over
     * between tests.
     */
    static TdsServer server;
    Connection con;

    @BeforeAll
    static void start() throws Exception
    {
        server = TdsServer.start(0, "sa", "secret");
        // Setup uses its own connection, closed by the try, before any test connection exists.
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table cur1 (id int, name varchar(20))");
            // The expected id lists in every test rely on these 25 rows and their n-prefixed
            // names.
            for (int i = 1; i <= 25; i++)
                s.executeUpdate("insert into cur1 values (" + i + ", 'n" + i + "')");
        }
    }

    @AfterAll
    static void stop()
    {
        server.close();
    }

    static Connection connect() throws SQLException
    {
        return DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master;selectMethod=cursor", "sa", "secret");
    }

    @BeforeEach
    void open() throws SQLException
    {
        con = connect();
    }

    @AfterEach
    void close() throws SQLException
    {
        con.close();
    }

    /**
     * Reads rs to its end, so ids 1, 2, 3 give "1,2,3" and no rows give the empty string.
     */
    static String ids(ResultSet rs) throws SQLException
    {
        StringBuilder sb = new StringBuilder();
        while (rs.next())
            sb.append(sb.length() == 0 ? "" : ",").append(rs.getInt(1));
        return sb.toString();
    }

    @Test
    void moreRowsThanTheFetchSizeAreReadToTheEnd() throws SQLException
    {
        try (Statement s = con.createStatement())
        {
            // With fetch size 4 the 25 rows arrive in several fetches. At row 5 the size changes
            // to 7, and the rows must still run 1 to 25 with none skipped or repeated.
            s.setFetchSize(4);
            ResultSet rs = s.executeQuery("select id, name from cur1 order by id");
            int n = 0;
            while (rs.next())
            {
                if (++n == 5)
                    rs.setFetchSize(7);
                assertEquals(n, rs.getInt(1));
                assertEquals("n" + n, rs.getString("name"));
            }
            assertEquals(25, n);
            // After the last row the statement has no more results, reported as false and -1.
            assertFalse(s.getMoreResults());
            assertEquals(-1, s.getUpdateCount());
        }
    }

    @Test
    void aCursorClosedEarlyLeavesTheStatementReusable() throws SQLException
    {
        try (Statement s = con.createStatement())
        {
            s.setFetchSize(3);
            ResultSet rs = s.executeQuery("select id from cur1 order by id");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            // the server has sent one fetch of 3 rows, not the whole result as a language request would
            assertEquals("3", ids(con.createStatement().executeQuery("select @@rowcount")));
            rs.close();
            // The statement is reused after the early close, and the new query returns rows 25
            // down to 21.
            assertEquals("25,24,23,22,21", ids(s.executeQuery("select id from cur1 where id > 20 order by id desc")));
            assertEquals("", ids(s.executeQuery("select id from cur1 where id > 100")));
        }
    }

    @Test
    void twoOpenCursorsFetchTheirOwnRows() throws SQLException
    {
        try (Statement s1 = con.createStatement(); Statement s2 = con.createStatement())
        {
            s1.setFetchSize(2);
            s2.setFetchSize(2);
            ResultSet r1 = s1.executeQuery("select id from cur1 where id <= 5 order by id");
            ResultSet r2 = s2.executeQuery("select id from cur1 where id > 20 order by id desc");
            StringBuilder sb = new StringBuilder();
            // The non-short-circuit & advances both cursors on every pass, so fetches of the two
            // statements interleave. Each has five rows, so both end together.
            while (r1.next() & r2.next())
                sb.append(r1.getInt(1)).append('/').append(r2.getInt(1)).append(' ');
            assertEquals("1/25 2/24 3/23 4/22 5/21 ", sb.toString());
        }
    }

    @Test
    void parametersGoWithTheCursorOpen() throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement("select id from cur1 where id > ? and name <> ? order by id"))
        {
            ps.setFetchSize(2);
            ps.setInt(1, 20);
            ps.setString(2, "n22");
            // id > 20 with name <> 'n22' leaves out row 22: 21,23,24,25.
            assertEquals("21,23,24,25", ids(ps.executeQuery()));
            ps.setInt(1, 23);
            // Re-executing with 23 opens the cursor again with the new value, giving the ids above
            // 23.
            assertEquals("24,25", ids(ps.executeQuery()));
        }
    }

    @Test
    void serverErrorsAndStatementsThatAreNoCursor() throws SQLException
    {
        try (Statement s = con.createStatement())
        {
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select id from nosuch"));
            // 42S02 is the standard SQLState for a missing table, and 208 is the server's error
            // code passed through.
            assertEquals("42S02", e.getSQLState());
            assertEquals(208, e.getErrorCode());
            // two selects are no cursor: the server refuses them (3804) and the text goes as a language request
            assertTrue(s.execute("select 1 select 2"));
            assertEquals("1", ids(s.getResultSet()));
            assertTrue(s.getMoreResults());
            assertEquals("2", ids(s.getResultSet()));
            assertFalse(s.getMoreResults());
        }
        // the parameters go with the text to the language request
        try (PreparedStatement ps = con.prepareStatement("select id from cur1 where id = ? select 2"))
        {
            ps.setInt(1, 4);
            // Only the first select's result is read: the row with id 4.
            assertEquals("4", ids(ps.executeQuery()));
        }
    }

    @Test
    void readOnlyCursorWithParametersRefusesLike() throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement("select id from cur1 where name like ? for read only"))
        {
            ps.setString(1, "n2%");
            // A read-only cursor whose LIKE pattern is a parameter fails with server error 7022
            // instead of returning rows.
            assertEquals(7022, assertThrows(SQLException.class, ps::executeQuery).getErrorCode());
        }
        try (PreparedStatement ps = con.prepareStatement("select count(*) from cur1 where name like ?"))
        {
            ps.setString(1, "n2%");
            // Without "for read only" the same LIKE runs: names starting n2 are n2 and n20 to n25,
            // seven rows.
            assertEquals("7", ids(ps.executeQuery()));
        }
    }
}
