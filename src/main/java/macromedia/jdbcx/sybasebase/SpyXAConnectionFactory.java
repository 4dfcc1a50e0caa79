package macromedia.jdbcx.sybasebase;

import java.lang.reflect.Method;

import javax.sql.XAConnection;

/**
 * Supply a Spy'd version of an XAConnection
 *
 */
class SpyXAConnectionFactory extends BaseLog {

	/**
	 * The name of the class that implements the actual SpyXAConnection
	 */
	static String	spyXAConnectionClassName 	= 
						"macromedia.jdbcspysybase.SpyXAConnection";

	/**
	 * The name of the interface that the actual SpyXAConnection implements
	 */
	static String 	xaConnectionClassName 		= 
						"javax.sql.XAConnection";

	/**
	 * The name of the SpyLoggerForDataSource class
	 */
	static String 	spyLoggerClassName 			= 
						"macromedia.jdbcspysybase.SpyLoggerForDataSource";

	/**
	 * The name of the initialization method for the actual SpyXAConnection
	 */
	static String 	initMethodName 				= "init";

	/**
	 * The actual SpyXAConnection class object
	 */
	static Class	spyXAConnectionClass 		= null;

	/**
	 * The actual initialization method that will initialize the actual SpyXAConnection
	 */
	static Method	initMethod 					= null;

	static {
		// The spy classes are optional. If any of them cannot be loaded, the class and method stay
		// null and wrapping gives null.
		try {
			// Load the SpyXAConnection class by name.
			spyXAConnectionClass = Class.forName(spyXAConnectionClassName);

			// Create class objects for the interface class that the actual
			// SpyXAConnection implements and for the SpyLoggerForDataSource
			// class.
			Class xaConnectionClass = Class.forName(xaConnectionClassName);
			Class spyLoggerClass = Class.forName(spyLoggerClassName);

			// Get (by reflection) the initialization method implemented
			// by the actual SpyXAConnection.
			Class partypes[] = new Class[2];
			partypes[0] = xaConnectionClass; // javax.sql.XAConnection
			partypes[1] = spyLoggerClass; // macromedia.jdbcspysybase.SpyLoggerForDataSource

			// Looks up the public method init(XAConnection, SpyLoggerForDataSource).
			initMethod = spyXAConnectionClass.getMethod(initMethodName,
					partypes);

		} catch (Exception x) {
			// spyXAConnectionClass and initMethod may stay null
		}
		
	}

	/**
	 * @param xaConnection
	 *            A connection to the datasource.
	 * @param d
	 *            The SpyLoggerForDataSource object for logging purposes
	 * @return A SpyXAConnection that wraps the given connection, or null if
	 *         one could not be created.
	 */
	static XAConnection createSpyXAConnection(XAConnection xaConnection, Object d) {

		// Holds the SpyXAConnection created by reflection.
		XAConnection sxconn = null;

		// Every failure, including the class never having loaded, is swallowed. A failed init
		// gives null.
		try {
			// Create our actual Spy'd XAConnection by creating a new
			// instance that is an instance of the actual SpyXAConnection
			// that we have by reflection.
			sxconn = (XAConnection) spyXAConnectionClass.newInstance();

			// Call the initialization method of the SpyXAConnection so that
			// it wraps the real connection and uses the given logger.
			Object[] args = new Object[2];
			args[0] = xaConnection;
			args[1] = d;
			initMethod.invoke(sxconn, args);

		} catch (Exception x) {
			sxconn = null;
		}

		return sxconn;
	}
}
