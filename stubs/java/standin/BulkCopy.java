// Stand-in for the TDS 5.0 database server: bulk copy in. "INSERT BULK t" answers one row per
// column of t (its layout: usertype, length, offset, precision, scale) and waits for the rows; the
// next bulk message (packet type 7) carries them in the server's data-row format, and they are
// inserted into the H2 table. Tables with text, image, unitext or long binary columns are refused.
package standin;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class BulkCopy {

    final String table;
    final List<TdsOut.Col> cols;
    final int[] offsets;

    private BulkCopy(String table, List<TdsOut.Col> cols) {
        this.table = table;
        this.cols = cols;
        this.offsets = new int[cols.size()];
    }

    /** Marks a message that came as bulk packets (type 7); 0x07 is no request token. */
    static byte[] tag(byte[] msg) {
        byte[] b = new byte[msg.length + 1];
        b[0] = 0x07;
        System.arraycopy(msg, 0, b, 1, msg.length);
        return b;
    }

    private static int width(TdsOut.Col c) {
        switch (c.tds) {
            case TdsOut.INTN: case TdsOut.FLTN: case TdsOut.DECN: case TdsOut.NUMN: case TdsOut.DATETIMEN:
            case TdsOut.DATEN: case TdsOut.TIMEN: case TdsOut.MONEYN:
                return c.length;
            case TdsOut.BIT:
                return 1;
            case TdsOut.BIGDATETIMEN: case TdsOut.BIGTIMEN:
                return 8;
            default:
                return 0;
        }
    }

    /** Answers INSERT BULK: the column layout rows; non-null fixed-width columns have positive offsets. */
    static BulkCopy start(SqlEngine e, String table, TdsOut o) throws SQLException {
        List<TdsOut.Col> cols;
        try (Statement s = e.conn.createStatement(); ResultSet rs = s.executeQuery("select * from " + table + " where 0=1")) {
            cols = e.columns(rs.getMetaData(), o);
        }
        BulkCopy b = new BulkCopy(table, cols);
        String[] names = {"name", "colid", "status", "type", "cdefault", "usertype", "length", "number", "offset", "domain", "prec", "scale"};
        List<TdsOut.Col> fmt = new ArrayList<>();
        for (int i = 0; i < names.length; i++)
            fmt.add(o.col(names[i], i == 0 ? Types.VARCHAR : i == 6 ? Types.INTEGER : Types.SMALLINT, 30, 0, i == 0));
        List<Object[]> rows = new ArrayList<>();
        int fixed = 4, var = 0;
        for (int i = 0; i < cols.size(); i++) {
            TdsOut.Col c = cols.get(i);
            boolean text = (c.tds == TdsOut.VARCHAR || c.tds == TdsOut.LONGCHAR && c.userType == 2) && c.jdbc != Types.NCHAR
                && c.jdbc != Types.NVARCHAR;
            if (width(c) == 0 && !text && c.tds != TdsOut.VARBINARY)
                throw new SqlEngine.Fail(7210, 16, "The stand-in server copies no text, image, unitext, unichar or long binary column in bulk.");
            b.offsets[i] = !c.nullable && width(c) > 0 ? fixed : -(++var);
            if (b.offsets[i] > 0)
                fixed += width(c);
            rows.add(new Object[] {c.name, (short) (i + 1), (short) 0, (short) c.tds, 0, (short) c.userType,
                width(c) > 0 ? width(c) : c.length, (short) 0, (short) b.offsets[i], 0, (short) c.precision, (short) c.scale});
        }
        o.rowFmt(fmt);
        for (Object[] r : rows)
            o.row(fmt, r);
        return b;
    }

    /** Reads the rows of a bulk message and inserts them; the reply is a DONE with the count. */
    static void rows(SqlEngine e, TdsSession s, TdsSession.In r, TdsOut o) {
        BulkCopy b = e.bulk;
        e.bulk = null;
        if (b == null) {
            o.eed(7211, 16, "ZZZZZ", "Bulk rows came without INSERT BULK.", null, 0);
            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
            return;
        }
        int n = b.cols.size();
        StringBuilder sql = new StringBuilder("insert into ").append(b.table).append(" values (");
        for (int i = 0; i < n; i++)
            sql.append(i == 0 ? "?" : ", ?");
        int count = 0;
        try (PreparedStatement ps = e.conn.prepareStatement(sql.append(')').toString())) {
            while (r.at < r.b.length) {
                Object[] row = b.row(s, r);
                for (int i = 0; i < n; i++)
                    ps.setObject(i + 1, row[i]);
                ps.addBatch();
                count++;
            }
            if (count > 0)
                ps.executeBatch();
        } catch (SQLException x) {
            e.error(o, x, new SqlEngine.Ctx());
            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
            return;
        }
        o.done(TdsOut.DONE, TdsOut.COUNT, count);
    }

    /**
     * One data row: length, count of variable columns, the fixed columns, then the length again,
     * the variable columns and the offset table (its low bytes from the end, then the column's
     * 256-byte boundary marks, then padding of count + 1). Offsets count from the byte after the
     * leading length.
     */
    private Object[] row(TdsSession s, TdsSession.In r) {
        int start = r.at;
        int length = r.u16();
        int end = start + 2 + length;
        int varCount = r.u8();
        r.u8();
        Object[] row = new Object[cols.size()];
        for (int i = 0; i < row.length; i++)
            if (offsets[i] > 0)
                row[i] = value(s, r, cols.get(i), r.bytes(width(cols.get(i))));
        if (varCount > 0) {
            int[] off = new int[varCount + 1];
            int p = end - 1;
            for (int k = 0; k < varCount; k++)
                off[k] = r.b[p--] & 0xFF;
            int endLow = r.b[p--] & 0xFF;
            for (; (r.b[p] & 0xFF) >= 1 && (r.b[p] & 0xFF) <= varCount; p--)
                for (int k = (r.b[p] & 0xFF) - 1; k < varCount; k++)
                    off[k] += 256;
            int last = off[varCount - 1];
            int e = last + ((endLow - last) & 0xFF);
            while (length - e - (varCount + e / 256 + 1) > 1)
                e += 256;
            off[varCount] = e;
            int k = 0;
            for (int i = 0; i < row.length && k < varCount; i++)
                if (offsets[i] < 0) {
                    int from = start + 2 + off[k], to = start + 2 + off[++k];
                    if (to > from)
                        row[i] = value(s, r, cols.get(i), Arrays.copyOfRange(r.b, from, to));
                }
        }
        r.at = end;
        return row;
    }

    private static Object value(TdsSession s, TdsSession.In r, TdsOut.Col c, byte[] data) {
        if (c.tds == TdsOut.VARCHAR || c.tds == TdsOut.LONGCHAR)
            return new String(data, r.charset);
        if (c.tds == TdsOut.VARBINARY)
            return data;
        byte[] b = new byte[data.length + 1];
        b[0] = (byte) data.length;
        System.arraycopy(data, 0, b, 1, data.length);
        TdsSession.Param p = new TdsSession.Param();
        p.tds = c.tds;
        p.length = c.length;
        p.precision = c.precision;
        p.scale = c.scale;
        s.value(new TdsSession.In(c.tds == TdsOut.BIT ? data : b, r.little, r.charset), p);
        return p.value;
    }
}
