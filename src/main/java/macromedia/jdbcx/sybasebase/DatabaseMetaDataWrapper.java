/*
 * Metadata wrapper that binds its delegate and connection wrapper through initialize at
 * construction, and calls releaseResources when finalized.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.DatabaseMetaData;

public class DatabaseMetaDataWrapper extends SybaseDatabaseMetaDataWrapper
{
	private static String footprint = "$Revision$";

	/** Constructor. */
	public DatabaseMetaDataWrapper(	DatabaseMetaData delegate,
									BaseConnectionWrapper wrapper)
	{
		super();
		initialize(delegate, wrapper);
	}

	@Override
	@SuppressWarnings({"deprecation"})
	protected void finalize() throws Throwable
	{
		super.releaseResources();
	}
}
