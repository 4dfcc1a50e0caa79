package macromedia.jdbcx.sybasebase;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.BaseDriver;
import macromedia.jdbc.sybasebase.ConnectionProperties;
import macromedia.jdbc.sybasebase.DriverProperties;
import macromedia.jdbc.sybasebase.ExceptionFactory;

/**
 * Opens driver connections and wraps them as pooled XA connections, with optional spy logging.
 */
public class XADataSourceImpl extends BaseDataSource implements XADataSource {

	private static String footprint = "$Revision$";

	/**
	 * Wraps the base connection in a pooled XA connection; if that fails, the base connection is
	 * closed before the error is passed on.
	 */
	private XAConnection createXAConnection(BaseConnection connection) throws SQLException {
		try {
			return macromedia.jdbc.sybasebase.ClassCreatorFactory.classCreator.createXAConnection(this,
					connection);
		} catch (SQLException createEx) {
			try {
				connection.close();
			} catch (SQLException ignored) {
			}
			throw createEx;
		}
	}

	/**
	 * This method returns a XA-Compliant Connection to the database.
	 * 
	 * @return An XA connection to the database
	 * 
	 * @throws SQLException
	 */
	public XAConnection getXAConnection() throws SQLException {

		// If spy logging is configured, set up a spy logger for this
		// DataSource; the returned connection is then wrapped in a
		// SpyXAConnection.
		
		if (spyConfiguration != null){
			// spyLogger is a field, so each call replaces the logger shared by this data source.
			spyLogger = SpyXAConnectionFactory
								.GetSpyLoggerForDataSource(this, spyConfiguration);
		}
		if (spyLogger != null)
			SpyXAConnectionFactory.Println(spyLogger, "\nDataSource.getXAConnection()");
		
		XAConnection pooledXAConn = null;
		try {
			// Create a base connection via openConnection()
			BaseConnection connection = openConnection();

			// Create the PooledXAConnection by passing the base connection
			pooledXAConn = createXAConnection(connection);

		} catch (SQLException sqle) {
			// convert to SpyXAConnection's SQLException if a real SQLException
			if (spyLogger != null)
				throw SpyXAConnectionFactory.GetSqlException(spyLogger, sqle);
			throw sqle; 
		}
		
		// If logging is enabled, wrap the XA Connection in a SpyXAConnection.
		if (spyLogger == null)
			return pooledXAConn;

		// Returns null if the spy classes could not be loaded, so a caller can get null even
		// though the connection was opened.
		XAConnection xaConn = SpyXAConnectionFactory.createSpyXAConnection(
				pooledXAConn, spyLogger);
		SpyXAConnectionFactory.Println(spyLogger, "OK (" + xaConn + ")");
		return xaConn;
	}

	
	/**
	 * This method returns a XA-Compliant Connection to the database.
	 * 
	 * @return An XA connection to the database
	 * 
	 * @throws SQLException
	 */
	public XAConnection getXAConnection(String user, String password)
			throws SQLException {

		// If spy logging is configured, set up a spy logger for this
		// DataSource; the returned connection is then wrapped in a
		// SpyXAConnection.
		
		if (spyConfiguration != null){
			spyLogger = SpyXAConnectionFactory
								.GetSpyLoggerForDataSource(this, spyConfiguration);
		}
		if (spyLogger != null) {
			SpyXAConnectionFactory
					.Println(spyLogger,
							"\nDataSource.getXAConnection(String user, String password)");
			SpyXAConnectionFactory.Println(spyLogger, "user = " + user);
			// The password is always masked in the log.
			SpyXAConnectionFactory.Println(spyLogger, "password = ********");
		}

		XAConnection pooledXAConn = null;
		try {
			// Create a base connection via openConnectionWithCredentials()
			BaseConnection connection = openConnectionWithCredentials(user,
					password);

			// Create the PooledXAConnection by passing the base connection
			pooledXAConn = createXAConnection(connection);

		} catch (SQLException sqle) {
			// convert to SpyXAConnection's SQLException if a real SQLException
			if (spyLogger != null)
				throw SpyXAConnectionFactory.GetSqlException(spyLogger, sqle);
			throw sqle;
		}
		
		// If logging is enabled, wrap the XA Connection in a SpyXAConnection.
		if (spyLogger == null)
			return pooledXAConn;

		XAConnection xaConn = SpyXAConnectionFactory.createSpyXAConnection(
				pooledXAConn, spyLogger);
		SpyXAConnectionFactory.Println(spyLogger, "OK (" + xaConn + ")");
		return xaConn;
	}

	/**
	 * createImplXAResource method
	 * 
	 * This is a factory method used to create XAResource Implementations.
	 * Subclasses of this XA DataSource can provide their own implementation;
	 * this one returns null.
	 * 
	 * @param connection
	 *            The connection the XAResource is created for
	 * @return An instance of the derived XAResource class
	 */
	protected XAResourceBase createImplXAResource(
			macromedia.jdbc.sybasebase.BaseConnection connection)
			throws SQLException {
		// Subclasses must override this; PooledXAConnection.init relies on a non-null result.
		return null;
	}

	/**
	 * openConnection method - Helper method for creating an open Connection.
	 * 
	 * This code is the core functionality used to create a Connection from the
	 * Data Source.
	 * 
	 * @return a Java SQL connection to the data source
	 */
	final BaseConnection openConnection() throws SQLException {
		ExceptionFactory exFactory = setupExceptionHandling();

		// get initial connection
		macromedia.jdbc.sybasebase.BaseConnection myCon = BaseDataSourceHelper.getConnectionFor(this);

		DriverProperties props = myCon.getDriverProperties();
		ConnectionProperties conProps = getConnectionProperties(
				props, myCon, exFactory);
		// Driver information comes from the connection properties before the connection is opened.
		driverInfo = macromedia.jdbc.sybasebase.BaseDriver.createConfig(conProps);

		myCon.initialize();
		// The properties are validated after initialize and before open, so an invalid setting
		// fails before any connection to the server is made.
		conProps.validate(props, exFactory);
		myCon.initialize(conProps, exFactory, driverInfo);

		return myCon;
	}

	/**
	 * openConnectionWithCredentials method - Helper method for creating an open
	 * Connection for the given user.
	 * 
	 * This code is the core functionality used to create a Connection from the
	 * Data Source, using specified user credentials.
	 * 
	 * @param user
	 *            - The user who will use this Connection.
	 * @param password
	 *            - The password of the user who will use this Connection.
	 * 
	 * @return a Java SQL connection to the data source
	 */
	final BaseConnection openConnectionWithCredentials(String user,
			String password) throws SQLException {
		ExceptionFactory exFactory = setupExceptionHandling();
		// get initial connection
		macromedia.jdbc.sybasebase.BaseConnection myCon = BaseDataSourceHelper.getConnectionFor(this);

		DriverProperties props = myCon.getDriverProperties();
		ConnectionProperties conProps = getConnectionProperties(
				props, myCon, exFactory);

		// set user and password
		conProps.setUser(user == null ? new char[0] : user.toCharArray());
		conProps.setPassword(password == null ? new char[0] : password.toCharArray());

		driverInfo = macromedia.jdbc.sybasebase.BaseDriver.createConfig(conProps);

		myCon.initialize();
		conProps.validate(props, exFactory);
		myCon.initialize(conProps, exFactory, driverInfo);

		return myCon;
	}

}
