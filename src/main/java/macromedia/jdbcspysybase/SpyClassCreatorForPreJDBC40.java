/*
 * Builds each spy wrapper by calling the constructor of the plain spy class directly. The JDBC
 * object, logger and, where given, connection are passed in one step, with no separate init call.
 * SpyClassUtility uses this creator when the JVM reports a version below 1.6. Each call returns a
 * new wrapper, and nothing is caught, so any constructor failure reaches the caller as is.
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

public class SpyClassCreatorForPreJDBC40 implements SpyClassCreator
{
    private static String footprint = "$Revision$";

    public SpyCallableStatement createCallableStatement(CallableStatement callableStatement, SpyLogger logger, SpyConnection connection)
    {
	return new SpyCallableStatement(callableStatement, logger, connection);
    }

    public SpyConnection createConnection(Connection connection, SpyLogger logger)
    {
	return new SpyConnection(connection, logger);
    }

    public SpyDatabaseMetaData createDatabaseMetaData(DatabaseMetaData databaseMetaData, SpyLogger logger, SpyConnection connection)
    {
	return new SpyDatabaseMetaData(databaseMetaData, logger, connection);
    }

    public SpyParameterMetaData createParameterMetaData(ParameterMetaData parameterMetaData, SpyLogger logger)
    {
	return new SpyParameterMetaData(parameterMetaData, logger);
    }

    public SpyPreparedStatement createPreparedStatement(PreparedStatement preparedStatement, SpyLogger logger, SpyConnection connection)
    {
	return new SpyPreparedStatement(preparedStatement, logger, connection);
    }

    /**
     * This and createStatementResultSet are the only methods here that declare SQLException, so
     * one thrown while building the SpyResultSet reaches the caller unchanged.
     */
    public SpyResultSet createResultSet(ResultSet resultSet, SpyLogger logger, SpyConnection connection) throws SQLException
    {
	return new SpyResultSet(resultSet, logger, connection);
    }

    public SpyResultSet createStatementResultSet(SpyStatement spyStatement, ResultSet resultSet, SpyLogger logger, SpyConnection connection) throws SQLException
    {
	return new SpyResultSet(spyStatement, resultSet, logger, connection);
    }

    public SpyResultSetMetaData createResultSetMetaData(ResultSetMetaData resultSetMetaData, SpyLogger logger)
    {
	return new SpyResultSetMetaData(resultSetMetaData, logger);
    }

    /**
     * No caching: two calls with the same Statement yield two separate wrappers.
     */
    public SpyStatement createStatement(Statement statement, SpyLogger logger, SpyConnection connection)
    {
	return new SpyStatement(statement, logger, connection);
    }
}
