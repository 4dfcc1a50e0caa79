// Stand-in for the Kerberos sign-in service (KDC) the database server's Kerberos login relies on: a JAAS
// login module that gives the subject the tickets a KDC would hand out (a ticket-granting ticket and a
// ticket for the database service), so that the driver's own JAAS login and GSS-API context can build
// their initial token without a KDC. The tickets' sealed parts are random bytes: no server can open them.
// Options: principal (the client name), realm, service (the service principal name with its realm).
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.spi.LoginModule;

public final class KerberosSignIn implements LoginModule {

    private static final int AES128 = 17;
    private Subject subject;
    private Map<String, ?> options;

    @Override
    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> shared, Map<String, ?> options) {
        this.subject = subject;
        this.options = options;
    }

    @Override
    public boolean login() {
        return true;
    }

    @Override
    public boolean commit() {
        String realm = (String) options.get("realm");
        KerberosPrincipal client = new KerberosPrincipal(options.get("principal") + "@" + realm);
        subject.getPrincipals().add(client);
        // the ticket-granting ticket is not forwardable, so no delegated ticket is asked for
        subject.getPrivateCredentials().add(ticket(client, new KerberosPrincipal("krbtgt/" + realm + "@" + realm)));
        subject.getPrivateCredentials().add(ticket(client, new KerberosPrincipal((String) options.get("service"))));
        return true;
    }

    @Override
    public boolean abort() {
        return true;
    }

    @Override
    public boolean logout() {
        return true;
    }

    /** A ticket (RFC 4120 5.3) for the server, with a fresh session key and a random sealed part. */
    private static KerberosTicket ticket(KerberosPrincipal client, KerberosPrincipal server) {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        random.nextBytes(key);
        byte[] sealed = new byte[64];
        random.nextBytes(sealed);
        String name = server.getName();
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        for (String part : name.substring(0, name.lastIndexOf('@')).split("/"))
            parts.writeBytes(der(0x1B, part.getBytes(StandardCharsets.US_ASCII)));
        byte[] sname = der(0x30, concat(der(0xA0, der(0x02, new byte[] {(byte) server.getNameType()})),
                der(0xA1, der(0x30, parts.toByteArray()))));
        byte[] encPart = der(0x30, concat(der(0xA0, der(0x02, new byte[] {AES128})), der(0xA2, der(0x04, sealed))));
        byte[] body = concat(concat(der(0xA0, der(0x02, new byte[] {5})),
                der(0xA1, der(0x1B, server.getRealm().getBytes(StandardCharsets.US_ASCII)))),
                concat(der(0xA2, sname), der(0xA3, encPart)));
        boolean[] flags = new boolean[32];
        Date now = new Date();
        return new KerberosTicket(der(0x61, der(0x30, body)), client, server, key, AES128, flags, now, now,
                new Date(now.getTime() + 3_600_000L), null, null);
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
}
