/*
 * Adapts the driver's XAResourceBase to the XAResource interface for one pooled XA connection,
 * bracketing each transaction branch with the connection's XA-work calls. Most methods pass
 * straight through to the base resource. Only start and end touch the connection, and any
 * SQLException they raise becomes an XAException with code XAER_RMERR that carries the original as
 * its cause.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

// The XAResource of a pooled XA connection: it hands each call to the driver's XAResourceBase and
// marks the connection's XA work active from start to end.
public class XAResourceImpl implements XAResource
{
	private static String footprint = "$Revision$";

	private PooledXAConnection connection;
	private XAResourceBase resource;

	public XAResourceImpl(PooledXAConnection connection, XAResourceBase resource) {
		this.connection = connection;
		this.resource = resource;
	}

	private XAException toXAException(SQLException e) {
		XAException xe = new XAException(XAException.XAER_RMERR);
		xe.initCause(e);
		return xe;
	}

	public void start(Xid xid, int flags) throws XAException {
		try {
			connection.startXaWork();
			try {
				resource.start(xid, flags);
			} catch (XAException xe) {
				// Undoes the startXaWork call above before rethrowing, so a branch that fails to
				// start leaves no XA work open on the connection.
				connection.endXaWork();
				throw xe;
			}
			// Set only after the branch has started, so a failed start never leaves the flag true.
			connection.setXaActive(true);
		} catch (SQLException e) {
			throw toXAException(e);
		}
	}

	public void end(Xid xid, int flags) throws XAException {
		try {
			resource.end(xid, flags);
			connection.setXaActive(false);
			connection.endXaWork();
		} catch (SQLException e) {
			throw toXAException(e);
		}
	}

	public int prepare(Xid xid) throws XAException {
		return resource.prepare(xid);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		resource.commit(xid, onePhase);
	}

	public void rollback(Xid xid) throws XAException {
		resource.rollback(xid);
	}

	public void forget(Xid xid) throws XAException {
		resource.forget(xid);
	}

	public Xid[] recover(int flag) throws XAException {
		return resource.recover(flag);
	}

	public int getTransactionTimeout() throws XAException {
		return resource.getTransactionTimeout();
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return resource.setTransactionTimeout(seconds);
	}

	/**
	 * A resource of any other class is never the same resource manager; two XAResourceImpl
	 * instances compare their underlying XAResourceBase objects.
	 */
	public boolean isSameRM(XAResource other) throws XAException {
		return other instanceof XAResourceImpl
				&& resource.isSameResourceManager(((XAResourceImpl) other).resource);
	}
}
