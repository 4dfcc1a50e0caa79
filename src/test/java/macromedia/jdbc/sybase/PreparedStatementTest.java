/*
 * Checks how prepared statements bind, encode and run parameters and batches through the
 * macromedia_direct driver, against a TdsServer shared by every test, across the prepareMethod and
 * BatchMechanism settings. table gives each test a new table named from the static counter tables.
 * ALL_TYPES and bindAll line up one column with one parameter of each type. rows reduces a result
 * to one space-joined string per row for list comparisons. The tests cover round trips, nulls,
 * single-parameter encoding rules and errors, batch counts and failures, parameter metadata, and
 * the refused-prepare fallback.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.TdsServer;

/** Prepared statements, parameters and batches through DriverManager, against the stand-in server. */
class PreparedStatementTest
{
    static TdsServer server;
    /**
     * Grows by one per table so names such as ps1 and ps2 stay unique across all tests on the
     * shared server; it is never reset.
     */
    static int tables;

    static final Timestamp TS = Timestamp.valueOf("2024-03-05 10:11:12.123");
    static final Date DATE = Date.valueOf("2024-03-05");
    static final Time TIME = Time.valueOf("10:11:12");
    static final BigDecimal DEC = new BigDecimal("-1234.56");
    /**
     * Includes (byte) 0xff, which Java holds as -1, so a byte with its top bit set must survive
     * the round trip.
     */
    static final byte[] BYTES = {1, 2, (byte) 0xff};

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

    static Connection connect(String props) throws SQLException
    {
        // props is appended straight after databaseName=master, so it must be empty or start with
        // a semicolon.
        return DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master" + props, "sa", "secret");
    }

    /** Creates a new table with the given columns and returns its name. */
    static String table(Connection c, String columns) throws SQLException
    {
        // Pre-increment makes the first name ps1.
        String name = "ps" + (++tables);
        try (Statement st = c.createStatement())
        {
            st.executeUpdate("create table " + name + " (" + columns + ")");
        }
        return name;
    }

    /**
     * Thirteen columns in the order bindAll binds them. b is the only one declared not null, so
     * even a row of nulls needs a bit value.
     */
    static final String ALL_TYPES = "i int null, si smallint null, ti tinyint null, bi bigint null, b bit not null,"
            + " f float null, r real null, n numeric(10,2) null, vc varchar(40) null, vb varbinary(10) null,"
            + " dt datetime null, d date null, tm time null";

    /** One value of each parameter type, from the first parameter on. */
    static void bindAll(PreparedStatement ps, int first) throws SQLException
    {
        // The indexes run from first through first + 12, matching ALL_TYPES column by column.
        ps.setInt(first, 123456);
        ps.setShort(first + 1, (short) -12);
        ps.setByte(first + 2, (byte) 7);
        ps.setLong(first + 3, 1234567890123L);
        ps.setBoolean(first + 4, true);
        // 1.5e100 is far beyond the range of a 32-bit float, so the f column must keep it at
        // double precision.
        ps.setDouble(first + 5, 1.5e100);
        ps.setFloat(first + 6, 2.25f);
        ps.setBigDecimal(first + 7, DEC);
        // The accented characters check that non-ASCII text survives the round trip.
        ps.setString(first + 8, "h\u00e9llo w\u00f6rld");
        ps.setBytes(first + 9, BYTES);
        ps.setTimestamp(first + 10, TS);
        ps.setDate(first + 11, DATE);
        ps.setTime(first + 12, TIME);
    }

    @ParameterizedTest
    @ValueSource(strings = {"", ";prepareMethod=direct", ";prepareMethod=storedProc"})
    void eachParameterTypeRoundTrips(String prepareMethod) throws Exception
    {
        try (Connection c = connect(prepareMethod))
        {
            String t = table(c, ALL_TYPES);
            try (PreparedStatement ps = c.prepareStatement("insert into " + t + " values (?,?,?,?,?,?,?,?,?,?,?,?,?)"))
            {
                // no warning 7026: the server took the prepare, not the language-request fallback
                assertNull(ps.getWarnings());
                bindAll(ps, 1);
                assertEquals(1, ps.executeUpdate());
            }
            // The row is found only if every bound value compares equal to what was stored. A
            // lossy encoding of any one parameter therefore returns no row.
            try (PreparedStatement ps = c.prepareStatement("select * from " + t + " where i = ? and si = ? and ti = ?"
                    + " and bi = ? and b = ? and f = ? and r = ? and n = ? and vc = ? and vb = ? and dt = ? and d = ?"
                    + " and tm = ?"))
            {
                bindAll(ps, 1);
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next());
                assertEquals(123456, rs.getInt(1));
                assertEquals(-12, rs.getShort(2));
                assertEquals(7, rs.getByte(3));
                assertEquals(1234567890123L, rs.getLong(4));
                assertTrue(rs.getBoolean(5));
                assertEquals(1.5e100, rs.getDouble(6));
                assertEquals(2.25f, rs.getFloat(7));
                assertEquals(DEC, rs.getBigDecimal(8));
                assertEquals("h\u00e9llo w\u00f6rld", rs.getString(9));
                assertArrayEquals(BYTES, rs.getBytes(10));
                assertEquals(TS, rs.getTimestamp(11));
                assertEquals(DATE, rs.getDate(12));
                assertEquals(TIME, rs.getTime(13));
                assertFalse(rs.next());
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"", ";prepareMethod=direct"})
    void nullParameters(String prepareMethod) throws Exception
    {
        try (Connection c = connect(prepareMethod))
        {
            String t = table(c, ALL_TYPES);
            try (PreparedStatement ps = c.prepareStatement("insert into " + t + " values (?,?,?,?,?,?,?,?,?,?,?,?,?)"))
            {
                bindAll(ps, 1);
                // Pairs of parameter index and SQL type. Every nullable column except si, ti and r
                // is nulled, and b keeps true because it is not null.
                int[][] nulls = {{1, Types.INTEGER}, {4, Types.BIGINT}, {6, Types.DOUBLE}, {8, Types.NUMERIC},
                    {9, Types.VARCHAR}, {10, Types.VARBINARY}, {11, Types.TIMESTAMP}, {12, Types.DATE}, {13, Types.TIME}};
                for (int[] n : nulls)
                    ps.setNull(n[0], n[1]);
                assertEquals(1, ps.executeUpdate());
            }
            // The nine nulled columns come first; si, still -12, both finds the row and ends it.
            try (PreparedStatement ps = c.prepareStatement("select i, bi, f, n, vc, vb, dt, d, tm, si from " + t
                    + " where si = ?"))
            {
                ps.setShort(1, (short) -12);
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next());
                for (int i = 1; i <= 9; i++)
                    assertNull(rs.getObject(i), "column " + i);
                assertEquals(-12, rs.getShort(10));
            }
        }
    }

    @Test
    void nullLobsWithTargetTypeAndScale() throws Exception
    {
        try (Connection c = connect(""))
        {
            String t = table(c, "id int not null, tx text null, im image null");
            try (PreparedStatement ps = c.prepareStatement("insert into " + t + " values (?, ?, ?)");
                    Statement st = c.createStatement())
            {
                ps.setInt(1, 1);
                // setObject with a null value and a LOB target type at scale 0 must still send a
                // null the server accepts. rows turns the two nulls into the word null.
                ps.setObject(2, null, Types.CLOB, 0);
                ps.setObject(3, null, Types.BLOB, 0);
                assertEquals(1, ps.executeUpdate());
                assertEquals(List.of("1 null null"), rows(st.executeQuery("select id, tx, im from " + t)));
            }
        }
    }

    /**
     * The encoding rules of single parameters: a decimal given a scale, an empty string, a BIT null, a too-wide
     * decimal, an unset parameter.
     */
    @Test
    void parameterRules() throws Exception
    {
        try (Connection c = connect(""))
        {
            String t = table(c, "id int not null, b bit not null, n numeric(38,0) null, v varchar(10) null");
            try (PreparedStatement ps = c.prepareStatement("insert into " + t + " values (?, ?, ?, ?)"))
            {
                ps.setInt(1, 1);
                ps.setBoolean(2, false);
                // Scale 0 rounds 2.5 to an integer; the select below reads it back as 3.
                ps.setObject(3, new BigDecimal("2.5"), Types.NUMERIC, 0);
                // An empty string comes back as a single space, which the brackets in the select
                // make visible as [ ].
                ps.setString(4, "");
                assertEquals(1, ps.executeUpdate());

                // A null for the not-null bit column fails with SQLState 23000, the standard class
                // for integrity constraint violations.
                ps.setNull(2, Types.BIT);
                SQLException e = assertThrows(SQLException.class, ps::executeUpdate);
                assertEquals("23000", e.getSQLState());

                ps.setBoolean(2, true);
                // 1e40 has 41 digits, more than numeric(38,0) holds, so the statement fails with
                // SQLState JZ00B.
                ps.setBigDecimal(3, new BigDecimal("1e40"));
                e = assertThrows(SQLException.class, ps::executeUpdate);
                assertEquals("JZ00B", e.getSQLState());

                // After clearParameters only parameter 1 is set again, so the unset ones make the
                // statement fail with 07009.
                ps.clearParameters();
                ps.setInt(1, 2);
                e = assertThrows(SQLException.class, ps::executeUpdate);
                assertEquals("07009", e.getSQLState());
            }
            // Only the first insert succeeded, so exactly one row is there.
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select '[' + v + ']', n from " + t))
            {
                assertTrue(rs.next());
                assertEquals("[ ]", rs.getString(1));
                assertEquals(new BigDecimal("3"), rs.getBigDecimal(2));
                assertFalse(rs.next());
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"NativeBatch", "SingleStatement", "BatchStatementConcatenation"})
    void batches(String mechanism) throws Exception
    {
        try (Connection c = connect(";BatchMechanism=" + mechanism))
        {
            String t = table(c, "id int primary key, v varchar(10) null");
            try (PreparedStatement ps = c.prepareStatement("insert into " + t + " values (?, ?)");
                    Statement st = c.createStatement())
            {
                for (int i = 1; i <= 3; i++)
                {
                    ps.setInt(1, i);
                    ps.setString(2, "v" + i);
                    ps.addBatch();
                }
                assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
                st.addBatch("insert into " + t + " values (10, 'x')");
                // The update matches ids 1 and 2, hence the count 2; the delete removes id 3.
                st.addBatch("update " + t + " set v = 'y' where id < 3");
                st.addBatch("delete from " + t + " where id = 3");
                assertArrayEquals(new int[] {1, 2, 1}, st.executeBatch());
                // Running executeBatch again without addBatch must return an empty array, so the
                // previous run cleared the batch.
                assertArrayEquals(new int[0], st.executeBatch());
                assertEquals(List.of("1 y", "2 y", "10 x"), rows(st.executeQuery("select id, v from " + t + " order by id")));
            }
        }
    }

    @Test
    void executeUpdateAfterAddBatchRunsTheCurrentParameters() throws Exception
    {
        try (Connection c = connect(""))
        {
            String t = table(c, "id int not null");
            try (PreparedStatement ps = c.prepareStatement("insert into " + t + " values (?)");
                    Statement st = c.createStatement())
            {
                ps.setInt(1, 1);
                ps.addBatch();
                ps.setInt(1, 2);
                // executeUpdate runs the current value 2, not the batched 1, as the rows check
                // shows.
                assertEquals(1, ps.executeUpdate());
                assertEquals(List.of("2"), rows(st.executeQuery("select id from " + t)));
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"NativeBatch", "SingleStatement", "BatchStatementConcatenation"})
    void failingBatchRow(String mechanism) throws Exception
    {
        try (Connection c = connect(";BatchMechanism=" + mechanism))
        {
            String t = table(c, "id int primary key");
            try (PreparedStatement ps = c.prepareStatement("insert into " + t + " values (?)");
                    Statement st = c.createStatement())
            {
                // The third row repeats id 1 and breaks the primary key. The counts therefore
                // cover only the two rows before it, and the error code is the one the server
                // reports.
                for (int id : new int[] {1, 2, 1, 3})
                {
                    ps.setInt(1, id);
                    ps.addBatch();
                }
                BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
                assertArrayEquals(new int[] {1, 1}, e.getUpdateCounts());
                assertEquals(2601, e.getErrorCode());

                // When the first command fails, no counts are returned.
                st.addBatch("insert into " + t + " values (1)");
                st.addBatch("insert into " + t + " values (4)");
                e = assertThrows(BatchUpdateException.class, st::executeBatch);
                assertArrayEquals(new int[0], e.getUpdateCounts());

                // The counts {1} show the failed batch above was cleared, since a leftover insert
                // of 1 would fail first. The select is then refused as a batch member after the
                // insert of 5 ran.
                st.addBatch("insert into " + t + " values (5)");
                st.addBatch("select id from " + t);
                e = assertThrows(BatchUpdateException.class, st::executeBatch);
                assertArrayEquals(new int[] {1}, e.getUpdateCounts());
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"", ";prepareMethod=direct"})
    void parameterMetaData(String prepareMethod) throws Exception
    {
        try (Connection c = connect(prepareMethod))
        {
            String t = table(c, "id int not null, v varchar(10) null, n numeric(10,2) null, d datetime null");
            try (PreparedStatement ps = c.prepareStatement("select * from " + t + " where id = ? and v = ? and n = ? and d = ?"))
            {
                ParameterMetaData md = ps.getParameterMetaData();
                assertEquals(4, md.getParameterCount());
                // Types follow the columns each marker is compared with, so the datetime column is
                // reported as TIMESTAMP.
                assertEquals(List.of(Types.INTEGER, Types.VARCHAR, Types.NUMERIC, Types.TIMESTAMP),
                        List.of(md.getParameterType(1), md.getParameterType(2), md.getParameterType(3), md.getParameterType(4)));
                assertEquals("int", md.getParameterTypeName(1));
                assertEquals("varchar", md.getParameterTypeName(2));
                // The scale of numeric(10,2) is 2.
                assertEquals(2, md.getScale(3));
                assertEquals("java.lang.Integer", md.getParameterClassName(1));
                assertEquals(ParameterMetaData.parameterModeIn, md.getParameterMode(2));
                // Index 5 is past the four markers and gives 07009.
                assertEquals("07009", assertThrows(SQLException.class, () -> md.getParameterType(5)).getSQLState());
            }
        }
    }

    @Test
    void parameterMetaDataOfATextEndingInAQuotedName() throws Exception
    {
        try (Connection c = connect(""))
        {
            String t = table(c, "id int not null, v varchar(10) null");
            // the server describes no parameter here, so the driver reads the text itself
            try (PreparedStatement ps = c.prepareStatement("delete from " + t + " where ? is null or \"v\" is null "))
            {
                // The preemptive timeout ends the test after 20 seconds if reading this text does
                // not return. The text ends with a quoted name and a trailing space.
                ParameterMetaData md = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> ps.getParameterMetaData());
                // Only the question mark counts; the double-quoted v is a name, not a marker.
                assertEquals(1, md.getParameterCount());
            }
        }
    }

    /**
     * A statement the server refuses to prepare runs as a language request, with warning 7026; without parameters
     * only prepareMethod=storedProc prepares it.
     */
    @Test
    void refusedPrepareFallsBack() throws Exception
    {
        // This statement is only prepared, never executed, so psv is not created.
        try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement("create view psv as select 1 as x"))
        {
            assertNull(ps.getWarnings());
        }
        try (Connection c = connect(";prepareMethod=storedProc"))
        {
            String t = table(c, "id int null");
            try (PreparedStatement ps = c.prepareStatement("create view " + t + "v as select id from " + t))
            {
                SQLWarning w = ps.getWarnings();
                // A missing warning is mapped to 0, so the assertion reports a mismatch instead of
                // failing on null.
                assertEquals(7026, w == null ? 0 : w.getErrorCode());
                // Running it creates the view, named after the table with a trailing v.
                ps.executeUpdate();
            }
            try (Statement st = c.createStatement())
            {
                st.executeUpdate("insert into " + t + " values (7)");
                // The view shows the row inserted after the view was made.
                assertEquals(List.of("7"), rows(st.executeQuery("select id from " + t + "v")));
            }
        }
    }

    static List<String> rows(ResultSet rs) throws SQLException
    {
        List<String> out = new ArrayList<>();
        // try (rs) closes the result even if reading fails, so callers may pass a fresh
        // executeQuery result inline.
        try (rs)
        {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                StringBuilder b = new StringBuilder();
                for (int i = 1; i <= n; i++)
                    b.append(i == 1 ? "" : " ").append(rs.getString(i));
                out.add(b.toString());
            }
        }
        return out;
    }
}
