/*
 * Each bean property is a nullable field, and values() lines them up by position with
 * referenceNames. That lets getPropertySet turn the set ones into Properties under their Reference
 * names. getConnectionProperties layers that set over a connection's initial properties, ahead of
 * the connection's own configuration and the driver defaults, and getReference copies the same set
 * into string addresses. Connection and pooled-connection requests go through the abstract open
 * methods and are wrapped for spy logging, with the spy logger set up first from the spy
 * attributes.
 */
package macromedia.jdbcx.sybasebase;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.ClassCreatorFactory;
import macromedia.jdbc.sybasebase.ConnectionProperties;
import macromedia.jdbc.sybasebase.DriverProperties;
import macromedia.jdbc.sybasebase.ExceptionFactory;
import macromedia.jdbc.sybasebase.WrapperSupport;
import macromedia.sybaseutil.DebugLog;

// The data source bean: its properties become the connection properties of each connection it
// opens, and its Reference (rebuilt by the product's DataSourceFactory) carries them to JNDI.
public abstract class BaseDataSource implements DataSource, ConnectionPoolDataSource, Referenceable,
		Serializable
{
	private static String footprint = "$Revision$";

	private static final long serialVersionUID = 1L;

	/**
	 * An unset property stays null and is left out of the property set and the Reference; the
	 * boxed and string types are what let null mean unset.
	 */
	String databaseName;
	String dataSourceName;
	String description;
	/**
	 * Kept as text: setPortNumber stores the decimal form and getPortNumber parses it back, giving
	 * 0 when unset.
	 */
	String portNumber;
	String roleName;
	String serverName;
	String spyConfiguration;
	Integer loginTimeout;
	String alternateServers;
	Integer connectionRetryCount;
	Integer connectionRetryDelay;
	Boolean loadBalancing;
	Boolean javaDoubleToString;
	Boolean enableBulkLoad;
	Integer bulkLoadBatchSize;
	Boolean embedded;
	Boolean batchPerformanceWorkaround;
	Boolean registerStatementPoolMonitorMBean;
	Integer maxPooledStatements;
	String importStatementPool;
	Integer initialPoolSize;
	Integer minPoolSize;
	Integer maxPoolSize;
	Integer maxIdleTime;
	Integer propertyCycle;
	Integer insensitiveResultSetBufferSize;
	String extendedOptions;
	Integer resultsetMetaDataOptions;
	String initializationString;
	String loadLibraryPath;
	String applicationName;
	String clientHostName;
	String clientUser;
	String accountingInfo;
	String programID;
	Integer workarounds;
	Integer convertNull;
	Integer queryTimeout;
	String failoverMode;
	String failoverGranularity;
	Boolean failoverPreconnect;
	Integer catalogOptions;
	String cryptoProtocolVersion;
	String servicePrincipalName;
	String loginConfigName;
	String randomGenerator;
	String secureRandomAlgorithm;
	String proxyHost;
	Integer proxyPort;
	String proxyUser;
	String proxyPassword;
	Boolean useSystemProxyOptions;
	Integer jdbcBehavior;
	/**
	 * Neither has a field declared next to the others, yet both are the last two entries of
	 * values(), so when set they go into the property set and the Reference like any other
	 * property.
	 */
	private String user;
	private String password;

	// The names the properties carry in the Reference, in the order of values().
	private static final String[] referenceNames = { "databaseName", "dataSourceName",
		"description", "portNumber", "roleName", "serverName", "spyAttributes", "loginTimeout",
		"alternateServers", "connectionRetryCount", "connectionRetryDelay", "loadBalancing",
		"JavaDoubleToString", "enableBulkLoad", "bulkLoadBatchSize", "embedded",
		"batchPerformanceWorkaround", "registerStatementPoolMonitorMBean", "maxPooledStatements",
		"importStatementPool", "initialPoolSize", "minPoolSize", "maxPoolSize", "maxIdleTime",
		"propertyCycle", "insensitiveResultSetBufferSize", "extendedOptions",
		"resultsetMetaDataOptions", "initializationString", "loadLibraryPath", "applicationName",
		"clientHostName", "clientUser", "accountingInfo", "programID", "workarounds",
		"convertNull", "queryTimeout", "failoverMode", "failoverGranularity",
		"failoverPreconnect", "CatalogOptions", "cryptoProtocolVersion", "servicePrincipalName",
		"loginConfigName", "randomGenerator", "secureRandomAlgorithm", "proxyHost", "proxyPort",
		"proxyUser", "proxyPassword", "useSystemProxyOptions", "JDBCBehavior", "user",
		"password" };

	/**
	 * Must keep the same length and order as referenceNames, because getPropertySet pairs the two
	 * arrays by index. An entry added to only one array shifts every later name, or runs past the
	 * end of referenceNames. For example, index 6 holds spyConfiguration and is stored under
	 * spyAttributes.
	 */
	private Object[] values() {
		return new Object[] { databaseName, dataSourceName, description, portNumber, roleName,
			serverName, spyConfiguration, loginTimeout, alternateServers, connectionRetryCount,
			connectionRetryDelay, loadBalancing, javaDoubleToString, enableBulkLoad,
			bulkLoadBatchSize, embedded, batchPerformanceWorkaround,
			registerStatementPoolMonitorMBean, maxPooledStatements, importStatementPool,
			initialPoolSize, minPoolSize, maxPoolSize, maxIdleTime, propertyCycle,
			insensitiveResultSetBufferSize, extendedOptions, resultsetMetaDataOptions,
			initializationString, loadLibraryPath, applicationName, clientHostName, clientUser,
			accountingInfo, programID, workarounds, convertNull, queryTimeout, failoverMode,
			failoverGranularity, failoverPreconnect, catalogOptions, cryptoProtocolVersion,
			servicePrincipalName, loginConfigName, randomGenerator, secureRandomAlgorithm,
			proxyHost, proxyPort, proxyUser, proxyPassword, useSystemProxyOptions, jdbcBehavior,
			user, password };
	}

	/**
	 * Transient, so none of these survive serialization. setupSpyLogger replaces spyLogger
	 * whenever spy attributes are set, and otherwise spyLogger keeps whatever it held.
	 */
	transient Object spyLogger;
	transient DebugLog driverInfo;
	private transient PrintWriter logWriter;

	// Open a connection with the properties of this data source, or with the given user.
	abstract BaseConnection openConnection() throws SQLException;

	abstract BaseConnection openConnectionWithCredentials(String user, String password)
			throws SQLException;

	ExceptionFactory setupExceptionHandling() throws SQLException {
		// The factory is made for the name BaseDataSourceHelper.getSourceName gives this data
		// source, the same name getReference builds its class names from.
		return ClassCreatorFactory.classCreator.createExceptionFactory(
				BaseDataSourceHelper.getSourceName(this));
	}

	// The set properties of this data source, by their Reference names.
	private Properties getPropertySet() {
		Properties props = new Properties();
		Object[] values = values();
		for (int i = 0; i < values.length; i++) {
			// Only set values are copied, each through toString; for example, a loginTimeout of 30
			// becomes loginTimeout=30.
			if (values[i] != null)
				props.setProperty(referenceNames[i], values[i].toString());
		}
		return props;
	}

	ConnectionProperties getConnectionProperties(DriverProperties props, BaseConnection con,
			ExceptionFactory exFactory) throws SQLException {
		// The order matters. The connection's initial properties come first and this data source's
		// set properties are loaded over them. The connection's implementation then configures
		// itself, and the driver defaults are applied last.
		ConnectionProperties conProps = new ConnectionProperties(con.initialProperties);
		conProps.loadProperties(getPropertySet());
		con.implConnection.configureConnection(conProps, con, exFactory);
		conProps.applyDefaults(props);
		return conProps;
	}

	private void setupSpyLogger(String call) {
		// With spy attributes set, a fresh spy logger is built on every request. The call name is
		// then printed through whatever logger is held, which may still be null.
		if (spyConfiguration != null)
			spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyConfiguration);
		BaseLog.Println(spyLogger, "\nDataSource." + call);
	}

	public Connection getConnection() throws SQLException {
		setupSpyLogger("getConnection()");
		try {
			// openConnection runs inside the try, so its SQLException also passes through the spy
			// logger before it leaves.
			return BaseLog.GetSpyConnection(openConnection(), spyLogger);
		} catch (SQLException e) {
			throw BaseLog.GetSqlException(spyLogger, e);
		}
	}

	public Connection getConnection(String user, String password) throws SQLException {
		setupSpyLogger("getConnection(String user, String password)");
		BaseLog.Println(spyLogger, "user = " + user);
		// Only a mask is printed in place of the password.
		BaseLog.Println(spyLogger, "password = ********");
		try {
			return BaseLog.GetSpyConnection(openConnectionWithCredentials(user, password), spyLogger);
		} catch (SQLException e) {
			throw BaseLog.GetSqlException(spyLogger, e);
		}
	}

	public PooledConnection getPooledConnection() throws SQLException {
		setupSpyLogger("getPooledConnection()");
		try {
			// The class creator builds the pooled connection over a freshly opened driver
			// connection, and the result is then wrapped for spy logging.
			return BaseLog.GetSpyPooledConnection(
					ClassCreatorFactory.classCreator.createPooledConnection(openConnection()), spyLogger);
		} catch (SQLException e) {
			throw BaseLog.GetSqlException(spyLogger, e);
		}
	}

	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		setupSpyLogger("getPooledConnection(String user, String password)");
		BaseLog.Println(spyLogger, "user = " + user);
		BaseLog.Println(spyLogger, "password = ********");
		try {
			return BaseLog.GetSpyPooledConnection(ClassCreatorFactory.classCreator
					.createPooledConnection(openConnectionWithCredentials(user, password)), spyLogger);
		} catch (SQLException e) {
			throw BaseLog.GetSqlException(spyLogger, e);
		}
	}

	public Reference getReference() throws NamingException {
		String product = BaseDataSourceHelper.getSourceName(this);
		// For example, a source name Xyz gives the class macromedia.jdbcx.xyz.XyzDataSource and
		// the factory macromedia.jdbcx.xyz.XyzDataSourceFactory.
		String className = "macromedia.jdbcx." + product.toLowerCase() + "." + product + "DataSource";
		Reference ref = new Reference(className, className + "Factory", null);
		Properties props = getPropertySet();
		// Walks referenceNames, so the addresses keep that fixed order and unset properties add
		// nothing.
		for (int i = 0; i < referenceNames.length; i++) {
			String value = props.getProperty(referenceNames[i]);
			if (value != null)
				ref.add(new StringRefAddr(referenceNames[i], value));
		}
		return ref;
	}

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		logWriter = out;
	}

	public int getLoginTimeout() throws SQLException {
		// Unset reads as 0.
		return loginTimeout == null ? 0 : loginTimeout.intValue();
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		// Once set, even to 0, the timeout is non-null and so goes into the property set and the
		// Reference.
		loginTimeout = Integer.valueOf(seconds);
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return WrapperSupport.isWrapperFor(iface, this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return WrapperSupport.unwrapChecked(iface, this);
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Stored as jdbcBehavior, which the Reference names JDBCBehavior.
	 */
	public void setJDBCBehavior(int behavior) {
		jdbcBehavior = Integer.valueOf(behavior);
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setPortNumber(int portNumber) {
		// For example, 1433 is stored as the text 1433, which getPortNumber parses back to the
		// number.
		this.portNumber = String.valueOf(portNumber);
	}

	public int getPortNumber() {
		return portNumber == null ? 0 : Integer.parseInt(portNumber);
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setSpyAttributes(String spyAttributes) {
		// Stored in spyConfiguration; while it is non-null, each later connection request builds a
		// new spy logger from it.
		spyConfiguration = spyAttributes;
	}

	public String getSpyAttributes() {
		return spyConfiguration;
	}
}
