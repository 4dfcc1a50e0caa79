/*
 * DelegatingWrapper variant that calls releaseResources when the object is finalized.
 */
package macromedia.jdbcx.sybasebase;

public class ReleasingWrapper extends DelegatingWrapper
{
	private static String footprint = "$Revision$";

	@Override
	@SuppressWarnings({"deprecation"})
	protected void finalize() throws Throwable
	{
		super.releaseResources();
	}
}
