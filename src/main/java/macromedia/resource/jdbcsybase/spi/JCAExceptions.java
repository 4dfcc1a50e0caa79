package macromedia.resource.jdbcsybase.spi;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.LocalTransactionException;
import javax.resource.spi.ResourceAdapterInternalException;

import macromedia.sybaseutil.DebugLog;

/**
 * Creates the JCA ResourceExceptions raised by the resource adapter, and translates
 * them to SQLExceptions where a JDBC method has to report them.
 */
public class JCAExceptions
{
    /**
     * Only a revision marker; nothing reads it.
     */
    private static String footprint = "$Revision$";

    /**
     * These type codes choose the ResourceException subclass in createException; any other value
     * falls back to a plain ResourceException.
     */
    public static final int EXCEPT_TYPE_GENERIC           = 0;
    public static final int EXCEPT_TYPE_SYSTEM            = 1;
    public static final int EXCEPT_TYPE_INTERNAL          = 2;
    public static final int EXCEPT_TYPE_ILLEGAL_STATE     = 3;
    public static final int EXCEPT_TYPE_LOCAL_TRANSACT    = 4;

    // The exception messages for this class
    protected JCAMessages       messages;
    // Log to be used for error logging
    protected PrintWriter       logWriter;


/**
 * Class constructor - the messages are read from the resource bundle
 * @param jdbcclass the name passed to the exception messages.
 */
    public JCAExceptions(String jdbcclass) {
		messages = new JCAMessages(jdbcclass);
		// With no writer, created exceptions are not logged.
		logWriter = null;
    }

/**
 * Sets the currently active log writer
 */
    public void setLogWriter(PrintWriter logWriter) {
		this.logWriter = logWriter;
    }

/**
 * Gets the currently active log writer
 */
    public PrintWriter getLogWriter() {
		return logWriter;
    }

/**
 * Get ResourceException of type INTERNAL with the message.
 * @param messageNumber the number of the message in the resource bundle
 */
    public ResourceException getException(int messageNumber) {
		// This overload always produces the INTERNAL type.
		return createException(messages.getMessage(messageNumber, null),
					                 JCAExceptions.EXCEPT_TYPE_INTERNAL);
    }

/**
 * Get ResourceException of given type with the message.
 * @param messageNumber the number of the message in the resource bundle
 */
    public ResourceException getException(int messageNumber, int type) {
		return createException(messages.getMessage(messageNumber, null), type);
    }

/**
 * Get ResourceException of given type with the message and its arguments.
 */
	public ResourceException getException(int messageNumber, String[] args, int type) {
		return createException(messages.getMessage(messageNumber, args), type);
	}

/**
 * Get ResourceException of given type with the message from a Java exception.
 */
	public ResourceException getException(Exception exception, int type) {
		// Uses the exception's own message and does not link the cause; use the overloads that
		// take a message number to link it.
		return createException(exception.getMessage(), type);
	}

/**
 * Get ResourceException of given type with the message taken from given messageNumber
 * and with linked exception.
 */
	public ResourceException getException(Exception exception, int messageNumber, int type) {
		return linkException(exception, createException(messages.getMessage(messageNumber, null), type));
	}

/**
 * Get ResourceException of given type with the message taken from given messageNumber
 * and its arguments, and with linked exception.
 */
    public ResourceException getException(Exception exception, int messageNumber, String[] args, int type) {
		return linkException(exception, createException(messages.getMessage(messageNumber, args), type));
    }


    // Static methods
    
    /**
     * Translate a ResourceException to SQLException, appending the message
     * of the linked exception if there is one.
     */
    public static SQLException getSQLExceptionFromResourceException(ResourceException re)
    {
		// Only the messages are carried over: the SQLException has no cause, no SQLState and no
		// vendor code.
		Exception ex = re.getLinkedException();
		String errorStr = re.getMessage();
		
		if (ex != null)
			errorStr += ("\nLinked Exception: " + ex.getMessage());
		
		return new SQLException(errorStr);
    }


//Private methods


/**
 * Create and log ResourceException of given type.
 */
	private final ResourceException createException(String message, int type) {
		ResourceException re = null;

		switch (type) {
			case JCAExceptions.EXCEPT_TYPE_GENERIC:
    	        re = new ResourceException(message);
				break;
			case JCAExceptions.EXCEPT_TYPE_SYSTEM:
    	        re = new EISSystemException(message);
				break;
			case JCAExceptions.EXCEPT_TYPE_INTERNAL:
    	        re = new ResourceAdapterInternalException(message);
				break;
			case JCAExceptions.EXCEPT_TYPE_ILLEGAL_STATE:
    	        re = new javax.resource.spi.IllegalStateException(message);
				break;
			case JCAExceptions.EXCEPT_TYPE_LOCAL_TRANSACT:
    	        re = new LocalTransactionException(message);
				break;
			default:
				// Flags a type code outside 0..4; the exception is still created as a generic one.
				DebugLog.log("Invalid ResourceException type specified", false);
    	        re = new ResourceException(message);
		}

		// Every exception is logged with a stack trace at creation, even when the caller never
		// throws it.
		if (logWriter != null) {
			logWriter.println("");
			logWriter.println("Generated ResourceException: ");
			logWriter.println(re);
			re.printStackTrace(logWriter);
		}

		return re;
	}


/**
 * Link the exception to the given ResourceException.
 */
	private final ResourceException linkException(Exception exception, ResourceException re) {
		re.setLinkedException(exception);
		return re;
	}
}
