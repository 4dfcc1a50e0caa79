package macromedia.jdbcx.sybase;

import macromedia.jdbcx.sybasebase.XADataSourceImpl;

// The product's data source: DataSource, ConnectionPoolDataSource and XADataSource.
public class SybaseDataSource extends XADataSourceImpl
{
	private static String footprint = "$Revision$";

	private static final long serialVersionUID = 1L;
}
