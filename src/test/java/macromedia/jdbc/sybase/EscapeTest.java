/*
 * Runs JDBC escape syntax through the macromedia_direct Sybase driver against a TdsServer and
 * checks both the results the server sends back and the text nativeSQL produces. One connection
 * and the words table, made once in start, are shared by every test. So each test relies on the
 * two rows, 1 'a%b' and 2 'axb', staying as they are. stop closes the connection before the
 * server.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TdsServer;

/** JDBC escapes, translated by the driver and run by the stand-in server. */
class EscapeTest
{
    static TdsServer server;
    static Connection conn;

    @BeforeAll
    static void start() throws Exception
    {
        server = TdsServer.start(0, "sa", "secret");
        // The server is started with port 0 and reached through the port getPort reports, so the
        // URL can only be built after start returns.
        conn = DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master", "sa", "secret");
        try (Statement st = conn.createStatement())
        {
            // Row 1 holds a literal percent sign and row 2 another character in its place, so the
            // LIKE escape test can tell the two apart.
            st.execute("create table words (id int, word varchar(20))");
            st.execute("insert into words values (1, 'a%b')");
            st.execute("insert into words values (2, 'axb')");
        }
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.close();
    }

    @Test
    void functionAndDateEscapesReturnTheTranslatedResult() throws Exception
    {
        // Traced values: insert('abcd', 2, 1, 'x') replaces the one character at position 2 and
        // gives axcd; mod(7, 3) is 1; ifnull falls through its null to 2; 2020-01-02 was a
        // Thursday.
        ResultSet rs = conn.createStatement().executeQuery("select {fn ucase('abc')}, {fn concat('x', 'y')},"
                + " {d '2020-01-02'}, {ts '2020-01-02 03:04:05'}, {t '10:11:12'}, {fn year({d '2020-01-02'})},"
                + " {fn dayname({d '2020-01-02'})}, {fn mod(7, 3)}, {fn ifnull(null, 2)}, {fn insert('abcd', 2, 1, 'x')}");
        assertTrue(rs.next());
        assertEquals("ABC", rs.getString(1));
        assertEquals("xy", rs.getString(2));
        assertEquals(Date.valueOf("2020-01-02"), rs.getDate(3));
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), rs.getTimestamp(4));
        assertEquals(Time.valueOf("10:11:12"), rs.getTime(5));
        assertEquals(2020, rs.getInt(6));
        assertEquals("Thursday", rs.getString(7));
        assertEquals(1, rs.getInt(8));
        assertEquals(2, rs.getInt(9));
        assertEquals("axcd", rs.getString(10));
    }

    @Test
    void renamedScalarFunctionsRun() throws Exception
    {
        ResultSet rs = conn.createStatement().executeQuery("select {fn left('abc', 2)}, {fn length('ab ')},"
                + " {fn locate('b', 'abc')}, {fn repeat('a', 3)}, {fn lcase('A')}, {fn dayofweek({d '2020-01-05'})},"
                + " {fn dayofyear({d '2020-02-02'})}, {fn monthname({d '2020-01-02'})}, {fn database()}, {fn user()},"
                + " {fn convert(12, SQL_VARCHAR)}, {fn atan2(0, 1)}, {fn week({d '2020-01-05'})}, {fn quarter({d '2020-05-02'})}");
        assertTrue(rs.next());
        // dayofweek of Sunday 2020-01-05 is 1. dayofyear of 2020-02-02 is 31 + 2 = 33. week of
        // that same Sunday is 2, since week 1 ran from Wednesday 2020-01-01 to the Saturday.
        // length counts the trailing space of 'ab ', giving 3.
        String[] expected = {"ab", "3", "2", "aaa", "a", "1", "33", "January", "master", "sa", "12", "0.0", "2", "2"};
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], rs.getString(i + 1), "column " + (i + 1));
        // The current date and time vary, so only the presence of a row is checked.
        assertTrue(conn.createStatement().executeQuery("select {fn curdate()}, {fn curtime()}, {fn now()}").next());
    }

    @Test
    void timestampAddAndDiffIntervals() throws Exception
    {
        // One quarter after 2020-01-02 is 2020-04-02 with the time unchanged. From midnight
        // 2020-01-01 to 06:00 the next day is 24 + 6 = 30 hours.
        ResultSet rs = conn.createStatement().executeQuery(
                "select {fn timestampadd(SQL_TSI_QUARTER, 1, {ts '2020-01-02 03:04:05'})},"
                + " {fn timestampdiff(SQL_TSI_HOUR, {ts '2020-01-01 00:00:00'}, {ts '2020-01-02 06:00:00'})}");
        assertTrue(rs.next());
        assertEquals(Timestamp.valueOf("2020-04-02 03:04:05"), rs.getTimestamp(1));
        assertEquals(30, rs.getInt(2));
    }

    @Test
    void outerJoinAndLikeEscapes() throws Exception
    {
        Statement st = conn.createStatement();
        // Each a row joins the b row whose id is one less: id 1 finds no id 0 and gets a null,
        // while id 2 pairs with id 1.
        ResultSet rs = st.executeQuery("select a.id, b.id from {oj words a left outer join words b on a.id = b.id + 1}"
                + " order by a.id");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertNull(rs.getObject(2));
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(2));
        // The Java literal is a\%b. With backslash as the escape character the percent is literal,
        // so only row 1 matches, where an unescaped pattern would also match axb.
        rs = st.executeQuery("select id from words where word like 'a\\%b' {escape '\\'}");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertFalse(rs.next());
    }

    @Test
    void escapesInAPreparedStatement() throws Exception
    {
        // Escapes must be translated around the parameter marker; only row 2 has id 2 and a
        // three-letter word.
        PreparedStatement ps = conn.prepareStatement("select {fn lcase(word)} from words where id = ? and {fn length(word)} = 3");
        ps.setInt(1, 2);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals("axb", rs.getString(1));
    }

    @Test
    void nativeSqlTranslatesEscapes() throws Exception
    {
        // The expected text, double spaces included, fixes the exact output of translation. Text
        // without escapes must come back unchanged, with no trim.
        assertEquals("select  upper(word) ,  '2020-01-02' from words",
                conn.nativeSQL("select {fn ucase(word)}, {d '2020-01-02'} from words").trim());
        assertTrue(conn.nativeSQL("{? = call p(?, ?)}").trim().startsWith("execute ?=p"));
        assertEquals("select 1", conn.nativeSQL("select 1"));
    }

    @Test
    void escapeErrors() throws Exception
    {
        // only a start position of 1 is served for LOCATE
        assertThrows(SQLException.class, () -> conn.nativeSQL("select {fn locate('b', 'abcb', 3)}"));
        Statement st = conn.createStatement();
        st.setEscapeProcessing(false);
        // With escape processing off, the braces reach the server as written and the query fails.
        assertThrows(SQLException.class, () -> st.executeQuery("select {fn ucase('a')}"));
    }
}
