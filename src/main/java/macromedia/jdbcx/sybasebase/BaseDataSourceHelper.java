package macromedia.jdbcx.sybasebase;

import macromedia.jdbc.sybasebase.BaseConnection;

/**
 * Finds the connection class to build for a data source from the name of its concrete class.
 */
class BaseDataSourceHelper extends macromedia.jdbc.sybasebase.ClassCreatorFactory
{
	private static String footprint = "$Revision$";

	protected static String getSourceName(BaseDataSource ds)
	{
		String dsName;

		// Use the toString method to get the name of
		// the driver-specific subclass we are extending:

		dsName =
		     extractSegment(((Object) ds).toString(), "DataSource");

		return dsName;
	}
	
	/**
	 * Builds a connection whose class is chosen from the data source's product name.
	 */
	protected static BaseConnection getConnectionFor(BaseDataSource ds)
	{
		String sourceName =
			getSourceName(ds);
			
		return
			createConnectionFor(sourceName);
	}
}
