/*
 * Declares the factory that builds each spy wrapper around a driver's JDBC object. Every method
 * takes the object to wrap plus the SpyLogger that will record its calls, and most also take a
 * SpyConnection. SpyClassUtility picks one implementation when it loads, so callers get either the
 * plain spy classes or their JDBC 4.0 subclasses without knowing which.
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

public interface SpyClassCreator
{

	public static final String footprint = "$Revision$";

    public abstract SpyCallableStatement createCallableStatement(CallableStatement callableStatement, SpyLogger logger, SpyConnection connection);

    public abstract SpyConnection createConnection(Connection connection, SpyLogger logger);

    public abstract SpyDatabaseMetaData createDatabaseMetaData(DatabaseMetaData databaseMetaData, SpyLogger logger, SpyConnection connection);

    public abstract SpyParameterMetaData createParameterMetaData(ParameterMetaData parameterMetaData, SpyLogger logger);

    public abstract SpyPreparedStatement createPreparedStatement(PreparedStatement preparedStatement, SpyLogger logger, SpyConnection connection);

    public abstract SpyResultSet createResultSet(ResultSet resultSet, SpyLogger logger, SpyConnection connection) throws SQLException;

    /**
     * Like createResultSet, but the SpyStatement that produced the result set is also passed on to
     * the wrapper.
     */
    public abstract SpyResultSet createStatementResultSet(SpyStatement statement, ResultSet resultSet, SpyLogger logger, SpyConnection connection) throws SQLException;

    public abstract SpyResultSetMetaData createResultSetMetaData(ResultSetMetaData resultSetMetaData, SpyLogger logger);

    public abstract SpyStatement createStatement(Statement statement, SpyLogger logger, SpyConnection connection);

}
