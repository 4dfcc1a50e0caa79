package macromedia.resource.jdbcsybase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;

import macromedia.resource.jdbc.JCAConnectionFactory;
import macromedia.resource.jdbcsybase.spi.JCAConnectionRequestInfo;
import macromedia.resource.jdbcsybase.spi.JCADefaultConnectionManager;
import macromedia.resource.jdbcsybase.spi.JCAExceptions;
import macromedia.resource.jdbcsybase.spi.JCALocalMessages;
import macromedia.resource.jdbcsybase.spi.JCALogger;
import macromedia.resource.jdbcsybase.spi.JCAManagedConnectionFactoryCommon;
import macromedia.resource.jdbcsybase.spi.JCAUtil;
import macromedia.sybaseutil.DebugLog;

/**
 * <CODE>JCAConnectionFactoryCommon</CODE> holds the connection factory code shared
 * by the versioned connection factory classes.
 *
 * This implementation is an application-level user interface for the resource adapter. These 
 * methods are invoked by an application component and return an application-level connection.
 * Connection allocation is delegated to the configured ConnectionManager.
 */
public class JCAConnectionFactoryCommon
extends JCAConnectionFactory
{
	/**
	 * Only a revision marker; nothing in this class reads it.
	 */
	private static String footprint = "$Revision$";

	/**
	 * Both this and connectionManager must be non-null for any JDBC-facing method to pass
	 * validate().
	 */
	private JCAManagedConnectionFactoryCommon managedConnectionFactory;

	/**
	 * Not transient, so it is serialized with the factory; readObject reattaches exceptions to it
	 * when it is the default manager.
	 */
	private ConnectionManager connectionManager;

    // Log writer
	protected transient JCALogger    logger;

    // JCA Exceptions
    private transient JCAExceptions  exceptions;

	// The reference set through setReference.
	private transient Reference reference;


/**
 * Default constructor - required for JavaBeans
 */
public JCAConnectionFactoryCommon() {
}


/**
 * JCAConnectionFactory constructor.
 * @param cm the connection manager instance.
 */
public JCAConnectionFactoryCommon(ConnectionManager cm, JCAManagedConnectionFactoryCommon mcf, JCALogger logger, JCAExceptions exceptions) {
    // The no-argument constructor skips this, so such an instance fails validate() until init is
    // called.
    init(cm, mcf, logger, exceptions);
}

/**
 * Initializes the connection factory with its collaborators.
 */
    public void init(ConnectionManager cm, JCAManagedConnectionFactoryCommon mcf, JCALogger logger, JCAExceptions exceptions) {
	// These checks only log through DebugLog; a null argument is still stored, and a null logger
	// is not checked at all.
	DebugLog.log("managedConnectionFactory must not be null",
			 mcf != null);
	DebugLog.log("connectionManager must not be null",
			 cm != null);
	DebugLog.log("exceptions must not be null",
			 exceptions != null);
        managedConnectionFactory = mcf;
        connectionManager = cm;
        this.logger = logger;
        this.exceptions = exceptions;
    }


/**
 * Returns a connection to the data source. This connection will be managed by the application
 * server and requires no further configuration by the bean developer/deployer.
 * @return the connection object
 */
    public Connection getConnection() throws SQLException {
	// The logger is dereferenced before validate(), so an instance whose logger was never set
	// throws a NullPointerException here rather than an SQLException.
	if (logger.getLogWriter() != null) {
	    logger.printEnter("ConnectionFactory.getConnection()");
	}

	validate();

	try {
	    // A null ConnectionRequestInfo asks the manager for a connection with the factory's own
	    // configured credentials.
	    Connection conn = (Connection) connectionManager.allocateConnection(managedConnectionFactory, null);
	    
	    if (logger.getLogWriter() != null) {
		logger.printExit("ConnectionFactory.getConnection", conn);
	    }

	    return conn;
	}
	catch (ResourceException e) {
	    // JDBC callers can only receive SQLException, so the ResourceException and any linked
	    // exception message are folded into one.
	    throw JCAExceptions.getSQLExceptionFromResourceException(e);
	}
    }

/**
 * Returns a connection to the data source for the given user. This connection will be managed by the application
 * server and requires no further configuration by the bean developer/deployer.
 * @return the connection object
 */
    public Connection getConnection(String username, String password)
    throws SQLException
    {
		if (logger.getLogWriter() != null) {
		    logger.printEnter("ConnectionFactory.getConnection(String username, String password)");
		    logger.println("username = " + username);
		    // The password is masked so it never reaches the trace output.
		    logger.println("password = " + "********");
		}

		validate();
		
		// The password is held encrypted inside the request info; equal user/password pairs
		// compare equal there, which a pooling manager can use for matching.
		JCAConnectionRequestInfo r = new JCAConnectionRequestInfo(username, password);

		try {
		    Connection conn = (Connection) connectionManager.allocateConnection(managedConnectionFactory, r);

		    if (logger.getLogWriter() != null) {
			logger.printExit("ConnectionFactory.getConnection", conn);
		    }
	    
		    return conn;
		}
		catch (ResourceException e) {
		    throw JCAExceptions.getSQLExceptionFromResourceException(e);
		}
    }


/**
 * Returns the current log writer being used. <br>
 * @return the configured log writer.
 */
    public PrintWriter getLogWriter() throws SQLException
    {
		// The writer is read once, before validate(), so the value returned is the one seen at
		// entry.
		PrintWriter logWriter = logger.getLogWriter();
		if (logWriter != null) {
		    logger.printEnter("ConnectionFactory.getLogWriter()");
		}

		validate();

		if (logWriter != null) {
		    logger.printExit("ConnectionFactory.getLogWriter", logWriter);
		}

		return logWriter;
    }


/**
 * Gets the connection timeout value in seconds.
 * @return the connection timeout value for the connection factory.
 */
	public int getLoginTimeout() throws SQLException
	{
		if (logger.getLogWriter() != null) {
			logger.printEnter("ConnectionFactory.getLoginTimeout()");
		}

		validate();

		int timeout = managedConnectionFactory.getLoginTimeout();
	
		if (logger.getLogWriter() != null) {
			logger.printExit("ConnectionFactory.getLoginTimeout", String.valueOf(timeout));
		}
		return timeout;
	}

/**
 * Sets the log writer to be used for all connections in this connection factory.
 *
 * @param logWriter The PrintWriter
 */
    public void setLogWriter(PrintWriter logWriter) throws SQLException {
		// Unlike the other methods, this tolerates a null logger, so a log writer can be set on an
		// instance whose logger was never initialised.
		if (logger != null) {
		    if (logger.getLogWriter() != null) {
				logger.printEnter("ConnectionFactory.setLogWriter(PrintWriter logWriter)");
				logger.println("logWriter = " + logWriter);
			}

		    // The old logger is flushed first, and its writer is closed only if the logger owned
		    // it.
		    logger.cleanup();
		}

        // validate() runs after the old logger is cleaned up, so a failure here leaves the old
        // logger cleaned up and not replaced.
        validate();

        // Set JCA's log writer
        logger = new JCALogger(logWriter);

        // And the managed connection factory's too...
        // The resource exception is translated here because this method is defined
        // to throw an SQL exception only.
        try {
            // From here the managed connection factory logs to the same writer.
            managedConnectionFactory.setLogWriter(logWriter);
        } catch(ResourceException e) {
            throw JCAExceptions.getSQLExceptionFromResourceException(e);
        }

        // Also set the DriverManager's log writer
        DriverManager.setLogWriter(logWriter);
	    
		if (logger.getLogWriter() != null) {
		    logger.printExit("ConnectionFactory.setLogWriter");
		}
    }


/**
 * Sets the connection timeout value in seconds.
 * @param seconds the connection timeout for the connection factory.
 */
	public void setLoginTimeout(int seconds) throws SQLException
	{
		if (logger.getLogWriter() != null) {
			logger.printEnter("ConnectionFactory.setLoginTimeout(int seconds)");
			logger.println("seconds = " + seconds);
		}

		validate();

		// The value is boxed because the managed factory's setter takes an Integer.
		managedConnectionFactory.setLoginTimeout(new Integer(seconds));

		if (logger.getLogWriter() != null) {
			logger.printExit("ConnectionFactory.setLoginTimeout");
		}
	}

/**
 * Sets the reference related to this connection factory instance.
 * @param reference the Reference to the connection factory.
 */
    public void setReference(Reference reference) {
		if (logger.getLogWriter() != null) {
			logger.printEnter("ConnectionFactory.setReference(Reference reference)");
			logger.println("reference = " + reference);
		}
		// A null reference makes getReference build a fresh one from the managed connection
		// factory again.
		this.reference = reference;
		if (logger.getLogWriter() != null) {
			logger.printExit("ConnectionFactory.setReference");
		}
    }


/**
 * Returns the reference to this connection factory instance.
 * Required by the Referenceable interface.
 * @return the Reference to the connection factory. 
 */
	public Reference getReference() throws NamingException {
		Reference ret = null;
		
		if (logger.getLogWriter() != null) {
			logger.printEnter("ConnectionFactory.getReference()");
		}

		// An explicitly set reference wins; otherwise a new one is built on each call and not
		// cached.
		if (reference != null) {
			ret = reference;
		} else {
			ret = createReference();
		}

		if (logger.getLogWriter() != null) {
			logger.printExit("ConnectionFactory.getReference", ret);
		}

		return ret;
	}


/**
 * Validates whether the ConnectionFactory instance is valid or not.
 * @throws SQLException for an error during validation
 */
	private final void validate() throws SQLException {

    	// Reached by instances built with the no-argument constructor and never initialised, or
    	// initialised with nulls.
    	if ((connectionManager == null) || (managedConnectionFactory == null))
			throw JCAExceptions.getSQLExceptionFromResourceException(
		  		exceptions.getException(JCALocalMessages.ERR_CONNECTION_FACTORY_INVALID,
					                      JCAExceptions.EXCEPT_TYPE_INTERNAL));
	}


/**
 * Creates a reference to this connection factory instance.
 * @see #getReference()
 */
	private final Reference createReference() {
		return JCAUtil.createConnectionFactoryReference(managedConnectionFactory);
	}


/**
 * Handles <CODE>java.io.Serializable</CODE> serialization of reading in object data
 * for connection factory instances.
 */
	private final void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores the managed connection factory and connection manager; the transient logger,
		// exceptions and reference are rebuilt below.
		in.defaultReadObject();

		try {
			// If the managed factory cannot give its writer, the logger is created with no writer,
			// which turns tracing off.
			logger = new JCALogger(managedConnectionFactory.getLogWriter());
		} catch (ResourceException e) {
			logger = new JCALogger();
		}

		exceptions = managedConnectionFactory.getExceptions();

		// Only the default manager holds a transient exceptions field that needs refilling after
		// deserialization.
		if (connectionManager instanceof JCADefaultConnectionManager) {
		((JCADefaultConnectionManager) connectionManager).setExceptions(exceptions);
		}

		// Any reference set before serialization is dropped; getReference will create one again.
		reference = null;
	}

}
