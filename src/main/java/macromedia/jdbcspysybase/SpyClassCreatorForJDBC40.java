/*
 * Builds each spy wrapper from a JDBC 4.0 subclass named in a static field. It loads the class
 * with Class.forName, creates it through its no-argument constructor, and then calls init with the
 * object to wrap, the logger and, where given, the connection. Any failure in loading, casting or
 * init is rethrown as a RuntimeException. The two result-set methods are the exception: they pass
 * a SQLException through unchanged. SpyClassUtility uses this creator when the JVM reports version
 * 1.6 or later.
 */
package macromedia.jdbcspysybase;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class SpyClassCreatorForJDBC40 implements SpyClassCreator
{
    private static String footprint = "$Revision$";

    /**
     * These fields are static but not final, so code in this package can reassign one, and the
     * next create call then loads the new class. Each name must denote a class with a no-argument
     * constructor that is a subclass of the type the matching method casts to.
     */
    static String callableStatementClassName = "macromedia.jdbcspysybase.SpyCallableStatement40";
    static String connectionClassName = "macromedia.jdbcspysybase.SpyConnection40";
    static String databaseMetaDataClassName = "macromedia.jdbcspysybase.SpyDatabaseMetaData40";
    static String pooledConnectionClassName = "macromedia.jdbcspysybase.SpyPooledConnection40";
    static String parameterMetaDataClassName = "macromedia.jdbcspysybase.SpyParameterMetaData40";
    static String preparedStatementClassName = "macromedia.jdbcspysybase.SpyPreparedStatement40";
    static String resultSetClassName = "macromedia.jdbcspysybase.SpyResultSet40";
    static String resultSetMetaDataClassName = "macromedia.jdbcspysybase.SpyResultSetMetaData40";
    static String statementClassName = "macromedia.jdbcspysybase.SpyStatement40";

    // The JDBC 4.0 classes are created by name at run time

    public SpyCallableStatement createCallableStatement(CallableStatement callableStatement, SpyLogger logger, SpyConnection connection)
    {
		SpyCallableStatement newSpyCallableStatement = null;
		
		try
		{
			// newInstance needs a no-argument constructor, so the wrapped object arrives only
			// through init afterwards. A loaded class that is not a SpyCallableStatement fails the
			// cast with ClassCastException, which the catch below also wraps.
			newSpyCallableStatement = (SpyCallableStatement) Class.forName(SpyClassCreatorForJDBC40.callableStatementClassName).newInstance();
			newSpyCallableStatement.init(callableStatement, logger, connection);
		}
		catch (Exception e)
		{
			// The checked exceptions of reflection become unchecked here, since the interface
			// method declares none.
			throw new RuntimeException(e);
		}
		
		return newSpyCallableStatement;
    }


    public SpyConnection createConnection(Connection connection, SpyLogger logger)
    {
		SpyConnection newSpyConnection = null;
		
		try
		{
			// If init() throws after the instance is created, the failure is thrown, not the partly
			// set up object.
			newSpyConnection = (SpyConnection) Class.forName(SpyClassCreatorForJDBC40.connectionClassName).newInstance();
			newSpyConnection.init(connection, logger);
		}
		catch (Exception e)
		{
			// This method and createDatabaseMetaData also print the failure to standard output
			// before wrapping it; the other methods only wrap.
			System.out.println("Error: " + e.getMessage() );
			throw new RuntimeException(e);
		}
		
		return newSpyConnection;
    }


    public SpyDatabaseMetaData createDatabaseMetaData(DatabaseMetaData databaseMetaData, SpyLogger logger, SpyConnection connection)
    {
		SpyDatabaseMetaData newSpyDatabaseMetaData = null;
		    
		try
		{
		    newSpyDatabaseMetaData = (SpyDatabaseMetaData) Class.forName(SpyClassCreatorForJDBC40.databaseMetaDataClassName).newInstance();
		    newSpyDatabaseMetaData.init(databaseMetaData, logger, connection);
		}
		catch (Exception e)
		{
		    System.out.println(e.getMessage());
		    throw new RuntimeException(e);
		}
		
		return newSpyDatabaseMetaData;
    }

    public SpyParameterMetaData createParameterMetaData(ParameterMetaData parameterMetaData, SpyLogger logger)
    {
		SpyParameterMetaData newSpyParameterMetaData = null;
		    
		try
		{
		    newSpyParameterMetaData = (SpyParameterMetaData) Class.forName(SpyClassCreatorForJDBC40.parameterMetaDataClassName).newInstance();
		    newSpyParameterMetaData.init(parameterMetaData, logger);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		return newSpyParameterMetaData;
    }



    public SpyPreparedStatement createPreparedStatement(PreparedStatement preparedStatement, SpyLogger logger, SpyConnection connection)
    {
		SpyPreparedStatement newSpyPreparedStatement = null;
		    
		try
		{
			newSpyPreparedStatement = (SpyPreparedStatement) Class.forName(SpyClassCreatorForJDBC40.preparedStatementClassName).newInstance();
		    newSpyPreparedStatement.init(preparedStatement, logger, connection);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		return newSpyPreparedStatement;
	}



    public SpyResultSet createResultSet(ResultSet resultSet, SpyLogger logger, SpyConnection connection) throws SQLException
    {
		SpyResultSet newSpyResultSet = null;
		    
		try
		{
			newSpyResultSet = (SpyResultSet) Class.forName(SpyClassCreatorForJDBC40.resultSetClassName).newInstance();
		    newSpyResultSet.init(resultSet, logger, connection);
		}
		catch (Exception e)
		{
			// A SQLException from init is rethrown as is, which the throws clause allows, so
			// callers see the driver's own error rather than a RuntimeException.
			if (e instanceof SQLException) throw (SQLException) e;
			throw new RuntimeException(e);
		}
		
		return newSpyResultSet;
    }

    public SpyResultSet createStatementResultSet(SpyStatement spyStatement, ResultSet resultSet, SpyLogger logger, SpyConnection connection) throws SQLException
    {
		SpyResultSet newSpyResultSet = null;
		    
		try
		{
			newSpyResultSet = (SpyResultSet) Class.forName(SpyClassCreatorForJDBC40.resultSetClassName).newInstance();
		    // Same steps as createResultSet, but init receives the SpyStatement as well; both
		    // methods load the same result-set class.
		    newSpyResultSet.init(spyStatement, resultSet, logger, connection);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException) throw (SQLException) e;
			throw new RuntimeException(e);
		}
		
		return newSpyResultSet;
    }

    public SpyResultSetMetaData createResultSetMetaData(ResultSetMetaData resultSetMetaData, SpyLogger logger)
    {
		SpyResultSetMetaData newSpyResultSetMetaData = null;
		    
		try
		{
			newSpyResultSetMetaData = (SpyResultSetMetaData) Class.forName(SpyClassCreatorForJDBC40.resultSetMetaDataClassName).newInstance();
		    newSpyResultSetMetaData.init(resultSetMetaData, logger);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		return newSpyResultSetMetaData;
    }


    public SpyStatement createStatement(Statement statement, SpyLogger logger, SpyConnection connection)
    {
		SpyStatement newSpyStatement = null;
		    
		try
		{
			// Each call looks the class up by name again; Class.forName returns the already loaded
			// class after the first time.
			newSpyStatement = (SpyStatement) Class.forName(SpyClassCreatorForJDBC40.statementClassName).newInstance();
		    newSpyStatement.init(statement, logger, connection);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		// The method either throws or returns a wrapper on which init has completed; it never
		// returns null.
		return newSpyStatement;
    }
}
