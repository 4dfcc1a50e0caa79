// Stand-in for the TDS 5.0 database server: builds the reply tokens (ROWFMT, ROW, DONE, EED, ...) in
// the byte order the client asked for at login.
package standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;

final class TdsOut {

    static final int INTN = 0x26, BIT = 0x32, FLTN = 0x6D, DECN = 0x6A, NUMN = 0x6C, VARCHAR = 0x27,
        LONGCHAR = 0xAF, VARBINARY = 0x25, LONGBINARY = 0xE1, TEXT = 0x23, IMAGE = 0x22, UNITEXT = 0xAE, DATETIMEN = 0x6F,
        DATEN = 0x7B, TIMEN = 0x93, BIGDATETIMEN = 0xBB, BIGTIMEN = 0xBC, MONEYN = 0x6E;
    static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    static final int MORE = 0x01, ERROR = 0x02, COUNT = 0x10, ATTN = 0x20;
    private static final long DAYS_0000_TO_1970 = 719528L;
    private static final LocalDate DAY_1900 = LocalDate.of(1900, 1, 1);

    final boolean little;
    final Charset charset;
    final boolean dateTypes, timeTypes, bigDateTime, bigTime;
    private byte[] buf = new byte[512];
    private int len;
    private int lastDone = -1;

    TdsOut(boolean little, Charset charset, boolean dateTypes, boolean timeTypes, boolean bigDateTime, boolean bigTime) {
        this.little = little;
        this.charset = charset;
        this.dateTypes = dateTypes;
        this.timeTypes = timeTypes;
        this.bigDateTime = bigDateTime;
        this.bigTime = bigTime;
    }

    byte[] toBytes() {
        return Arrays.copyOf(buf, len);
    }

    int size() {
        return len;
    }

    private void room(int n) {
        if (len + n > buf.length)
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
    }

    void u8(int v) {
        room(1);
        buf[len++] = (byte) v;
    }

    void u16(int v) {
        room(2);
        if (little) {
            buf[len++] = (byte) v;
            buf[len++] = (byte) (v >> 8);
        } else {
            buf[len++] = (byte) (v >> 8);
            buf[len++] = (byte) v;
        }
    }

    void i32(int v) {
        if (little) {
            u16(v & 0xFFFF);
            u16(v >>> 16);
        } else {
            u16(v >>> 16);
            u16(v & 0xFFFF);
        }
    }

    void i64(long v) {
        if (little) {
            i32((int) v);
            i32((int) (v >>> 32));
        } else {
            i32((int) (v >>> 32));
            i32((int) v);
        }
    }

    void bytes(byte[] b) {
        room(b.length);
        System.arraycopy(b, 0, buf, len, b.length);
        len += b.length;
    }

    private void patch16(int at, int v) {
        int end = len;
        len = at;
        u16(v);
        len = end;
    }

    void str8(String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes(charset);
        if (b.length > 255)
            b = Arrays.copyOf(b, 255);
        u8(b.length);
        bytes(b);
    }

    // ---------------------------------------------------------------- tokens

    void done(int token, int status, int count) {
        u8(token);
        if (token != DONEINPROC)
            lastDone = len;
        u16(status);
        u16(0);
        i32(count);
    }

    /** Clears the MORE bit of the last DONE or DONEPROC written, which ends the reply. */
    void finish() {
        if (lastDone < 0 || lastDone + 8 != len) {
            done(DONE, 0, 0);
            return;
        }
        int at = lastDone;
        int status = little ? (buf[at] & 0xFF) | (buf[at + 1] & 0xFF) << 8 : (buf[at] & 0xFF) << 8 | (buf[at + 1] & 0xFF);
        patch16(at, status & ~MORE);
    }

    void eed(int number, int severity, String sqlState, String message, String proc, int line) {
        byte[] state = (sqlState == null ? "ZZZZZ" : sqlState).getBytes(StandardCharsets.US_ASCII);
        byte[] msg = message.getBytes(charset);
        if (msg.length > 4000)
            msg = Arrays.copyOf(msg, 4000);
        // Every EED names the server STANDIN, whatever host or port it listens on, where the real
        // server puts its own configured server name.
        byte[] server = "STANDIN".getBytes(StandardCharsets.US_ASCII);
        byte[] procName = proc == null ? new byte[0] : proc.getBytes(charset);
        if (procName.length > 255)
            procName = Arrays.copyOf(procName, 255);
        u8(0xE5);
        u16(4 + 1 + 1 + 1 + state.length + 1 + 2 + 2 + msg.length + 1 + server.length + 1 + procName.length + 2);
        i32(number);
        u8(1);
        u8(severity);
        u8(state.length);
        bytes(state);
        u8(0);
        u16(0);
        u16(msg.length);
        bytes(msg);
        u8(server.length);
        bytes(server);
        u8(procName.length);
        bytes(procName);
        u16(line);
    }

    void envChange(int type, String newValue, String oldValue) {
        byte[] n = newValue.getBytes(charset), o = oldValue.getBytes(charset);
        u8(0xE3);
        u16(1 + 1 + n.length + 1 + o.length);
        u8(type);
        u8(n.length);
        bytes(n);
        u8(o.length);
        bytes(o);
    }

    void returnStatus(int status) {
        u8(0x79);
        i32(status);
    }

    void dynamicAck(String id) {
        byte[] b = id.getBytes(charset);
        u8(0xE7);
        u16(3 + b.length);
        u8(0x20);
        u8(0);
        u8(b.length);
        bytes(b);
    }

    /** CURINFO: the cursor's id, the command (3 = inform), its status bits, and the row count when it is not negative. */
    void curInfo(int id, int command, int status, int rows) {
        u8(0x83);
        u16(rows < 0 ? 7 : 11);
        i32(id);
        u8(command);
        u16(rows < 0 ? status : status | 0x20);
        if (rows >= 0)
            i32(rows);
    }

    // ---------------------------------------------------------------- formats

    /** One result column or parameter as it goes on the wire. */
    static final class Col {
        String name;
        int jdbc, tds, userType, length, precision, scale;
        boolean nullable = true, identity;
    }

    /** A column of one of the server's own types that H2 keeps as a domain (see TdsServer), in its own wire form. */
    Col col(String name, int jdbc, int precision, int scale, boolean nullable, String domain) {
        Col c = col(name, jdbc, precision, scale, nullable);
        switch (domain == null ? "" : domain) {
            case "tinyint":
                c.tds = INTN;
                c.length = 1;
                c.jdbc = Types.TINYINT;
                break;
            case "money":
            case "smallmoney":
                c.tds = MONEYN;
                c.length = domain.equals("money") ? 8 : 4;
                break;
            case "smalldatetime":
                c.tds = DATETIMEN;
                c.length = 4;
                break;
            case "unichar":
            case "univarchar":
                c.tds = LONGBINARY;
                c.userType = domain.equals("unichar") ? 34 : 35;
                c.length = 2 * precision;
                break;
            default:
                break;
        }
        return c;
    }

    Col col(String name, int jdbc, int precision, int scale, boolean nullable) {
        Col c = new Col();
        c.name = name == null ? "" : name;
        c.jdbc = jdbc;
        c.nullable = nullable;
        switch (jdbc) {
            case Types.BOOLEAN:
            case Types.BIT:
                c.tds = BIT;
                c.nullable = false;
                break;
            case Types.TINYINT:
                c.tds = INTN;
                c.length = 1;
                break;
            case Types.SMALLINT:
                c.tds = INTN;
                c.length = 2;
                break;
            case Types.INTEGER:
            case Types.NULL:
                c.tds = INTN;
                c.length = 4;
                c.jdbc = Types.INTEGER;
                break;
            case Types.BIGINT:
                c.tds = INTN;
                c.length = 8;
                break;
            case Types.REAL:
                c.tds = FLTN;
                c.length = 4;
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                c.tds = FLTN;
                c.length = 8;
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                c.tds = jdbc == Types.DECIMAL ? DECN : NUMN;
                c.precision = Math.max(1, Math.min(38, precision));
                c.scale = Math.max(0, Math.min(c.precision, scale));
                c.length = decimalBytes(c.precision);
                break;
            case Types.CLOB:
            case Types.NCLOB:
                // unitext is stored as a CLOB of unitext's maximum length, 1073741823 characters
                c.tds = jdbc == Types.NCLOB || precision == 1073741823 ? UNITEXT : TEXT;
                c.length = Integer.MAX_VALUE;
                c.userType = 19;
                break;
            case Types.BLOB:
                c.tds = IMAGE;
                c.length = Integer.MAX_VALUE;
                c.userType = 20;
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                c.userType = jdbc == Types.BINARY ? 3 : 4;
                c.length = precision <= 0 ? 255 : precision;
                c.tds = c.length <= 255 ? VARBINARY : LONGBINARY;
                break;
            case Types.DATE:
                c.tds = dateTypes ? DATEN : DATETIMEN;
                c.length = dateTypes ? 4 : 8;
                break;
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                c.tds = scale > 3 && bigTime ? BIGTIMEN : timeTypes ? TIMEN : DATETIMEN;
                c.length = c.tds == TIMEN ? 4 : 8;
                c.scale = 6;
                break;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                c.tds = scale > 3 && bigDateTime ? BIGDATETIMEN : DATETIMEN;
                c.length = 8;
                c.scale = 6;
                break;
            default:
                c.userType = jdbc == Types.CHAR || jdbc == Types.NCHAR ? 1 : 2;
                c.length = precision <= 0 ? 255 : precision;
                c.tds = c.length <= 255 ? VARCHAR : LONGCHAR;
                break;
        }
        return c;
    }

    static int decimalBytes(int precision) {
        return 1 + (int) Math.ceil(precision * 3.3219280948873626 / 8);
    }

    private void typeInfo(Col c) {
        u8(c.tds);
        switch (c.tds) {
            case BIT:
                break;
            case DECN:
            case NUMN:
                u8(c.length);
                u8(c.precision);
                u8(c.scale);
                break;
            case LONGCHAR:
            case LONGBINARY:
                i32(c.length);
                break;
            case TEXT:
            case IMAGE:
            case UNITEXT:
                i32(c.length);
                u16(0);
                break;
            case BIGDATETIMEN:
            case BIGTIMEN:
                u8(8);
                u8(6);
                break;
            default:
                u8(c.length);
                break;
        }
    }

    void rowFmt(List<Col> cols) {
        format(0xEE, cols, false);
    }

    void paramFmt(List<Col> cols, boolean output) {
        format(0xEC, cols, output);
    }

    private void format(int token, List<Col> cols, boolean output) {
        u8(token);
        int at = len;
        u16(0);
        u16(cols.size());
        for (Col c : cols) {
            str8(c.name);
            // an identity column: 0x40 marks the key the driver reads rows again by, 0x01 auto-increment
            u8((c.nullable ? 0x20 : 0) | (c.identity ? 0x41 : 0) | (output ? 1 : 0));
            i32(c.userType);
            typeInfo(c);
            u8(0);
        }
        patch16(at, len - at - 2);
    }

    void row(List<Col> cols, Object[] values) throws SQLException {
        u8(0xD1);
        for (int i = 0; i < cols.size(); i++)
            value(cols.get(i), values[i]);
    }

    void params(List<Col> cols, Object[] values) throws SQLException {
        u8(0xD7);
        for (int i = 0; i < cols.size(); i++)
            value(cols.get(i), values[i]);
    }

    // ---------------------------------------------------------------- values

    private void value(Col c, Object v) throws SQLException {
        if (v instanceof Clob)
            v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        else if (v instanceof Blob)
            v = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
        switch (c.tds) {
            case BIT:
                u8(v != null && truth(v) ? 1 : 0);
                return;
            case INTN:
                if (v == null) {
                    u8(0);
                    return;
                }
                long n = number(v).longValue();
                u8(c.length);
                if (c.length == 1)
                    u8((int) n);
                else if (c.length == 2)
                    u16((int) n);
                else if (c.length == 4)
                    i32((int) n);
                else
                    i64(n);
                return;
            case FLTN:
                if (v == null) {
                    u8(0);
                    return;
                }
                u8(c.length);
                if (c.length == 4)
                    i32(Float.floatToIntBits(number(v).floatValue()));
                else
                    i64(Double.doubleToLongBits(number(v).doubleValue()));
                return;
            case MONEYN: {
                if (v == null) {
                    u8(0);
                    return;
                }
                BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(number(v).toString());
                long units = d.setScale(4, RoundingMode.HALF_UP).unscaledValue().longValue();
                u8(c.length);
                if (c.length == 8)
                    i32((int) (units >> 32));
                i32((int) units);
                return;
            }
            case DECN:
            case NUMN: {
                if (v == null) {
                    u8(0);
                    return;
                }
                BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(number(v).toString());
                BigInteger unscaled = d.setScale(c.scale, RoundingMode.HALF_UP).unscaledValue();
                byte[] mag = unscaled.abs().toByteArray();
                int skip = mag.length > 1 && mag[0] == 0 ? 1 : 0;
                if (mag.length - skip > c.length - 1)
                    throw new SQLException("Arithmetic overflow during implicit conversion of NUMERIC value to a NUMERIC field.", "22003", 3606);
                u8(c.length);
                u8(unscaled.signum() < 0 ? 1 : 0);
                for (int i = mag.length - skip; i < c.length - 1; i++)
                    u8(0);
                for (int i = skip; i < mag.length; i++)
                    u8(mag[i]);
                return;
            }
            case VARCHAR:
            case LONGCHAR:
            case TEXT: {
                if (v == null) {
                    if (c.tds == VARCHAR)
                        u8(0);
                    else if (c.tds == LONGCHAR)
                        i32(0);
                    else
                        u8(0);
                    return;
                }
                String s = v instanceof byte[] ? hex((byte[]) v) : v.toString();
                byte[] b = (s.isEmpty() ? " " : s).getBytes(charset);
                putLong(c, b);
                return;
            }
            case UNITEXT: {
                if (v == null) {
                    u8(0);
                    return;
                }
                putLong(c, v.toString().getBytes(little ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE));
                return;
            }
            case VARBINARY:
            case LONGBINARY:
            case IMAGE: {
                boolean unicode = c.userType == 34 || c.userType == 35;
                byte[] b = v == null ? null : v instanceof byte[] ? (byte[]) v
                    : unicode ? (v.toString().isEmpty() ? " " : v.toString()).getBytes(little ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE)
                    : v.toString().getBytes(charset);
                if (b == null || b.length == 0) {
                    if (c.tds == LONGBINARY)
                        i32(0);
                    else
                        u8(0);
                    return;
                }
                putLong(c, b);
                return;
            }
            default:
                temporal(c, v);
        }
    }

    private void putLong(Col c, byte[] b) {
        if (c.tds == VARCHAR || c.tds == VARBINARY) {
            int cut = 255;
            while (c.tds == VARCHAR && cut < b.length && cut > 0 && (b[cut] & 0xC0) == 0x80)
                cut--;
            if (b.length > cut)
                b = Arrays.copyOf(b, cut);
            u8(b.length);
        } else if (c.tds == LONGCHAR || c.tds == LONGBINARY) {
            i32(b.length);
        } else {
            // Each text, unitext or image value carries the same 16-byte text pointer, 1 through
            // 16, and a timestamp of 0. A real server sends a pointer that locates the stored
            // value, so a client that reads a pointer back from one row here cannot use it to find
            // that row's data.
            u8(16);
            bytes(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
            i64(0);
            i32(b.length);
        }
        bytes(b);
    }

    private void temporal(Col c, Object v) {
        if (v == null) {
            u8(0);
            return;
        }
        LocalDateTime t = dateTime(v);
        long days = t.toLocalDate().toEpochDay();
        long nanos = t.toLocalTime().toNanoOfDay();
        switch (c.tds) {
            case DATEN:
                u8(4);
                i32((int) (days - DAY_1900.toEpochDay()));
                return;
            case TIMEN:
                u8(4);
                i32((int) Math.min(300L * 86400 - 1, (nanos * 3 + 5_000_000) / 10_000_000));
                return;
            case BIGDATETIMEN:
                u8(8);
                i64((days + DAYS_0000_TO_1970) * 86_400_000_000L + nanos / 1000);
                return;
            case BIGTIMEN:
                u8(8);
                i64(nanos / 1000);
                return;
            default: {
                if (c.length == 4) { // smalldatetime: days and minutes since 1900, to the nearest minute
                    long minutes = (nanos + 30_000_000_000L) / 60_000_000_000L;
                    u8(4);
                    u16((int) (days - DAY_1900.toEpochDay() + minutes / 1440));
                    u16((int) (minutes % 1440));
                    return;
                }
                long ticks = (nanos * 3 + 5_000_000) / 10_000_000;
                if (ticks >= 300L * 86400) {
                    ticks -= 300L * 86400;
                    days++;
                }
                u8(8);
                i32((int) (days - DAY_1900.toEpochDay()));
                i32((int) ticks);
            }
        }
    }

    static LocalDateTime dateTime(Object v) {
        if (v instanceof LocalDateTime)
            return (LocalDateTime) v;
        if (v instanceof java.sql.Timestamp)
            return ((java.sql.Timestamp) v).toLocalDateTime();
        if (v instanceof java.sql.Date)
            return ((java.sql.Date) v).toLocalDate().atStartOfDay();
        if (v instanceof java.sql.Time)
            return ((java.sql.Time) v).toLocalTime().atDate(DAY_1900);
        if (v instanceof LocalDate)
            return ((LocalDate) v).atStartOfDay();
        if (v instanceof LocalTime)
            return ((LocalTime) v).atDate(DAY_1900);
        if (v instanceof OffsetDateTime)
            return ((OffsetDateTime) v).toLocalDateTime();
        if (v instanceof java.time.OffsetTime)
            return ((java.time.OffsetTime) v).toLocalTime().atDate(DAY_1900);
        String s = v.toString().trim().replace(' ', 'T');
        if (s.length() <= 10)
            return LocalDate.parse(s).atStartOfDay();
        return LocalDateTime.parse(s);
    }

    private static boolean truth(Object v) {
        if (v instanceof Boolean)
            return (Boolean) v;
        if (v instanceof Number)
            return ((Number) v).intValue() != 0;
        String s = v.toString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    private static Number number(Object v) {
        if (v instanceof Number)
            return (Number) v;
        if (v instanceof Boolean)
            return (Boolean) v ? 1 : 0;
        return new BigDecimal(v.toString().trim());
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b)
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        return sb.toString();
    }
}
