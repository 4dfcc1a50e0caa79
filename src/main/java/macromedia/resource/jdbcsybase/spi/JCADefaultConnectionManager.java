package macromedia.resource.jdbcsybase.spi;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

import macromedia.sybaseutil.DebugLog;

/**
 * JCADefaultConnectionManager provides a default implementation of the
 * <CODE>ConnectionManager</CODE> interface that can be used
 * within a non-managed (i.e. non-J2EE) environment. 
 *
 * Every allocation creates a new managed connection, which is cleaned up
 * and destroyed when its connection is closed.
 */
public class JCADefaultConnectionManager 
implements ConnectionManager, ConnectionEventListener, Serializable 
{
	/**
	 * Only a revision marker; nothing reads it.
	 */
	private static String footprint = "$Revision$";
	/**
	 * Transient; after deserialization it is null until setExceptions is called.
	 */
	transient JCAExceptions exceptions;


/**
 * JCADefaultConnectionManager constructor
 *
 * @param exceptions
 *			JCA Exceptions
 */
  public JCADefaultConnectionManager(JCAExceptions exceptions) {
	DebugLog.log("exceptions must not be null",
		 exceptions != null);
	this.exceptions = exceptions;
  }


/**
 * Allocates a connection (called from the ConnectionFactory).
 *
 * @param managedConnectionFactory
 *			Factory used to create the managed connection
 * @param connectionRequestInfo
 *			<CODE>ConnectionRequestInfo</CODE> object containing the username and password
 * @return
 *			The connection
 */
  public Object allocateConnection(
    ManagedConnectionFactory managedConnectionFactory,
    ConnectionRequestInfo connectionRequestInfo)
  throws ResourceException
  {
    if (managedConnectionFactory == null) {
	throw exceptions.getException(JCALocalMessages.ERR_MAN_CON_FACTORY_INVALID,
		    JCAExceptions.EXCEPT_TYPE_INTERNAL);
    }

    JCAManagedConnection mc;

	// Nothing is pooled: every call creates a new managed connection. The cast assumes the factory
	// produces JCAManagedConnection.
	mc = (JCAManagedConnection) 
	managedConnectionFactory.createManagedConnection(null,
												 connectionRequestInfo);

	// Registering this manager means closing the handle triggers connectionClosed, which destroys
	// the physical connection.
	try {
		mc.addConnectionEventListener(this);
		mc.setLogWriter(managedConnectionFactory.getLogWriter());

		return mc.getConnection(null, connectionRequestInfo);  
	} catch (ResourceException e) {
		try {
			mc.destroy();
		} catch (ResourceException ignore) {
		}
		throw e;
	}
  }


/**
 * Notification of connection close event, from ConnectionEvent.CONNECTION_CLOSED
 *
 * @param event
 *			ConnectionEvent.CONNECTION_CLOSED event
 */
  public void connectionClosed(ConnectionEvent event) {
    // The event source is the managed connection that fired it.
    ManagedConnection mc = (ManagedConnection)event.getSource();

    try {
		// Cleanup and destroy are attempted independently, so a cleanup failure still lets destroy
		// run; errors are dropped.
		mc.cleanup();
	} catch (ResourceException ignore) {
	}

    try {
		mc.destroy();
	} catch (ResourceException ignore) {
	}
  }

    /**
     * Local transaction events need no handling here because nothing is pooled or enlisted.
     */
    public void localTransactionStarted(ConnectionEvent event) {
    }

    public void localTransactionCommitted(ConnectionEvent event) {
    }

    public void localTransactionRolledback(ConnectionEvent event) {
    }

    /**
     * The errored connection is left alone; its resources are freed only when its handle is
     * closed.
     */
    public void connectionErrorOccurred(ConnectionEvent event) {
		// do nothing
    }

/**
 * Set exceptions - used on reconstruction of transient object
 *
 * @param e
 *			Exceptions
 */
  public void setExceptions(JCAExceptions e) {
	exceptions = e;
  }
}
