package macromedia.jdbcx.sybase;

// The data source that DataSourceFactory builds on Java 6 and later.
public class SybaseDataSource40 extends SybaseDataSource
{
	private static String footprint = "$Revision$";

	private static final long serialVersionUID = 1L;
}
