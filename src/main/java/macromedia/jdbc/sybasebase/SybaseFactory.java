package macromedia.jdbc.sybasebase;

/**
 * Factory for the wrapper objects used by the jdbcx classes.
 */

public class SybaseFactory extends DirectClassCreator
{
	private static String footprint = "$Revision$";

	public SybaseFactory()
	{
		super();
	}

	/**
	 * Creates a database metadata wrapper.
	 *
	 * @param metaData Instance of DatabaseMetaData providing database metadata to wrap.
	 *
	 * @param connection The logical connection associated with this database metadata.
	 *
	 * @return An instance of DatabaseMetaDataWrapper.
	 */
	@Override
	public macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper createMetaDataWrapper(
	   java.sql.DatabaseMetaData metaData,
	   macromedia.jdbcx.sybasebase.BaseConnectionWrapper connection)
	{
	  // The returned wrapper holds the given connection, so metadata calls made through it stay
	  // tied to the logical connection, not the physical one.
	  return new macromedia.jdbcx.sybasebase.DatabaseMetaDataWrapper(metaData,
	     connection);
	}

	/**
	 * Creates a ResultSet wrapper.
	 *
	 * @param owningStatement The statement associated with this ResultSet.
	 *
	 * @param srcResultSet The source ResultSet object.
	 *
	 * @param owningConnection The connection associated with this ResultSet.
	 *
	 * @return Instance of ResultSetWrapper2.
	 *
	 * @throws SQLException Thrown if the wrapper cannot be created.
	 */
	@Override
	public macromedia.jdbcx.sybasebase.ResultSetWrapper createResultSetWrapper(
	   macromedia.jdbcx.sybasebase.StatementWrapper owningStatement,
	   java.sql.ResultSet srcResultSet,
	   macromedia.jdbcx.sybasebase.BaseConnectionWrapper owningConnection)
	      throws java.sql.SQLException
	{
		// Every result set created through this factory is a ResultSetWrapper2, whichever overload
		// is used.
		return new macromedia.jdbcx.sybasebase.ResultSetWrapper2(owningStatement,
							srcResultSet, owningConnection);
	}

	/**
	 * Creates a ResultSet wrapper.
	 *
	 * @param srcResultSet The source ResultSet object.
	 *
	 * @param owningConnection The connection associated with this ResultSet.
	 *
	 * @return Instance of ResultSetWrapper2.
	 *
	 * @throws SQLException Thrown if the wrapper cannot be created.
	 */
	@Override
	public macromedia.jdbcx.sybasebase.ResultSetWrapper createResultSetWrapper(
	   java.sql.ResultSet srcResultSet,
	   macromedia.jdbcx.sybasebase.BaseConnectionWrapper owningConnection)
	      throws java.sql.SQLException
	{
		// This overload has no owning statement; it is for result sets that come straight from the
		// connection, such as metadata queries.
		return
			new macromedia.jdbcx.sybasebase.ResultSetWrapper2(srcResultSet, owningConnection);
	}

	/**
	 * Creates a statement wrapper.
	 *
	 * @param connection The connection.
	 *
	 * @param baseStatement The base statement object.
	 *
	 * @return Instance of BasicStatementWrapper.
	 */
	@Override
	public macromedia.jdbcx.sybasebase.StatementWrapper createStatementWrapper(
	   macromedia.jdbcx.sybasebase.BaseConnectionWrapper connection,
	   java.sql.Statement baseStatement)
	{
	  // Subclasses can override this to return a richer statement wrapper, since callers only
	  // depend on the StatementWrapper type.
	  return new macromedia.jdbcx.sybasebase.BasicStatementWrapper(connection,
	      baseStatement);
	}
}
