/*
 * Adds JDBC wrapper support to the metadata wrapper, answering isWrapperFor and unwrap through
 * WrapperSupport using this object.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.SQLException;

import macromedia.jdbc.sybasebase.WrapperSupport;

public class DelegatingWrapper extends SybaseDatabaseMetaDataWrapper
{
	private static String footprint = "$Revision$";

	//---------------------------------------------------------------------
	//	Wrapper support
	//---------------------------------------------------------------------

	@Override
	public boolean isWrapperFor(Class<?> iface)
	{
		return WrapperSupport.isWrapperFor(iface, this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		Object result =
			WrapperSupport.unwrap(iface, this);
			
		// A null from WrapperSupport becomes a SQLException naming the requested class.
		if (result==null)
		{
			throw new SQLException("Cannot unwrap object to class "+iface.getCanonicalName());
		}
		else
		{
			return (T) result;
		}
	}

}
