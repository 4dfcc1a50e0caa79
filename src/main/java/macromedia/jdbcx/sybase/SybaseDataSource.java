/*
 * Supplies the inherited XA data source code with its XA resource: createImplXAResource builds a
 * new ImplXAResource over each driver connection it is given.
 */
package macromedia.jdbcx.sybase;

import java.sql.SQLException;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbcx.sybasebase.XADataSourceImpl;
import macromedia.jdbcx.sybasebase.XAResourceBase;

// The product's data source: DataSource, ConnectionPoolDataSource and XADataSource.
public class SybaseDataSource extends XADataSourceImpl
{
	private static String footprint = "$Revision$";

	private static final long serialVersionUID = 1L;

	protected XAResourceBase createImplXAResource(BaseConnection connection) throws SQLException
	{
		return new ImplXAResource(connection);
	}
}
