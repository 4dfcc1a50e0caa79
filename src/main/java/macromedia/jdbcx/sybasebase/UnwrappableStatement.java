/*
 * Answers isWrapperFor and unwrap through WrapperSupport applied to this wrapper rather than the
 * delegate.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.SQLException;

public class UnwrappableStatement extends StatementWrapper {
	
	private static String footprint = "$Revision$";

	public UnwrappableStatement() {
		// Use default constructor
	}

	/**
	 * Declares no SQLException.
	 */
	public boolean isWrapperFor(final Class<?> iface) {
		return macromedia.jdbc.sybasebase.WrapperSupport.isWrapperFor(iface, this);
	}

	@SuppressWarnings("unchecked")
	public <T> T unwrap(final Class<T> iface) throws SQLException {
		Object objRetval = macromedia.jdbc.sybasebase.WrapperSupport.unwrap(iface, this);

		// A null from WrapperSupport becomes a SQLException naming the requested class.
		if (objRetval == null)
			throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
		return (T)objRetval;
	}
}
