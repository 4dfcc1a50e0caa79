// Stand-in for the TDS 5.0 database server: one client connection. It reads the packets, answers the
// login, decodes the request tokens and their parameters, and hands the SQL to SqlEngine.
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class TdsSession implements Runnable {

    final TdsServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final Object lock = new Object();
    private final BlockingQueue<byte[]> requests = new LinkedBlockingQueue<>();
    private int pending;
    volatile boolean cancelled;
    private boolean little;
    private int packetSize = 512;
    private byte[] capRequest = new byte[12];
    Charset charset;
    String user;
    private SqlEngine engine;

    TdsSession(TdsServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
        this.charset = server.charset;
        try {
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    TdsOut newOut() {
        return new TdsOut(little, charset, cap(71), cap(72), cap(93), cap(94));
    }

    private boolean cap(int bit) {
        return (capRequest[11 - bit / 8] & (1 << (bit % 8))) != 0;
    }

    @Override
    public void run() {
        Thread worker = null;
        try {
            byte[] login = readMessage(null);
            if (login == null || !login(login))
                return;
            worker = new Thread(this::work, "standin-worker");
            worker.setDaemon(true);
            worker.start();
            int[] type = new int[1];
            while (true) {
                byte[] msg = readMessage(type);
                if (msg == null)
                    break;
                if (type[0] == 6) {
                    synchronized (lock) {
                        if (pending > 0) {
                            cancelled = true;
                            engine.cancel();
                        } else {
                            TdsOut o = newOut();
                            o.done(TdsOut.DONE, TdsOut.ATTN, 0);
                            send(o.toBytes());
                        }
                    }
                    continue;
                }
                synchronized (lock) {
                    pending++;
                }
                requests.add(type[0] == 7 ? BulkCopy.tag(msg) : msg);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (worker != null)
                worker.interrupt();
            if (engine != null)
                engine.close();
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void work() {
        try {
            while (true) {
                byte[] msg = requests.take();
                byte[] reply;
                boolean logout = msg.length > 0 && (msg[0] & 0xFF) == 0x71;
                try {
                    reply = handle(msg);
                } catch (RuntimeException e) {
                    TdsOut o = newOut();
                    o.eed(7200, 16, "ZZZZZ", "Stand-in server failure: " + e, null, 0);
                    o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                    reply = o.toBytes();
                }
                synchronized (lock) {
                    if (cancelled) {
                        TdsOut o = newOut();
                        o.done(TdsOut.DONE, TdsOut.ATTN, 0);
                        reply = o.toBytes();
                        cancelled = false;
                    }
                    pending--;
                    send(reply);
                }
                if (logout) {
                    socket.close();
                    return;
                }
            }
        } catch (InterruptedException | IOException e) {
            // the session ends
        }
    }

    // ---------------------------------------------------------------- packets

    /** Reads one message (packets up to the one with the EOM bit); null at end of stream. */
    private byte[] readMessage(int[] type) throws IOException {
        byte[] header = new byte[8];
        byte[] msg = new byte[0];
        while (true) {
            try {
                in.readFully(header);
            } catch (EOFException e) {
                return null;
            }
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            if (length < 8)
                throw new IOException("bad packet length " + length);
            byte[] body = new byte[length - 8];
            in.readFully(body);
            if (type != null)
                type[0] = header[0] & 0xFF;
            int old = msg.length;
            msg = Arrays.copyOf(msg, old + body.length);
            System.arraycopy(body, 0, msg, old, body.length);
            if ((header[1] & 1) != 0)
                return msg;
        }
    }

    /** Writes one reply message, split into packets of the agreed size. */
    private void send(byte[] msg) throws IOException {
        int room = packetSize - 8;
        int number = 1;
        int at = 0;
        do {
            int n = Math.min(room, msg.length - at);
            byte[] p = new byte[n + 8];
            p[0] = 4;
            p[1] = (byte) (at + n >= msg.length ? 1 : 0);
            p[2] = (byte) ((n + 8) >> 8);
            p[3] = (byte) (n + 8);
            p[6] = (byte) number++;
            System.arraycopy(msg, at, p, 8, n);
            out.write(p);
            at += n;
        } while (at < msg.length);
        out.flush();
    }

    // ---------------------------------------------------------------- login

    private static String field(byte[] b, int at, int max) {
        int n = Math.min(b[at + max] & 0xFF, max);
        return new String(b, at, n, StandardCharsets.ISO_8859_1);
    }

    private boolean login(byte[] rec) throws IOException {
        if (rec.length < 568)
            return false;
        little = rec[124] == 3;
        String name = field(rec, 31, 30);
        String password = field(rec, 62, 30);
        String charsetName = field(rec, 525, 30);
        String size = field(rec, 557, 6);
        try {
            int requested = Integer.parseInt(size.trim());
            if (requested >= 512)
                packetSize = Math.min(requested, 65535);
        } catch (NumberFormatException e) {
            // keep 512
        }
        // Only these three charset names change the session charset, and any other name silently
        // keeps the server's default, whereas a real TDS 5.0 server accepts many more character
        // set names.
        if (charsetName.equalsIgnoreCase("iso_1") || charsetName.equalsIgnoreCase("iso88591"))
            charset = StandardCharsets.ISO_8859_1;
        else if (charsetName.equalsIgnoreCase("utf8"))
            charset = StandardCharsets.UTF_8;
        byte[] capResponse = null;
        if (rec.length > 571 && (rec[568] & 0xFF) == 0xE2) {
            In r = new In(rec, little, charset);
            r.at = 569;
            int total = r.u16(), end = r.at + total;
            while (r.at + 2 <= end) {
                int kind = r.u8(), n = r.u8();
                byte[] bits = r.bytes(n);
                if (kind == 1)
                    capRequest = Arrays.copyOf(bits, 12);
                else
                    capResponse = bits;
            }
        }
        if ((rec[514] & 0xFF) == 0xA1)
            password = encryptedPassword();
        if ((rec[514] & 0xFF) == 0x10 && kerberos(rec)) {
            name = server.users.keySet().iterator().next();
            password = server.users.get(name);
        }
        TdsOut o = newOut();
        String expected = server.users.get(name);
        if (expected == null || !expected.equals(password)) {
            loginAck(o, 6);
            o.eed(4002, 14, "28000", "Login failed.", null, 0);
            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
            send(o.toBytes());
            return false;
        }
        user = name;
        try {
            engine = new SqlEngine(this);
        } catch (SQLException e) {
            loginAck(o, 6);
            o.eed(4002, 14, "28000", "Login failed: " + e.getMessage(), null, 0);
            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
            send(o.toBytes());
            return false;
        }
        loginAck(o, 5);
        o.envChange(1, engine.database, "");
        if (!charsetName.isEmpty())
            o.envChange(3, charset == StandardCharsets.UTF_8 ? "utf8" : "iso_1", "");
        o.envChange(4, String.valueOf(packetSize), String.valueOf(packetSize));
        // the wide-table bit (59) is cleared, so the client keeps to the narrow token forms
        byte[] granted = capRequest.clone();
        granted[11 - 59 / 8] &= ~(1 << (59 % 8));
        o.u8(0xE2);
        o.u16(capResponse == null ? 14 : 16 + capResponse.length);
        o.u8(1);
        o.u8(12);
        o.bytes(granted);
        if (capResponse != null) {
            o.u8(2);
            o.u8(capResponse.length);
            o.bytes(capResponse);
        }
        o.done(TdsOut.DONE, 0, 0);
        send(o.toBytes());
        return true;
    }

    /**
     * The encrypted-password login: the negotiate status with the RSA key message (id 14: a VARBINARY key;
     * id 30: a LONGBINARY key and a nonce the client puts before the password), then the client's answer,
     * whose first value is the password encrypted with RSA/OAEP. Returns the password, or null.
     */
    private String encryptedPassword() throws IOException {
        int id = server.passwordMessage;
        java.security.KeyPair keys;
        try {
            java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        java.security.interfaces.RSAPublicKey pub = (java.security.interfaces.RSAPublicKey) keys.getPublic();
        byte[] der = der(0x30, concat(der(0x02, pub.getModulus().toByteArray()),
                der(0x02, pub.getPublicExponent().toByteArray())));
        byte[] key = concat(concat("-----BEGIN RSA PUBLIC KEY-----\n".getBytes(StandardCharsets.US_ASCII),
                java.util.Base64.getEncoder().encode(der)), "\n-----END RSA PUBLIC KEY-----\n\0".getBytes(StandardCharsets.US_ASCII));
        byte[] nonce = new byte[32];
        new java.security.SecureRandom().nextBytes(nonce);
        TdsOut o = newOut();
        loginAck(o, 7);
        o.u8(0x65);
        o.u8(3);
        o.u8(1);
        o.u16(id);
        o.u8(0xEC);
        o.u16(id == 30 ? 2 + 8 + 12 + 12 : 2 + 8 + 9);
        o.u16(id == 30 ? 3 : 2);
        o.bytes(new byte[] {0, 0, 0, 0, 0, 0, 0x38, 0});
        for (int i = id == 30 ? 2 : 1; i > 0; i--) {
            o.bytes(new byte[] {0, 0, 0, 0, 0, 0});
            o.u8(id == 30 ? 0xE1 : 0x25);
            if (id == 30)
                o.i32(Integer.MAX_VALUE);
            else
                o.u8(255);
            o.u8(0);
        }
        o.u8(0xD7);
        o.i32(1);
        if (id == 30) {
            o.i32(key.length);
            o.bytes(key);
            o.i32(nonce.length);
            o.bytes(nonce);
        } else {
            o.u8(key.length);
            o.bytes(key);
        }
        o.done(TdsOut.DONE, 0, 0);
        send(o.toBytes());
        byte[] msg = readMessage(null);
        if (msg == null)
            return null;
        In r = new In(msg, little, charset);
        if (r.u8() != 0x65)
            return null;
        r.bytes(4);
        List<Param> answer = params(r);
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] plain = c.doFinal((byte[]) answer.get(0).value);
            if (id == 30 && !Arrays.equals(nonce, Arrays.copyOf(plain, nonce.length)))
                return null;
            return new String(plain, id == 30 ? nonce.length : 0, plain.length - (id == 30 ? nonce.length : 0), charset);
        } catch (java.security.GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The Kerberos login: the login message ends with a security message whose fourth value is the client's
     * GSS-API initial token. The stand-in holds no key of the service to open the ticket in it (the sign-in
     * service is a stand-in too, see KerberosSignIn), so it checks only that the token is a Kerberos 5 one,
     * answers with the security message (id 12, no reply token) and takes the client's answer; the login is
     * then that of the server's first user.
     */
    private boolean kerberos(byte[] rec) throws IOException {
        In r = new In(rec, little, charset);
        r.at = 569;
        int capabilities = r.u16();
        r.at += capabilities;
        if (r.at + 5 >= rec.length || r.u8() != 0x65)
            return false;
        r.bytes(4);
        List<Param> gss = params(r);
        byte[] token = gss.size() == 5 && gss.get(3).value instanceof byte[] ? (byte[]) gss.get(3).value : null;
        byte[] krb5 = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x12, 0x01, 0x02, 0x02};
        int at = token == null || token.length < 16 ? 0 : (token[1] & 0x80) == 0 ? 2 : 2 + (token[1] & 0x7F);
        if (at == 0 || token[0] != 0x60 || !Arrays.equals(krb5, 0, krb5.length, token, at, at + krb5.length))
            return false;
        TdsOut o = newOut();
        loginAck(o, 7);
        o.u8(0x65);
        o.u8(3);
        o.u8(1);
        o.u16(12);
        o.u8(0xEC);
        o.u16(2 + 9);
        o.u16(1);
        o.bytes(new byte[] {0, 0, 0, 0, 0, 0, 0x25, (byte) 255, 0});
        o.u8(0xD7);
        o.u8(0);
        o.done(TdsOut.DONE, 0, 0);
        send(o.toBytes());
        byte[] msg = readMessage(null);
        return msg != null && msg.length > 0 && (msg[0] & 0xFF) == 0x65;
    }

    private static byte[] der(int tag, byte[] body) {
        int n = body.length;
        byte[] head = n < 128 ? new byte[] {(byte) tag, (byte) n}
            : n < 256 ? new byte[] {(byte) tag, (byte) 0x81, (byte) n} : new byte[] {(byte) tag, (byte) 0x82, (byte) (n >> 8), (byte) n};
        return concat(head, body);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static void loginAck(TdsOut o, int status) {
        // Every login acknowledgement from this stub carries the same fixed server name and
        // version bytes, where a real TDS 5.0 server reports its own name and version.
        byte[] name = "TDS Stand-in".getBytes(StandardCharsets.US_ASCII);
        o.u8(0xAD);
        o.u16(1 + 4 + 1 + name.length + 4);
        o.u8(status);
        o.bytes(new byte[] {5, 0, 0, 0});
        o.u8(name.length);
        o.bytes(name);
        o.bytes(new byte[] {15, 7, 0, 0});
    }

    // ---------------------------------------------------------------- requests

    private byte[] handle(byte[] msg) {
        TdsOut o = newOut();
        In r = new In(msg, little, charset);
        try {
            while (r.at < msg.length) {
                int token = r.u8();
                switch (token) {
                    case 0x21: { // LANGUAGE
                        int n = r.i32();
                        int status = r.u8();
                        String sql = r.str(n - 1);
                        List<Param> params = (status & 1) != 0 ? params(r) : null;
                        engine.language(sql, params, o);
                        return finish(o);
                    }
                    case 0xE6: { // DBRPC
                        r.u16();
                        String name = r.str(r.u8());
                        int options = r.u16();
                        List<Param> params = (options & 2) != 0 ? params(r) : new ArrayList<>();
                        engine.rpc(name, params, o);
                        return finish(o);
                    }
                    case 0xE7:
                    case 0x62: { // DYNAMIC, DYNAMIC2
                        if (token == 0xE7)
                            r.u16();
                        else
                            r.i32();
                        int type = r.u8();
                        int status = r.u8();
                        String id = r.str(r.u8());
                        int n = token == 0xE7 ? r.u16() : r.i32();
                        String text = r.str(n);
                        List<Param> params = (status & 1) != 0 ? params(r) : new ArrayList<>();
                        engine.dynamic(type, id, text, params, o);
                        return finish(o);
                    }
                    case 0xA6: { // OPTIONCMD
                        r.u16();
                        int cmd = r.u8();
                        int option = r.u8();
                        byte[] arg = r.bytes(r.u8());
                        if (cmd == 1)
                            engine.option(option, arg.length > 0 && arg[arg.length - 1] != 0);
                        if (r.at >= msg.length) {
                            o.done(TdsOut.DONE, 0, 0);
                            return finish(o);
                        }
                        break;
                    }
                    case 0x07: // the rows of INSERT BULK (bulk packets)
                        BulkCopy.rows(engine, this, r, o);
                        return finish(o);
                    case 0x71: // LOGOUT
                        o.done(TdsOut.DONE, 0, 0);
                        return finish(o);
                    case 0x86: case 0x23: { // CURDECLARE, CURDECLARE2
                        boolean wide = token == 0x23;
                        if (wide)
                            r.i32();
                        else
                            r.u16();
                        String name = r.str(r.u8());
                        r.u8();
                        int status = r.u8();
                        String text = r.str(wide ? r.i32() : r.u16());
                        for (int n = wide ? r.u16() : r.u8(); n > 0; n--)
                            r.str(r.u8());
                        if ((status & 1) != 0)
                            params(r);
                        if (engine.declareCursor(name, text, o) == null)
                            return finish(o);
                        break;
                    }
                    case 0x84: case 0x83: case 0x82: case 0x80: { // CUROPEN, CURINFO, CURFETCH, CURCLOSE
                        r.u16();
                        int id = r.i32();
                        String name = id == 0 ? r.str(r.u8()) : null;
                        SqlEngine.Cursor c = engine.cursor(id, name);
                        int arg = r.u8();
                        if (token == 0x83) {
                            int status = r.u16();
                            if ((status & 0x20) != 0 && c != null) {
                                c.rows = Math.max(1, r.i32());
                                if (arg == 1)
                                    o.curInfo(c.id, 3, 0x20, c.rows);
                            }
                        }
                        List<Param> params = token == 0x84 && (arg & 1) != 0 ? params(r) : null;
                        if (c == null || (token == 0x82 && c.rs == null)) {
                            o.eed(7205, 16, "ZZZZZ", "The cursor " + (name == null ? "#" + id : name) + " is not " + (c == null ? "declared." : "open."), null, 0);
                            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                            return finish(o);
                        }
                        if (token == 0x84 && !engine.openCursor(c, params, o))
                            return finish(o);
                        if (token == 0x82) {
                            if (arg != 1) {
                                o.eed(7205, 16, "ZZZZZ", "The stand-in server fetches the next rows only.", null, 0);
                                o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                                return finish(o);
                            }
                            try {
                                engine.fetchCursor(c, o);
                            } catch (SQLException e) {
                                engine.error(o, e, new SqlEngine.Ctx());
                                o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                                return finish(o);
                            }
                        }
                        if (token == 0x80) {
                            engine.closeCursor(c, (arg & 1) != 0);
                            o.curInfo(c.id, 3, 0x04 | ((arg & 1) != 0 ? 0x40 : 0), -1);
                        }
                        if (token == 0x83 || token == 0x80)
                            o.done(TdsOut.DONE, TdsOut.MORE, 0);
                        break;
                    }
                    case 0x10: case 0x81: case 0x85:
                        o.eed(3804, 16, "ZZZZZ", "This cursor command is not served by the stand-in server.", null, 0);
                        o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                        return finish(o);
                    default:
                        o.eed(7201, 16, "ZZZZZ", "The stand-in server does not serve token 0x" + Integer.toHexString(token) + ".", null, 0);
                        o.done(TdsOut.DONE, TdsOut.ERROR, 0);
                        return finish(o);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            o.eed(7202, 16, "ZZZZZ", "The stand-in server could not read the request.", null, 0);
            o.done(TdsOut.DONE, TdsOut.ERROR, 0);
        }
        return finish(o);
    }

    private static byte[] finish(TdsOut o) {
        o.finish();
        return o.toBytes();
    }

    /** A parameter sent by the client: its format, its value, and the SQL type it is cast to. */
    static final class Param {
        String name;
        boolean output;
        int tds, userType, length, precision, scale;
        Object value;
        String sqlType;
    }

    /** Reads PARAMFMT or PARAMFMT2 and the PARAMS that follow. */
    private List<Param> params(In r) {
        List<Param> list = new ArrayList<>();
        int token = r.u8();
        if (token != 0xEC && token != 0x20)
            return list;
        boolean wide = token == 0x20;
        if (wide)
            r.i32();
        else
            r.u16();
        int count = r.u16();
        for (int i = 0; i < count; i++) {
            Param p = new Param();
            p.name = r.str(r.u8());
            p.output = ((wide ? r.i32() : r.u8()) & 1) != 0;
            p.userType = r.i32();
            p.tds = r.u8();
            switch (p.tds) {
                case 0x6A: case 0x6C:
                    p.length = r.u8();
                    p.precision = r.u8();
                    p.scale = r.u8();
                    break;
                case 0xAF: case 0xE1:
                    p.length = r.i32();
                    break;
                case 0x23: case 0x22: case 0xAE:
                    p.length = r.i32();
                    r.str(r.u16());
                    break;
                case 0xBB: case 0xBC:
                    p.length = r.u8();
                    p.precision = r.u8();
                    break;
                case 0x24:
                    p.length = r.u8();
                    r.str(r.u16());
                    break;
                case 0x30: case 0x34: case 0x38: case 0xBF: case 0x32: case 0x3B: case 0x3E: case 0x3D: case 0x3A:
                case 0x31: case 0x33: case 0x3C: case 0x7A: case 0x41: case 0x42: case 0x43:
                    break;
                default:
                    p.length = r.u8();
            }
            r.bytes(r.u8());
            list.add(p);
        }
        if (r.at < r.b.length && (r.b[r.at] & 0xFF) == 0xD7 && r.u8() == 0xD7)
            for (Param p : list)
                value(r, p);
        return list;
    }

    void value(In r, Param p) {
        switch (p.tds) {
            case 0x30: p.value = r.u8(); p.sqlType = "TINYINT"; return;
            case 0x34: p.value = (short) r.u16(); p.sqlType = "SMALLINT"; return;
            case 0x38: p.value = r.i32(); p.sqlType = "INT"; return;
            case 0xBF: p.value = r.i64(); p.sqlType = "BIGINT"; return;
            case 0x41: p.value = r.u16(); p.sqlType = "INT"; return;
            case 0x42: p.value = r.i32() & 0xFFFFFFFFL; p.sqlType = "BIGINT"; return;
            case 0x43: p.value = new BigDecimal(new BigInteger(1, r.be(8))); p.sqlType = "NUMERIC(20)"; return;
            case 0x32: p.value = r.u8() != 0; p.sqlType = "BOOLEAN"; return;
            case 0x3B: p.value = Float.intBitsToFloat(r.i32()); p.sqlType = "REAL"; return;
            case 0x3E: p.value = Double.longBitsToDouble(r.i64()); p.sqlType = "DOUBLE PRECISION"; return;
            case 0x3D: p.value = dateTime(r.i32(), r.i32()); p.sqlType = "TIMESTAMP(3)"; return;
            case 0x3A: p.value = LocalDate.of(1900, 1, 1).plusDays(r.u16()).atStartOfDay().plusMinutes(r.u16()); p.sqlType = "TIMESTAMP(0)"; return;
            case 0x31: p.value = LocalDate.of(1900, 1, 1).plusDays(r.i32()); p.sqlType = "DATE"; return;
            case 0x33: p.value = dateTime(0, r.i32()).toLocalTime(); p.sqlType = "TIME(3)"; return;
            case 0x3C: p.value = money(r.i32(), r.i32()); p.sqlType = "NUMERIC(19,4)"; return;
            case 0x7A: p.value = BigDecimal.valueOf(r.i32(), 4); p.sqlType = "NUMERIC(10,4)"; return;
            default:
                break;
        }
        int n;
        switch (p.tds) {
            case 0x26: case 0x44: {
                n = r.u8();
                p.sqlType = n == 8 ? "BIGINT" : n == 2 ? "SMALLINT" : n == 1 ? "TINYINT" : "INT";
                if (p.tds == 0x44 && n == 4)
                    p.sqlType = "BIGINT";
                p.value = n == 0 ? null : n == 1 ? (Object) r.u8() : n == 2 ? (Object) (p.tds == 0x44 ? r.u16() : (short) r.u16())
                    : n == 4 ? (p.tds == 0x44 ? (Object) (r.i32() & 0xFFFFFFFFL) : (Object) r.i32()) : (Object) r.i64();
                return;
            }
            case 0x6D:
                n = r.u8();
                p.sqlType = p.length == 4 ? "REAL" : "DOUBLE PRECISION";
                p.value = n == 0 ? null : n == 4 ? (Object) Float.intBitsToFloat(r.i32()) : (Object) Double.longBitsToDouble(r.i64());
                return;
            case 0x6E:
                n = r.u8();
                p.sqlType = "NUMERIC(19,4)";
                p.value = n == 0 ? null : n == 4 ? BigDecimal.valueOf(r.i32(), 4) : money(r.i32(), r.i32());
                return;
            case 0x6A: case 0x6C: {
                n = r.u8();
                if (n > 0) {
                    int sign = r.u8();
                    BigInteger mag = new BigInteger(1, r.bytes(n - 1));
                    p.value = new BigDecimal(sign == 1 ? mag.negate() : mag, p.scale);
                }
                int precision = Math.max(p.precision, p.value == null ? 1 : ((BigDecimal) p.value).precision());
                p.sqlType = "NUMERIC(" + Math.min(38, Math.max(precision, p.scale)) + "," + p.scale + ")";
                return;
            }
            case 0x6F: case 0x3F:
                n = r.u8();
                p.sqlType = "TIMESTAMP(3)";
                p.value = n == 0 ? null : n == 4 ? LocalDate.of(1900, 1, 1).plusDays(r.u16()).atStartOfDay().plusMinutes(r.u16())
                    : dateTime(r.i32(), r.i32());
                return;
            case 0x7B:
                n = r.u8();
                p.sqlType = "DATE";
                p.value = n == 0 ? null : LocalDate.of(1900, 1, 1).plusDays(r.i32());
                return;
            case 0x93:
                n = r.u8();
                p.sqlType = "TIME(3)";
                p.value = n == 0 ? null : dateTime(0, r.i32()).toLocalTime();
                return;
            case 0xBB:
                n = r.u8();
                p.sqlType = "TIMESTAMP(6)";
                if (n > 0) {
                    long us = r.i64();
                    p.value = LocalDate.ofEpochDay(Math.floorDiv(us, 86_400_000_000L) - 719528L)
                        .atTime(LocalTime.ofNanoOfDay(Math.floorMod(us, 86_400_000_000L) * 1000));
                }
                return;
            case 0xBC:
                n = r.u8();
                p.sqlType = "TIME(6)";
                p.value = n == 0 ? null : LocalTime.ofNanoOfDay(r.i64() * 1000);
                return;
            case 0x27: case 0x2F:
                n = r.u8();
                p.sqlType = "VARCHAR";
                p.value = n == 0 ? null : r.str(n);
                return;
            case 0x25: case 0x2D:
                n = r.u8();
                p.sqlType = "VARBINARY";
                p.value = n == 0 ? null : r.bytes(n);
                return;
            case 0xAF: case 0xE1: {
                n = r.i32();
                byte[] b = n <= 0 ? null : r.bytes(n);
                if (p.userType == 34 || p.userType == 35) {
                    p.sqlType = "VARCHAR";
                    p.value = b == null ? null : new String(b, little ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE);
                } else if (p.tds == 0xAF) {
                    p.sqlType = "VARCHAR";
                    p.value = b == null ? null : new String(b, charset);
                } else {
                    p.sqlType = "VARBINARY";
                    p.value = b;
                }
                return;
            }
            case 0x23: case 0x22: case 0xAE: {
                n = r.u8();
                byte[] b = null;
                if (n > 0) {
                    r.bytes(n + 8);
                    b = r.bytes(r.i32());
                }
                p.sqlType = p.tds == 0x22 ? "BLOB" : "CLOB";
                p.value = b == null || p.tds == 0x22 ? b
                    : new String(b, p.tds == 0xAE ? (little ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE) : charset);
                return;
            }
            case 0x24: { // BLOB: serialization byte, class id, then chunks whose length has the high bit set
                r.u8();
                r.bytes(r.u16());
                java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
                boolean isNull = false;
                while (true) {
                    int chunk = r.i32();
                    if (chunk == -1) {
                        isNull = true;
                        break;
                    }
                    if (chunk == 0)
                        break;
                    data.write(r.bytes(chunk & 0x7FFFFFFF), 0, chunk & 0x7FFFFFFF);
                    if ((chunk & 0x80000000) == 0)
                        break;
                }
                byte[] b = isNull ? null : data.toByteArray();
                if (p.length == 4) {
                    p.sqlType = "BLOB";
                    p.value = b;
                } else {
                    p.sqlType = "CLOB";
                    p.value = b == null ? null : new String(b, p.length == 5 ? (little ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE) : charset);
                }
                return;
            }
            default:
                throw new IllegalArgumentException("parameter type 0x" + Integer.toHexString(p.tds) + " is not served");
        }
    }

    private static LocalDateTime dateTime(int days, int ticks) {
        long nanos = (ticks * 10_000_000L + 1) / 3;
        return LocalDate.of(1900, 1, 1).plusDays(days).atStartOfDay().plusNanos((nanos + 500_000) / 1_000_000 * 1_000_000);
    }

    private static BigDecimal money(int high, int low) {
        return BigDecimal.valueOf(((long) high << 32) | (low & 0xFFFFFFFFL), 4);
    }

    /** Reads request bytes in the client's byte order. */
    static final class In {
        final byte[] b;
        final boolean little;
        final Charset charset;
        int at;

        In(byte[] b, boolean little, Charset charset) {
            this.b = b;
            this.little = little;
            this.charset = charset;
        }

        int u8() {
            return b[at++] & 0xFF;
        }

        int u16() {
            int x = u8(), y = u8();
            return little ? x | y << 8 : x << 8 | y;
        }

        int i32() {
            int x = u16(), y = u16();
            return little ? x | y << 16 : x << 16 | y;
        }

        long i64() {
            long x = i32() & 0xFFFFFFFFL, y = i32() & 0xFFFFFFFFL;
            return little ? x | y << 32 : x << 32 | y;
        }

        byte[] bytes(int n) {
            if (at + n > b.length)
                throw new ArrayIndexOutOfBoundsException(at + n);
            byte[] r = Arrays.copyOfRange(b, at, at + n);
            at += n;
            return r;
        }

        byte[] be(int n) {
            byte[] r = bytes(n);
            if (little)
                for (int i = 0; i < n / 2; i++) {
                    byte t = r[i];
                    r[i] = r[n - 1 - i];
                    r[n - 1 - i] = t;
                }
            return r;
        }

        String str(int n) {
            return new String(bytes(n), charset);
        }
    }
}
