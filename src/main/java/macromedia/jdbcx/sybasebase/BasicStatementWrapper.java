package macromedia.jdbcx.sybasebase;

import java.sql.Statement;

/**
 * A wrapper that is ready after construction and also releases its resources when finalized.
 */
public class BasicStatementWrapper extends StatementWrapper {

	private static String footprint = "$Revision$";
	
	public BasicStatementWrapper(BaseConnectionWrapper _connectionWrapper,
			Statement _delegate) {
		initialize(_connectionWrapper, _delegate);
	}
	
	/**
	 * Finalize method.
	 * In case the Java garbage-collector decides to collect this object,
	 * release the resources referenced by the member/instance variables.
	 */
	protected void finalize() throws Throwable {
		super.releaseResources();
	}
}
