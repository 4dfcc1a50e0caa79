/*
 * Declares the factory methods that build the driver's concrete objects: physical connections,
 * statements, result sets and their metadata, database metadata, value helpers, the pooled, XA and
 * wrapper objects of the jdbcx layer, and exception factories. BaseDriver reaches it as
 * ClassCreatorFactory.classCreator. printVersion passes a fresh connection and a null
 * ConnectionInfo to createMetaData only to read the driver version. loadMessages builds its
 * exception factories through the two overloads at the end.
 */
package macromedia.jdbc.sybasebase;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import macromedia.jdbcx.sybasebase.BaseConnectionWrapper;
import macromedia.jdbcx.sybasebase.BasePooledConnection;
import macromedia.jdbcx.sybasebase.DelegatingCallableStatement;
import macromedia.jdbcx.sybasebase.PooledXAConnection;
import macromedia.jdbcx.sybasebase.PreparedStatementWrapper;
import macromedia.jdbcx.sybasebase.ResultSetWrapper;
import macromedia.jdbcx.sybasebase.StatementWrapper;
import macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper;
import macromedia.jdbcx.sybasebase.XADataSourceImpl;

public interface BaseClassCreator
{
    static final String footprint = "$Revision$";

    public BaseConnection createConnection();

    public PooledXAConnection createXAConnection(XADataSourceImpl ds, BaseConnection con) throws SQLException;
    /**
     * The three int arguments mirror those of Connection.prepareCall, and createStatementImpl
     * takes the same trio.
     */
    public SybaseCallableStatement createCallableStatement(BaseConnection conn, String sql,
                                                           int resultSetType, int resultSetConcurrency,
                                                           int resultSetHoldability) throws SQLException;
    /**
     * Builds an ExtendedStatement from an existing SybaseCallableStatement and a ResultSetConfig,
     * not from a connection.
     */
    public ExtendedStatement createExtendedStatement(SybaseCallableStatement callStmt, ResultSetConfig rsConfig);
    public SybaseConnectionHelper createConnectionHelper(Connection conn);
    public BaseDatabaseMetaData createMetaData(BaseConnection baseConn, ConnectionInfo ci) throws SQLException;
    public ValueHelper createValueHelper(ParameterList br);
    /**
     * Besides the same type, concurrency and holdability trio, it takes returnKeys, a ColumnList
     * and keyColumns names in one signature.
     */
    public SybasePreparedStatement createPreparedStatement(BaseConnection baseConn, String sql,
                                                           int resultSetType, int resultSetConcurrency,
                                                           int resultSetHoldability, boolean returnKeys,
                                                           ColumnList columns, String[] keyColumns) throws SQLException;
    public StatementResultSet createStatementResultSet(SybasePreparedStatement leaseFrom, ResultSetConfig config);
    public ArrayResultSet createArrayResultSet(StatementBase statement, ColumnList columns, ResultSetBase rsb) throws SQLException;
    /**
     * The result argument is typed Object, so this signature puts no limit on what callers pass.
     */
    public ResultSetMetaDataImpl createResultSetMetaData(Object result, ExceptionFactory ef);
    public StatementBase createStatementImpl(BaseConnection conn, int resultSetType, int resultSetConcurrency,
                                             int resultSetHoldability) throws SQLException;
    /**
     * From here to createStatementWrapper the methods build jdbcx objects, and most take the
     * parent BaseConnectionWrapper together with the inner JDBC object being wrapped.
     */
    public DelegatingCallableStatement createDelegatingCallableStatement(BaseConnectionWrapper parent,
                                                                         CallableStatement callableStatement);
    public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection owningWrapper,
                                                         ExceptionFactory exceptionFactory);
    public SybaseDatabaseMetaDataWrapper createMetaDataWrapper(DatabaseMetaData meta,
                                                               BaseConnectionWrapper parent);
    public BasePooledConnection createPooledConnection(BaseConnection physical);
    public PreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper owner,
                                                                   PreparedStatement inner);
    /**
     * Of the two overloads, only this one also receives the StatementWrapper that owns the result
     * set.
     */
    public ResultSetWrapper createResultSetWrapper(StatementWrapper owner,
                                                   ResultSet inner, BaseConnectionWrapper parent) throws SQLException;
    public ResultSetWrapper createResultSetWrapper(ResultSet inner,
                                                   BaseConnectionWrapper parent) throws SQLException;
    public StatementWrapper createStatementWrapper(BaseConnectionWrapper parent, Statement inner);
        
    /**
     * BaseDriver.loadMessages calls this once per driver instance and caches the result. It then
     * calls the other createExceptionFactory on every connect, passing the cached messages and their
     * vendor-code flag.
     */
    public ExceptionFactory createExceptionFactory(String driverShortName) throws SQLException;
    public ExceptionFactory createExceptionFactory(BaseMessages originalSQLMessages,
            boolean isReturnVendorCode) throws SQLException;

}
