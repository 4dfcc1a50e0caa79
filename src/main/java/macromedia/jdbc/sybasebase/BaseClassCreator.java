package macromedia.jdbc.sybasebase;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import macromedia.jdbcx.sybasebase.BaseCachedConnection;
import macromedia.jdbcx.sybasebase.BaseCallableStatement;
import macromedia.jdbcx.sybasebase.BaseConnectionWrapper;
import macromedia.jdbcx.sybasebase.BaseDataSource;
import macromedia.jdbcx.sybasebase.BasePooledConnection;
import macromedia.jdbcx.sybasebase.DatabaseMetaDataWrapper;
import macromedia.jdbcx.sybasebase.PreparedStatementWrapper;
import macromedia.jdbcx.sybasebase.ResultSetWrapper;
import macromedia.jdbcx.sybasebase.StatementWrapper;

/**
 * Factory for the driver's connection, statement, result set, metadata, wrapper and message
 * objects. BaseDriver reaches it through ClassCreatorFactory.classCreator.
 */
public interface BaseClassCreator
{
    static final String footprint = "$Revision$";

    public BaseConnection getConnection();

    public BaseCachedConnection createSessionHandle(BaseDataSource ds, BaseConnection leaseFrom) throws SQLException;
    public BaseCachedStatement createStatement(BaseConnection conn, String sql,
                                               int fetchAmount,
                                               int updateCount, int ind) throws SQLException;
    public StatementResultHandle createResultHandle(BaseCachedStatement leaseFrom, ResultSetConfig rsConfig);
    public BaseConnectionHelper createConnectionHandle(Connection conn);
    /**
     * BaseDriver.printVersion calls this with a null ConnectionInfo on a connection that was never
     * initialized, so an implementation must cope with null ci when only the driver version is
     * read.
     */
    public BaseDatabaseMetaData createMetaData(BaseConnection baseConn, ConnectionInfo ci) throws SQLException;
    public ValueHelper createParameterHandle(BatchRequest br);
    public BaseResultSet createResultSet(BaseConnection baseConn, String connectionSql,
                                         int index, int res, int deliveryServer,
                                         boolean shareConn, ColumnSet columns,
                                         String[] cursorName) throws SQLException;
    public StatementResultSet createResultSetWrapper(BaseResultSet leaseFrom, ResultSetConfig config);
    public ArrayResultSet createRowHandle(ResultCursor leaseFrom, ColumnSet row, ResultSetBase rsb) throws SQLException;
    public ResultSetMetaDataImpl createErrorHandle(Object leaseFrom, ExceptionFactory ef);
    public ResultCursor createCursor(BaseConnection localConn, int firstInput, int resultSetNo, int serverParent)
            throws SQLException;
    public BaseCallableStatement createCallableHandle(BaseConnectionWrapper parent,
                                                  CallableStatement callableStatement);
    public BaseConnectionWrapper createWrappedConnection(BasePooledConnection owningWrapper,
                                                         ExceptionFactory enforceConnectionValidity);
    public DatabaseMetaDataWrapper createMetaDataHandle(DatabaseMetaData meta,
                                                        BaseConnectionWrapper parent);
    public BasePooledConnection createPooledConnection(BaseConnection physical);
    public PreparedStatementWrapper createPreparedHandle(BaseConnectionWrapper owner,
                                                             PreparedStatement inner);
    public ResultSetWrapper createResultHandleWithSet(StatementWrapper leaseFrom,
                                                      ResultSet inner, BaseConnectionWrapper parent) throws SQLException;
    public ResultSetWrapper createResultHandleFromSet(ResultSet leaseFrom,
                                                      BaseConnectionWrapper parent) throws SQLException;
    public StatementWrapper createStatementHandle (BaseConnectionWrapper parent,
                                                   Statement inner);
        
    /**
     * BaseDriver.loadMessages calls this once per driver instance and caches the result. It then
     * calls createErrorFromMessages on every connect, passing the cached messages and their
     * vendor-code flag.
     */
    public ExceptionFactory createMessages(String driverShortName) throws SQLException;
    public ExceptionFactory createErrorFromMessages(BaseMessages originalSQLMessages,
            boolean isReturnVendorCode) throws SQLException;

}
