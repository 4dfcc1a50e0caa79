/*
 * Checks the metadata calls of one shared connection against a schema built once in start. The
 * schema has table md_dept, table md_emp with an identity key, a foreign key to md_dept and a
 * unique index on salary, view md_view and procedure md_proc. The rows helper reads a result set
 * to its end, joins the named columns of each row with '|' and closes it, so assertions compare
 * whole lists in the order the rows came. Tests cover tables, columns, keys, indexes, privileges,
 * procedure parameters and directions, type info, catalogs, schemas, type-list filtering, errors,
 * client info limits and versions.
 */
package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.extensions.ExtDatabaseMetaData;
import standin.TdsServer;

/** Database metadata through DriverManager, against the stand-in server. */
class DatabaseMetaDataTest
{
    /**
     * Built once and shared, so the grants made in one test are visible to later metadata calls.
     */
    static TdsServer server;
    static Connection conn;
    static DatabaseMetaData md;

    @BeforeAll
    static void start() throws Exception
    {
        server = TdsServer.start(0, "sa", "secret");
        conn = DriverManager.getConnection("jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort()
                + ";databaseName=master", "sa", "secret");
        try (Statement st = conn.createStatement())
        {
            st.executeUpdate("create table md_dept (id int not null primary key, name varchar(30) null, opens time null)");
            // id is numeric(10,0) identity, which getColumns later reports as type 2 (NUMERIC)
            // with IS_AUTOINCREMENT YES.
            st.executeUpdate("create table md_emp (id numeric(10,0) identity primary key,"
                    + " dept int null references md_dept(id), salary numeric(10,2) null)");
            // indexInfo looks for this unique index, with NON_UNIQUE false.
            st.executeUpdate("create unique index md_emp_sal on md_emp (salary)");
            st.executeUpdate("create view md_view as select id from md_emp");
            // @b is an output parameter, reported later as column type 4 while @a is 1.
            st.executeUpdate("create procedure md_proc @a int, @b varchar(20) output as select @b = 'x'");
        }
        md = conn.getMetaData();
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.close();
    }

    /** Column values of each row, by label. */
    static List<String> rows(ResultSet rs, String... labels) throws SQLException
    {
        List<String> out = new ArrayList<>();
        // Closes rs even when a getString call throws partway.
        try (rs)
        {
            while (rs.next())
            {
                StringBuilder b = new StringBuilder();
                for (String l : labels)
                    b.append(b.length() == 0 ? "" : "|").append(rs.getString(l));
                out.add(b.toString());
            }
        }
        return out;
    }

    @Test
    void tablesByPatternAndType() throws Exception
    {
        // md\_% escapes the underscore so it matches only a literal '_'. Asking for TABLE alone
        // leaves the view out.
        assertEquals(List.of("md_dept|TABLE", "md_emp|TABLE"),
                rows(md.getTables(null, null, "md\\_%", new String[] {"TABLE"}), "TABLE_NAME", "TABLE_TYPE"));
        // TABLE_CAT is the database named in the URL, master.
        assertEquals(List.of("master|md_view|VIEW"),
                rows(md.getTables(null, null, "md%", new String[] {"VIEW"}), "TABLE_CAT", "TABLE_NAME", "TABLE_TYPE"));
    }

    @Test
    void columnsInJdbcOrderWithTheIdentityColumnMarked() throws Exception
    {
        ResultSet rs = md.getColumns(null, null, "md_emp", "%");
        assertEquals("TABLE_CAT", rs.getMetaData().getColumnName(1));
        // Column 23 is IS_AUTOINCREMENT, as in JDBC's column order for getColumns.
        assertEquals("IS_AUTOINCREMENT", rs.getMetaData().getColumnName(23));
        // DATA_TYPE 2 is NUMERIC and 4 is INTEGER, and the primary key id is the only column that
        // is not nullable.
        assertEquals(List.of("id|2|NO|1|YES", "dept|4|YES|2|NO", "salary|2|YES|3|NO"),
                rows(rs, "COLUMN_NAME", "DATA_TYPE", "IS_NULLABLE", "ORDINAL_POSITION", "IS_AUTOINCREMENT"));
    }

    @Test
    void primaryKeys() throws Exception
    {
        // md_emp's single key column has KEY_SEQ 1.
        assertEquals(List.of("md_emp|id|1"), rows(md.getPrimaryKeys(null, null, "md_emp"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
    }

    @Test
    void importedAndExportedKeys() throws Exception
    {
        assertEquals(List.of("md_dept|id|md_emp|dept"),
                rows(md.getImportedKeys(null, null, "md_emp"), "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME"));
        assertEquals(List.of("md_dept|id|md_emp|dept"),
                rows(md.getExportedKeys(null, null, "md_dept"), "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME"));
        // md_dept references no table, so its imported keys are empty.
        assertEquals(List.of(), rows(md.getImportedKeys(null, null, "md_dept"), "PKTABLE_NAME"));
    }

    @Test
    void indexInfo() throws Exception
    {
        try (ResultSet rs = md.getIndexInfo(null, null, "md_emp", true, false))
        {
            List<String> all = new ArrayList<>();
            while (rs.next())
                all.add(rs.getString("INDEX_NAME") + "|" + rs.getString("COLUMN_NAME") + "|" + rs.getBoolean("NON_UNIQUE"));
            // Other index rows may appear, so only membership is checked.
            assertTrue(all.contains("md_emp_sal|salary|false"), all.toString());
        }
    }

    @Test
    void privilegesAreTheOwnersAndThoseGranted() throws Exception
    {
        try (Statement st = conn.createStatement())
        {
            // Two grants in one batch: select and insert to public, and update on column name to
            // guest with grant option. The revoke then removes public's insert.
            st.executeUpdate("grant select, insert on md_dept to public grant update (name) on md_dept to guest with grant option");
            st.executeUpdate("revoke insert on md_dept from public");
        }
        // The owner dbo holds every privilege and public keeps only SELECT after the revoke.
        // guest's column-level UPDATE is absent from table privileges, and the rows are ordered by
        // privilege with dbo first.
        assertEquals(List.of("dbo|DELETE", "dbo|INSERT", "dbo|REFERENCES", "dbo|SELECT", "public|SELECT", "dbo|UPDATE"),
                rows(md.getTablePrivileges(null, null, "md_dept"), "GRANTEE", "PRIVILEGE"));
        // For column name, guest's UPDATE appears and is grantable, while public's SELECT is not
        // grantable.
        assertEquals(List.of("dbo|REFERENCES|YES", "dbo|SELECT|YES", "public|SELECT|NO", "dbo|UPDATE|YES", "guest|UPDATE|YES"),
                rows(md.getColumnPrivileges(null, null, "md_dept", "name"), "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"));
    }

    @Test
    void proceduresAndTheirColumns() throws Exception
    {
        assertEquals(List.of("md_proc"), rows(md.getProcedures(null, null, "md%"), "PROCEDURE_NAME"));
        // RETURN_VALUE comes first with type 5 (return), then @a as 1 (in) and @b as 4 (out).
        assertEquals(List.of("md_proc|RETURN_VALUE|5", "md_proc|@a|1", "md_proc|@b|4"),
                rows(md.getProcedureColumns(null, null, "md_proc", "%"), "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE"));
    }

    /** Directions from the procedure text: a longer name sharing a prefix, "out" inside words, "as" then a newline. */
    @Test
    void procedureColumnDirectionsReadFromTheProcedureText() throws Exception
    {
        try (Statement st = conn.createStatement())
        {
            st.executeUpdate("create procedure pc_dirs @ab int output, @a int, @c varchar(10) = 'routine', @d int = 0"
                    + "\nas\nselect @ab = @a + @d select 'about'");
        }
        // Only @ab is 4. @a, @c and @d, the last two with defaults, stay 1 despite the text around
        // them.
        assertEquals(List.of("RETURN_VALUE|5", "@ab|4", "@a|1", "@c|1", "@d|1"),
                rows(md.getProcedureColumns(null, null, "pc_dirs", "%"), "COLUMN_NAME", "COLUMN_TYPE"));
    }

    @Test
    void typeInfo() throws Exception
    {
        List<String> types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE");
        assertTrue(types.contains("int|" + Types.INTEGER), types.toString());
        assertTrue(types.contains("varchar|" + Types.VARCHAR), types.toString());
        // time is listed as the type its columns and values have (fetchTWFSasTime is on by default)
        assertTrue(types.contains("time|" + Types.TIME), types.toString());
        // getColumns agrees with getTypeInfo: the time column opens reports Types.TIME.
        assertEquals(List.of("opens|" + Types.TIME), rows(md.getColumns(null, null, "md_dept", "opens"), "COLUMN_NAME", "DATA_TYPE"));
    }

    @Test
    void catalogsAndSchemas() throws Exception
    {
        assertTrue(rows(md.getCatalogs(), "TABLE_CAT").contains("master"));
        assertTrue(rows(md.getSchemas(), "TABLE_SCHEM").contains("dbo"));
        // The pattern d% narrows the schemas to dbo alone.
        assertEquals(List.of("dbo"), rows(md.getSchemas(null, "d%"), "TABLE_SCHEM"));
    }

    @Test
    void aTypeListTooLongForTheServerIsFilteredByTheDriver() throws Exception
    {
        // Of the three types asked for, only VIEW matches a name starting md, so md_view alone is
        // expected.
        assertEquals(List.of("md_view"),
                rows(md.getTables(null, null, "md%", new String[] {"VIEW", "LOCAL TEMPORARY", "ALIAS"}), "TABLE_NAME"));
    }

    @Test
    void aBlankTableNameGetsTheServersError()
    {
        SQLException e = assertThrows(SQLException.class, () -> md.getTables(null, null, "", null));
        // An empty table name pattern ends in server error 2812 rather than an empty result.
        assertEquals(2812, e.getErrorCode());
    }

    @Test
    void clientInfoLimitsAreTheLengthsTheConnectionKeeps() throws Exception
    {
        // unwrap gives the driver's extension interface, which reports the maximum application
        // name length.
        int max = md.unwrap(ExtDatabaseMetaData.class).getClientApplicationNameLength();
        conn.setClientInfo("ApplicationName", "x".repeat(max + 10));
        // A name 10 characters too long is kept, cut to max characters, rather than rejected.
        assertEquals(max, conn.getClientInfo("ApplicationName").length());
        // getClientInfoProperties reports the same maximum as MAX_LEN.
        assertTrue(rows(md.getClientInfoProperties(), "NAME", "MAX_LEN").contains("ApplicationName|" + max));
    }

    @Test
    void productNameAndVersionFromTheFactSheet() throws Exception
    {
        assertEquals("Stand-in TDS Server", md.getDatabaseProductName());
        // The version string carries 15.7 after the product name, from which major 15 and minor 7
        // are expected.
        assertTrue(md.getDatabaseProductVersion().startsWith("Stand-in TDS Server/15.7/"), md.getDatabaseProductVersion());
        assertEquals(15, md.getDatabaseMajorVersion());
        assertEquals(7, md.getDatabaseMinorVersion());
        // The driver version string must begin with the driver's major version and a dot.
        assertTrue(md.getDriverVersion().startsWith(md.getDriverMajorVersion() + "."));
    }
}
