/*
 * Adds finalization to the updatable result set wrapper, so garbage collection runs the inherited
 * cleanup.
 */
package macromedia.jdbcx.sybasebase;

public class FinalizingResultSetWrapper extends UpdatableResultSetWrapper
{
	private static String footprint = "$Revision$"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.cleanup();
	}

}
