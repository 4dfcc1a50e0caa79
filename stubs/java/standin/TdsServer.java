// Stand-in for the TDS 5.0 database server: a small server that hands the SQL work to an embedded
// in-memory H2 database, so the driver can be run and tested without the real database server.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TdsServer {

    /**
     * The version sent to clients is this fixed string, whatever H2 build is on the class path, so
     * a client that parses it always sees 15.7.
     */
    static final String VERSION = "Stand-in TDS Server/15.7/H2 2.3.232/P/Java 17/OS/1/64-bit/FBO/2024";
    private static final AtomicInteger DATABASES = new AtomicInteger();

    final Map<String, String> users;
    final String url;
    final Map<String, Procedure> procedures = new ConcurrentHashMap<>();
    final Map<String, Connection> prepared = new ConcurrentHashMap<>();
    final Set<String> databases = ConcurrentHashMap.newKeySet();
    final AtomicInteger objectIds = new AtomicInteger(1000);
    final AtomicInteger spids = new AtomicInteger(10);
    volatile int passwordMessage = 30;
    private final ServerSocket listener;
    private final Connection keeper;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;
    volatile java.nio.charset.Charset charset = java.nio.charset.StandardCharsets.UTF_8;

    private TdsServer(int port, Map<String, String> users) throws IOException {
        this(port, users, null, null);
    }

    private TdsServer(int port, Map<String, String> users, String keyStore, String keyStorePassword)
            throws IOException {
        this.users = users;
        this.url = "jdbc:h2:mem:standin" + DATABASES.incrementAndGet()
                + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;OPTIMIZE_REUSE_RESULTS=FALSE;NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        try {
            keeper = DriverManager.getConnection(url);
            try (Statement s = keeper.createStatement()) {
                // These catalog tables carry only a few of the columns that the real server's
                // tables of the same names have, so a query that names any other column fails in
                // H2 instead of returning data.
                for (String sql : SYSTEM_TABLES)
                    s.execute(sql);
                for (String sql : Functions.ALIASES)
                    s.execute(sql);
            }
            // each login by its server user id (suid) in order; the first owns the databases and is dbo there
            try (java.sql.PreparedStatement logins = keeper.prepareStatement("insert into syslogins values (?, ?, 'master')");
                 java.sql.PreparedStatement dbUsers = keeper.prepareStatement("insert into sysusers values (?, ?, ?)")) {
                int suid = 0;
                for (String user : users.keySet()) {
                    suid++;
                    logins.setInt(1, suid);
                    logins.setString(2, user);
                    logins.executeUpdate();
                    dbUsers.setInt(1, suid == 1 ? 1 : suid + 1);
                    dbUsers.setInt(2, suid);
                    dbUsers.setString(3, suid == 1 ? "dbo" : user);
                    dbUsers.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new IOException("cannot create the H2 database: " + e.getMessage(), e);
        }
        databases.addAll(java.util.List.of("master", "tempdb", "model", "sybsystemprocs"));
        listener = keyStore == null ? new ServerSocket() : tls(keyStore, keyStorePassword);
        listener.setReuseAddress(true);
        // Only the loopback address is bound, so unlike a real server this one cannot be reached
        // from other hosts.
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::accept, "standin-accept-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // The server's own catalog tables, in the dbo schema of the H2 database.
    private static final String[] SYSTEM_TABLES = {
        "create schema if not exists dbo",
        "set schema dbo",
        "create table sysdatabases (name varchar(30) primary key, dbid smallint)",
        "insert into sysdatabases values ('master', 1), ('tempdb', 2), ('model', 3), ('sybsystemprocs', 4)",
        "create table syscharsets (id smallint, csid smallint, type smallint, name varchar(30), description varchar(255))",
        "insert into syscharsets values (190, 0, 1001, 'utf8', 'Unicode 3.1 UTF-8 Character Set'),"
            + " (1, 0, 1001, 'iso_1', 'ISO 8859-1 (Latin-1)')",
        "create table sysconfigures (config smallint, value int, name varchar(80))",
        "insert into sysconfigures values (131, 190, 'default character set id'), (123, 16384, 'max page size')",
        "create table sysobjects (id int primary key, name varchar(255), uid int, type char(2), crdate timestamp)",
        "create table syscomments (id int, number smallint, colid smallint, texttype smallint, language smallint,"
            + " text varchar(255))",
        "create table systypes (usertype smallint, type smallint, length int, name varchar(30), domain int,"
            + " tdefault int, prec smallint, scale smallint)",
        "create table sysusers (uid int, suid int, name varchar(30))",
        "create table syslogins (suid int, name varchar(30), dbname varchar(30))",
        // the table privileges that grant gave and revoke took back
        "create table sysprotects (owner varchar(255), name varchar(255), colname varchar(255), grantee varchar(30),"
            + " grantor varchar(30), action varchar(10), grantable varchar(3))",
        // the server's own types that H2 lacks, known by name in the result columns (unichar and univarchar
        // get one domain per length, see SqlEngine.render)
        "create domain tinyint as smallint check (value between 0 and 255)",
        "create domain money as numeric(19,4) check (value between -922337203685477.5808 and 922337203685477.5807)",
        "create domain smallmoney as numeric(10,4) check (value between -214748.3648 and 214748.3647)",
        "create domain \"smalldatetime\" as timestamp(0)",
    };

    public static TdsServer start(int port, String user, String password) throws IOException {
        Map<String, String> users = new LinkedHashMap<>();
        users.put(user, password);
        return new TdsServer(port, users);
    }

    /** Like start, but the port speaks TLS with the first key in the given PKCS12 key store. */
    public static TdsServer start(int port, String user, String password, String keyStore, String keyStorePassword)
            throws IOException {
        Map<String, String> users = new LinkedHashMap<>();
        users.put(user, password);
        return new TdsServer(port, users, keyStore, keyStorePassword);
    }

    /** Like start, but the server's default character set is the given one: utf8 or iso_1. */
    public static TdsServer startWithCharset(int port, String user, String password, String charset) throws IOException {
        TdsServer server = start(port, user, password);
        server.setCharset(charset);
        return server;
    }

    private void setCharset(String name) throws IOException {
        if (!name.equals("utf8") && !name.equals("iso_1"))
            throw new IllegalArgumentException("the stand-in serves the charsets utf8 and iso_1, not " + name);
        try (java.sql.PreparedStatement ps = keeper.prepareStatement(
                "update sysconfigures set value = (select id from syscharsets where name = ?) where config = 131")) {
            ps.setString(1, name);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IOException("cannot set the charset: " + e.getMessage(), e);
        }
        charset = name.equals("utf8") ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.StandardCharsets.ISO_8859_1;
    }

    private static ServerSocket tls(String keyStore, String keyStorePassword) throws IOException {
        try (java.io.InputStream in = new java.io.FileInputStream(keyStore)) {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            ks.load(in, keyStorePassword.toCharArray());
            javax.net.ssl.KeyManagerFactory kmf =
                    javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, keyStorePassword.toCharArray());
            javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx.getServerSocketFactory().createServerSocket();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("cannot use the key store: " + e.getMessage(), e);
        }
    }

    /** The RSA key message an encrypted-password login is answered with: 14 or 30 (the default, with a nonce). */
    public void setPasswordMessage(int id) {
        passwordMessage = id;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void close() {
        closed = true;
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        try (Statement s = keeper.createStatement()) {
            s.execute("shutdown");
        } catch (SQLException e) {
            // the database is gone already
        }
    }

    private void accept() {
        while (!closed) {
            try {
                Socket s = listener.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                if (closed) {
                    s.close();
                    return;
                }
                Thread t = new Thread(() -> {
                    try {
                        new TdsSession(this, s).run();
                    } finally {
                        clients.remove(s);
                    }
                }, "standin-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (closed)
                    return;
            }
        }
    }

    Connection connect() throws SQLException {
        Connection c = DriverManager.getConnection(url);
        try (Statement s = c.createStatement()) {
            s.execute("set schema dbo");
        }
        return c;
    }

    /** A stored procedure kept by the stand-in: its parameters and its body, run statement by statement in H2. */
    static final class Procedure {
        final String name;
        final String text;
        final String body;
        final java.util.List<String[]> params; // name, type, default text or null, "out" or null
        final int id;

        Procedure(String name, String text, String body, java.util.List<String[]> params, int id) {
            this.name = name;
            this.text = text;
            this.body = body;
            this.params = params;
            this.id = id;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 5000;
        Map<String, String> users = new LinkedHashMap<>();
        String user = null;
        String charset = "utf8";
        String keyStore = null;
        String keyStorePassword = "";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[i + 1]);
                    break;
                case "--keystore":
                    keyStore = args[i + 1];
                    break;
                case "--keystorepassword":
                    keyStorePassword = args[i + 1];
                    break;
                case "--charset":
                    charset = args[i + 1];
                    break;
                case "--user":
                    user = args[i + 1];
                    users.put(user, "");
                    break;
                case "--password":
                    if (user == null)
                        throw new IllegalArgumentException("--password must follow --user");
                    users.put(user, args[i + 1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (users.isEmpty())
            users.put("sa", "");
        TdsServer server = new TdsServer(port, users, keyStore, keyStorePassword);
        server.setCharset(charset);
        System.out.println("listening on port " + server.getPort());
        System.out.flush();
        Thread.currentThread().join();
    }
}
