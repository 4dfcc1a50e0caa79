/*
 * Runs JDBC statements through the driver against one TdsServer, started on a free port for the
 * whole class, and checks what comes back. It covers column values and metadata, update counts,
 * several results from one batch, warnings and row limits. It also covers scrollable,
 * key-refreshed and updatable result sets, generated keys, timeouts and cancels, and text in a
 * second character set. Each test gets a fresh connection and statement from open() and loses them
 * in close(), but the server and its tables last across tests, so every test creates its table
 * under its own name. The rows() helper opens its own statement on the same connection to read
 * back what a test changed.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.TdsServer;

/** Queries, updates and result sets, against the stand-in server. */
class QueryTest
{
    /**
     * Shared by all tests in the class: it starts before the first test and closes after the last,
     * so tables made by one test remain on the server for the others.
     */
    static TdsServer server;
    /**
     * Per-test connection and statement, replaced before each test by open().
     */
    Connection conn;
    Statement stmt;

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 lets the server pick a free port, which connect() reads back through getPort().
        server = TdsServer.start(0, "sa", "secret");
    }

    @AfterAll
    static void stop()
    {
        server.close();
    }

    static Connection connect(TdsServer to) throws SQLException
    {
        // Builds the URL from the loopback address, the server's actual port and the master
        // database, and logs in with the same user and password the server was started with.
        return DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + to.getPort()
                + ";databaseName=master", "sa", "secret");
    }

    @BeforeEach
    void open() throws Exception
    {
        conn = connect(server);
        stmt = conn.createStatement();
    }

    @AfterEach
    void close() throws Exception
    {
        // Only the connection is closed; the statement created in open() goes with it.
        conn.close();
    }

    @Test
    void rowsOfEachDataTypeReadWithTheirGetters() throws Exception
    {
        // One column per type under test, so the 1-based column numbers below follow this order:
        // dt is 12, d 13, tx 16, nl 18, m 19, sm 20, sd 21, uc 22 and uv 23.
        stmt.execute("create table types (i int, si smallint, ti tinyint, bi bigint, n numeric(10,2), f float,"
                + " r real, v varchar(20), ch char(4), b varbinary(10), bt bit, dt datetime, d date, t time,"
                + " bd bigdatetime, tx text, im image, nl int null, m money, sm smallmoney, sd smalldatetime,"
                + " uc unichar(4), uv univarchar(10))");
        // Values sit at the edges of their types: 255 is the largest tinyint, 4000000000 does not
        // fit an int and needs getLong, and 'xy' and 'ab' are shorter than their char(4) and
        // unichar(4) columns, so padding shows.
        stmt.executeUpdate("insert into types values (1, -2, 255, 4000000000, 12.34, 1.5, 2.5, 'abc', 'xy', 0x0102,"
                + " 1, '2020-01-02 03:04:05', '2020-01-02', '03:04:05', '2021-02-03 04:05:06.123456', 'long text',"
                + " 0x0a0b, null, 123456.7891, -1.5, '2020-01-02 03:04:31', 'ab', 'h\u00e9\u20ac')");
        ResultSet rs = stmt.executeQuery("select * from types");
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(23, md.getColumnCount());
        // No alias is given, so the name and the label are both the column name.
        assertEquals("dt", md.getColumnName(12));
        assertEquals("dt", md.getColumnLabel(12));
        assertEquals(Types.DATE, md.getColumnType(13));
        assertEquals(Types.LONGVARCHAR, md.getColumnType(16));
        assertEquals("money", md.getColumnTypeName(19));
        assertTrue(md.isCurrency(20));
        assertEquals("smalldatetime", md.getColumnTypeName(21));
        assertEquals(Types.NCHAR, md.getColumnType(22));
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals(-2, rs.getShort(2));
        assertEquals(255, rs.getInt(3));
        assertEquals(4000000000L, rs.getLong(4));
        assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(5));
        assertEquals(1.5, rs.getDouble(6));
        assertEquals(2.5f, rs.getFloat(7));
        assertEquals("abc", rs.getString(8));
        // char(4) pads 'xy' with two blanks to its declared width.
        assertEquals("xy  ", rs.getString(9));
        assertArrayEquals(new byte[] {1, 2}, rs.getBytes(10));
        // getString on binary gives the bytes as upper-case hex, two digits per byte: {1, 2}
        // becomes 0102, and {10, 11} becomes 0A0B further down.
        assertEquals("0102", rs.getString(10));
        assertTrue(rs.getBoolean(11));
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), rs.getTimestamp(12));
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), rs.getObject("dt", Timestamp.class));
        // A datetime column is not converted to a LocalDate; the driver raises error code 6024
        // instead.
        assertEquals(6024, assertThrows(SQLException.class, () -> rs.getObject(12, LocalDate.class)).getErrorCode());
        assertEquals(Date.valueOf("2020-01-02"), rs.getDate(13));
        assertEquals(Time.valueOf("03:04:05"), rs.getTime(14));
        assertEquals(Timestamp.valueOf("2021-02-03 04:05:06.123456"), rs.getTimestamp(15));
        assertEquals("long text", rs.getString(16));
        assertArrayEquals(new byte[] {10, 11}, rs.getBytes(17));
        assertEquals("0A0B", rs.getString(17));
        // A null int reads as 0, so wasNull() is the only way to tell it from a stored zero;
        // getObject with a LocalDate type gives null for this column, although the non-null
        // datetime above refused that type.
        assertEquals(0, rs.getInt(18));
        assertTrue(rs.wasNull());
        assertNull(rs.getObject(18, LocalDate.class));
        assertEquals(new BigDecimal("123456.7891"), rs.getBigDecimal(19));
        // smallmoney keeps four decimal places, so -1.5 comes back with scale 4 as -1.5000, and
        // BigDecimal.equals compares the scale too.
        assertEquals(new BigDecimal("-1.5000"), rs.getBigDecimal(20));
        // smalldatetime keeps whole minutes: 03:04:31 has 31 seconds, so it rounds up to 03:05:00.
        assertEquals(Timestamp.valueOf("2020-01-02 03:05:00"), rs.getTimestamp(21));
        assertEquals("ab  ", rs.getString(22));
        // The univarchar value holds characters outside ASCII (an accented letter and the euro
        // sign) and must come back unchanged.
        assertEquals("h\u00e9\u20ac", rs.getString(23));
        assertFalse(rs.next());
    }

    @Test
    void updatesReturnTheirCounts() throws Exception
    {
        // DDL yields an update count of 0. The insert-select adds two rows and the update touches
        // both, leaving 11 and 12, so the delete of k = 11 removes one.
        assertEquals(0, stmt.executeUpdate("create table counts (k int)"));
        assertEquals(2, stmt.executeUpdate("insert into counts select 1 union all select 2"));
        assertEquals(2, stmt.executeUpdate("update counts set k = k + 10"));
        assertEquals(1, stmt.executeUpdate("delete from counts where k = 11"));
    }

    @Test
    void createTableGivesAColumnNamedLikeTheKeyItsNullAttribute() throws Exception
    {
        // The pattern %flag matches both flag and idflag, and idflag begins with the name of the
        // primary key column id.
        stmt.execute("create table pkprefix (id int, flag bit, idflag bit, constraint pk primary key (id))");
        ResultSet rs = conn.getMetaData().getColumns(null, null, "pkprefix", "%flag");
        StringBuilder seen = new StringBuilder();
        while (rs.next())
            seen.append(rs.getString("COLUMN_NAME")).append(rs.getInt("NULLABLE")).append(' ');
        // a bit column gets "not null", also when its name starts with the key's name
        assertEquals("flag0 idflag0 ", seen.toString());
    }

    @Test
    void severalResultsAreReadWithGetMoreResults() throws Exception
    {
        stmt.execute("create table multi (k int)");
        // Four statements in one batch produce, in order, an update count, a result set, an update
        // count and a result set; execute returns false because the first result is a count.
        assertFalse(stmt.execute("insert into multi values (1) select k from multi update multi set k = 5"
                + " select count(*) from multi"));
        assertEquals(1, stmt.getUpdateCount());
        // getMoreResults returns true when the next result is a result set; both queries give one
        // row with value 1 (k read before the update, then count(*)).
        assertTrue(stmt.getMoreResults());
        ResultSet rs = stmt.getResultSet();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertFalse(stmt.getMoreResults());
        assertEquals(1, stmt.getUpdateCount());
        assertTrue(stmt.getMoreResults());
        rs = stmt.getResultSet();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertFalse(stmt.getMoreResults());
        // A count of -1 together with false from getMoreResults means no results are left.
        assertEquals(-1, stmt.getUpdateCount());
        // closing drains a result set left unread after one read to its end
        rs = stmt.executeQuery("select 1 select 2");
        while (rs.next());
        stmt.close();
    }

    @Test
    void unknownTableRaisesTheServersError()
    {
        // 42S02 is the standard SQLSTATE for a missing table, and 208 is the server's own error
        // number, passed through as the error code.
        SQLException e = assertThrows(SQLException.class, () -> stmt.executeQuery("select * from nosuch"));
        assertEquals("42S02", e.getSQLState());
        assertEquals(208, e.getErrorCode());
    }

    @Test
    void printAndMaxRows() throws Exception
    {
        // print gives no result but a message, which the driver exposes as a warning on the
        // statement.
        stmt.execute("print 'hello'");
        // Only the end of the message is checked, so any prefix the driver puts before the text is
        // allowed; the message also serves as the failure text.
        assertTrue(stmt.getWarnings().getMessage().endsWith("hello"), stmt.getWarnings().getMessage());
        // With a limit of 1, the second of the two rows is never returned.
        stmt.setMaxRows(1);
        ResultSet rs = stmt.executeQuery("select 1 union all select 2");
        assertTrue(rs.next());
        assertFalse(rs.next());
    }

    @Test
    void scrollInsensitiveResultSetMovesBackwards() throws Exception
    {
        stmt.execute("create table scroll (k int, tx text)");
        stmt.executeUpdate("insert into scroll values (1, 'one') insert into scroll values (2, 'two')"
                + " insert into scroll values (3, 'three')");
        // Scroll-insensitive rows are kept by the driver, so the cursor can move backwards and
        // jump by position.
        ResultSet rs = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("select k, tx from scroll order by k");
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
        StringBuilder seen = new StringBuilder();
        // Starting after the last row, previous() visits rows 3, 2 and 1, giving 3three2two1one;
        // absolute(3) then returns to the third row and adds three.
        rs.afterLast();
        while (rs.previous())
            seen.append(rs.getInt(1)).append(rs.getString(2));
        assertTrue(rs.absolute(3));
        seen.append(rs.getString(2));
        assertEquals("3three2two1onethree", seen.toString());
    }

    @Test
    void scrollableResultSetStopsAtTheRowLimit() throws Exception
    {
        Statement scroll = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // The limit also bounds the scrollable cache: of three rows only two are kept, so last()
        // lands on 2, and stepping back from after the end gives 2 again.
        scroll.setMaxRows(2);
        ResultSet rs = scroll.executeQuery("select 1 union all select 2 union all select 3");
        assertTrue(rs.last());
        assertEquals(2, rs.getInt(1));
        rs.afterLast();
        assertTrue(rs.previous());
        assertEquals(2, rs.getInt(1));
    }

    @Test
    void scrollSensitiveResultSetReadsRowsAgainByKey() throws Exception
    {
        // The identity column gives each row a key, with ids 1, 2 and 3 going to a, b and c.
        stmt.execute("create table sens (id numeric(10,0) identity, v varchar(10))");
        stmt.executeUpdate("insert into sens (v) values ('a') insert into sens (v) values ('b')"
                + " insert into sens (v) values ('c')");
        Statement sensitive = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = sensitive.executeQuery("select id, v from sens order by id");
        StringBuilder seen = new StringBuilder();
        // Reading forward gives abc; the loop ends after the last row, so previous() then walks
        // back through c, b and a.
        while (rs.next())
            seen.append(rs.getString(2));
        while (rs.previous())
            seen.append(rs.getString(2));
        assertTrue(rs.absolute(2));
        // A second connection changes row 2 and is closed right after, so the new value can only
        // reach this result set by reading the row again from the server.
        try (Connection other = connect(server))
        {
            other.createStatement().executeUpdate("update sens set v = 'new' where id = 2");
        }
        // refreshRow reads row 2 again, now giving new.
        rs.refreshRow();
        seen.append(rs.getString(2));
        // a key under an alias cannot be looked up by that name: the rows are cached as they were read
        ResultSet noKey = sensitive.executeQuery("select id as k, v from sens order by v");
        assertTrue(noKey.last());
        seen.append(noKey.getString(2));
        assertEquals("abccbanewnew", seen.toString());
    }

    @Test
    void scrollSensitiveReadLeavesLaterStatementsOrdinary() throws Exception
    {
        stmt.execute("create table sens2 (id numeric(10,0) identity, v varchar(10))");
        stmt.executeUpdate("insert into sens2 (v) values ('a')");
        // Table name from an ordinary statement's metadata, taken before any scroll-sensitive
        // read, to compare with the same query afterwards.
        String before = stmt.executeQuery("select v from sens2").getMetaData().getTableName(1);
        ResultSet rs = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("select id, v from sens2");
        assertTrue(rs.next());
        // the row read by key must not leave the connection in the cursor's internal mode
        assertEquals(before, stmt.executeQuery("select v from sens2").getMetaData().getTableName(1));
    }

    @Test
    void updatableResultSetChangesARow() throws Exception
    {
        stmt.execute("create table upd (id int primary key, v varchar(10) null)");
        stmt.executeUpdate("insert into upd values (1, 'a') insert into upd values (2, 'b')");
        ResultSet rs = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
                .executeQuery("select id, v from upd order by id");
        assertTrue(rs.next());
        assertTrue(rs.next());
        // The change goes to the second row (id 2, 'b'); after updateRow the result set shows the
        // new value, and a fresh query shows it in the table.
        rs.updateString(2, "changed");
        rs.updateRow();
        assertEquals("changed", rs.getString(2));
        // rows() joins each row's columns and ends each row with |, so the rows a and changed give
        // a|changed|.
        assertEquals("a|changed|", rows("select v from upd order by id"));
    }

    @Test
    void updatableResultSetSetsXmlToNull() throws Exception
    {
        stmt.execute("create table updx (id int primary key, x text null)");
        stmt.executeUpdate("insert into updx values (1, '<a/>')");
        ResultSet rs = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
                .executeQuery("select id, x from updx");
        assertTrue(rs.next());
        // Setting the XML column to null writes SQL NULL, which rows() turns into an empty column,
        // so the single row reads as |.
        rs.updateSQLXML(2, null);
        rs.updateRow();
        assertEquals("|", rows("select x from updx"));
    }

    @Test
    void updatableResultSetInsertsDeletesAndCancels() throws Exception
    {
        stmt.execute("create table upd2 (id int, v varchar(10) null)");
        stmt.executeUpdate("insert into upd2 values (1, null) insert into upd2 values (2, 'b')");
        ResultSet rs = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
                .executeQuery("select id, v from upd2 order by id");
        // Values set on the insert row go into the table with insertRow, and moveToCurrentRow
        // returns to the cursor position held before.
        rs.moveToInsertRow();
        rs.updateInt(1, 3);
        rs.updateString(2, "c");
        rs.insertRow();
        rs.moveToCurrentRow();
        assertTrue(rs.first());
        // first() is the row (1, null), and deleting it leaves rows 2 and 3 in the table.
        rs.deleteRow();
        assertTrue(rs.next());
        rs.updateString("v", "lost");
        // cancelRowUpdates drops the pending 'lost' value, so the row still reads b and the
        // following updateRow has nothing to change.
        rs.cancelRowUpdates();
        assertEquals("b", rs.getString(2));
        rs.updateRow();
        // Trace: row 1 was deleted, row 2 kept b and row 3 was inserted with c, giving 2b|3c|.
        assertEquals("2b|3c|", rows("select id, v from upd2 order by id"));
        assertTrue(rs.first());
        rs.updateString(2, "gone");
        // After the deletion, an update of the row reached through first() fails in updateRow with
        // error code 6019.
        assertEquals(6019, assertThrows(SQLException.class, () -> rs.updateRow()).getErrorCode());
    }

    @Test
    void readOnlyResultSetRefusesUpdates() throws Exception
    {
        ResultSet rs = stmt.executeQuery("select 1");
        assertTrue(rs.next());
        // A plain statement's result set is read-only, so the first update call is already
        // refused, with error code 6017, before any updateRow.
        assertEquals(6017, assertThrows(SQLException.class, () -> rs.updateInt(1, 2)).getErrorCode());
    }

    @Test
    void generatedKeysComeFromTheIdentity() throws Exception
    {
        stmt.execute("create table keys (id numeric(10,0) identity, v varchar(10))");
        // Both inserts ask for generated keys; getGeneratedKeys afterwards gives only the key of
        // the latest insert, whose identity is 2.
        stmt.executeUpdate("insert into keys (v) values ('a')", Statement.RETURN_GENERATED_KEYS);
        stmt.executeUpdate("insert into keys (v) values ('b')", Statement.RETURN_GENERATED_KEYS);
        ResultSet rs = stmt.getGeneratedKeys();
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        ResultSetMetaData md = stmt.executeQuery("select id, v from keys").getMetaData();
        // Metadata marks only the identity column as auto-increment.
        assertTrue(md.isAutoIncrement(1));
        assertFalse(md.isAutoIncrement(2));
    }

    @Test
    void queryTimeoutCancelsTheQuery() throws Exception
    {
        // A 1-second timeout against a 20-second wait: the call must fail with SQLSTATE HYT00,
        // well within 10 seconds of the start.
        stmt.setQueryTimeout(1);
        long start = System.currentTimeMillis();
        SQLException e = assertThrows(SQLException.class, () -> stmt.execute("waitfor delay '00:00:20'"));
        assertEquals("HYT00", e.getSQLState());
        assertTrue(System.currentTimeMillis() - start < 10000);
        // After the timeout the connection must still work: with the timeout cleared, a plain
        // query returns 7.
        stmt.setQueryTimeout(0);
        assertEquals("7|", rows("select 7"));
    }

    @Test
    void cancelFromAnotherThreadEndsTheQuery() throws Exception
    {
        // The other thread waits half a second, so the wait has begun before cancel() is called on
        // the shared statement.
        Thread canceller = new Thread(() -> {
            try
            {
                Thread.sleep(500);
                stmt.cancel();
            }
            catch (Exception e)
            {
                // Checked exceptions cannot leave the Runnable, so they are wrapped; such a
                // failure ends only this thread.
                throw new IllegalStateException(e);
            }
        });
        canceller.start();
        SQLException e = assertThrows(SQLException.class, () -> stmt.execute("waitfor delay '00:00:20'"));
        // Joining makes sure the cancelling thread has finished before the connection is used
        // again.
        canceller.join();
        // HY008 is the SQLSTATE for a cancelled operation, and the select that follows shows the
        // connection is still usable.
        assertEquals("HY008", e.getSQLState());
        assertEquals("8|", rows("select 8"));
    }

    @Test
    void nonAsciiTextRoundTripsInTheServersSecondCharset() throws Exception
    {
        // A separate server whose character set is iso_1; it is closed in finally, apart from the
        // class's shared server.
        TdsServer latin = TdsServer.startWithCharset(0, "sa", "secret", "iso_1");
        try (Connection c = connect(latin))
        {
            Statement s = c.createStatement();
            s.execute("create table latin (v varchar(10), t text)");
            // The non-ASCII text goes in as parameters, which the driver must convert into the
            // server's charset for both the varchar and the text column.
            PreparedStatement ps = c.prepareStatement("insert into latin values (?, ?)");
            ps.setString(1, "Grüße");
            ps.setString(2, "Straße");
            ps.executeUpdate();
            ResultSet rs = s.executeQuery("select v, t, len(v), ascii(substring(v, 3, 1)) from latin");
            assertTrue(rs.next());
            assertEquals("Grüße", rs.getString(1));
            assertEquals("Straße", rs.getString(2));
            // The server counts characters in its own charset: Grüße has 5 characters, and its
            // third, ü, is byte 252 in ISO 8859-1, so each letter was stored as one byte.
            assertEquals(5, rs.getInt(3));
            assertEquals(252, rs.getInt(4));
        }
        finally
        {
            latin.close();
        }
    }

    /**
     * Reads a query's result into one string, with columns concatenated, null read as empty and |
     * after every row; an empty result gives an empty string.
     */
    private String rows(String sql) throws SQLException
    {
        StringBuilder sb = new StringBuilder();
        ResultSet rs = conn.createStatement().executeQuery(sql);
        while (rs.next())
        {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                sb.append(rs.getString(i) == null ? "" : rs.getString(i));
            sb.append('|');
        }
        return sb.toString();
    }
}
