/*
 * Exercises the driver's bulk-load object against a TdsServer started once for the class and
 * closed after it. Each test opens its own connection with connect() and creates its table with
 * plain SQL. It then gets the connection's BulkLoadImpl from bulk() with the table name already
 * set, and loads a CSV that file() wrote into the per-test temporary directory. rows() reads the
 * table back as a pipe-separated, newline-ended dump for comparison. The export tests write a
 * result set to CSV and load that file into a second table, so each direction checks the other.
 */
package macromedia.jdbc.sybasebase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.base.BaseConnectionInternal;
import standin.TdsServer;

/**
 * Bulk load and export, against the stand-in server. Without a licence DDBulkLoad refuses
 * (6172); the other tests begin behind that gate, in the code load(File) and export(ResultSet, File)
 * run once it has passed (loadFile, exportRows).
 */
class BulkLoadTest
{
    /**
     * Shared by every test in the class; no two tests create a table of the same name.
     */
    static TdsServer server;

    /**
     * JUnit gives each test a fresh temporary directory here and removes it afterwards; every CSV,
     * XML, discard and log file a test writes goes into it.
     */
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

    static Connection connect() throws SQLException
    {
        // Carries no bulk-load properties, which is what lets batchSizeComesFromTheConnection see
        // the 2048 default on it.
        return DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master", "sa", "secret");
    }

    static BulkLoadImpl bulk(Connection c, String table) throws SQLException
    {
        // The bulk-load object is reached through the driver's internal connection interface, so
        // this cast only works on connections this driver made; the result is narrowed to
        // BulkLoadImpl, the type on which the tests call loadFile and exportRows.
        BulkLoadImpl bulk = (BulkLoadImpl) ((BaseConnectionInternal) c).getBulkLoad();
        // Every test names its target table here, before any load, export or validate call.
        bulk.setTableName(table);
        return bulk;
    }

    /**
     * One line per row, columns joined by '|'. A SQL NULL prints as the text null because
     * getString returns null and StringBuilder.append writes null that way. For example, a row
     * with id 2 and name 'c' gives "2|c\n", and an empty table gives the empty string.
     */
    static String rows(Connection c, String sql) throws SQLException
    {
        StringBuilder b = new StringBuilder();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql))
        {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                for (int i = 1; i <= n; i++)
                    b.append(i > 1 ? "|" : "").append(rs.getString(i));
                b.append('\n');
            }
        }
        return b.toString();
    }

    /**
     * Writes text under name in the temporary directory and returns it as a File;
     * Files.writeString truncates any existing file of that name.
     */
    File file(String name, String text) throws Exception
    {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void refusedWithoutLicence() throws Exception
    {
        File csv = file("r.csv", "1,a\n");
        try (Connection c = connect())
        {
            BulkLoadImpl bulk = bulk(c, "r");
            // Table r is never created, yet all three calls report 6172 rather than a
            // missing-table error, so the refusal comes first.
            assertEquals(6172, assertThrows(SQLException.class, () -> bulk.load(csv)).getErrorCode());
            assertEquals(6172, assertThrows(SQLException.class, () -> bulk.export(dir.resolve("e.csv").toFile())).getErrorCode());
            assertEquals(6172, assertThrows(SQLException.class, () -> bulk.validateTableFromFile()).getErrorCode());
        }
    }

    /** Each batch holds bulkLoadBatchSize rows, 2048 where the connection does not give it. */
    @Test
    void batchSizeComesFromTheConnection() throws Exception
    {
        try (Connection c = connect(); Connection sized = DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:"
                + server.getPort() + ";databaseName=master;bulkLoadBatchSize=100", "sa", "secret"))
        {
            assertEquals(2048, bulk(c, "p").getBatchSize());
            assertEquals(100, bulk(sized, "p").getBatchSize());
        }
    }

    @Test
    void loadsCsvWithFormatFile() throws Exception
    {
        // The format file is never passed to the bulk object: loadFile is expected to find p.xml
        // beside p.csv by its base name, the same pairing the malformed-file test relies on. Its
        // five columns follow the table's order.
        file("p.xml", "<table codepage=\"UTF-8\"><column datatype=\"INTEGER\"/><column datatype=\"VARCHAR\" length=\"20\"/>"
                + "<column datatype=\"DECIMAL\" precision=\"8\" scale=\"2\"/><column datatype=\"DATETIME\"/><column datatype=\"TIME\"/></table>");
        // Row 2 quotes a name holding a comma and doubled quotes, which loads as b,"c"; the bare
        // empty fields after it load as NULL. Row 4's "" is a quoted empty string, which is kept
        // apart from those bare empty fields.
        File csv = file("p.csv", "1,apple,1.50,2024-05-06 07:08:09,10:11:12\n2,\"b,\"\"c\"\"\",,,\n3,,-7.25,1999-12-31 23:59:59,\n4,\"\",0.01,,\n");
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table p (id int not null, name varchar(20) null, price decimal(8,2) null, at datetime null, t time null)");
            // The expected dump leaves this pre-existing row 9 out.
            s.executeUpdate("insert into p values (9, 'old', null, null, null)");
            BulkLoadImpl bulk = bulk(c, "p");
            Properties options = new Properties();
            options.setProperty("BulkLoadOptions", "64");
            bulk.setProperties(options);
            // option 64 empties the table first: the server's bulk copy ran, not the row-by-row fallback
            assertEquals(4, bulk.loadFile(csv));
            // an empty string comes back as one space
            assertEquals("1|apple|1.50|2024-05-06 07:08:09.000|10:11:12\n2|b,\"c\"|null|null|null\n3|null|-7.25|1999-12-31 23:59:59.000|null\n4| |0.01|null|null\n",
                    rows(c, "select * from p order by id"));
        }
    }

    @Test
    void malformedFormatFileIsReported() throws Exception
    {
        // The table element is never closed, so the format file is not well-formed XML; the load
        // must throw, and the empty dump shows that row 1 was not inserted either.
        file("f.xml", "<table codepage=\"UTF-8\"><column datatype=\"INTEGER\"/>");
        File csv = file("f.csv", "1\n");
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table f (id int not null)");
            assertThrows(SQLException.class, () -> bulk(c, "f").loadFile(csv));
            assertEquals("", rows(c, "select * from f"));
        }
    }

    @Test
    void loadsNegativeMoneyWithItsSign() throws Exception
    {
        // Negative values in both money and smallmoney columns, including -0.01, which must read
        // back as -0.0100; the empty fields in the two nullable columns load as NULL, and every
        // value reads back with four decimals.
        File csv = file("m.csv", "1,-12.34,-5.5,-0.01,-7.25\n2,3.25,1.75,,\n");
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table m (id int not null, big money not null, small smallmoney not null, nbig money null, nsmall smallmoney null)");
            assertEquals(2, bulk(c, "m").loadFile(csv));
            assertEquals("1|-12.3400|-5.5000|-0.0100|-7.2500\n2|3.2500|1.7500|null|null\n", rows(c, "select * from m order by id"));
        }
    }

    @Test
    void failedRowGoesToDiscardFile() throws Exception
    {
        // Row 2's id 2x is not an integer, so only that row fails; rows 1 and 3 still load, and
        // the returned count 2 counts loaded rows only.
        File csv = file("d.csv", "1,one\n2x,two\n3,three\n");
        String discard = dir.resolve("d.bad").toString();
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table d (id int not null, name varchar(10) null)");
            BulkLoadImpl bulk = bulk(c, "d");
            // The discard file receives the failing row's text exactly as it stood in the CSV,
            // newline included.
            bulk.setDiscardFile(discard);
            bulk.setLogFile(dir.resolve("d.log").toString());
            assertEquals(2, bulk.loadFile(csv));
            assertEquals("2x,two\n", Files.readString(Path.of(discard)));
            // The rejected row is reported as a warning with code 6024 on the bulk object, and the
            // same message text is written to the log file.
            assertEquals(6024, bulk.getWarnings().getErrorCode());
            assertTrue(Files.readString(dir.resolve("d.log")).contains(bulk.getWarnings().getMessage()));
            assertEquals("1|one\n3|three\n", rows(c, "select * from d order by id"));

            // Second pass: the table is emptied and error tolerance set to 0, and the same bad row
            // now makes loadFile throw 6175 instead of being discarded while the load goes on.
            s.executeUpdate("delete from d");
            bulk.setErrorTolerance(0);
            assertEquals(6175, assertThrows(SQLException.class, () -> bulk.loadFile(csv)).getErrorCode());
            assertEquals("2x,two\n", Files.readString(Path.of(discard)));
        }
    }

    @Test
    void loadsWithOwnDelimiters() throws Exception
    {
        // Fields split on | and records on ;, with no delimiter after the last record. A comma is
        // plain text in a,b, and the quoted "c;d" keeps its ; instead of ending the record. Row
        // 2's empty date and row 3's two empty fields load as NULL.
        File csv = file("o.csv", "1|a,b|2024-05-06;2|\"c;d\"|;3||");
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table o (id int not null, name varchar(10) null, day date null)");
            BulkLoadImpl bulk = bulk(c, "o");
            bulk.setBulkLoadFieldDelimiter("|");
            bulk.setBulkLoadRecordDelimiter(";");
            assertEquals(3, bulk.loadFile(csv));
            assertEquals("1|a,b|2024-05-06\n2|c;d|null\n3|null|null\n", rows(c, "select * from o order by id"));
        }
    }

    @Test
    void preparedBatchAsBulkLoadIsRefusedWithoutLicence() throws Exception
    {
        // With enableBulkLoad=true a batched prepared insert goes through bulk load, so it is
        // refused with 6172 already at addBatch, and table b stays empty.
        try (Connection c = DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master;enableBulkLoad=true", "sa", "secret"); Statement s = c.createStatement())
        {
            s.executeUpdate("create table b (id int not null, name varchar(10) null)");
            try (PreparedStatement ps = c.prepareStatement("insert into b (id, name) values (?, ?)"))
            {
                ps.setInt(1, 1);
                ps.setString(2, "n1");
                SQLException e = assertThrows(SQLException.class, ps::addBatch);
                assertEquals(6172, e.getErrorCode());
            }
            assertEquals("", rows(c, "select * from b order by id"));
        }
    }

    @Test
    void exportQuotesValueHoldingTheRecordDelimiter() throws Exception
    {
        File csv = dir.resolve("q.csv").toFile();
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table q (id int not null, name varchar(20) null)");
            s.executeUpdate("create table q2 (id int not null, name varchar(20) null)");
            s.executeUpdate("insert into q values (1, 'a;b')");
            s.executeUpdate("insert into q values (2, 'c')");
            BulkLoadImpl bulk = bulk(c, "q2");
            // With ; as the record delimiter, the value a;b must be quoted in the export so that
            // loading the file reads it as one field and does not split the record.
            bulk.setBulkLoadRecordDelimiter(";");
            try (ResultSet rs = c.createStatement().executeQuery("select * from q order by id"))
            {
                assertEquals(2, bulk.exportRows(rs, csv));
            }
            // The same bulk object, still set to ;, loads the export into q2, so the quoting must
            // survive the round trip.
            assertEquals(2, bulk.loadFile(csv));
            assertEquals("1|a;b\n2|c\n", rows(c, "select * from q2 order by id"));
        }
    }

    @Test
    void exportsTableToCsv() throws Exception
    {
        File csv = dir.resolve("x.csv").toFile();
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table x (id int not null, name varchar(20) null, amount decimal(6,2) null, data varbinary(4) null)");
            s.executeUpdate("create table x2 (id int not null, name varchar(20) null, amount decimal(6,2) null, data varbinary(4) null)");
            s.executeUpdate("insert into x values (1, 'plain', 2.50, 0x0aff)");
            s.executeUpdate("insert into x values (2, 'a,\"b\"', null, null)");
            BulkLoadImpl bulk = bulk(c, "x2");
            try (ResultSet rs = c.createStatement().executeQuery("select * from x order by id"))
            {
                assertEquals(2, bulk.exportRows(rs, csv));
            }
            // Decimals keep their scale (2.50), varbinary is written as uppercase hex with no
            // prefix, a value holding a comma and quotes is quoted with each quote doubled, and
            // NULLs become empty fields.
            assertEquals("1,plain,2.50,0AFF\n2,\"a,\"\"b\"\"\",,\n", Files.readString(csv.toPath()));
            assertEquals(2, bulk.loadFile(csv));
            File again = dir.resolve("x2.csv").toFile();
            try (ResultSet rs = c.createStatement().executeQuery("select * from x2 order by id"))
            {
                assertEquals(2, bulk.exportRows(rs, again));
            }
            // x2 was loaded from the export and then exported again, so equal files show that load
            // and export invert each other for these types, binary included.
            assertEquals(Files.readString(csv.toPath()), Files.readString(again.toPath()));
        }
    }
}
