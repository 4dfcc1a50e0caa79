// Stand-in for the TDS 5.0 database server: runs the SQL a client sends. It splits a batch into
// statements, handles the server's own statements (transactions, set options, use, procedures, exec,
// variables, print, raiserror) and hands every query, update and DDL statement to H2, whose rows,
// counts and errors go back as reply tokens.
package standin;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlEngine {

    static final int WORD = 0, QID = 1, BID = 2, STR = 3, NUM = 4, HEX = 5, VAR = 6, GLOBAL = 7, PARAM = 8, OP = 9;

    private static final Set<String> STARTS = Set.of("select", "insert", "update", "delete", "create", "drop", "alter",
        "exec", "execute", "set", "declare", "use", "begin", "commit", "rollback", "save", "print", "raiserror", "return",
        "truncate", "grant", "revoke", "if", "else", "while", "waitfor", "end", "merge");
    private static final Set<String> PASS = Set.of("select", "insert", "update", "delete", "create", "drop", "alter",
        "truncate", "merge", "with", "values", "call", "explain", "show", "comment", "analyze");
    private static final Map<String, String[]> WHO = Map.of("user_name", new String[] {"sysusers", "name", "uid"},
        "user_id", new String[] {"sysusers", "uid", "name"}, "suser_name", new String[] {"syslogins", "name", "suid"},
        "suser_id", new String[] {"syslogins", "suid", "name"}, "db_name", new String[] {"sysdatabases", "name", "dbid"});
    /**
     * datetime becomes TIMESTAMP(3), which keeps any millisecond, while the server rounds datetime
     * values to steps of 1/300 second.
     */
    private static final Map<String, String> TYPES = Map.of("text", "CLOB", "unitext", "CLOB(1073741823)", "unichar", "NCHAR",
        "univarchar", "NVARCHAR", "datetime", "TIMESTAMP(3)", "smalldatetime", "\"smalldatetime\"", "bigdatetime",
        "TIMESTAMP(6)", "bigtime", "TIME(6)", "sysname", "VARCHAR(30)", "longsysname", "VARCHAR(255)");

    static final class Tok {
        final int kind;
        final String text;
        final int start, end;
        final boolean space;
        final String src;

        Tok(int kind, String text, int start, int end, boolean space, String src) {
            this.src = src;
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.end = end;
            this.space = space;
        }

        String lower() {
            return text.toLowerCase(Locale.ROOT);
        }

        boolean is(String s) {
            return (kind == WORD || kind == OP) && text.equalsIgnoreCase(s);
        }
    }

    /** A variable or parameter value and the SQL type it is cast to when it is used. */
    static final class Var {
        Object value;
        String type;

        Var(Object value, String type) {
            this.value = value;
            this.type = type;
        }
    }

    /** The state of one batch or one procedure run. */
    static final class Ctx {
        final Map<String, Var> vars = new HashMap<>();
        List<Var> positional = new ArrayList<>();
        int next;
        int depth;
        String proc;
        Integer status;
        boolean returned;
    }

    /** An error server message with its number and severity. */
    static final class Fail extends SQLException {
        private static final long serialVersionUID = 1L;
        final int severity;

        Fail(int number, int severity, String message) {
            super(message, "ZZZZZ", number);
            this.severity = severity;
        }
    }

    /** Ends the batch; the error reply is already written. */
    static final class Abort extends Exception {
        private static final long serialVersionUID = 1L;
        Abort() {
            super(null, null, false, false);
        }
    }

    final TdsSession session;
    final TdsServer server;
    Connection conn;
    final Catalog catalog;
    final int spid;
    final int suid, uid;
    final String userName;
    String database = "master";
    private boolean quoted, chained, nocount, fmtonly;
    private int rowcount, trancount, lastCount, lastError, isolation = 1;
    private String tranName;
    private BigDecimal identity = BigDecimal.ZERO;
    private final Map<String, Savepoint> savepoints = new HashMap<>();
    private final Map<String, String> dynamics = new HashMap<>();
    private final Map<String, int[]> typeCache = new HashMap<>();
    private volatile Statement running;
    BulkCopy bulk;

    SqlEngine(TdsSession session) throws SQLException {
        this.session = session;
        this.server = session.server;
        this.conn = server.connect();
        this.catalog = new Catalog(this);
        this.spid = server.spids.incrementAndGet();
        try (PreparedStatement ps = conn.prepareStatement(
                "select u.suid, u.uid, u.name from dbo.syslogins l join dbo.sysusers u on u.suid = l.suid where l.name = ?")) {
            ps.setString(1, session.user);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                suid = rs.getInt(1);
                uid = rs.getInt(2);
                userName = rs.getString(3);
            }
        }
    }

    void close() {
        try {
            conn.close();
        } catch (SQLException e) {
            // the database is closed already
        }
    }

    void cancel() {
        Statement s = running;
        if (s != null)
            try {
                s.cancel();
            } catch (SQLException e) {
                // the statement has finished
            }
    }

    /**
     * Only option 35 changes anything here, by setting the quoted flag; every other option a
     * client sends is ignored, while the server acts on the options a client sets.
     */
    void option(int option, boolean on) {
        if (option == 35)
            quoted = on;
    }

    // ---------------------------------------------------------------- requests

    void language(String sql, List<TdsSession.Param> params, TdsOut o) {
        Ctx ctx = new Ctx();
        List<Tok> toks = lex(sql);
        if (params != null)
            bind(ctx, toks, params);
        run(toks, ctx, o);
    }

    void rpc(String name, List<TdsSession.Param> params, TdsOut o) {
        Ctx ctx = new Ctx();
        List<Arg> args = new ArrayList<>();
        for (TdsSession.Param p : params) {
            Arg a = new Arg();
            a.name = p.name == null || p.name.isEmpty() ? null : p.name.toLowerCase(Locale.ROOT);
            a.var = new Var(p.value, p.sqlType);
            a.output = p.output;
            args.add(a);
        }
        try {
            List<Tok> t = lex(name);
            exec(procName(t, 0, t.size()), args, null, ctx, o);
        } catch (SQLException e) {
            error(o, e, ctx);
            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
        } catch (Abort e) {
            // the error is written
        }
    }

    void dynamic(int type, String id, String text, List<TdsSession.Param> params, TdsOut o) {
        switch (type) {
            case 0x01: { // prepare: "create proc NAME as SQL"
                List<Tok> t = lex(text);
                String sql = text;
                if (t.size() > 3 && t.get(0).is("create") && (t.get(1).is("proc") || t.get(1).is("procedure"))) {
                    int as = 2;
                    while (as < t.size() && !t.get(as).is("as"))
                        as++;
                    if (id.isEmpty())
                        id = t.get(2).text;
                    sql = as + 1 < t.size() ? text.substring(t.get(as + 1).start) : "";
                    // a procedure body cannot create views, procedures, triggers, defaults or rules
                    if (as + 2 < t.size() && t.get(as + 1).is("create")
                            && t.get(as + 2).lower().matches("view|proc|procedure|trigger|default|rule")) {
                        o.eed(111, 15, "ZZZZZ", "CREATE " + t.get(as + 2).text.toUpperCase(Locale.ROOT)
                                + " must be the first command in a query batch.", null, 0);
                        o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                        return;
                    }
                }
                List<TdsOut.Col> described;
                try {
                    described = describe(sql, o);
                } catch (SQLException e) {
                    error(o, e, new Ctx());
                    o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                    return;
                }
                dynamics.put(id.toLowerCase(Locale.ROOT), sql);
                o.dynamicAck(id);
                if (described != null && !described.isEmpty())
                    o.paramFmt(described, false);
                o.done(TdsOut.DONE, 0, 0);
                return;
            }
            case 0x02:
            case 0x08: { // execute, execute immediately
                String sql = type == 0x08 ? text : dynamics.get(id.toLowerCase(Locale.ROOT));
                if (sql == null) {
                    o.eed(3811, 16, "ZZZZZ", "The dynamic statement '" + id + "' is not prepared.", null, 0);
                    o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                    return;
                }
                Ctx ctx = new Ctx();
                List<Tok> toks = lex(sql);
                for (TdsSession.Param p : params)
                    ctx.positional.add(new Var(p.value, p.sqlType));
                run(toks, ctx, o);
                return;
            }
            case 0x04: // deallocate
                dynamics.remove(id.toLowerCase(Locale.ROOT));
                o.dynamicAck(id);
                o.done(TdsOut.DONE, 0, 0);
                return;
            default:
                o.dynamicAck(id);
                o.done(TdsOut.DONE, 0, 0);
        }
    }

    /** Prepares a dynamic statement in H2 and describes its parameters, or null when they are not known. */
    private List<TdsOut.Col> describe(String sql, TdsOut o) throws SQLException {
        List<Tok> t = lex(sql);
        List<int[]> st = split(t);
        if (st.size() != 1 || t.isEmpty() || t.get(0).kind != WORD)
            return null;
        String first = t.get(0).lower();
        if (!first.equals("select") && !first.equals("insert") && !first.equals("update") && !first.equals("delete"))
            return null;
        String text = render(t, 0, t.size(), null, null, true);
        List<TdsOut.Col> cols = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(text)) {
            ParameterMetaData pm = ps.getParameterMetaData();
            for (int i = 1; i <= pm.getParameterCount(); i++) {
                int type = pm.getParameterType(i);
                if (type == Types.NULL || type == Types.OTHER || (type == Types.VARCHAR && pm.getPrecision(i) == 0))
                    return null;
                cols.add(o.col("", type, pm.getPrecision(i), pm.getScale(i), true));
            }
        }
        return cols;
    }

    /** Binds the parameters of a language request: by name, or in the order their @pN markers appear. */
    private static void bind(Ctx ctx, List<Tok> toks, List<TdsSession.Param> params) {
        List<String> markers = new ArrayList<>();
        for (Tok k : toks)
            if (k.kind == VAR && k.lower().matches("@p\\d+") && !markers.contains(k.lower()))
                markers.add(k.lower());
        int n = 0;
        for (TdsSession.Param p : params) {
            Var v = new Var(p.value, p.sqlType);
            if (p.name != null && !p.name.isEmpty())
                ctx.vars.put(p.name.toLowerCase(Locale.ROOT), v);
            else if (n < markers.size())
                ctx.vars.put(markers.get(n++), v);
            ctx.positional.add(v);
        }
    }

    // ---------------------------------------------------------------- batches and control flow

    private void run(List<Tok> toks, Ctx ctx, TdsOut o) {
        List<int[]> st = split(toks);
        try {
            for (int i = 0; i < st.size() && !ctx.returned; )
                i = unit(toks, st, i, ctx, o, true);
        } catch (Abort e) {
            // the error reply is written
        }
    }

    private static String word(List<Tok> t, int[] s, int k) {
        return s[0] + k < s[1] && t.get(s[0] + k).kind == WORD ? t.get(s[0] + k).lower() : "";
    }

    /** Runs (or, with run false, skips) one statement or block, and returns the index after it. */
    private int unit(List<Tok> t, List<int[]> st, int i, Ctx ctx, TdsOut o, boolean run) throws Abort {
        if (i >= st.size())
            return i;
        int[] s = st.get(i);
        String w = word(t, s, 0);
        if (w.equals("begin") && s[1] - s[0] == 1) {
            int j = i + 1;
            while (j < st.size() && !word(t, st.get(j), 0).equals("end"))
                j = unit(t, st, j, ctx, o, run && !ctx.returned);
            return j + 1;
        }
        if (w.equals("if")) {
            boolean taken = run && truth(t, s[0] + 1, s[1], ctx, o);
            int j = unit(t, st, i + 1, ctx, o, taken);
            if (j < st.size() && word(t, st.get(j), 0).equals("else") && st.get(j)[1] - st.get(j)[0] == 1)
                j = unit(t, st, j + 1, ctx, o, run && !taken && !ctx.returned);
            return j;
        }
        // The server's break, continue and goto have no handling here. Such a word is not in
        // STARTS, so statement hands it to execStatement as a procedure name, which fails with
        // 2812.
        if (w.equals("while")) {
            while (run && !ctx.returned && truth(t, s[0] + 1, s[1], ctx, o)) {
                unit(t, st, i + 1, ctx, o, true);
                if (session.cancelled)
                    throw new Abort();
            }
            return unit(t, st, i + 1, ctx, o, false);
        }
        if (run && !ctx.returned && !(w.equals("end") || w.equals("else")))
            statement(t, s[0], s[1], ctx, o, i == 0);
        return i + 1;
    }

    private boolean truth(List<Tok> t, int from, int to, Ctx ctx, TdsOut o) throws Abort {
        try {
            Object v = eval("case when " + render(t, from, to, ctx, null, false) + " then 1 else 0 end", ctx);
            return v != null && ((Number) v).intValue() == 1;
        } catch (SQLException e) {
            error(o, e, ctx);
            o.done(doneToken(ctx), TdsOut.ERROR, 0);
            throw new Abort();
        }
    }

    private static int doneToken(Ctx ctx) {
        return ctx.depth > 0 ? TdsOut.DONEINPROC : TdsOut.DONE;
    }

    // ---------------------------------------------------------------- one statement

    private void statement(List<Tok> t, int from, int to, Ctx ctx, TdsOut o, boolean firstInBatch) throws Abort {
        if (session.cancelled)
            throw new Abort();
        String w = t.get(from).kind == WORD ? t.get(from).lower() : "";
        String w2 = from + 1 < to && t.get(from + 1).kind == WORD ? t.get(from + 1).lower() : "";
        int done = doneToken(ctx);
        try {
            lastError = 0;
            switch (w) {
                case "select":
                    if (from + 2 < to && t.get(from + 1).kind == VAR && t.get(from + 2).is("="))
                        assign(t, from + 1, to, ctx);
                    else {
                        query(render(t, from, to, ctx, binds(ctx), false), ctx, o, true);
                        return;
                    }
                    break;
                case "insert":
                    if (w2.equals("bulk")) {
                        bulk = BulkCopy.start(this, render(t, from + 2, to, ctx, binds(ctx), false), o);
                        o.done(done, TdsOut.MORE | TdsOut.COUNT, bulk.cols.size());
                        return;
                    }
                    query(render(t, from, to, ctx, binds(ctx), false), ctx, o, false);
                    return;
                case "update":
                    if (w2.equals("statistics") || w2.equals("index"))
                        break;
                    query(render(t, from, to, ctx, binds(ctx), false), ctx, o, false);
                    return;
                case "exec":
                case "execute":
                    execStatement(t, from + 1, to, ctx, o);
                    return;
                case "create":
                    if (w2.equals("proc") || w2.equals("procedure")) {
                        createProc(t, from, to);
                        break;
                    }
                    if (w2.equals("database")) {
                        createDatabase(t.get(from + 2).text);
                        break;
                    }
                    query(render(t, from, to, ctx, binds(ctx), true), ctx, o, false);
                    return;
                case "drop":
                    if (w2.equals("proc") || w2.equals("procedure")) {
                        for (int i = from + 2; i < to; i++)
                            if (t.get(i).kind != OP && !(i + 1 < to && t.get(i + 1).is(".")))
                                dropProc(t.get(i).text);
                        break;
                    }
                    if (w2.equals("database")) {
                        dropDatabase(t.get(from + 2).text);
                        break;
                    }
                    query(render(t, from, to, ctx, binds(ctx), false), ctx, o, false);
                    return;
                case "alter":
                case "declare":
                    if (w.equals("declare")) {
                        declare(t, from + 1, to, ctx);
                        break;
                    }
                    query(render(t, from, to, ctx, binds(ctx), true), ctx, o, false);
                    return;
                case "begin":
                    if (trancount == 0)
                        tranName = from + 2 < to ? t.get(from + 2).text : null;
                    begin();
                    break;
                case "commit":
                    if (!finishPrepared(t, from + 1, to, true))
                        commit();
                    break;
                case "prepare":
                    prepare();
                    break;
                case "rollback":
                    rollback(t, from + 1, to);
                    break;
                case "save":
                    save(t, from + 1, to);
                    break;
                case "set":
                    set(t, from + 1, to, ctx);
                    break;
                case "use":
                    use(t.get(from + 1).text, o);
                    break;
                case "print":
                    // The rest of the statement is evaluated as one H2 expression. The server's
                    // print also takes a format string with %n! placeholders and an argument list,
                    // which are not substituted here.
                    o.eed(0, 10, "ZZZZZ", String.valueOf(eval(render(t, from + 1, to, ctx, binds(ctx), false), ctx)), ctx.proc, 1);
                    break;
                case "raiserror":
                    raiserror(t, from + 1, to, ctx, o);
                    break;
                case "return":
                    ctx.status = from + 1 < to ? ((Number) eval(render(t, from + 1, to, ctx, binds(ctx), false), ctx)).intValue() : 0;
                    ctx.returned = true;
                    return;
                case "waitfor":
                    waitfor(t, from + 1, to, ctx);
                    break;
                case "grant":
                case "revoke":
                    grant(t, from, to);
                    break;
                case "dbcc":
                case "checkpoint":
                case "dump":
                case "load":
                case "reconfigure":
                    // These commands are accepted and do nothing here, while the server runs its
                    // consistency checks, checkpoints, dumps, loads and configuration changes.
                    break;
                default:
                    if (PASS.contains(w)) {
                        query(render(t, from, to, ctx, binds(ctx), false), ctx, o, false);
                        return;
                    }
                    if (firstInBatch || w.isEmpty() || !STARTS.contains(w)) {
                        execStatement(t, from, to, ctx, o);
                        return;
                    }
                    throw new Fail(102, 15, "Incorrect syntax near '" + t.get(from).text + "'.");
            }
            o.done(done, TdsOut.MORE, 0);
        } catch (SQLException e) {
            error(o, e, ctx);
            o.done(done, TdsOut.ERROR | TdsOut.MORE, 0);
            // Every error here ends the rest of the batch, and inside a procedure it ends the
            // calling batch as well. On the server, many errors, such as a duplicate key, end only
            // the statement, and the batch goes on.
            throw new Abort();
        }
    }

    private List<Object> binds(Ctx ctx) {
        return new ArrayList<>();
    }

    /** Runs one statement in H2 and writes its rows or its count. */
    private void query(String sql, Ctx ctx, TdsOut o, boolean select) throws SQLException, Abort {
        List<Object> args = pendingBinds;
        pendingBinds = null;
        String first = sql.trim().split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
        boolean counted = first.equals("insert") || first.equals("update") || first.equals("delete") || first.equals("merge") || select;
        int done = doneToken(ctx);
        if (fmtonly) {
            if (select)
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ResultSetMetaData md = ps.getMetaData();
                    if (md != null)
                        o.rowFmt(columns(md, o));
                }
            o.done(done, TdsOut.MORE, 0);
            return;
        }
        boolean insert = first.equals("insert");
        try (PreparedStatement ps = insert ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql)) {
            for (int i = 0; args != null && i < args.size(); i++)
                ps.setObject(i + 1, args.get(i));
            // setMaxRows limits only the rows a query returns. So here set rowcount does not limit
            // how many rows an insert, update or delete changes, as it does on the server.
            if (rowcount > 0)
                ps.setMaxRows(rowcount);
            running = ps;
            boolean rows = ps.execute();
            if (session.cancelled)
                throw new Abort();
            if (rows) {
                try (ResultSet rs = ps.getResultSet()) {
                    send(rs, ctx, o);
                }
                return;
            }
            int n = ps.getUpdateCount();
            lastCount = Math.max(n, 0);
            if (insert) {
                identity = BigDecimal.ZERO;
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next() && keys.getObject(1) instanceof Number)
                        identity = new BigDecimal(keys.getObject(1).toString());
                }
            }
            o.done(done, TdsOut.MORE | (counted && !nocount ? TdsOut.COUNT : 0), counted ? Math.max(n, 0) : 0);
        } finally {
            running = null;
        }
    }

    private List<Object> pendingBinds;

    private void send(ResultSet rs, Ctx ctx, TdsOut o) throws SQLException, Abort {
        List<TdsOut.Col> cols = columns(rs.getMetaData(), o);
        o.rowFmt(cols);
        int n = 0;
        Object[] row = new Object[cols.size()];
        while ((rowcount == 0 || n < rowcount) && rs.next()) {
            if (session.cancelled)
                throw new Abort();
            for (int i = 0; i < row.length; i++)
                row[i] = read(rs, i + 1, cols.get(i));
            o.row(cols, row);
            n++;
        }
        lastCount = n;
        o.done(doneToken(ctx), TdsOut.MORE | (nocount ? 0 : TdsOut.COUNT), n);
    }

    List<TdsOut.Col> columns(ResultSetMetaData md, TdsOut o) throws SQLException {
        List<TdsOut.Col> cols = new ArrayList<>();
        Map<String, Map<String, String>> tables = new HashMap<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String table = md.getSchemaName(i) + "." + md.getTableName(i);
            if (!md.getTableName(i).isEmpty() && !tables.containsKey(table))
                tables.put(table, domains(md.getSchemaName(i), md.getTableName(i)));
            TdsOut.Col c = o.col(md.getColumnLabel(i), md.getColumnType(i), md.getPrecision(i), md.getScale(i),
                md.isNullable(i) != ResultSetMetaData.columnNoNulls, tables.getOrDefault(table, Map.of()).get(md.getColumnName(i).toLowerCase(Locale.ROOT)));
            c.identity = md.isAutoIncrement(i);
            cols.add(c);
        }
        return cols;
    }

    /** The columns of a table that have one of the server's own types H2 keeps as domains: column name to type name. */
    Map<String, String> domains(String schema, String table) throws SQLException {
        Map<String, String> m = new HashMap<>();
        try (PreparedStatement ps = conn.prepareStatement("select COLUMN_NAME, DOMAIN_NAME from INFORMATION_SCHEMA.COLUMNS"
                + " where TABLE_SCHEMA = ? and TABLE_NAME = ? and DOMAIN_NAME is not null")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    m.put(rs.getString(1).toLowerCase(Locale.ROOT), rs.getString(2).replaceAll("\\(.*", ""));
            }
        }
        return m;
    }

    private static Object read(ResultSet rs, int i, TdsOut.Col c) throws SQLException {
        Object v;
        switch (c.jdbc) {
            case Types.DATE:
                v = rs.getObject(i, LocalDate.class);
                break;
            case Types.TIME:
                v = rs.getObject(i, LocalTime.class);
                break;
            case Types.TIMESTAMP:
                v = rs.getObject(i, LocalDateTime.class);
                break;
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                v = rs.getBytes(i);
                break;
            case Types.CLOB:
            case Types.NCLOB:
                v = rs.getString(i);
                break;
            default:
                v = plain(rs.getObject(i));
        }
        return rs.wasNull() ? null : v;
    }

    static Object plain(Object v) throws SQLException {
        if (v instanceof Clob)
            return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        if (v instanceof Blob)
            return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
        return v;
    }

    /** Evaluates one expression in H2. */
    private Object eval(String expr, Ctx ctx) throws SQLException {
        List<Object> args = pendingBinds;
        pendingBinds = null;
        try (PreparedStatement ps = conn.prepareStatement("select " + expr)) {
            int count = ps.getParameterMetaData().getParameterCount();
            for (int i = 0; args != null && i < args.size() && i < count; i++)
                ps.setObject(i + 1, args.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? plain(rs.getObject(1)) : null;
            }
        }
    }

    // ---------------------------------------------------------------- variables

    private void declare(List<Tok> t, int from, int to, Ctx ctx) throws SQLException {
        int i = from;
        while (i < to) {
            Tok name = t.get(i++);
            // Any declare that is not of a local variable fails with 7203 here, so declare cursor
            // is refused in a batch, while the server accepts it.
            if (name.kind != VAR)
                throw new Fail(7203, 16, "Cursors and table variables are not served by the stand-in server.");
            int start = i;
            int depth = 0;
            while (i < to && !(depth == 0 && t.get(i).is(","))) {
                if (t.get(i).is("("))
                    depth++;
                else if (t.get(i).is(")"))
                    depth--;
                i++;
            }
            ctx.vars.put(name.lower(), new Var(null, sqlType(t, start, i)));
            i++;
        }
    }

    /** The H2 type for a declared type, with the server's type names mapped. */
    private String sqlType(List<Tok> t, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            Tok k = t.get(i);
            String m = k.kind == WORD ? TYPES.get(k.lower()) : null;
            sb.append(k.space && sb.length() > 0 ? " " : "").append(m != null ? m : k.text);
        }
        return sb.toString();
    }

    /** select @a = expr, @b = expr [from ...] */
    private void assign(List<Tok> t, int from, int to, Ctx ctx) throws SQLException {
        List<String> targets = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        int i = from, depth = 0;
        while (i < to) {
            targets.add(t.get(i).lower());
            i += 2;
            int start = i;
            while (i < to) {
                Tok k = t.get(i);
                if (k.is("("))
                    depth++;
                else if (k.is(")"))
                    depth--;
                else if (depth == 0 && (k.is(",") || (k.kind == WORD && Set.of("from", "where", "group", "order", "having", "union").contains(k.lower()))))
                    break;
                i++;
            }
            sql.append(sql.length() > 0 ? ", " : "").append(render(t, start, i, ctx, args, false));
            if (i < to && t.get(i).is(","))
                i++;
            else
                break;
        }
        sql.append(' ').append(render(t, i, to, ctx, args, false));
        pendingBinds = args;
        try (PreparedStatement ps = conn.prepareStatement("select " + sql)) {
            for (int k = 0; k < args.size(); k++)
                ps.setObject(k + 1, args.get(k));
            pendingBinds = null;
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    for (int k = 0; k < targets.size(); k++)
                        variable(ctx, targets.get(k)).value = plain(rs.getObject(k + 1));
            }
        }
    }

    private static Var variable(Ctx ctx, String name) throws Fail {
        Var v = ctx.vars.get(name);
        if (v == null)
            throw new Fail(137, 15, "Must declare variable '" + name + "'.");
        return v;
    }

    // ---------------------------------------------------------------- set, use, transactions

    private void set(List<Tok> t, int from, int to, Ctx ctx) throws SQLException {
        if (from >= to)
            return;
        Tok k = t.get(from);
        if (k.kind == VAR) {
            Var v = variable(ctx, k.lower());
            v.value = eval(render(t, from + 2, to, ctx, binds(ctx), false), ctx);
            return;
        }
        String option = k.lower();
        String arg = from + 1 < to ? t.get(from + 1).lower() : "";
        boolean on = arg.equals("on");
        switch (option) {
            case "chained":
                if (trancount > 0 && on != chained)
                    throw new Fail(226, 16, "SET CHAINED command not allowed within multi-statement transaction.");
                chained = on;
                // Chained mode only turns off H2's autocommit. @@trancount stays 0 until an
                // explicit begin, while the server counts the transaction that it opens implicitly
                // in chained mode.
                conn.setAutoCommit(!on);
                break;
            case "quoted_identifier":
                quoted = on;
                break;
            case "nocount":
                nocount = on;
                break;
            case "fmtonly":
                fmtonly = on;
                break;
            case "rowcount":
                rowcount = ((Number) eval(render(t, from + 1, to, ctx, binds(ctx), false), ctx)).intValue();
                break;
            case "transaction": {
                StringBuilder level = new StringBuilder();
                for (int i = from + 3; i < to; i++)
                    level.append(t.get(i).lower()).append(' ');
                String l = level.toString().trim();
                int iso = l.equals("read uncommitted") || l.equals("0") ? Connection.TRANSACTION_READ_UNCOMMITTED
                    : l.equals("read committed") || l.equals("1") ? Connection.TRANSACTION_READ_COMMITTED
                    : l.equals("repeatable read") || l.equals("2") ? Connection.TRANSACTION_REPEATABLE_READ
                    : l.equals("serializable") || l.equals("3") ? Connection.TRANSACTION_SERIALIZABLE : -1;
                if (iso < 0)
                    throw new Fail(102, 15, "Incorrect syntax near 'level'.");
                conn.setTransactionIsolation(iso);
                isolation = Integer.numberOfTrailingZeros(iso);
                break;
            }
            // Any other option, such as textsize, datefirst or ansinull, is accepted and has no
            // effect here, while the server applies it.
            default:
                break;
        }
    }

    private void use(String name, TdsOut o) throws SQLException {
        String db = null;
        for (String d : server.databases)
            if (d.equalsIgnoreCase(name))
                db = d;
        if (db == null)
            throw new Fail(911, 11, "Attempt to locate entry in sysdatabases for database '" + name
                + "' by name failed - no entry found under that name. Make sure that name is entered properly.");
        o.envChange(1, db, database);
        o.eed(5701, 10, "ZZZZZ", "Changed database context to '" + db + "'.", null, 1);
        // Only the name and the replies change here. Queries still run on the same H2 connection,
        // and render drops database prefixes, so every database sees the same tables. On the
        // server, each database has its own objects.
        database = db;
    }

    private void createDatabase(String name) throws SQLException {
        if (!server.databases.add(name.toLowerCase(Locale.ROOT)))
            throw new Fail(1801, 16, "Database '" + name + "' already exists.");
        // Creating a database only records its name and a sysdatabases row here. Unlike on the
        // server, no storage or objects of its own come with it.
        try (PreparedStatement ps = conn.prepareStatement("insert into dbo.sysdatabases values (?, ?)")) {
            ps.setString(1, name.toLowerCase(Locale.ROOT));
            ps.setInt(2, server.databases.size());
            ps.executeUpdate();
        }
    }

    private void dropDatabase(String name) throws SQLException {
        // Dropping a database removes only its name and its sysdatabases row here. Tables created
        // while it was current stay, because they were never kept apart from the others.
        if (!server.databases.remove(name.toLowerCase(Locale.ROOT)))
            throw new Fail(3701, 11, "Cannot drop the database '" + name + "', because it doesn't exist in the system catalogs.");
        try (PreparedStatement ps = conn.prepareStatement("delete from dbo.sysdatabases where name = ?")) {
            ps.setString(1, name.toLowerCase(Locale.ROOT));
            ps.executeUpdate();
        }
    }

    private void begin() throws SQLException {
        if (trancount == 0)
            conn.setAutoCommit(false);
        trancount++;
    }

    private void commit() throws SQLException {
        if (trancount > 1) {
            trancount--;
            return;
        }
        if (!conn.getAutoCommit())
            conn.commit();
        trancount = 0;
        savepoints.clear();
        if (!chained)
            conn.setAutoCommit(true);
    }

    private void rollback(List<Tok> t, int from, int to) throws SQLException {
        if (from < to && (t.get(from).is("tran") || t.get(from).is("transaction") || t.get(from).is("work")))
            from++;
        if (from < to) {
            Savepoint sp = savepoints.get(t.get(from).lower());
            if (sp != null) {
                conn.rollback(sp);
                return;
            }
        }
        if (finishPrepared(t, from, to, false))
            return;
        if (from < to && !t.get(from).text.equals(tranName))
            throw new Fail(6401, 16, "Cannot rollback " + t.get(from).text + " - no transaction or savepoint of that name found.");
        if (!conn.getAutoCommit())
            conn.rollback();
        trancount = 0;
        savepoints.clear();
        if (!chained)
            conn.setAutoCommit(true);
    }

    /**
     * Prepares the current transaction for a two-phase commit: H2 prepares it under the name it began
     * with and keeps it in doubt, and the session goes on with a new H2 connection.
     */
    private void prepare() throws SQLException {
        if (trancount == 0 || tranName == null)
            throw new Fail(3902, 16, "The PREPARE TRANSACTION request has no corresponding named BEGIN TRANSACTION.");
        try (Statement s = conn.createStatement()) {
            s.execute("prepare commit \"" + tranName.replace("\"", "\"\"") + "\"");
        }
        server.prepared.put(tranName, conn);
        Connection next = server.connect();
        next.setTransactionIsolation(conn.getTransactionIsolation());
        next.setAutoCommit(!chained);
        conn = next;
        trancount = 0;
        tranName = null;
        savepoints.clear();
    }

    /**
     * Commits or rolls back the prepared transaction that the name after COMMIT/ROLLBACK [TRAN]
     * gives, or says false when there is none; a name that is neither prepared nor current is an
     * error when no transaction is open.
     */
    private boolean finishPrepared(List<Tok> t, int from, int to, boolean commit) throws SQLException {
        if (from < to && (t.get(from).is("tran") || t.get(from).is("transaction") || t.get(from).is("work")))
            from++;
        if (from >= to || (trancount > 0 && t.get(from).text.equals(tranName)))
            return false;
        Connection p = server.prepared.remove(t.get(from).text);
        if (p == null) {
            if (trancount > 0)
                return false;
            throw commit ? new Fail(3902, 16, "The COMMIT TRANSACTION request has no corresponding BEGIN TRANSACTION.")
                : new Fail(3903, 16, "The ROLLBACK TRANSACTION request has no corresponding BEGIN TRANSACTION.");
        }
        try {
            if (commit)
                p.commit();
            else
                p.rollback();
        } finally {
            p.close();
        }
        return true;
    }

    private void save(List<Tok> t, int from, int to) throws SQLException {
        if (from < to && (t.get(from).is("tran") || t.get(from).is("transaction")))
            from++;
        if (from >= to)
            throw new Fail(102, 15, "Incorrect syntax near 'save'.");
        if (conn.getAutoCommit())
            throw new Fail(628, 16, "SAVE TRANSACTION is only allowed within a transaction.");
        String name = t.get(from).lower();
        savepoints.put(name, conn.setSavepoint(name));
    }

    /**
     * grant {all [privileges] | privilege [(columns)], ...} on table [(columns)] to {public | user}, ... [with grant option],
     * revoke [grant option for] ... from ...: the table privileges go to sysprotects; other grants (of commands, of
     * procedures, of roles) are taken as they are.
     */
    private void grant(List<Tok> t, int from, int to) throws SQLException {
        boolean grant = t.get(from).is("grant"), option = false;
        int i = from + 1;
        boolean optionOnly = !grant && i + 2 < to && t.get(i).is("grant") && t.get(i + 1).is("option") && t.get(i + 2).is("for");
        if (optionOnly)
            i += 3;
        List<String> actions = new ArrayList<>(), columns = new ArrayList<>(), grantees = new ArrayList<>();
        String table = null;
        int part = 0, depth = 0;
        for (; i < to && !t.get(i).is("cascade"); i++) {
            Tok k = t.get(i);
            if (k.is("("))
                depth++;
            else if (k.is(")"))
                depth--;
            else if (k.is("with"))
                option = true;
            else if (k.kind == OP || option)
                continue;
            else if (part == 0 && k.is("on"))
                part = 1;
            else if (part == 1 && (k.is("to") || k.is("from")))
                part = 2;
            else if (depth > 0)
                columns.add(k.text);
            else if (part == 0 && k.is("all"))
                actions.addAll(List.of("delete", "insert", "references", "select", "update"));
            else if (part == 0 && Set.of("delete", "insert", "references", "select", "update").contains(k.lower()))
                actions.add(k.lower());
            else if (part == 1)
                table = k.text;
            else if (part == 2)
                grantees.add(k.text);
        }
        String owner = null;
        if (table != null)
            try (PreparedStatement ps = conn.prepareStatement("select TABLE_SCHEMA, TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_NAME = ?")) {
                ps.setString(1, table);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        owner = rs.getString(1);
                        table = rs.getString(2);
                    }
                }
            }
        // Grants of commands, of procedures or of roles are taken without effect here and leave
        // sysprotects unchanged. The server records these grants as well.
        if (actions.isEmpty() || table == null || (owner == null && server.procedures.containsKey(table.toLowerCase(Locale.ROOT))))
            return;
        if (owner == null)
            throw new Fail(208, 16, table + " not found. Specify owner.objectname or use sp_help to check whether the object exists (sp_help may produce lots of output).");
        if (columns.isEmpty())
            columns.add(null);
        try (PreparedStatement drop = conn.prepareStatement(optionOnly ? "update dbo.sysprotects set grantable = 'NO' where owner = ? and name = ?"
                + " and grantee = ? and action = ? and (colname = ? or ? is null)" : "delete from dbo.sysprotects where owner = ? and name = ?"
                + " and grantee = ? and action = ? and (colname = ? or ? is null" + (grant ? " and colname is null)" : ")"));
             PreparedStatement add = conn.prepareStatement("insert into dbo.sysprotects values (?, ?, ?, ?, ?, ?, ?)")) {
            for (String grantee : grantees)
                for (String action : actions)
                    for (String column : columns) {
                        drop.setString(1, owner);
                        drop.setString(2, table);
                        drop.setString(3, grantee);
                        drop.setString(4, action);
                        drop.setString(5, column);
                        drop.setString(6, column);
                        drop.executeUpdate();
                        if (!grant)
                            continue;
                        add.setString(1, owner);
                        add.setString(2, table);
                        add.setString(3, column);
                        add.setString(4, grantee);
                        add.setString(5, userName);
                        add.setString(6, action);
                        add.setString(7, option ? "YES" : "NO");
                        add.executeUpdate();
                    }
        }
    }

    private void raiserror(List<Tok> t, int from, int to, Ctx ctx, TdsOut o) throws SQLException {
        int number = 50000, severity = 16;
        String message;
        if (from < to && t.get(from).is("(")) {
            List<Object> args = new ArrayList<>();
            String text = render(t, from + 1, to - 1, ctx, args, false);
            pendingBinds = args;
            Object first = eval(text.split(",")[0], ctx);
            message = String.valueOf(first);
        } else {
            number = Integer.parseInt(t.get(from).text);
            int i = from + 1;
            if (i < to && t.get(i).is(","))
                i++;
            int end = i;
            // Anything after the message's closing comma is skipped. On the server, these
            // arguments fill the message's %n! placeholders.
            while (end < to && !t.get(end).is(","))
                end++;
            message = i < end ? String.valueOf(eval(render(t, i, end, ctx, binds(ctx), false), ctx)) : "";
        }
        lastError = number;
        o.eed(number, severity, "ZZZZZ", message, ctx.proc, 1);
    }

    private void waitfor(List<Tok> t, int from, int to, Ctx ctx) throws SQLException, Abort {
        // Only waitfor delay waits here. waitfor time and the other waitfor forms return at once,
        // while the server waits for the clock time or the event.
        if (from + 1 >= to || !t.get(from).is("delay"))
            return;
        String text = String.valueOf(eval(render(t, from + 1, to, ctx, binds(ctx), false), ctx));
        LocalTime delay = LocalTime.parse(text.length() == 5 ? text + ":00" : text);
        long end = System.currentTimeMillis() + delay.toNanoOfDay() / 1_000_000;
        while (System.currentTimeMillis() < end) {
            if (session.cancelled)
                throw new Abort();
            try {
                Thread.sleep(Math.min(20, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                throw new Abort();
            }
        }
    }

    // ---------------------------------------------------------------- procedures

    static final class Arg {
        String name;
        Var var;
        boolean output;
        boolean deflt;
    }

    private static String procName(List<Tok> t, int from, int to) {
        String name = "";
        for (int i = from; i < to; i++) {
            Tok k = t.get(i);
            if (k.is(";"))
                break;
            if (k.kind == WORD || k.kind == QID || k.kind == BID)
                name = k.text;
        }
        // Names lose their owner, database and group number here and are lowercased, so dbo.Proc
        // and proc name one procedure. The server, with its default binary sort order, tells names
        // that differ in case apart.
        return name.toLowerCase(Locale.ROOT);
    }

    /** exec [@status =] name args */
    private void execStatement(List<Tok> t, int from, int to, Ctx ctx, TdsOut o) throws SQLException, Abort {
        String statusVar = null;
        if (from + 1 < to && t.get(from).kind == VAR && t.get(from + 1).is("=")) {
            statusVar = t.get(from).lower();
            from += 2;
        }
        int i = from;
        while (i < to && (t.get(i).kind == WORD || t.get(i).kind == QID || t.get(i).kind == BID || t.get(i).is(".")
            || t.get(i).is(";") || (t.get(i).kind == NUM && i > from && t.get(i - 1).is(";")))) {
            if (i > from && t.get(i).space && !t.get(i - 1).is(".") && !t.get(i).is(".") && !t.get(i - 1).is(";"))
                break;
            i++;
        }
        String name = procName(t, from, i);
        if (!Catalog.serves(name) && !server.procedures.containsKey(name))
            throw new Fail(2812, 16, "Stored procedure '" + name + "' not found. Specify owner.objectname or use sp_help to check whether the object exists (sp_help may produce lots of output).");
        List<Arg> args = new ArrayList<>();
        while (i < to) {
            int start = i, depth = 0;
            while (i < to && !(depth == 0 && t.get(i).is(","))) {
                if (t.get(i).is("("))
                    depth++;
                else if (t.get(i).is(")"))
                    depth--;
                i++;
            }
            args.add(arg(t, start, i, ctx));
            i++;
        }
        int status = exec(name, args, statusVar, ctx, o);
        if (statusVar != null)
            variable(ctx, statusVar).value = status;
    }

    private Arg arg(List<Tok> t, int from, int to, Ctx ctx) throws SQLException {
        Arg a = new Arg();
        if (from + 1 < to && t.get(from).kind == VAR && t.get(from + 1).is("=")) {
            a.name = t.get(from).lower();
            from += 2;
        }
        if (to > from && (t.get(to - 1).is("output") || t.get(to - 1).is("out"))) {
            a.output = true;
            to--;
        }
        Tok k = t.get(from);
        if (to - from == 1 && k.kind == VAR)
            a.var = variable(ctx, k.lower());
        else if (to - from == 1 && k.kind == PARAM)
            a.var = ctx.positional.get(ctx.next++);
        else if (to - from == 1 && k.is("default"))
            a.deflt = true;
        else if (to - from == 1 && (k.kind == WORD && !k.is("null") || k.kind == QID || k.kind == BID))
            a.var = new Var(k.text, null);
        else {
            List<Object> args = new ArrayList<>();
            String expr = render(t, from, to, ctx, args, false);
            pendingBinds = args;
            a.var = new Var(eval(expr, ctx), null);
        }
        return a;
    }

    /** Runs a procedure of the server's catalog or one kept by the stand-in, and returns its status. */
    private int exec(String name, List<Arg> args, String statusVar, Ctx ctx, TdsOut o) throws SQLException, Abort {
        int status;
        List<TdsOut.Col> outCols = new ArrayList<>();
        List<Object> outValues = new ArrayList<>();
        if (Catalog.serves(name)) {
            List<String> strings = new ArrayList<>();
            for (Arg a : args)
                strings.add(a.var == null || a.var.value == null ? null : a.var.value.toString());
            catalog.call(name, strings, o, TdsOut.DONEINPROC);
            // The status is always 0 here, whatever the catalog call wrote, while the server's
            // system procedures return a nonzero status when they fail.
            status = 0;
        } else {
            TdsServer.Procedure p = server.procedures.get(name);
            if (p == null)
                throw new Fail(2812, 16, "Stored procedure '" + name + "' not found. Specify owner.objectname or use sp_help to check whether the object exists (sp_help may produce lots of output).");
            Ctx inner = new Ctx();
            inner.depth = ctx.depth + 1;
            inner.proc = p.name;
            if (inner.depth > 16)
                throw new Fail(217, 16, "Maximum stored procedure nesting level exceeded (limit 16).");
            Map<String, Arg> outputs = new HashMap<>();
            int position = 0;
            for (Arg a : args) {
                String[] decl = null;
                if (a.name != null) {
                    for (String[] d : p.params)
                        if (d[0].equalsIgnoreCase(a.name))
                            decl = d;
                } else if (position < p.params.size())
                    decl = p.params.get(position++);
                if (decl == null)
                    throw new Fail(8144, 16, "Procedure " + p.name + " has too many arguments specified.");
                if (!a.deflt)
                    inner.vars.put(decl[0].toLowerCase(Locale.ROOT), new Var(a.var.value, decl[1]));
                if (a.output && decl[3] != null)
                    outputs.put(decl[0].toLowerCase(Locale.ROOT), a);
            }
            for (String[] d : p.params)
                if (!inner.vars.containsKey(d[0].toLowerCase(Locale.ROOT))) {
                    if (d[2] == null && d[3] == null)
                        throw new Fail(201, 16, "Procedure " + p.name + " expects parameter " + d[0] + ", which was not supplied.");
                    inner.vars.put(d[0].toLowerCase(Locale.ROOT), new Var(d[2] == null ? null : eval(d[2], inner), d[1]));
                }
            run2(lex(p.body), inner, o);
            status = inner.status == null ? 0 : inner.status;
            for (String[] d : p.params) {
                Arg a = outputs.get(d[0].toLowerCase(Locale.ROOT));
                if (a == null)
                    continue;
                Object value = inner.vars.get(d[0].toLowerCase(Locale.ROOT)).value;
                if (a.var != null)
                    a.var.value = value;
                int[] type = typeOf(d[1]);
                outCols.add(o.col(d[0], type[0], type[1], type[2], true));
                outValues.add(value);
            }
        }
        if (ctx.depth == 0) {
            o.returnStatus(status);
            if (!outCols.isEmpty()) {
                o.paramFmt(outCols, true);
                o.params(outCols, outValues.toArray());
            }
            o.done(TdsOut.DONEPROC, TdsOut.MORE, 0);
        }
        return status;
    }

    private void run2(List<Tok> toks, Ctx ctx, TdsOut o) throws Abort {
        List<int[]> st = split(toks);
        for (int i = 0; i < st.size() && !ctx.returned; )
            i = unit(toks, st, i, ctx, o, true);
    }

    int[] typeOfPublic(String type) throws SQLException {
        return typeOf(type);
    }

    /** The JDBC type, precision and scale H2 gives a declared type. */
    private int[] typeOf(String type) throws SQLException {
        int[] r = typeCache.get(type);
        if (r == null) {
            try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select cast(null as " + type + ")")) {
                ResultSetMetaData md = rs.getMetaData();
                r = new int[] {md.getColumnType(1), md.getPrecision(1), md.getScale(1)};
            }
            typeCache.put(type, r);
        }
        return r;
    }

    /** create proc[edure] [owner.]name [(] @p type [= default] [output], ... [)] [with recompile] as body */
    private void createProc(List<Tok> t, int from, int to) throws SQLException {
        int i = from + 2;
        String name = "";
        while (i < to && !t.get(i).is("as") && !t.get(i).is("(") && t.get(i).kind != VAR && !t.get(i).is("with")) {
            if (t.get(i).kind == WORD || t.get(i).kind == QID || t.get(i).kind == BID)
                name = t.get(i).lower();
            // A ;n group number is stepped over, so name;2 creates the same procedure as name. The
            // server keeps numbered procedures of one group apart.
            if (t.get(i).is(";"))
                i++;
            i++;
        }
        List<String[]> params = new ArrayList<>();
        while (i < to && !t.get(i).is("as") && !t.get(i).is("with")) {
            Tok k = t.get(i);
            if (k.kind != VAR) {
                i++;
                continue;
            }
            int start = ++i, depth = 0;
            String deflt = null, out = null;
            int typeEnd = -1;
            while (i < to) {
                Tok x = t.get(i);
                if (x.is("("))
                    depth++;
                else if (x.is(")") && --depth < 0)
                    break;
                if (depth == 0 && (x.is(",") || x.is("as") || x.is("with") || x.kind == VAR))
                    break;
                if (depth == 0 && (x.is("output") || x.is("out"))) {
                    out = "out";
                    if (typeEnd < 0)
                        typeEnd = i;
                } else if (depth == 0 && x.is("=")) {
                    typeEnd = typeEnd < 0 ? i : typeEnd;
                    int d = i + 1;
                    while (d < to && !t.get(d).is(",") && !t.get(d).is("as") && !t.get(d).is("output") && !t.get(d).is("out")
                        && !t.get(d).is(")") && t.get(d).kind != VAR)
                        d++;
                    deflt = render(t, i + 1, d, new Ctx(), null, false);
                    i = d - 1;
                }
                i++;
            }
            params.add(new String[] {k.text, sqlType(t, start, typeEnd < 0 ? i : typeEnd), deflt, out});
            if (i < to && t.get(i).is(")"))
                i++;
        }
        while (i < to && !t.get(i).is("as"))
            i++;
        if (i >= to)
            throw new Fail(102, 15, "Incorrect syntax near '" + name + "'.");
        String src = source(t, from, to);
        String body = i + 1 < to ? src.substring(t.get(i + 1).start - t.get(from).start) : "";
        if (server.procedures.containsKey(name))
            throw new Fail(2714, 16, "There is already an object named '" + name + "' in the database.");
        int id = server.objectIds.incrementAndGet();
        server.procedures.put(name, new TdsServer.Procedure(name, src, body, params, id));
        try (PreparedStatement ps = conn.prepareStatement("insert into dbo.sysobjects values (?, ?, 1, 'P', localtimestamp)")) {
            ps.setInt(1, id);
            ps.setString(2, name);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = conn.prepareStatement("insert into dbo.syscomments values (?, 1, ?, 0, 0, ?)")) {
            for (int at = 0, colid = 1; at < src.length(); at += 255, colid++) {
                ps.setInt(1, id);
                ps.setInt(2, colid);
                ps.setString(3, src.substring(at, Math.min(src.length(), at + 255)));
                ps.executeUpdate();
            }
        }
    }

    private static String source(List<Tok> t, int from, int to) {
        return t.get(from).src.substring(t.get(from).start, t.get(to - 1).end);
    }

    private void dropProc(String name) throws SQLException {
        TdsServer.Procedure p = server.procedures.remove(name.toLowerCase(Locale.ROOT));
        if (p == null)
            throw new Fail(3701, 11, "Cannot drop the procedure '" + name + "', because it doesn't exist in the system catalogs.");
        try (PreparedStatement ps = conn.prepareStatement("delete from dbo.syscomments where id = ?");
             PreparedStatement ps2 = conn.prepareStatement("delete from dbo.sysobjects where id = ?")) {
            ps.setInt(1, p.id);
            ps.executeUpdate();
            ps2.setInt(1, p.id);
            ps2.executeUpdate();
        }
    }

    // ---------------------------------------------------------------- cursors

    /** A declared cursor: its select, and once it is open, the H2 result that its fetches read. */
    static final class Cursor {
        int id;
        String text;
        int rows = 1, fetched;
        PreparedStatement ps;
        ResultSet rs;
        List<TdsOut.Col> cols;
    }

    private final Map<String, Cursor> cursors = new HashMap<>();
    private int cursorIds;

    Cursor cursor(int id, String name) {
        if (id == 0)
            return cursors.get(name.toLowerCase(Locale.ROOT));
        for (Cursor c : cursors.values())
            if (c.id == id)
                return c;
        return null;
    }

    /** Declares a cursor on one plain select; anything else gets 3804, which a client answers by sending the text itself. */
    Cursor declareCursor(String name, String text, TdsOut o) {
        List<Tok> t = lex(text);
        if (t.isEmpty() || split(t).size() != 1 || !t.get(0).is("select") || (t.size() > 2 && t.get(1).kind == VAR && t.get(2).is("="))
                || t.stream().anyMatch(k -> k.is("into"))) {
            o.eed(3804, 16, "ZZZZZ", "A cursor can only be declared on a single select statement.", null, 0);
            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
            return null;
        }
        Cursor c = new Cursor();
        c.id = ++cursorIds;
        c.text = text;
        cursors.put(name.toLowerCase(Locale.ROOT), c);
        o.curInfo(c.id, 3, 0x01 | 0x08, -1);
        o.done(TdsOut.DONE, TdsOut.MORE, 0);
        return c;
    }

    /** Opens the cursor: runs its select in H2 with the parameters and describes the rows. */
    boolean openCursor(Cursor c, List<TdsSession.Param> params, TdsOut o) {
        Ctx ctx = new Ctx();
        List<Tok> toks = lex(c.text);
        if (params != null)
            bind(ctx, toks, params);
        try {
            String sql = render(toks, 0, toks.size(), ctx, binds(ctx), false);
            List<Object> args = pendingBinds;
            pendingBinds = null;
            c.ps = conn.prepareStatement(sql);
            for (int i = 0; i < args.size(); i++)
                c.ps.setObject(i + 1, args.get(i));
            if (rowcount > 0)
                c.ps.setMaxRows(rowcount);
            c.rs = c.ps.executeQuery();
            c.cols = columns(c.rs.getMetaData(), o);
        } catch (SQLException e) {
            closeCursor(c, true);
            error(o, e, ctx);
            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
            return false;
        }
        o.curInfo(c.id, 3, 0x02 | 0x08, -1);
        o.rowFmt(c.cols);
        o.done(TdsOut.DONE, TdsOut.MORE, 0);
        return true;
    }

    /** Sends the next rows of an open cursor, as many as its row count asks for. */
    void fetchCursor(Cursor c, TdsOut o) throws SQLException {
        int n = 0;
        Object[] row = new Object[c.cols.size()];
        while (n < c.rows && c.rs.next()) {
            for (int i = 0; i < row.length; i++)
                row[i] = read(c.rs, i + 1, c.cols.get(i));
            o.row(c.cols, row);
            n++;
        }
        lastCount = c.fetched += n; // @@rowcount after a fetch: the rows fetched from the cursor so far
        o.done(TdsOut.DONE, TdsOut.MORE | TdsOut.COUNT, n);
    }

    void closeCursor(Cursor c, boolean deallocate) {
        try {
            if (c.ps != null)
                c.ps.close();
        } catch (SQLException e) {
            // closed with the session
        }
        c.ps = null;
        c.rs = null;
        if (deallocate)
            cursors.values().remove(c);
    }

    // ---------------------------------------------------------------- errors

    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    void error(TdsOut o, SQLException e, Ctx ctx) {
        int number, severity = 16;
        String state = e.getSQLState();
        String text = e.getMessage() == null ? e.toString() : e.getMessage();
        if (e instanceof Fail) {
            number = e.getErrorCode();
            severity = ((Fail) e).severity;
        } else {
            int cut = text.indexOf("; SQL statement:");
            if (cut > 0)
                text = text.substring(0, cut);
            text = text.replaceAll(" \\[\\d+-\\d+\\]$", "");
            Matcher m = QUOTED.matcher(text);
            String name = m.find() ? m.group(1) : "";
            switch (e.getErrorCode()) {
                case 42102: case 42103: case 42104: case 90079:
                    number = 208;
                    text = name + " not found. Specify owner.objectname or use sp_help to check whether the object exists (sp_help may produce lots of output).";
                    break;
                case 42122:
                    number = 207;
                    text = "Invalid column name '" + name + "'.";
                    break;
                case 23505: {
                    // The number is the server's, but the severity stays 16 here, while the server
                    // reports 2601 at severity 14.
                    number = 2601;
                    String index = name.replaceAll("^\\S*?\\.", "").replaceAll(" ON .*", "");
                    String table = name.replaceAll(".* ON (\\S*?\\.)?", "").replaceAll("\\(.*", "");
                    text = "Attempt to insert duplicate key row in object '" + table + "' with unique index '" + index + "'";
                    break;
                }
                case 42000: case 42001: {
                    number = 102;
                    int at = text.indexOf("[*]");
                    String near = at < 0 ? "" : text.substring(at + 3).replaceAll("^\\s*(\\S{1,30}).*$", "$1").replaceAll("\"$", "");
                    text = "Incorrect syntax near '" + near + "'.";
                    severity = 15;
                    break;
                }
                case 42101: case 42111: case 90045:
                    number = 2714;
                    text = "There is already an object named '" + name + "' in the database.";
                    break;
                case 23502:
                    number = 233;
                    text = "The column " + name + " does not allow null values.";
                    break;
                case 23506:
                    number = 546;
                    text = "Foreign key constraint violation occurred, dbname = '" + database + "', constraint name = '" + name + "'.";
                    break;
                case 23503:
                    number = 547;
                    text = "Dependent foreign key constraint violation in a referential integrity constraint. dbname = '" + database + "', constraint name = '" + name + "'.";
                    break;
                case 23513: case 23514:
                    number = 548;
                    // Only the number is mapped for a check constraint failure: the text stays
                    // H2's own message, not the server's.
                    break;
                case 22012:
                    number = 3607;
                    text = "Divide by zero occurred.";
                    break;
                case 22003:
                    number = 3606;
                    text = "Arithmetic overflow occurred.";
                    break;
                case 22018: case 22007:
                    number = 249;
                    break;
                case 22001:
                    number = 1265;
                    break;
                case 40001:
                    number = 1205;
                    break;
                case 50200:
                    number = 12205;
                    text = "Could not acquire a lock within the specified wait period.";
                    break;
                case 90022: case 90076:
                    number = 14216;
                    text = "Function '" + name + "' not found.";
                    break;
                case 57014:
                    number = 3618;
                    text = "Transaction has been aborted.";
                    break;
                default:
                    // Any H2 error not listed above becomes 7200, with H2's message text. The
                    // server gives each of its errors its own number and text.
                    number = 7200;
            }
        }
        lastError = number;
        o.eed(number, severity, state, text, ctx.proc, 1);
    }

    // ---------------------------------------------------------------- tokens

    static List<Tok> lex(String s) {
        List<Tok> out = new ArrayList<>();
        int i = 0, n = s.length();
        boolean space = false;
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                space = true;
                continue;
            }
            if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                while (i < n && s.charAt(i) != '\n')
                    i++;
                space = true;
                continue;
            }
            if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                int end = s.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                space = true;
                continue;
            }
            int start = i;
            int kind;
            String text;
            if (c == '\'' || ((c == 'N' || c == 'n') && i + 1 < n && s.charAt(i + 1) == '\'')) {
                i = quote(s, c == '\'' ? i : i + 1, '\'');
                kind = STR;
                text = s.substring(start, i);
            } else if (c == '"') {
                i = quote(s, i, '"');
                kind = QID;
                text = s.substring(start + 1, i - 1).replace("\"\"", "\"");
            } else if (c == '[') {
                int end = s.indexOf(']', i);
                i = end < 0 ? n : end + 1;
                kind = BID;
                text = s.substring(start + 1, Math.max(start + 1, i - 1));
            } else if (c == '@') {
                i++;
                if (i < n && s.charAt(i) == '@')
                    i++;
                while (i < n && ident(s.charAt(i)))
                    i++;
                kind = s.startsWith("@@", start) ? GLOBAL : VAR;
                text = s.substring(start, i);
            } else if (c == '0' && i + 1 < n && (s.charAt(i + 1) == 'x' || s.charAt(i + 1) == 'X')) {
                i += 2;
                while (i < n && Character.digit(s.charAt(i), 16) >= 0)
                    i++;
                kind = HEX;
                text = s.substring(start + 2, i);
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
                    i++;
                if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-'))
                        j++;
                    if (j < n && Character.isDigit(s.charAt(j))) {
                        i = j;
                        while (i < n && Character.isDigit(s.charAt(i)))
                            i++;
                    }
                }
                kind = NUM;
                text = s.substring(start, i);
            } else if (ident(c)) {
                while (i < n && ident(s.charAt(i)))
                    i++;
                kind = WORD;
                text = s.substring(start, i);
            } else if (c == '?') {
                i++;
                kind = PARAM;
                text = "?";
            } else {
                i++;
                if (i < n && "<>!|".indexOf(c) >= 0 && "=<>|".indexOf(s.charAt(i)) >= 0)
                    i++;
                kind = OP;
                text = s.substring(start, i);
            }
            out.add(new Tok(kind, text, start, i, space, s));
            space = false;
        }
        return out;
    }

    private static boolean ident(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
    }

    private static int quote(String s, int i, char q) {
        i++;
        while (i < s.length()) {
            if (s.charAt(i) == q) {
                if (i + 1 < s.length() && s.charAt(i + 1) == q) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return i;
    }

    /** Splits a batch into statements at the words that start one, as the server does without separators. */
    static List<int[]> split(List<Tok> t) {
        List<int[]> out = new ArrayList<>();
        int start = 0, depth = 0, cases = 0;
        String first = "";
        boolean whole = false, sawSelect = false, sawSet = false, sawValues = false;
        for (int i = 0; i < t.size(); i++) {
            Tok k = t.get(i);
            if (k.kind == OP) {
                if (k.text.equals("("))
                    depth++;
                else if (k.text.equals(")"))
                    depth--;
                else if (k.text.equals(";") && depth <= 0 && !whole) {
                    if (i > start)
                        out.add(new int[] {start, i});
                    start = i + 1;
                    depth = 0;
                    first = "";
                    sawSelect = sawSet = sawValues = false;
                }
                continue;
            }
            if (k.kind != WORD)
                continue;
            String w = k.lower();
            if (i == start) {
                first = w;
                continue;
            }
            if (i == start + 1 && first.equals("create") && (w.equals("proc") || w.equals("procedure") || w.equals("trigger")))
                whole = true;
            if (depth > 0 || whole)
                continue;
            if (w.equals("case")) {
                cases++;
                continue;
            }
            if (cases > 0) {
                if (w.equals("end"))
                    cases--;
                continue;
            }
            String prev = t.get(i - 1).kind == WORD ? t.get(i - 1).lower() : "";
            if (STARTS.contains(w) && !joins(first, w, prev, sawSelect, sawSet, sawValues)) {
                out.add(new int[] {start, i});
                start = i;
                first = w;
                sawSelect = sawSet = sawValues = false;
                continue;
            }
            if (w.equals("select"))
                sawSelect = true;
            else if (w.equals("set"))
                sawSet = true;
            else if (w.equals("values"))
                sawValues = true;
        }
        if (start < t.size())
            out.add(new int[] {start, t.size()});
        return out;
    }

    private static boolean joins(String first, String w, String prev, boolean sawSelect, boolean sawSet, boolean sawValues) {
        switch (w) {
            case "select":
                return Set.of("as", "union", "all", "except", "intersect", "minus", "for").contains(prev)
                    || ((first.equals("insert") || first.equals("with")) && !sawSelect && !sawValues)
                    || first.equals("grant") || first.equals("revoke");
            case "insert":
            case "update":
            case "delete":
                return Set.of("for", "on", "of", "after", "instead").contains(prev) || first.equals("grant") || first.equals("revoke");
            case "exec":
            case "execute":
                return first.equals("grant") || first.equals("revoke");
            case "set":
                return (first.equals("update") && !sawSet) || prev.equals("delete") || prev.equals("update") || first.equals("alter");
            case "drop":
            case "alter":
            case "create":
                return first.equals("alter");
            default:
                return false;
        }
    }

    /**
     * Renders tokens as H2 SQL: variables and parameters become casts of JDBC markers (their values go
     * to binds), server globals and functions become values, database prefixes are dropped, and in
     * DDL the server's type names become H2's. With ctx null the ? markers stay as they are.
     */
    String render(List<Tok> t, int from, int to, Ctx ctx, List<Object> binds, boolean ddl) throws SQLException {
        StringBuilder sb = new StringBuilder();
        if (binds == null && ctx != null)
            binds = new ArrayList<>();
        boolean space = false;
        for (int i = from; i < to; i++) {
            Tok k = t.get(i);
            String text = k.text;
            String lower = k.lower();
            switch (k.kind) {
                case GLOBAL:
                    text = global(lower);
                    break;
                case VAR: {
                    if (ctx == null)
                        break;
                    Var v = variable(ctx, lower);
                    text = cast(v, binds);
                    break;
                }
                case PARAM:
                    if (ctx == null)
                        break;
                    if (ctx.next >= ctx.positional.size())
                        throw new Fail(7204, 16, "The statement has more parameter markers than parameters were sent.");
                    text = cast(ctx.positional.get(ctx.next++), binds);
                    break;
                case HEX:
                    text = "X'" + (text.length() % 2 == 1 ? "0" : "") + text + "'";
                    break;
                case QID:
                case BID:
                    if (i + 1 < to && t.get(i + 1).is(".") && server.databases.contains(lower)) {
                        i += i + 2 < to && t.get(i + 2).is(".") ? 2 : 1;
                        space = k.space;
                        continue;
                    }
                    text = k.kind == QID && !quoted ? "'" + text.replace("'", "''") + "'" : "\"" + text.replace("\"", "\"\"") + "\"";
                    break;
                case WORD:
                    if (i + 1 < to && t.get(i + 1).is(".") && server.databases.contains(lower)) {
                        i += i + 2 < to && t.get(i + 2).is(".") ? 2 : 1;
                        space = k.space;
                        continue;
                    }
                    if (i + 1 < to && t.get(i + 1).is("(") && WHO.containsKey(lower)) {
                        // the session's own user, login and database, or the one the argument names or numbers
                        int depth = 0, j = i + 1;
                        for (; j < to; j++) {
                            if (t.get(j).is("("))
                                depth++;
                            else if (t.get(j).is(")") && --depth == 0)
                                break;
                        }
                        String[] f = WHO.get(lower);
                        text = j > i + 2 ? "(select " + f[1] + " from dbo." + f[0] + " where " + f[2] + " = " + render(t, i + 2, j, ctx, binds, ddl) + ")"
                            : lower.equals("user_name") ? "'" + userName.replace("'", "''") + "'" : lower.equals("suser_name") ? "'" + session.user.replace("'", "''") + "'"
                            : lower.equals("db_name") ? "'" + database + "'" : lower.equals("user_id") ? String.valueOf(uid) : String.valueOf(suid);
                        i = j;
                        break;
                    }
                    if ((lower.equals("dateadd") || lower.equals("datediff")) && i + 2 < to && t.get(i + 1).is("(")
                            && (t.get(i + 2).is("qq") || t.get(i + 2).is("q"))) {
                        text = lower + "(quarter";
                        i += 2;
                        break;
                    }
                    if ((lower.equals("datepart") || lower.equals("datename")) && i + 2 < to && t.get(i + 1).is("(") && t.get(i + 2).kind == WORD) {
                        text = lower + "('" + t.get(i + 2).lower() + "'";
                        i += 2;
                        break;
                    }
                    if (lower.equals("convert") && i + 1 < to && t.get(i + 1).is("(")) {
                        // convert(type, value, style): the styles of the date and time text the escapes ask for
                        int depth = 0, j = i + 1;
                        List<Integer> commas = new ArrayList<>();
                        for (; j < to; j++) {
                            if (t.get(j).is("("))
                                depth++;
                            else if (t.get(j).is(")") && --depth == 0)
                                break;
                            else if (depth == 1 && t.get(j).is(","))
                                commas.add(j);
                        }
                        // Only styles 102 and 108 are rewritten into FORMATDATETIME. Any other
                        // style goes to H2 as written, while the server formats many more date and
                        // time styles.
                        if (commas.size() == 2 && j < to && Set.of("102", "108").contains(t.get(commas.get(1) + 1).text)) {
                            String format = t.get(commas.get(1) + 1).text.equals("102") ? "yyyy.MM.dd" : "HH:mm:ss";
                            text = "FORMATDATETIME(" + render(t, commas.get(0) + 1, commas.get(1), ctx, binds, ddl) + ", '" + format + "')";
                            i = j;
                            break;
                        }
                    }
                    if (ddl && i > from && TYPES.containsKey(lower)) {
                        Tok p = t.get(i - 1);
                        if ((p.kind == WORD && !p.is("as") && !p.is("table")) || p.kind == QID || p.kind == BID || p.kind == VAR)
                            text = TYPES.get(lower);
                        if (text.equals("NCHAR") || text.equals("NVARCHAR")) {
                            // unichar(n), univarchar(n): a domain of that length, by which results know the type
                            String n = "1";
                            if (i + 3 < to && t.get(i + 1).is("(") && t.get(i + 2).kind == NUM && t.get(i + 3).is(")")) {
                                n = t.get(i + 2).text;
                                i += 3;
                            }
                            text = "\"" + lower + "(" + n + ")\"";
                            try (Statement s = conn.createStatement()) {
                                s.execute("create domain if not exists " + text + " as " + TYPES.get(lower) + "(" + n + ")");
                            }
                        }
                    }
                    break;
                case OP:
                    // the server knows no JDBC escapes: the driver translates them
                    if (k.text.equals("{"))
                        throw new Fail(102, 15, "Incorrect syntax near '{'.");
                    break;
                default:
                    break;
            }
            if (sb.length() > 0 && (k.space || space || k.kind == VAR || k.kind == PARAM || k.kind == GLOBAL))
                sb.append(' ');
            space = false;
            sb.append(text);
        }
        if (ctx != null)
            pendingBinds = binds;
        return sb.toString();
    }

    private static String cast(Var v, List<Object> binds) {
        binds.add(v.value);
        return v.type == null ? "?" : "CAST(? AS " + v.type + ")";
    }

    private String global(String name) {
        switch (name) {
            case "@@identity": return "CAST(" + identity.toPlainString() + " AS NUMERIC(38,0))";
            case "@@rowcount": return String.valueOf(lastCount);
            case "@@error": return String.valueOf(lastError);
            case "@@trancount": return String.valueOf(trancount);
            case "@@version": return "'" + TdsServer.VERSION + "'";
            case "@@maxpagesize": return "16384";
            case "@@pagesize": return "2048";
            case "@@spid": return String.valueOf(spid);
            case "@@servername": return "'STANDIN'";
            case "@@language": return "'us_english'";
            case "@@textsize": return "2147483647";
            case "@@isolation": return String.valueOf(isolation);
            // @@nestlevel is always 0 here, even inside a procedure where ctx.depth is 1 or more,
            // while the server gives the current procedure nesting level.
            case "@@nestlevel": return "0";
            // @@sqlstatus is always 0 here, even after a fetch finds no more rows, while the
            // server sets 2 at the end of a cursor's rows and 1 after a fetch error.
            case "@@sqlstatus": return "0";
            case "@@tranchained": return chained ? "1" : "0";
            // @@transtate is always 1 here, while the server reports whether a transaction is in
            // progress, has succeeded, or has had a statement or the transaction aborted.
            case "@@transtate": return "1";
            case "@@char_convert": return "0";
            case "@@maxcharlen": return "4";
            case "@@ncharsize": return "4";
            case "@@client_csname": return "'" + (session.charset == java.nio.charset.StandardCharsets.UTF_8 ? "utf8" : "iso_1") + "'";
            default: return "NULL";
        }
    }
}
