/*
 * Builds optional logging wrappers for a data source, its connections, pooled connections and
 * SQLExceptions by finding the spy classes and their methods at run time instead of linking to
 * them. The static block resolves the Class and Method fields once, and each static helper then
 * instantiates or invokes through them. A null logger object turns every helper into a
 * pass-through. When a reflective step fails, the connection and exception helpers return their
 * input, the logger factory returns null and Println does nothing.
 */
package macromedia.jdbcx.sybasebase;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.PooledConnection;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.sybaseutil.JavaVersion;

/**
 * 
 * @exclude
 */

class BaseLog
{

	private static final String footprint = "$Revision$";

	static String dataSourceClassName =
		"javax.sql.DataSource";
	static String spyLoggerForDataSourceClassName =
		"macromedia.jdbcspysybase.SpyLoggerForDataSource";
	static String spyConnectionPre40ClassName =
		"macromedia.jdbcspysybase.SpyConnection";
	static String spyPooledConnectionPre40ClassName =
		"macromedia.jdbcspysybase.SpyPooledConnection";
	static String spyConnectionJDBC40ClassName =
		"macromedia.jdbcspysybase.SpyConnection40";
	static String spyPooledConnectionJDBC40ClassName =
		"macromedia.jdbcspysybase.SpyPooledConnection40";
	static String spyLoggerClassName =
		"macromedia.jdbcspysybase.SpyLogger";
	static String stringClassName =
		"java.lang.String";
	static String throwableClassName =
		"java.lang.Throwable";
	static String propertiesClassName =
		"java.util.Properties";
	static String pooledConnectionClassName =
		"javax.sql.PooledConnection";
	static String connectionClassName =
		"java.sql.Connection";

	static String initMethodname =
		"init";
	static String spyLoggerForDataSourcePrintlnMethodname =
		"println";
	static String spyLoggerForDataSourceSqlExceptionMethodname =
		"sqlException";
	static String spyLoggerForDataSourceSetOptionsMethodname =
		"setOptions";

	/**
	 * These stay null if the static block throws before reaching them; the helpers then fail with
	 * NullPointerException inside their own catch blocks and fall back.
	 */
	static Class spyPooledConnectionClass = null;
	static Class spyConnectionClass = null;
	static Class spyLoggerForDataSourceClass = null;

	static Method spyLoggerForDataSourceInitMethod = null;
	static Method spyLoggerForDataSourcePrintlnMethod = null;
	static Method spyLoggerForDataSourceSQLExceptionMethod = null;
	static Method spyLoggerForDataSourceSetOptionsMethod = null;

	static Method spyConnectionInitMethod = null;
	static Method spyPooledConnectionInitMethod = null;

	/**
	 * Lookups run in order, so one missing class or method leaves it and every later field null;
	 * the failure is only printed to standard output.
	 */
	static
	{
		try
		{
			spyLoggerForDataSourceClass =
				Class.forName(spyLoggerForDataSourceClassName);

			Class dataSourceclass =
				Class.forName(dataSourceClassName);
			Class[] parameterTypes =
			{
				dataSourceclass
			};
			spyLoggerForDataSourceInitMethod =
				spyLoggerForDataSourceClass.getMethod(initMethodname, parameterTypes);

			Class stringClass = Class.forName(stringClassName);
			Class[] printlnParameterTypes =
			{
				stringClass
			};
			spyLoggerForDataSourcePrintlnMethod =
				spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourcePrintlnMethodname, printlnParameterTypes);

			Class throwableClass =
				Class.forName(throwableClassName);
			Class[] parameterType =
			{
				throwableClass
			};
			spyLoggerForDataSourceSQLExceptionMethod =
				spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSqlExceptionMethodname, parameterType);


			Class propertiesClass =
				Class.forName(propertiesClassName);
			Class[] sParameterType =
			{
				propertiesClass
			};
			spyLoggerForDataSourceSetOptionsMethod =
				spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSetOptionsMethodname, sParameterType);

			// Chooses the spy connection classes by Java version: 1.5 loads the pre-JDBC 4.0 pair,
			// while 1.6 or later loads the JDBC 4.0 pair.
			if (JavaVersion.getVersion() < 1.6) {
				spyConnectionClass = Class.forName(spyConnectionPre40ClassName);
				spyPooledConnectionClass = Class.forName(spyPooledConnectionPre40ClassName);
			}
			else {
				spyConnectionClass = Class.forName(spyConnectionJDBC40ClassName);
				spyPooledConnectionClass = Class.forName(spyPooledConnectionJDBC40ClassName);
			}

			Class pooledConnectionClass =
				Class.forName(pooledConnectionClassName);
			// The pooled spy's init takes the data-source logger type, while the connection spy's
			// init below takes the general spy logger type, so GetSpyConnection's logger must be
			// an instance of the latter for the call to succeed.
			Class[] constructorParameterType =
			{
				pooledConnectionClass, spyLoggerForDataSourceClass
			};
			spyPooledConnectionInitMethod =
				spyPooledConnectionClass.getMethod(initMethodname, constructorParameterType);

			Class connectionClass =
				Class.forName(connectionClassName);
			Class spyLoggerClass =
				Class.forName(spyLoggerClassName);
			Class[] initParameterType =
			{
				connectionClass, spyLoggerClass
			};
			spyConnectionInitMethod =
				spyConnectionClass.getMethod(initMethodname, initParameterType);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Get a log connection source
	 */
	static Object GetSpyLoggerForDataSource(BaseDataSource dataSource, String spyAttributes)
	{
		// Needs a public no-argument constructor on the logger class; init must run before
		// setOptions so the logger is bound to its data source first.
		Object spyLogger = null;
		try
		{
			spyLogger = spyLoggerForDataSourceClass.newInstance();
			Object[] arguments =
			{
				dataSource
			};

			spyLoggerForDataSourceInitMethod.invoke(spyLogger, arguments);
			// Options are applied only for a non-empty attribute string; null or "" leaves the
			// logger with its defaults.
			if (spyAttributes != null && spyAttributes.length() != 0)
			{
				Hashtable props = BaseConnection.parseOptions(spyAttributes);
				Object[] setOptionsArgs =
				{
					props
				};
				// setOptions is declared with a Properties parameter, so this call succeeds only
				// if the parsed object is one at run time.
				spyLoggerForDataSourceSetOptionsMethod.invoke(spyLogger, setOptionsArgs);
			}
		}
		catch (Exception e)
		{
			// Any failure in construction, init or setOptions discards the partly built logger, so
			// callers see either a fully set-up logger or null.
			spyLogger = null;
		}
		return spyLogger;
	}

	/**
	 * Print a message to the log stream.
	 */
	static void Println(Object spyLoggerForDataSource, String msg)
	{
		// A null logger means logging is off; errors from the logger are swallowed so printing
		// cannot disturb the caller.
		if (spyLoggerForDataSource != null)
		{
			try
			{
				Object[] arguments =
				{
					msg
				};
				spyLoggerForDataSourcePrintlnMethod.invoke(spyLoggerForDataSource, arguments);
			}
			catch (Exception e)
			{
				// Ignore
			}
		}
	}

	/**
	 * Get a logging version of a SQLException
	 */
	static SQLException GetSqlException(Object spyLoggerForDataSource, SQLException exception)
	{
		if (spyLoggerForDataSource == null)
		{
			return exception;
		}

		SQLException sqlexception = null;
		try
		{
			Object[] arguments =
			{
				exception
			};
			// The logger returns the exception to throw, normally a logging version of it; if the
			// invoke fails, the original exception is returned unchanged.
			sqlexception =
				(SQLException) spyLoggerForDataSourceSQLExceptionMethod.invoke(spyLoggerForDataSource, arguments);
		}
		catch (Exception e)
		{
			sqlexception = exception;
		}
		return sqlexception;
	}

	/**
	 * Wraps con in a spy connection only when a logger exists. A failed wrap yields the original
	 * connection.
	 */
	static Connection GetSpyConnection(Connection con, Object spyLoggerForDataSource)
	{
		if (spyLoggerForDataSource == null)
		{
			return con;
		}

		Connection conn = null;
		try
		{
			// The spy is created empty and only becomes usable after init links it to the real
			// connection and the logger.
			conn = (Connection) spyConnectionClass.newInstance();
			Object[] arguments =
			{
				con, spyLoggerForDataSource
			};
			spyConnectionInitMethod.invoke(conn, arguments);
		}
		catch (Exception e)
		{
			conn = con;
		}
		return conn;
	}

	/**
	 * Wraps a pooled connection in the version-specific spy pooled connection when a logger is
	 * given; a null logger or any failure in creating or initialising the spy returns the original
	 * pooled connection.
	 */
	static PooledConnection GetSpyPooledConnection(PooledConnection con, Object spyLoggerForDataSource)
	{
		if (spyLoggerForDataSource == null)
		{
			return con;
		}

		PooledConnection pcon = null;
		try
		{
			pcon = (PooledConnection) spyPooledConnectionClass.newInstance();
			Object[] arguments =
			{
				con, spyLoggerForDataSource
			};
			spyPooledConnectionInitMethod.invoke(pcon, arguments);
		}
		catch (Exception e)
		{
			pcon = con;
		}
		return pcon;
	}
}
