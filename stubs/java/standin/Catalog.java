// Stand-in for the TDS 5.0 database server: the catalog procedures (sp_tables, sp_columns, ...),
// answered from H2's catalog in the column layouts of the server's catalog procedures.
package standin;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Catalog {

    private static final Set<String> NAMES = Set.of("sp_server_info", "sp_tables", "sp_columns", "sp_pkeys", "sp_fkeys",
        "sp_statistics", "sp_special_columns", "sp_stored_procedures", "sp_sproc_columns", "sp_table_privileges",
        "sp_column_privileges", "sp_transactions");
    private static final Set<String> SYSTEM = Set.of("sysdatabases", "syscharsets", "sysconfigures", "sysobjects",
        "syscomments", "systypes", "sysusers", "syslogins", "sysprotects");

    private final SqlEngine engine;
    private TdsOut out;
    private List<TdsOut.Col> cols;
    private List<Object[]> rows;

    Catalog(SqlEngine engine) {
        this.engine = engine;
    }

    static boolean serves(String name) {
        return NAMES.contains(name);
    }

    void call(String name, List<String> args, TdsOut o, int done) throws SQLException {
        out = o;
        cols = new ArrayList<>();
        rows = new ArrayList<>();
        while (args.size() < 8)
            args.add(null);
        DatabaseMetaData md = engine.conn.getMetaData();
        switch (name) {
            case "sp_server_info":
                serverInfo(args.get(0));
                break;
            case "sp_tables":
                tables(md, args.get(0), args.get(1), args.get(2), args.get(3));
                break;
            case "sp_columns":
                columns(md, args.get(0), args.get(1), args.get(2), args.get(3));
                break;
            case "sp_pkeys":
                primaryKeys(md, args.get(0), args.get(1));
                break;
            case "sp_fkeys":
                foreignKeys(md, args.get(0), args.get(1), args.get(3), args.get(4));
                break;
            case "sp_statistics":
                statistics(md, args.get(0), args.get(1), args.get(3), "Y".equalsIgnoreCase(args.get(4)));
                break;
            case "sp_special_columns":
                specialColumns(md, args.get(0), args.get(1), args.get(3));
                break;
            case "sp_stored_procedures":
                procedures(args.get(0));
                break;
            case "sp_sproc_columns":
                procedureColumns(args.get(0), args.get(3));
                break;
            case "sp_table_privileges":
                tablePrivileges(md, args.get(0), args.get(1));
                break;
            case "sp_transactions":
                transactions();
                break;
            default:
                columnPrivileges(md, args.get(0), args.get(1), args.get(3));
        }
        o.rowFmt(cols);
        for (Object[] r : rows)
            o.row(cols, r);
        o.done(done, TdsOut.MORE | TdsOut.COUNT, rows.size());
    }

    /** The transactions prepared for a two-phase commit and still in doubt, from H2's list. */
    private void transactions() throws SQLException {
        v("xactname", "state");
        try (java.sql.Statement s = engine.conn.createStatement();
             ResultSet rs = s.executeQuery("select TRANSACTION_NAME, TRANSACTION_STATE from INFORMATION_SCHEMA.IN_DOUBT")) {
            while (rs.next())
                rows.add(new Object[] {rs.getString(1), rs.getString(2)});
        }
    }

    private void v(String... names) {
        for (String n : names)
            cols.add(out.col(n, Types.VARCHAR, 255, 0, true));
    }

    private void s(String... names) {
        for (String n : names)
            cols.add(out.col(n, Types.SMALLINT, 5, 0, true));
    }

    private void i(String... names) {
        for (String n : names)
            cols.add(out.col(n, Types.INTEGER, 10, 0, true));
    }

    /** A LIKE pattern of the server (%, _ and [..]) as a case-insensitive test; null or % matches all. */
    static boolean like(String value, String pattern) {
        if (pattern == null)
            return true;
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%')
                re.append(".*");
            else if (c == '_')
                re.append('.');
            else if (c == '[') {
                int end = pattern.indexOf(']', i + 1);
                if (end < 0)
                    re.append("\\[");
                else {
                    re.append('[').append(pattern.substring(i + 1, end).replace("\\", "\\\\")).append(']');
                    i = end;
                }
            } else
                re.append(Pattern.quote(String.valueOf(c)));
        }
        return value != null && Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** Matching tables as {schema, name, type}. */
    private List<String[]> tableList(DatabaseMetaData md, String name, String owner) throws SQLException {
        List<String[]> list = new ArrayList<>();
        try (ResultSet rs = md.getTables(null, null, null, null)) {
            while (rs.next()) {
                String schema = rs.getString(2), table = rs.getString(3), type = rs.getString(4);
                if (schema.equalsIgnoreCase("information_schema") || !like(table, name) || !like(schema, owner))
                    continue;
                type = type.contains("VIEW") ? "VIEW" : schema.equals("dbo") && SYSTEM.contains(table) ? "SYSTEM TABLE" : "TABLE";
                list.add(new String[] {schema, table, type});
            }
        }
        list.sort((a, b) -> (a[2] + "." + a[0] + "." + a[1]).compareTo(b[2] + "." + b[0] + "." + b[1]));
        return list;
    }

    private void serverInfo(String id) {
        i("attribute_id");
        v("attribute_name", "attribute_value");
        // Only these twelve attributes are answered, with fixed values; the server's own
        // sp_server_info lists many more attribute rows.
        Object[][] info = {
            {1, "DBMS_NAME", "Stand-in TDS Server"}, {2, "DBMS_VER", TdsServer.VERSION}, {10, "DBMS_VERSION_NAME", "15.7"},
            {11, "TABLE_TERM", "table"}, {12, "MAX_OWNER_NAME_LENGTH", "255"}, {20, "CURSORS", "N"},
            {22, "STORED_PROCEDURES", "Y"}, {101, "CHARSET", engine.session.charset == java.nio.charset.StandardCharsets.UTF_8 ? "utf8" : "iso_1"},
            {104, "INNER_JOINS", "Y"}, {105, "MAX_IDENTIFIER_LENGTH", "255"}, {108, "SAVEPOINTS", "Y"},
            {110, "CASE_SENSITIVE", "N"}};
        for (Object[] r : info)
            if (id == null || id.equals(String.valueOf(r[0])))
                rows.add(r);
    }

    private void tables(DatabaseMetaData md, String name, String owner, String qualifier, String types) throws SQLException {
        v("table_qualifier", "table_owner", "table_name", "table_type", "remarks");
        if ("".equals(name) && "%".equals(owner) && "".equals(qualifier)) {
            try (ResultSet rs = md.getSchemas()) {
                while (rs.next())
                    if (!rs.getString(1).equalsIgnoreCase("information_schema"))
                        rows.add(new Object[] {null, rs.getString(1), null, null, null});
            }
            return;
        }
        if (qualifier != null && !qualifier.isEmpty() && !like(engine.database, qualifier))
            return;
        List<String> wanted = null;
        if (types != null) {
            wanted = new ArrayList<>();
            for (String t : types.split(","))
                wanted.add(t.trim().replace("'", "").toUpperCase(Locale.ROOT));
        }
        for (String[] t : tableList(md, name, owner))
            if (wanted == null || wanted.contains(t[2]))
                rows.add(new Object[] {engine.database, t[0], t[1], t[2], null});
    }

    /** The server's type name, the JDBC type reported, length in bytes, radix and the server's own type code. */
    static Object[] type(int jdbc, int size, String h2name) {
        switch (jdbc) {
            case Types.BOOLEAN: case Types.BIT: return new Object[] {"bit", Types.BIT, 1, null, 50};
            case Types.TINYINT: return new Object[] {"tinyint", jdbc, 1, 10, 48};
            case Types.SMALLINT: return new Object[] {"smallint", jdbc, 2, 10, 52};
            case Types.INTEGER: return new Object[] {"int", jdbc, 4, 10, 56};
            case Types.BIGINT: return new Object[] {"bigint", jdbc, 8, 10, 191};
            case Types.REAL: return new Object[] {"real", jdbc, 4, 10, 59};
            case Types.FLOAT: case Types.DOUBLE: return new Object[] {"float", Types.FLOAT, 8, 10, 62};
            case Types.DECIMAL: return new Object[] {"decimal", jdbc, TdsOut.decimalBytes(Math.min(38, Math.max(1, size))), 10, 55};
            case Types.NUMERIC: return new Object[] {"numeric", jdbc, TdsOut.decimalBytes(Math.min(38, Math.max(1, size))), 10, 63};
            case Types.CHAR: case Types.NCHAR: return new Object[] {"char", Types.CHAR, size, null, 47};
            case Types.CLOB: case Types.NCLOB: return new Object[] {"text", Types.LONGVARCHAR, 16, null, 35};
            case Types.BLOB: return new Object[] {"image", Types.LONGVARBINARY, 16, null, 34};
            case Types.BINARY: return new Object[] {"binary", jdbc, size, null, 45};
            case Types.VARBINARY: case Types.LONGVARBINARY: return new Object[] {"varbinary", Types.VARBINARY, size, null, 37};
            case Types.DATE: return new Object[] {"date", jdbc, 4, null, 49};
            case Types.TIME: return new Object[] {"time", jdbc, 4, null, 51};
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return new Object[] {"datetime", Types.TIMESTAMP, 8, null, 61};
            case Types.VARCHAR: case Types.NVARCHAR: case Types.LONGVARCHAR:
                return new Object[] {"varchar", Types.VARCHAR, size, null, 39};
            default: return new Object[] {h2name.toLowerCase(Locale.ROOT), Types.VARCHAR, size, null, 39};
        }
    }

    /**
     * type() for the server's own types that H2 keeps as domains (money, smallmoney, smalldatetime, unichar,
     * univarchar; the wide character types as their ODBC codes, -8 and -9), then the precision.
     */
    static Object[] domainType(String domain, int size) {
        switch (domain) {
            case "money": return new Object[] {domain, Types.DECIMAL, 8, 10, 60, 19};
            case "smallmoney": return new Object[] {domain, Types.DECIMAL, 4, 10, 122, 10};
            case "smalldatetime": return new Object[] {domain, Types.TIMESTAMP, 4, null, 58, 16};
            default: return new Object[] {domain, domain.equals("unichar") ? -8 : -9, 2 * size, null, 225, 2 * size};
        }
    }

    /** The precision in digits or characters, where H2 gives bits for the binary number types. */
    static int precision(int jdbc, int size) {
        switch (jdbc) {
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return 23;
            case Types.DATE: return 10;
            case Types.TIME: return 8;
            case Types.CLOB: case Types.NCLOB: case Types.BLOB: return Integer.MAX_VALUE;
            case Types.INTEGER: return 10;
            case Types.SMALLINT: return 5;
            case Types.TINYINT: return 3;
            case Types.BIGINT: return 19;
            case Types.DOUBLE: case Types.FLOAT: return 15;
            case Types.REAL: return 7;
            case Types.BOOLEAN: case Types.BIT: return 1;
            default: return size;
        }
    }

    private void columns(DatabaseMetaData md, String table, String owner, String qualifier, String column) throws SQLException {
        v("table_qualifier", "table_owner", "table_name", "column_name");
        s("data_type");
        v("type_name");
        i("precision", "length");
        s("scale", "radix", "nullable");
        v("remarks");
        s("ss_data_type", "colid");
        v("column_def");
        s("sql_data_type", "sql_datetime_sub");
        i("char_octet_length", "ordinal_position");
        v("is_nullable");
        if (qualifier != null && !qualifier.isEmpty() && !like(engine.database, qualifier))
            return;
        for (String[] t : tableList(md, table, owner)) {
            Map<String, String> domains = engine.domains(t[0], t[1]);
            try (ResultSet rs = md.getColumns(null, t[0], t[1], null)) {
                while (rs.next()) {
                    if (!like(rs.getString(4), column))
                        continue;
                    String domain = domains.get(rs.getString(4).toLowerCase(Locale.ROOT));
                    int jdbc = "tinyint".equals(domain) ? Types.TINYINT : rs.getInt(5), size = rs.getInt(7);
                    Object[] ty = domain == null || jdbc == Types.TINYINT ? type(jdbc, size, rs.getString(6)) : domainType(domain, size);
                    if ("YES".equals(rs.getString(23)))
                        ty[0] = ty[0] + " identity";
                    boolean chars = Set.of(Types.CHAR, Types.VARCHAR, -8, -9).contains(ty[1]);
                    boolean exact = jdbc == Types.DECIMAL || jdbc == Types.NUMERIC;
                    int precision = ty.length > 5 ? (Integer) ty[5] : precision(jdbc, size);
                    Object scale = exact ? (Object) rs.getInt(9) : jdbc == Types.TIMESTAMP ? (Object) (precision == 16 ? 0 : 3) : ty[3] != null ? (Object) 0 : null;
                    int nullable = rs.getInt(11);
                    rows.add(new Object[] {engine.database, t[0], t[1], rs.getString(4), ty[1], ty[0], precision, ty[2], scale, ty[3],
                        nullable, rs.getString(12), ty[4], rs.getInt(17), rs.getString(13), ty[1],
                        jdbc == Types.TIMESTAMP || jdbc == Types.DATE || jdbc == Types.TIME ? 3 : null, chars ? ty[2] : null,
                        rs.getInt(17), nullable == DatabaseMetaData.columnNoNulls ? "NO" : "YES"});
                }
            }
        }
    }

    private void primaryKeys(DatabaseMetaData md, String table, String owner) throws SQLException {
        v("table_qualifier", "table_owner", "table_name", "column_name");
        s("key_seq");
        for (String[] t : tableList(md, table, owner))
            try (ResultSet rs = md.getPrimaryKeys(null, t[0], t[1])) {
                while (rs.next())
                    rows.add(new Object[] {engine.database, t[0], t[1], rs.getString(4), rs.getInt(5)});
            }
        rows.sort((a, b) -> (a[1] + "." + a[2] + "." + String.format("%05d", a[4])).compareTo(b[1] + "." + b[2] + "." + String.format("%05d", b[4])));
    }

    private void foreignKeys(DatabaseMetaData md, String pkTable, String pkOwner, String fkTable, String fkOwner) throws SQLException {
        v("pktable_qualifier", "pktable_owner", "pktable_name", "pkcolumn_name", "fktable_qualifier", "fktable_owner",
            "fktable_name", "fkcolumn_name");
        s("key_seq", "update_rule", "delete_rule");
        List<String[]> pks = pkTable == null ? null : tableList(md, pkTable, pkOwner);
        List<String[]> fks = fkTable == null ? null : tableList(md, fkTable, fkOwner);
        List<String[]> from = fks != null ? fks : pks;
        for (String[] t : from == null ? new ArrayList<String[]>() : from)
            try (ResultSet rs = fks != null ? md.getImportedKeys(null, t[0], t[1]) : md.getExportedKeys(null, t[0], t[1])) {
                while (rs.next()) {
                    if (pks != null && fks != null && pks.stream().noneMatch(p -> p[1].equalsIgnoreCase(safe(rs, 3))))
                        continue;
                    rows.add(new Object[] {engine.database, rs.getString(2), rs.getString(3), rs.getString(4), engine.database,
                        rs.getString(6), rs.getString(7), rs.getString(8), rs.getInt(9), rs.getInt(10), rs.getInt(11)});
                }
            }
    }

    private static String safe(ResultSet rs, int column) {
        try {
            return rs.getString(column);
        } catch (SQLException e) {
            return "";
        }
    }

    private void statistics(DatabaseMetaData md, String table, String owner, String index, boolean unique) throws SQLException {
        v("table_qualifier", "table_owner", "table_name");
        s("non_unique");
        v("index_qualifier", "index_name");
        s("type", "seq_in_index");
        v("column_name", "collation");
        i("cardinality", "pages");
        for (String[] t : tableList(md, table, owner))
            try (ResultSet rs = md.getIndexInfo(null, t[0], t[1], unique, true)) {
                while (rs.next())
                    if (like(rs.getString(6), index))
                        rows.add(new Object[] {engine.database, t[0], t[1], rs.getBoolean(4) ? 1 : 0, t[1], rs.getString(6), 3,
                            rs.getInt(8), rs.getString(9), rs.getString(10) == null ? "A" : rs.getString(10), null, null});
            }
    }

    private void specialColumns(DatabaseMetaData md, String table, String owner, String kind) throws SQLException {
        s("scope");
        v("column_name");
        s("data_type");
        v("type_name");
        i("precision", "length");
        s("scale", "pseudo_column");
        // Here 'V' gives no rows for any table; the server's sp_special_columns lists the columns
        // that are updated automatically whenever a row changes, such as a timestamp column.
        if ("V".equalsIgnoreCase(kind))
            return;
        for (String[] t : tableList(md, table, owner)) {
            List<String> keys = new ArrayList<>();
            try (ResultSet rs = md.getPrimaryKeys(null, t[0], t[1])) {
                while (rs.next())
                    keys.add(rs.getString(4));
            }
            if (keys.isEmpty())
                try (ResultSet rs = md.getIndexInfo(null, t[0], t[1], true, true)) {
                    String first = null;
                    while (rs.next())
                        if (first == null || first.equals(rs.getString(6))) {
                            first = rs.getString(6);
                            keys.add(rs.getString(9));
                        }
                }
            try (ResultSet rs = md.getColumns(null, t[0], t[1], null)) {
                while (rs.next())
                    if (keys.contains(rs.getString(4))) {
                        Object[] ty = type(rs.getInt(5), rs.getInt(7), rs.getString(6));
                        rows.add(new Object[] {2, rs.getString(4), ty[1], ty[0], precision(rs.getInt(5), rs.getInt(7)), ty[2], rs.getInt(9), 1});
                    }
            }
        }
    }

    private void procedures(String name) {
        v("procedure_qualifier", "procedure_owner", "procedure_name");
        i("num_input_params", "num_output_params", "num_result_sets");
        v("remarks");
        s("procedure_type");
        for (TdsServer.Procedure p : engine.server.procedures.values())
            if (like(p.name, name) || like(p.name + ";1", name)) {
                int outs = (int) p.params.stream().filter(d -> d[3] != null).count();
                rows.add(new Object[] {engine.database, "dbo", p.name + ";1", p.params.size() - outs, outs, -1, null, 2});
            }
        rows.sort((a, b) -> ((String) a[2]).compareTo((String) b[2]));
    }

    private void procedureColumns(String name, String column) throws SQLException {
        v("procedure_qualifier", "procedure_owner", "procedure_name", "column_name");
        s("column_type", "data_type");
        v("type_name");
        i("precision", "length");
        s("scale", "radix", "nullable");
        v("remarks");
        s("ss_data_type", "colid");
        v("column_def");
        s("sql_data_type", "sql_datetime_sub");
        i("char_octet_length", "ordinal_position");
        v("is_nullable");
        if (name != null && name.endsWith(";1"))
            name = name.substring(0, name.length() - 2);
        for (TdsServer.Procedure p : engine.server.procedures.values()) {
            if (!like(p.name, name))
                continue;
            if (like("RETURN_VALUE", column))
                rows.add(new Object[] {engine.database, "dbo", p.name + ";1", "RETURN_VALUE", 5, Types.INTEGER, "int", 10, 4, 0, 10, 0,
                    null, 56, 0, null, Types.INTEGER, null, null, 0, "NO"});
            int ordinal = 0;
            for (String[] d : p.params) {
                ordinal++;
                if (!like(d[0], column))
                    continue;
                int[] h2 = engine.typeOfPublic(d[1]);
                Object[] ty = type(h2[0], h2[1], d[1]);
                boolean chars = (Integer) ty[1] == Types.CHAR || (Integer) ty[1] == Types.VARCHAR;
                rows.add(new Object[] {engine.database, "dbo", p.name + ";1", d[0], d[3] != null ? 4 : 1, ty[1], ty[0], precision(h2[0], h2[1]),
                    ty[2], h2[2], ty[3], 1, null, ty[4], ordinal, d[2], ty[1], null, chars ? ty[2] : null, ordinal, "YES"});
            }
        }
    }

    /**
     * The privileges on a table as {column or null, grantor, grantee, privilege, grantable}: the owner's own,
     * then those that grant recorded in sysprotects.
     */
    private List<String[]> privileges(String owner, String table) throws SQLException {
        List<String[]> list = new ArrayList<>();
        for (String privilege : new String[] {"delete", "insert", "references", "select", "update"})
            list.add(new String[] {null, owner, owner, privilege, "YES"});
        try (PreparedStatement ps = engine.conn.prepareStatement(
                "select colname, grantor, grantee, action, grantable from dbo.sysprotects where owner = ? and name = ? order by grantee")) {
            ps.setString(1, owner);
            ps.setString(2, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    list.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)});
            }
        }
        return list;
    }

    private void tablePrivileges(DatabaseMetaData md, String table, String owner) throws SQLException {
        v("table_qualifier", "table_owner", "table_name", "grantor", "grantee", "privilege", "is_grantable");
        for (String[] t : tableList(md, table, owner))
            for (String[] p : privileges(t[0], t[1]))
                if (p[0] == null)
                    rows.add(new Object[] {engine.database, t[0], t[1], p[1], p[2], p[3].toUpperCase(Locale.ROOT), p[4]});
        rows.sort((a, b) -> (a[1] + "." + a[2] + "." + a[5]).compareTo(b[1] + "." + b[2] + "." + b[5]));
    }

    private void columnPrivileges(DatabaseMetaData md, String table, String owner, String column) throws SQLException {
        v("table_qualifier", "table_owner", "table_name", "column_name", "grantor", "grantee", "privilege", "is_grantable");
        for (String[] t : tableList(md, table, owner)) {
            List<String[]> privileges = privileges(t[0], t[1]);
            try (ResultSet rs = md.getColumns(null, t[0], t[1], null)) {
                while (rs.next())
                    if (like(rs.getString(4), column))
                        for (String[] p : privileges)
                            if ((p[0] == null || p[0].equalsIgnoreCase(rs.getString(4))) && Set.of("references", "select", "update").contains(p[3]))
                                rows.add(new Object[] {engine.database, t[0], t[1], rs.getString(4), p[1], p[2], p[3].toUpperCase(Locale.ROOT), p[4]});
            }
        }
        rows.sort((a, b) -> (a[1] + "." + a[2] + "." + a[3] + "." + a[6]).compareTo(b[1] + "." + b[2] + "." + b[3] + "." + b[6]));
    }
}
