package macromedia.jdbc.sybasebase;

import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Implements the JDBC 4.0 DatabaseMetaData methods.
 */
public class SybaseDatabaseMetaData extends BaseDatabaseMetaData {
	private static String footprint = "$Revision$";
	
	  @Override
	  public RowIdLifetime getRowIdLifetime() throws SQLException {
	    // This method always throws error 6137 and never returns a RowIdLifetime. The method name
	    // is passed as the message argument.
	    String[] args = {"DatabaseMetaData.getRowIdLifetime()"};
	    throw exceptionFactory.createWithArgsDefault(6137, args);
	  }

	  // The server connection cuts the application name, host name and user to 30 characters.
	  @Override
	  public int getClientApplicationNameLength() throws SQLException {
	    return 30;
	  }

	  @Override
	  public int getClientHostNameLength() throws SQLException {
	    return 30;
	  }

	  @Override
	  public int getClientUserLength() throws SQLException {
	    return 30;
	  }
	  
	  	/** JDBC 4.0 methods */
		
		/**
		 * Returns true if the DatabaseMetaData instance implements the iface interface
		 * @param iface - class of implemented interface
		 * @return	boolean whether the interface is implemented
		 */
		@Override
		public boolean isWrapperFor(Class<?> iface){
			return WrapperSupport.isWrapperFor(iface, this);		
		}
		
		/**
		 * Returns an object that implements the specified interface
		 * @param iface - interface of the object to be returned
		 * @param <T> 
		 * @return unwrapped Object
		 * @throws SQLException on error
		 */
		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException{
			T obj = (T)WrapperSupport.unwrap(iface, this);
			// A null from WrapperSupport.unwrap means this object cannot supply iface, so it is
			// reported as an SQLException.
			if(obj == null){
				throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
			}
			return obj;
		}
}
