/*
 * Exercises the JCA managed connection factory against a TdsServer started once for the class.
 * factory() builds a fresh factory each time, set to the server's address and the sa account. The
 * tests reach it two ways. One is as an application does, through the DataSource returned by
 * createConnectionFactory and the object factory that rebuilds it from a JNDI Reference. The other
 * is as a container does, through managed connections, their local transactions and connection
 * matching.
 */
package macromedia.resource.jdbcsybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.resource.jdbcsybase.spi.JCAConnectionRequestInfo;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnectionFactoryCommon;
import standin.TdsServer;

class JcaAdapterTest
{
    static TdsServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TdsServer.start(0, "sa", "secret");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /**
     * Each call builds a new factory, so no test shares factory state with another.
     */
    static JCAManagedConnectionFactoryCommon factory() {
        JCAManagedConnectionFactoryCommon mcf = new JCAManagedConnectionFactoryCommon();
        mcf.setServerName("127.0.0.1");
        mcf.setPortNumber(server.getPort());
        mcf.setDatabaseName("master");
        mcf.setUser("sa");
        mcf.setPassword("secret");
        return mcf;
    }

    /**
     * Reads only the first column of the first row, as a string, so numeric results are compared
     * as text such as "3".
     */
    static String queryOne(Connection c, String sql) throws Exception {
        ResultSet rs = c.createStatement().executeQuery(sql);
        rs.next();
        return rs.getString(1);
    }

    @Test
    void connectionFactoryQueries() throws Exception {
        // The test relies on the connection factory being usable as a javax.sql.DataSource.
        DataSource cf = (DataSource) factory().createConnectionFactory();
        try (Connection c = cf.getConnection()) {
            assertEquals("3", queryOne(c, "select 1 + 2"));
        }
        // Explicit credentials that match the factory's own are expected to give a working
        // connection too.
        try (Connection c = cf.getConnection("sa", "secret")) {
            assertEquals("5", queryOne(c, "select 5"));
        }
    }

    @Test
    void closedHandleIsNotValid() throws Exception {
        DataSource cf = (DataSource) factory().createConnectionFactory();
        Connection c = cf.getConnection();
        // isValid is true while the handle is open and false once it has been closed, with a
        // 5-second timeout each time.
        assertTrue(c.isValid(5));
        c.close();
        assertFalse(c.isValid(5));
    }

    @Test
    void localTransactions() throws Exception {
        // With no subject and no request info, the managed connection is expected to log in with
        // the factory's own user and password.
        ManagedConnection mc = factory().createManagedConnection(null, null);
        Connection c = (Connection) mc.getConnection(null, null);
        c.createStatement().executeUpdate("create table jca_t (id int)");
        // begin, commit and rollback on this LocalTransaction control the work done through the
        // handle c.
        LocalTransaction tx = mc.getLocalTransaction();
        tx.begin();
        c.createStatement().executeUpdate("insert into jca_t values (1)");
        tx.commit();
        tx.begin();
        c.createStatement().executeUpdate("insert into jca_t values (2)");
        tx.rollback();
        // Only the committed row 1 remains; the rolled-back row 2 is gone.
        assertEquals("1", queryOne(c, "select count(*) from jca_t"));
        // The table is dropped so the test leaves nothing behind on the shared server.
        c.createStatement().executeUpdate("drop table jca_t");
        c.close();
        // destroy releases the physical connection behind the managed connection once its handle
        // is closed.
        mc.destroy();
    }

    @Test
    void sameCredentialsMatch() throws Exception {
        JCAManagedConnectionFactoryCommon mcf = factory();
        ManagedConnection mc = mcf.createManagedConnection(null, new JCAConnectionRequestInfo("sa", "secret"));
        Set set = new HashSet();
        set.add(mc);
        // Request info with the same user and password is expected to match the managed connection
        // in the set.
        assertSame(mc, mcf.matchManagedConnections(set, null, new JCAConnectionRequestInfo("sa", "secret")));
        // A different password is expected to find no match, so null is returned.
        assertNull(mcf.matchManagedConnections(set, null, new JCAConnectionRequestInfo("sa", "other")));
        mc.destroy();
    }

    @Test
    void objectFactoryRebuildsFromReference() throws Exception {
        // The connection factory is expected to be Referenceable; its Reference carries what the
        // object factory needs to build an equal factory.
        Reference ref = ((Referenceable) factory().createConnectionFactory()).getReference();
        // No name, context or environment is passed, so the Reference alone must be enough to
        // rebuild a working DataSource.
        DataSource cf = (DataSource) new JCAConnectionFactoryObjectFactory().getObjectInstance(ref, null, null, null);
        try (Connection c = cf.getConnection()) {
            assertEquals("7", queryOne(c, "select 7"));
        }
    }
}
