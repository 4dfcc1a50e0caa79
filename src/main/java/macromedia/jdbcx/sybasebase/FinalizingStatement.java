package macromedia.jdbcx.sybasebase;

/**
 * Releases its resources when the garbage collector finalizes it.
 */
public class FinalizingStatement extends UnwrappableStatement {

	private static String footprint = "$Revision$";

	/**
	 * Finalize method. In case the Java garbage-collector decides to collect
	 * this object, release the resources referenced by the member/instance
	 * variables.
	 * 
	 */
	protected void finalize() throws Throwable {
		// Only a statement that is still open reports itself to the connection wrapper.
		super.releaseResources();
	}

}
