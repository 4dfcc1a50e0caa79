/*
 * Builds every driver object with a plain constructor call and passes the caller's arguments
 * straight through, so any exception from a constructor reaches the caller. ClassCreatorFactory
 * installs it when the Java version is below 1.6 and DDTEK.includeFinalizers is "false". Three
 * methods choose the concrete class from the connection's serverVersion. Zero gives the base type,
 * and any other value gives an Impl class, which must be a subtype of the declared return type.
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

public class DirectClassCreator implements BaseClassCreator {

    static private String footprint="$Revision$";

    /**
     * Returns a bare BaseConnection; ClassCreatorFactory.createConnectionFor then fills in
     * implConnection and driverName.
     */
    public BaseConnection createConnection(){
        return new BaseConnection();
    }

    /**
     * The constructor receives the data source and the physical connection together, whereas
     * ReflectiveClassCreator creates an empty instance and then calls init with them.
     */
    public macromedia.jdbcx.sybasebase.PooledXAConnection createXAConnection(macromedia.jdbcx.sybasebase.XADataSourceImpl impl ,BaseConnection con) throws SQLException{
        return new macromedia.jdbcx.sybasebase.PooledXAConnection(impl,con);
    }

    public SybaseCallableStatement createCallableStatement(BaseConnection basecon,String procedure,int resulttype,int concurrency,int holdability) throws SQLException{
        return new SybaseCallableStatement(basecon,procedure,resulttype,concurrency,holdability);
    }

    public ExtendedStatement createExtendedStatement(SybaseCallableStatement callStmt,ResultSetConfig rsc){
        return new ExtendedStatement(callStmt,rsc);
    }

    public SybaseConnectionHelper createConnectionHelper(Connection con){
        return new SybaseConnectionHelper(con);
    }

    public BaseDatabaseMetaData createMetaData(BaseConnection basecon,ConnectionInfo coninfo) throws SQLException{
        return new BaseDatabaseMetaData(basecon,coninfo);
    }

    public ValueHelper createValueHelper(ParameterList request){
        return new ValueHelper(request);
    }

    /**
     * serverVersion is read from the passed connection at creation time, so each statement keeps
     * the class it was made with. Zero yields SybasePreparedStatement, and any other value yields
     * SqlStatementImpl.
     */
    public SybasePreparedStatement createPreparedStatement(BaseConnection connection,String sql,int maxFieldSize,int resultType,int concurrency,boolean isCallableStatement,ColumnList defaultColumnSet,String[] generatedColumns)throws SQLException{
        
        if (connection.serverVersion == 0){
            return new SybasePreparedStatement(connection,sql,maxFieldSize,resultType,concurrency,isCallableStatement,defaultColumnSet,generatedColumns);
        } else {
            return new SqlStatementImpl(connection,sql,maxFieldSize,resultType,concurrency,isCallableStatement,defaultColumnSet,generatedColumns);
        }
    }

    public StatementResultSet createStatementResultSet(SybasePreparedStatement ssc,ResultSetConfig rsc){
        return new StatementResultSet(ssc,rsc);
    }

    

    /**
     * The connection is reached through the statement. Zero gives ArrayResultSet, and other values
     * give ParameterSetImpl.
     */
    public ArrayResultSet createArrayResultSet(StatementBase statement, ColumnList columnSet, ResultSetBase resultSet)throws SQLException{
        
        if (statement.connection.serverVersion == 0){
            return new ArrayResultSet(statement,columnSet,resultSet);
        } else {
            return new ParameterSetImpl(statement,columnSet,resultSet);
        }
    }

    public ResultSetMetaDataImpl createResultSetMetaData(Object result,ExceptionFactory msgs){
        return new ResultSetMetaDataImpl(result,msgs);
    }

    /**
     * Zero gives StatementBase and other values give PreparedStatementImpl; type, concurrency and
     * holdability pass through unchanged.
     */
    public StatementBase createStatementImpl(BaseConnection conn, int type,int concurrency,int holdability) throws SQLException{
        
        if (conn.serverVersion == 0){
            return new StatementBase(conn,type,concurrency,holdability);
        } else {
            return new PreparedStatementImpl(conn,type,concurrency,holdability);
        }
    }

    public macromedia.jdbcx.sybasebase.DelegatingCallableStatement createDelegatingCallableStatement(BaseConnectionWrapper con,CallableStatement stmt){
        return new macromedia.jdbcx.sybasebase.DelegatingCallableStatement(con,stmt);
    }

    public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection parent,ExceptionFactory msgs){
        return new BaseConnectionWrapper(parent,msgs);
    }

    public macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper createMetaDataWrapper(DatabaseMetaData impl,BaseConnectionWrapper wrapper){
        return new macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper(impl,wrapper);
    }

    public BasePooledConnection createPooledConnection(BaseConnection connection){
        return new BasePooledConnection(connection);
    }

    public macromedia.jdbcx.sybasebase.PreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper parent,PreparedStatement stmt){
        return new macromedia.jdbcx.sybasebase.PreparedStatementWrapper(parent,stmt);
    }

    /**
     * Both overloads build the same ResultSetWrapper class; this one also hands the owning
     * StatementWrapper to the constructor.
     */
    public macromedia.jdbcx.sybasebase.ResultSetWrapper createResultSetWrapper(macromedia.jdbcx.sybasebase.StatementWrapper stmt,ResultSet impl,BaseConnectionWrapper con)throws SQLException{
        return new macromedia.jdbcx.sybasebase.ResultSetWrapper(stmt,impl,con);
    }

    public macromedia.jdbcx.sybasebase.ResultSetWrapper createResultSetWrapper(ResultSet impl,BaseConnectionWrapper con)throws SQLException{
        return new macromedia.jdbcx.sybasebase.ResultSetWrapper(impl,con);
    }

    public macromedia.jdbcx.sybasebase.StatementWrapper createStatementWrapper(BaseConnectionWrapper con,Statement stmt){
        return new macromedia.jdbcx.sybasebase.StatementWrapper(con,stmt);
    }

    /**
     * One overload builds the factory from a locale string; the other builds it from an existing
     * BaseMessages plus the fromDataSource flag.
     */
    public ExceptionFactory createExceptionFactory(String localeStr)throws SQLException{
        return new ExceptionFactory(localeStr);
    }

    public ExceptionFactory createExceptionFactory(BaseMessages msgs,boolean fromDataSource)throws SQLException{
        return new ExceptionFactory(msgs,fromDataSource);
    }

}
