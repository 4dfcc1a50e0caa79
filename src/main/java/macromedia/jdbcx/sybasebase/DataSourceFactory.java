/*
 * Rebuilds a data source from a JNDI Reference when the naming service asks this ObjectFactory for
 * an object. getObjectInstance derives the expected data source class name from getProductName and
 * returns null for references to any other class. Otherwise it instantiates either that class or
 * its 40 variant, depending on the running Java version. populateFromReference then copies each
 * known address of the reference into the new BaseDataSource, converting numeric and boolean
 * settings. It finally calls implLoadProperties so a subclass can read further addresses.
 */
package macromedia.jdbcx.sybasebase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import macromedia.sybaseutil.JavaVersion;

public class DataSourceFactory implements ObjectFactory
{
	private static String footprint = "$Revision$";

	/**
	 * Returning null when the class name does not match follows the ObjectFactory contract, which
	 * lets the naming service try other factories. obj must be a Reference, or the cast throws
	 * ClassCastException. The name, nameCtx and environment arguments are not used.
	 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception
	{
		BaseDataSource ds = null;

		Reference ref = (Reference) obj;
		String prodName = getProductName();
		// For a product name of Xyz the expected class is macromedia.jdbcx.xyz.XyzDataSource. The
		// package segment is lower-cased, while the class name keeps the original case.
		String className = "macromedia.jdbcx." +
						prodName.toLowerCase() + "." +
						prodName + "DataSource";

		//	See if the reference is for the class this factory can
		//	instantiate.

		if (ref.getClassName().equals(className))
		{
			//	Instantiate the DataSource

			if (JavaVersion.getVersion() < 1.6)
				ds = (BaseDataSource) Class.forName(className).newInstance();
			else
				ds = (BaseDataSource) Class.forName(className + "40").newInstance();

			//	Populate it from the reference, if possible.

			populateFromReference(ref, ds);
		}

		// Still null when the reference named another class. On Java 1.6 and later the version
		// check loads the 40 variant, for example XyzDataSource40. Class loading and instantiation
		// errors propagate out, since the method declares Exception.
		return ds;
	}

	/**
	 * Each address is read in its own try block. Reference.get returns null for a missing name, so
	 * addr.getContent() throws NullPointerException, the empty catch swallows it, and that field
	 * keeps its current value. A missing address therefore never stops the later ones, but
	 * exceptions of any other type are not caught.
	 */
	private final void populateFromReference(Reference ref, BaseDataSource ds)
	{
		RefAddr addr;

		try
		{
			addr = ref.get("databaseName");
			// Content is cast to String, so a RefAddr holding another type throws
			// ClassCastException, which leaves this method.
			ds.databaseName = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("dataSourceName");
			ds.dataSourceName = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("description");
			ds.description = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("password");
			// User and password are stored through their setters, while most other settings here
			// are written directly to fields.
			ds.setPassword((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("portNumber");
			ds.portNumber = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("roleName");
			ds.roleName = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("serverName");
			ds.serverName = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("user");
			ds.setUser((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("spyAttributes");
			ds.spyConfiguration = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("loginTimeout");
			// new Integer parses the string in base 10. For example, "30" gives 30, while null
			// content or text such as "30s" throws NumberFormatException. The NullPointerException
			// catch does not handle that exception, so it leaves getObjectInstance.
			ds.loginTimeout = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("alternateServers");
			ds.alternateServers = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("connectionRetryCount");
			ds.connectionRetryCount = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("connectionRetryDelay");
			ds.connectionRetryDelay = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("loadBalancing");
			String strval = (String) addr.getContent();
			// new Boolean gives true only for "true" in any letter case. "TRUE" gives true, "yes"
			// or "1" give false, and null content gives false rather than leaving the field
			// untouched.
			ds.loadBalancing = new Boolean(strval);
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("JavaDoubleToString");
			String strval = (String) addr.getContent();
			ds.javaDoubleToString = new Boolean(strval);
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("enableBulkLoad");
			String strval = (String) addr.getContent();
			ds.enableBulkLoad = new Boolean(strval);
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("bulkLoadBatchSize");
			String strval = (String) addr.getContent();
			ds.bulkLoadBatchSize = new Integer(strval);
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("JDBCBehavior");
			// Unlike the other numeric settings, this one is parsed with Integer.parseInt and
			// stored through setJDBCBehavior.
			ds.setJDBCBehavior(Integer.parseInt((String)addr.getContent()));
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("embedded");
			String strval = (String) addr.getContent();
			ds.embedded = new Boolean(strval);
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("batchPerformanceWorkaround");
			String strval = (String) addr.getContent();
			ds.batchPerformanceWorkaround = new Boolean(strval);
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("registerStatementPoolMonitorMBean");
			String strval = (String) addr.getContent();
			ds.registerStatementPoolMonitorMBean = new Boolean(strval);
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("maxPooledStatements");
			ds.maxPooledStatements = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("importStatementPool");
			ds.importStatementPool = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("initialPoolSize");
			ds.initialPoolSize = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("minPoolSize");
			ds.minPoolSize = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("maxPoolSize");
			ds.maxPoolSize = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("maxIdleTime");
			ds.maxIdleTime = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("propertyCycle");
			ds.propertyCycle = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("insensitiveResultSetBufferSize");
			ds.insensitiveResultSetBufferSize = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("extendedOptions");
			ds.extendedOptions = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("resultsetMetaDataOptions");
			ds.resultsetMetaDataOptions = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("initializationString");
			ds.initializationString = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("loadLibraryPath");
			ds.loadLibraryPath = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("applicationName");
			ds.applicationName = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("clientHostName");
			ds.clientHostName = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("clientUser");
			ds.clientUser = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("accountingInfo");
			ds.accountingInfo = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("programID");
			ds.programID = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("workarounds");
			ds.workarounds = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("convertNull");
			ds.convertNull = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("queryTimeout");
			ds.queryTimeout = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("failoverMode");
			ds.failoverMode = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("failoverGranularity");
			ds.failoverGranularity = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("failoverPreconnect");
			String strval = (String) addr.getContent();
			ds.failoverPreconnect = new Boolean(strval);
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
		  // CatalogOptions takes precedence over CatalogIncludesSynonyms. Here the null checks on
		  // get, rather than a caught NullPointerException, decide whether to move on to the next
		  // choice.
		  if ((addr = ref.get("CatalogOptions")) != null) {
			  ds.catalogOptions = new Integer((String) addr.getContent());
		  } else {
			  // Otherwise derive the catalog options from CatalogIncludesSynonyms
			  if ((addr = ref.get("CatalogIncludesSynonyms")) != null) {
				String includeSynonyms = (String)addr.getContent();
				// Any value other than FALSE in any letter case maps to 2. For example, "false"
				// gives 0, while "true" or "yes" give 2. A present address with null content
				// throws NullPointerException at compareToIgnoreCase and leaves catalogOptions
				// unchanged.
				ds.catalogOptions = new Integer(((includeSynonyms.compareToIgnoreCase("FALSE") == 0) ? 0 : 2));
			  }
		  }
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("cryptoProtocolVersion");
			ds.cryptoProtocolVersion = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("servicePrincipalName");
			ds.servicePrincipalName = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("loginConfigName");
			ds.loginConfigName = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("randomGenerator");
			ds.randomGenerator = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("secureRandomAlgorithm");
			ds.secureRandomAlgorithm = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("proxyHost");
			ds.proxyHost = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("proxyPort");
			ds.proxyPort = new Integer((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("proxyUser");
			ds.proxyUser = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("proxyPassword");
			ds.proxyPassword = (String) addr.getContent();
		}
		catch (NullPointerException ne)
		{
		}

		try
		{
			addr = ref.get("useSystemProxyOptions");
			ds.useSystemProxyOptions = new Boolean((String) addr.getContent());
		}
		catch (NullPointerException ne)
		{
		}

		// Runs after every built-in setting, so an override can replace any value copied above.
		implLoadProperties(ref, ds);

	}

	/**
	 * Does nothing in this class. A subclass may override it to read addresses of its own.
	 */
	protected void implLoadProperties(Reference ref, BaseDataSource ds)
	{
	}

	/**
	 * Passes this object's toString and the suffix DataSourceFactory to extractSegment.
	 * getObjectInstance uses the result twice: lower-cased as a package segment and as the class
	 * name prefix.
	 */
	public String getProductName()
	{
		return
			macromedia.jdbc.sybasebase.ClassCreatorFactory.extractSegment(this.toString(), "DataSourceFactory");
	}
}
