/*
 * Result set wrapper with public constructors that initialize it with or without an owning
 * statement wrapper, and whose finalizer runs the inherited cleanup.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.ResultSet;

public class ResultSetWrapper2 extends ResultSetWrapper
{
	private static String footprint = "$Revision$"; //$NON-NLS-1$

	public ResultSetWrapper2(ResultSet delegate,
			BaseConnectionWrapper owner)
	{
		super();
		super.initialize(delegate, owner);
	}

	public ResultSetWrapper2(StatementWrapper owner,
			ResultSet delegate,
			BaseConnectionWrapper ownerConnWrapper)
	{
		super();
		super.initialize(owner, delegate, ownerConnWrapper);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.cleanup();
	}
}
