/*
 * Defines the XAResource-style operations that a connection's transaction support must implement,
 * along with shared state: the connection, an ExceptionFactory and the owning PooledXAConnection.
 * Subclasses supply commit, end, forget, prepare, recover, rollback, start, the timeout accessors
 * and getRmIdentification. The lifecycle hooks reset, close and cleanupState do nothing here
 * unless overridden. Two resources count as the same resource manager when their identification
 * strings are equal.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.ExceptionFactory;

public abstract class XAResourceBase
{
	private static String footprint = "$Revision$";

	protected BaseConnection connection;
	protected ExceptionFactory protocol;
	protected PooledXAConnection transactionState;

	/**
	 * Starts at 2 in every instance; this class itself never reads or changes it.
	 */
	protected int timeout = 2;

	/**
	 * The base version ignores its timeout argument, and the field of the same name, and only
	 * calls reset.
	 */
	protected void                 resetWithTimeout(int timeout) throws SQLException
	{
		reset();
	}

	protected void                 reset() throws SQLException
	{}

	protected void                 close() throws SQLException
	{
	}

	protected void                 cleanupState() throws SQLException
	{
	}

	//--------------------------------------------
	// XAResource methods
	//--------------------------------------------

	 protected  abstract	    void           commit(Xid xid,
		                                             boolean onePhase
	                                                )
	                                                throws XAException;

	 protected  abstract      void           end(Xid xid,
	                                             int flags
	                                            )
	                                            throws XAException;

	 protected  abstract      void           forget(Xid xid)
	                                                throws XAException;

	 protected  abstract      int            getTransactionTimeout()
	                                                       throws XAException;

	 protected  abstract      int            prepare(Xid xid)
	                                                throws XAException;

	 protected  abstract      Xid[]          recover(int flag)
	                                                throws XAException;

	 protected  abstract      void           rollback(Xid xid)
	                                                 throws XAException;

	 protected  abstract      boolean        setTransactionTimeout(int timeout)
	                                                               throws XAException;

	 protected  abstract      void           start(Xid xid,
	                                               int flags
	)

	throws XAException;

	 /**
	  * Reports every resource as enlistable unless a subclass overrides this method.
	  */
	 protected boolean isEnlistable()
	 {
	 	return true;
	 }
	 
	// XAResource Implementation Helper Functions
	 protected abstract 	String      getRmIdentification()
	                                                 throws XAException;

	 /**
	  * Calls getRmIdentification on both objects. A null other, or a null identification from this
	  * object, throws NullPointerException, and an XAException from either call passes out
	  * unchanged.
	  */
	 protected 	boolean     isSameResourceManager(XAResourceBase other)
											throws XAException
	 {
		return getRmIdentification().equals(other.getRmIdentification());
	 }
}
