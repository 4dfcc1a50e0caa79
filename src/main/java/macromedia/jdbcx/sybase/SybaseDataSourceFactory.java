package macromedia.jdbcx.sybase;

import macromedia.jdbcx.sybasebase.DataSourceFactory;

// The JNDI object factory named in the data source's Reference; its class name gives the product.
public class SybaseDataSourceFactory extends DataSourceFactory
{
	private static String footprint = "$Revision$";
}
