/*
 * Runs XA branches through the data source's XA connections against a TdsServer and checks the
 * results from a separate ordinary connection. start builds one data source and one plain
 * connection and creates the table xa_t once, and stop closes both. The tests share these statics
 * and the xid counter. Each test inserts its own id (1 to 4), so its count is not disturbed by the
 * others whatever order they run in. insertInBranch does the start, insert and end steps and
 * returns the XAResource, so each test can go on with prepare, commit, rollback or recovery.
 */
package macromedia.jdbcx.sybasebase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import macromedia.jdbcx.sybase.SybaseDataSource;
import standin.TdsServer;

/** XA branches through the data source's XA connections, as an application server runs them. */
class XaTest
{
    static TdsServer server;
    static SybaseDataSource ds;
    /**
     * count() runs on this connection, which is in no branch; the tests rely on it seeing a
     * branch's rows only once they are committed.
     */
    static Connection other;
    /**
     * Bumped on each xid() call so every branch gets a different second byte in its first array;
     * the byte cast makes values repeat after 256 calls.
     */
    static int next;

    @BeforeAll
    static void start() throws Exception
    {
        server = TdsServer.start(0, "sa", "secret");
        ds = new SybaseDataSource();
        ds.setServerName("127.0.0.1");
        // The server was started on port 0, so the port it actually listens on is read back from
        // getPort.
        ds.setPortNumber(server.getPort());
        ds.setDatabaseName("master");
        ds.setUser("sa");
        ds.setPassword("secret");
        other = ds.getConnection();
        other.createStatement().executeUpdate("create table xa_t (id int)");
    }

    @AfterAll
    static void stop() throws Exception
    {
        other.close();
        server.close();
    }

    static Xid xid()
    {
        // Only the middle byte of the first array changes between calls; the format id and the
        // one-byte last array are fixed, and the recovery test checks that those two come back
        // unchanged.
        return new TransactionXid(0x1234, new byte[] {7, (byte) next++}, new byte[] {1});
    }

    static int count(int id) throws SQLException
    {
        // id is an int, so the concatenated SQL holds only digits.
        ResultSet rs = other.createStatement().executeQuery("select count(*) from xa_t where id = " + id);
        rs.next();
        return rs.getInt(1);
    }

    /** Runs an insert in a new branch on a new XA connection and ends the branch. */
    static XAResource insertInBranch(XADataSource xads, Xid xid, int id) throws Exception
    {
        // The XA connection is left open on purpose: the returned resource must stay usable for
        // prepare and commit of the same branch.
        XAConnection xc = xads.getXAConnection();
        XAResource xr = xc.getXAResource();
        Connection c = xc.getConnection();
        xr.start(xid, XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("insert into xa_t values (" + id + ")");
        // TMSUCCESS ends the branch's association with the connection, after which it can be
        // prepared or committed in one phase.
        xr.end(xid, XAResource.TMSUCCESS);
        return xr;
    }

    @Test
    void preparedAndCommittedBranchIsVisible() throws Exception
    {
        Xid xid = xid();
        XAResource xr = insertInBranch(ds, xid, 1);
        // The branch holds an insert, so prepare must vote XA_OK rather than XA_RDONLY.
        assertEquals(XAResource.XA_OK, xr.prepare(xid));
        // Prepared but not yet committed, the row is not visible to the other connection.
        assertEquals(0, count(1));
        xr.commit(xid, false);
        assertEquals(1, count(1));
        // After the commit the branch is no longer known, so a second commit fails with XAER_NOTA.
        XAException e = assertThrows(XAException.class, () -> xr.commit(xid, false));
        assertEquals(XAException.XAER_NOTA, e.errorCode);
    }

    @Test
    void preparedBranchRolledBackIsNotVisible() throws Exception
    {
        Xid xid = xid();
        XAResource xr = insertInBranch(ds, xid, 2);
        xr.prepare(xid);
        // Rolling back a prepared branch discards its insert.
        xr.rollback(xid);
        assertEquals(0, count(2));
    }

    @Test
    void recoverListsPreparedBranchForAnotherResource() throws Exception
    {
        Xid xid = xid();
        // The branch is prepared through one XA connection and left in doubt, so it has to be
        // found and finished through a new one.
        insertInBranch(ds, xid, 3).prepare(xid);
        XAResource xr = ds.getXAConnection().getXAResource();
        // TMSTARTRSCAN | TMENDRSCAN runs the whole scan in one call; filtering by global id picks
        // this test's branch even if other branches are listed.
        Xid found = Arrays.stream(xr.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN))
            .filter(x -> Arrays.equals(x.getGlobalTransactionId(), xid.getGlobalTransactionId())).findFirst().get();
        assertEquals(xid.getFormatId(), found.getFormatId());
        assertArrayEquals(xid.getBranchQualifier(), found.getBranchQualifier());
        // The previous call already ended the scan, so a TMNOFLAGS call is expected to return no
        // more xids.
        assertEquals(0, xr.recover(XAResource.TMNOFLAGS).length);
        // The recovered Xid is committed through a different resource than the one that prepared
        // it.
        xr.commit(found, false);
        assertEquals(1, count(3));
    }

    @Test
    void onePhaseCommitOfAnEndedBranch() throws Exception
    {
        Xid xid = xid();
        XAResource xr = insertInBranch(ds, xid, 4);
        // A two-phase commit of a branch that was never prepared is refused, while a one-phase
        // commit of the same ended branch succeeds.
        assertThrows(XAException.class, () -> xr.commit(xid, false));
        xr.commit(xid, true);
        assertEquals(1, count(4));
    }

    @Test
    void accountWithoutPasswordConnectsWithNullPassword() throws Exception
    {
        // A server of its own whose account has an empty password, so this data source sets no
        // user or password.
        TdsServer own = TdsServer.start(0, "guest", "");
        try {
            SybaseDataSource guest = new SybaseDataSource();
            guest.setServerName("127.0.0.1");
            guest.setPortNumber(own.getPort());
            guest.setDatabaseName("master");
            // The null password is expected to log in to the account whose password is empty.
            XAConnection xc = guest.getXAConnection("guest", null);
            ResultSet rs = xc.getConnection().createStatement().executeQuery("select 1");
            assertTrue(rs.next());
            xc.close();
        } finally {
            own.close();
        }
    }

    @Test
    void closedXaConnectionRefusesUse() throws Exception
    {
        XAConnection xc = ds.getXAConnection();
        xc.getConnection().createStatement().executeQuery("select 1").close();
        xc.close();
        // After close, getXAResource is expected to throw an SQLException with error code 6009.
        assertEquals(6009, assertThrows(SQLException.class, xc::getXAResource).getErrorCode());
    }

    @Test
    void localTransactionControlIsRefusedInAnActiveBranch() throws Exception
    {
        XAConnection xc = ds.getXAConnection();
        XAResource xr = xc.getXAResource();
        Connection c = xc.getConnection();
        Xid xid = xid();
        xr.start(xid, XAResource.TMNOFLAGS);
        // While the branch is active, local commit, local rollback and turning auto-commit on are
        // each refused with their own error code.
        assertEquals(6073, assertThrows(SQLException.class, c::commit).getErrorCode());
        assertEquals(6074, assertThrows(SQLException.class, c::rollback).getErrorCode());
        assertEquals(6072, assertThrows(SQLException.class, () -> c.setAutoCommit(true)).getErrorCode());
        xr.end(xid, XAResource.TMSUCCESS);
        xr.rollback(xid);
        // Once the branch is ended and rolled back, the connection is back in auto-commit mode.
        assertTrue(c.getAutoCommit());
        c.setAutoCommit(false);
        // With auto-commit switched off, starting a new branch is refused; the cast expects the
        // XAException's cause to be an SQLException, and any other cause fails the test with a
        // ClassCastException.
        XAException e = assertThrows(XAException.class, () -> xr.start(xid(), XAResource.TMNOFLAGS));
        assertEquals(6095, ((SQLException) e.getCause()).getErrorCode());
    }
}
