package macromedia.resource.jdbcsybase.spi;

import java.sql.Connection;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

import macromedia.sybaseutil.DebugLog;

/**
 * JCALocalTransaction is the class that corresponds to a local JCA transaction.
 * The physical connection is kept for later use, and the previous auto commit
 * mode is restored after the transaction completes.
 */
public class JCALocalTransaction implements LocalTransaction
{
  /**
   * Only a revision marker; nothing reads it.
   */
  private static String footprint = "$Revision$";

  // The managed connection for this transaction
  JCAManagedConnection      managedConnection;
  // The physical connection, may be null
  Connection                physConnection;
  // Auto commit mode
  boolean                   prevAutoCommitMode;

  // Log writer
  protected JCALogger       logger;

  // JCA Exceptions
  JCAExceptions  exceptions;

/**
 * Class constructor for a JCA local transaction. The physical connection is kept.
 * @param managedConnection the managed connection that owns this local transaction.
 */
    public JCALocalTransaction(JCAManagedConnection managedConnection) {
		// Only logged; a null argument fails with a NullPointerException on the next line.
		DebugLog.log("managedConnection must not be null",
				managedConnection != null);
		this.managedConnection   = managedConnection;
		this.logger              = managedConnection.getLogger();
		this.exceptions          = managedConnection.getExceptions();
	
		try {
		    // A failure is not thrown here; it surfaces as an error on the first begin, commit or
		    // rollback.
		    physConnection = managedConnection.getPhysicalConnectionHandle();
		} catch(ResourceException e) {
		    physConnection = null;
		}
    }


/**
 * This method is called to initiate a new local transaction.
 * @exception ResourceException generic ResourceException
 */
    public void begin() throws ResourceException {
		if (logger.getLogWriter() != null) {
			logger.printEnter("LocalTransaction.begin()");
		}

		validatePhysicalConnection();

		try {
	    	// The previous mode is saved so that commit and rollback can restore it.
	    	prevAutoCommitMode = physConnection.getAutoCommit();
	    	physConnection.setAutoCommit(false);

			// Notify the listeners that the transaction has started
			managedConnection.fireLocalTransactionStarted();

		} catch(SQLException e) {
	    	// The SQLException is not linked; only its message is kept.
	    	throw exceptions.getException(e, JCAExceptions.EXCEPT_TYPE_LOCAL_TRANSACT);
		}

		if (logger.getLogWriter() != null) {
			logger.printExit("LocalTransaction.begin");
		}
    }

/**
 * This method is called to commit the current local transaction.
 * @exception ResourceException generic ResourceException
 */
    public void commit() throws ResourceException {
		if (logger.getLogWriter() != null) {
			logger.printEnter("LocalTransaction.commit()");
		}

		validatePhysicalConnection();

		try {
	    	physConnection.commit();
	    	managedConnection.fireLocalTransactionCommitted();
	    	// The mode is restored only after a successful commit; if commit throws, auto-commit
	    	// stays off.
	    	physConnection.setAutoCommit(prevAutoCommitMode);
		} catch(SQLException e) {
	    	throw exceptions.getException(e, JCAExceptions.EXCEPT_TYPE_LOCAL_TRANSACT);
		}

		if (logger.getLogWriter() != null) {
			logger.printExit("LocalTransaction.commit");
		}
    }


/**
 * This method is called to rollback the work performed under a
 * transaction context.
 * @exception ResourceException generic ResourceException
 */
    public void rollback() throws ResourceException {
		if (logger.getLogWriter() != null) {
		    logger.printEnter("LocalTransaction.rollback()");
		}

		validatePhysicalConnection();

		try {
	    	physConnection.rollback();
		    managedConnection.fireLocalTransactionRolledBack();
	    	// As with commit, auto-commit is restored only when the rollback succeeds.
	    	physConnection.setAutoCommit(prevAutoCommitMode);
		} catch(SQLException e) {
	    	throw exceptions.getException(e, JCAExceptions.EXCEPT_TYPE_LOCAL_TRANSACT);
		}

		if (logger.getLogWriter() != null) {
			logger.printExit("LocalTransaction.rollback");
		}
    }

/**
 * Make sure the physical connection handle is valid.
 */
    private final void validatePhysicalConnection() throws ResourceException {

		// There is a possibility the physical connection is null at this point,
		// so check it
		if (physConnection == null) {
	    	ResourceException e = exceptions.getException(JCALocalMessages.ERR_INVALID_PHYS_CONNECT, JCAExceptions.EXCEPT_TYPE_LOCAL_TRANSACT);
	    	// Listeners are told of the connection error before the exception is thrown.
	    	managedConnection.fireConnectionErrorOccurred(e);
	    	throw e;
		}
    }
}
