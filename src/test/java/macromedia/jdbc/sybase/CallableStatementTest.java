/*
 * Exercises callable statements end to end. A class-wide setup starts a TdsServer, connects once
 * as sa, and creates one two-row table and five procedures for the tests to call. All tests share
 * that connection and table, and each test prepares its own CallableStatement. The checks cover
 * return status, input, output and in/out parameters by index and by name, result sets mixed with
 * update counts, warnings when outputs are read early, and error codes and SQLStates.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TdsServer;

/** Callable statements and stored procedures, against the stand-in server. */
class CallableStatementTest
{
    /**
     * Shared by every test: built once in start and closed in stop, so no test may close conn
     * itself.
     */
    static TdsServer server;
    static Connection conn;

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 is passed, and the URL is built from the port that getPort reports.
        server = TdsServer.start(0, "sa", "secret");
        conn = DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master", "sa", "secret");
        try (Statement st = conn.createStatement())
        {
            st.execute("create table items (id int, name varchar(20))");
            st.execute("insert into items values (1, 'a')");
            st.execute("insert into items values (2, 'b')");
            // twice sets @b to @a * 2 and returns @a + 1 as its status, so for @a = 5 the tests
            // expect 10 and 6.
            st.execute("create procedure twice @a int, @b int output as begin select @b = @a * 2 return @a + 1 end");
            // listing returns the rows with id >= @x and then updates row 2, giving a result set
            // followed by an update count of 1.
            st.execute("create procedure listing @x int as begin select id, name from items where id >= @x"
                    + " update items set name = 'c' where id = 2 end");
            st.execute("create procedure shout @s varchar(20) output as begin select @s = @s + '!' end");
            // outAndRows sets its output before sending rows, so the output can only be read once
            // those rows are passed over.
            st.execute("create procedure outAndRows @n int output as begin select @n = 5 select id from items end");
            // failing raises error 20001 only when @a is negative.
            st.execute("create procedure failing @a int as begin if @a < 0 raiserror 20001 'negative' return 0 end");
        }
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.close();
    }

    @Test
    void returnStatusInputAndOutputParameter() throws Exception
    {
        // Marker 1 is the return status, so the procedure's own arguments are markers 2 and 3.
        CallableStatement cs = conn.prepareCall("{? = call twice(?, ?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 5);
        cs.registerOutParameter(3, Types.INTEGER);
        // nothing describes a procedure's parameters: the mode is unknown, not "in"
        assertEquals(ParameterMetaData.parameterModeUnknown, cs.getParameterMetaData().getParameterMode(3));
        cs.execute();
        assertEquals(6, cs.getInt(1));
        assertEquals(10, cs.getInt(3));
        // Re-executing with a new input keeps the registrations: 7 * 2 = 14.
        cs.setInt(2, 7);
        cs.execute();
        assertEquals(14, cs.getInt(3));
    }

    @Test
    void procedureReturnsResultSetAndUpdateCount() throws Exception
    {
        CallableStatement cs = conn.prepareCall("{call listing(?)}");
        cs.setInt(1, 1);
        assertTrue(cs.execute());
        ResultSet rs = cs.getResultSet();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt("id"));
        assertFalse(rs.next());
        // getMoreResults is false because the next result is an update count, not a result set;
        // the update of row 2 reports 1.
        assertFalse(cs.getMoreResults());
        assertEquals(1, cs.getUpdateCount());
        // With no results left, JDBC reports false and an update count of -1.
        assertFalse(cs.getMoreResults());
        assertEquals(-1, cs.getUpdateCount());
        // a result set closed unread still leaves the update count after it
        assertTrue(cs.execute());
        cs.getResultSet().close();
        assertFalse(cs.getMoreResults());
        assertEquals(1, cs.getUpdateCount());
    }

    @Test
    void callEscapeThroughAPlainStatement() throws Exception
    {
        // The call escape also works through executeQuery on a plain Statement with a literal
        // argument: listing(2) yields only the row with id 2.
        ResultSet rs = conn.createStatement().executeQuery("{call listing(2)}");
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.next());
    }

    @Test
    void outputParameterRegisteredAndReadByName() throws Exception
    {
        CallableStatement cs = conn.prepareCall("{call twice(?, ?)}");
        // Names match with or without the @ prefix and regardless of case, since b, @a and B all
        // resolve.
        cs.registerOutParameter("b", Types.INTEGER);
        cs.setInt("@a", 4);
        cs.execute();
        assertEquals(8, cs.getInt("B"));
        // The test expects 6, so 2.5 sent with scale 0 reaches @a as 3 (rounded, not cut to 2).
        cs.setObject("@a", new BigDecimal("2.5"), Types.DECIMAL, 0);
        cs.execute();
        assertEquals(6, cs.getInt("B"));

        CallableStatement inOut = conn.prepareCall("{call shout(?)}");
        // One name both supplies the input and registers the output, which makes @s an in/out
        // parameter.
        inOut.setString("s", "hi");
        inOut.registerOutParameter("s", Types.VARCHAR);
        inOut.execute();
        // getObject returns the server's value "hi!", not the "hi" that was sent.
        assertEquals("hi!", inOut.getObject("s"));
    }

    @Test
    void inOutParameterByIndexReturnsTheServersValue() throws Exception
    {
        CallableStatement cs = conn.prepareCall("{call shout(?)}");
        cs.setString(1, "hey");
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.execute();
        assertEquals("hey!", cs.getString(1));
    }

    @Test
    void readingOutputsFirstDiscardsPendingResultsWithAWarning() throws Exception
    {
        CallableStatement cs = conn.prepareCall("{call outAndRows(?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        // execute reports the pending rows. Reading the output first skips those rows, adds a
        // warning, and leaves no result set for getMoreResults.
        assertTrue(cs.execute());
        assertEquals(5, cs.getInt(1));
        assertNotNull(cs.getWarnings());
        assertFalse(cs.getMoreResults());
    }

    @Test
    void parameterErrors() throws Exception
    {
        CallableStatement cs = conn.prepareCall("{call twice(?, ?)}");
        cs.setInt(1, 1);
        cs.registerOutParameter(2, Types.INTEGER);
        cs.execute();
        // 07009 is the standard SQLState for an invalid descriptor index. It is raised both for an
        // index past the parameters and for an unknown name.
        assertEquals("07009", assertThrows(SQLException.class, () -> cs.getInt(3)).getSQLState());
        assertEquals("07009", assertThrows(SQLException.class, () -> cs.getInt("nope")).getSQLState());
        // an output-only parameter beside a literal argument cannot go out as a procedure call
        CallableStatement literal = conn.prepareCall("{call twice(5, ?)}");
        literal.registerOutParameter(1, Types.INTEGER);
        assertThrows(SQLException.class, literal::execute);
    }

    @Test
    void serverErrorsOfAProcedureReachTheCaller() throws Exception
    {
        CallableStatement cs = conn.prepareCall("{call failing(?)}");
        cs.setInt(1, -1);
        // The raiserror number comes back as the SQLException error code.
        assertEquals(20001, assertThrows(SQLException.class, cs::execute).getErrorCode());
        SQLException missing = assertThrows(SQLException.class, () -> conn.prepareCall("{call nothere}").execute());
        // A call to a procedure that does not exist carries error code 2812.
        assertEquals(2812, missing.getErrorCode());
    }
}
