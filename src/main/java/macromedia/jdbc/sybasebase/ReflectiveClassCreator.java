/*
 * Builds driver objects in two steps: it loads a class with Class.forName and creates it through
 * its no-argument constructor, then calls initialize or init with the arguments a constructor
 * would take. ClassCreatorFactory installs this class, or its finalizer subclass, when the Java
 * version is 1.6 or later. Because every type is found at run time, changing a name in the static
 * fields swaps the implementation without touching any call site. A failed load yields null rather
 * than an exception. Three methods pick between two names by the connection's serverVersion, as
 * DirectClassCreator does with constructors.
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

public class ReflectiveClassCreator implements BaseClassCreator{

    static private String footprint="$Revision$";

    /**
     * Each string must name a public class with a public no-argument constructor that can be cast
     * to the method's return type; otherwise the method returns null. Which method uses which
     * string is fixed only by the method bodies. For example, createCallableStatement loads
     * lengthReaderClassName and createStatementWrapper loads dsClassName.
     */
    private static String dsClassName = "macromedia.jdbcx.sybasebase.UnwrappableStatement";
    private static String lengthReaderClassName = "macromedia.jdbc.sybasebase.SybaseCallableStatement40";
    private static String resultSetClassName = "macromedia.jdbc.sybasebase.ExtendedStatement";
    private static String connectionHelperClassName = "macromedia.jdbc.sybasebase.SybaseConnectionHelper";
    private static String connectionClassName = "macromedia.jdbc.sybasebase.ClientConnection";
    private static String metaDataClassName = "macromedia.jdbc.sybasebase.SybaseDatabaseMetaData";
    private static String valueHelperClassName = "macromedia.jdbc.sybasebase.ValueHelper";
    private static String sqlStatementClassName = "macromedia.jdbc.sybasebase.SybasePreparedStatement40";
    private static String xaConnectionClassName = "macromedia.jdbcx.sybasebase.BaseXAConnection40";
    private static String preparedWrapperClassName = "macromedia.jdbcx.sybasebase.PooledPreparedStatementWrapper";
    private static String resultSetWrapperClassName = "macromedia.jdbcx.sybasebase.UpdatableResultSetWrapper";
    private static String pooledConnectionClassName = "macromedia.jdbcx.sybasebase.BasePooledConnection40";
    private static String metaDataWrapperClassName = "macromedia.jdbcx.sybasebase.DelegatingWrapper";
    private static String connectionWrapperClassName = "macromedia.jdbcx.sybasebase.ExtendedConnectionWrapper";
    private static String callableWrapperClassName = "macromedia.jdbcx.sybasebase.CallableStatementWrapper";
    private static String statementHandleClassName = "macromedia.jdbc.sybasebase.StatementBase";
    private static String lobHelperClassName = "macromedia.jdbc.sybasebase.ResultSetMetaDataImpl";
    private static String parameterSetClassName = "macromedia.jdbc.sybasebase.UpdatableResultSet";
    private static String statementResultSetClassName = "macromedia.jdbc.sybasebase.StatementResultSet";
    private static String messagesClassName = "macromedia.jdbc.sybasebase.ExceptionFactory";
    private static String preparedStatementImplName = "macromedia.jdbc.sybasebase.PreparedStatementImpl";
    private static String sqlStatementImplName = "macromedia.jdbc.sybasebase.SqlStatementImpl";
    private static String parameterSetImplName = "macromedia.jdbc.sybasebase.ParameterSetImpl";

    /**
     * Returns null if ClientConnection cannot be loaded or created, and
     * ClassCreatorFactory.createConnectionFor uses the result straight away.
     */
    public BaseConnection createConnection(){
        BaseConnection retval = null;
        try {
            retval = (BaseConnection)Class.forName(connectionClassName).newInstance();
        } catch (Exception e) {}
        return retval;
    }

    /**
     * Loading errors are caught, but init runs outside the try, so an SQLException from init
     * reaches the caller. A null instance skips init and is returned as null.
     */
    public macromedia.jdbcx.sybasebase.PooledXAConnection createXAConnection(macromedia.jdbcx.sybasebase.XADataSourceImpl impl ,BaseConnection con) throws SQLException{
        macromedia.jdbcx.sybasebase.PooledXAConnection retval = null;

        try {
            retval =
            (macromedia.jdbcx.sybasebase.PooledXAConnection)Class.forName(xaConnectionClassName).newInstance();
        } catch (Exception e) {}

        if (retval != null){
            retval.init(impl,con);
        }

        return retval;
    }

    /**
     * Same split as createXAConnection: SybaseCallableStatement40 is loaded quietly, but errors
     * from initialize propagate.
     */
    public SybaseCallableStatement createCallableStatement(BaseConnection basecon,String procedure,int resulttype,int concurrency,int holdability) throws SQLException{
        SybaseCallableStatement result = null;

        try {
            result = (SybaseCallableStatement)Class.forName(lengthReaderClassName).newInstance();
        } catch (Exception e) {}

        if (result != null){
            result.initialize(basecon,procedure, resulttype,concurrency,holdability);
        }

        return result;
    }

    /**
     * Loads ExtendedStatement; initialize runs outside the try only when the load succeeded.
     */
    public ExtendedStatement createExtendedStatement(SybaseCallableStatement callStmt,ResultSetConfig rsc){
        ExtendedStatement result = null;

        try {
            result = (ExtendedStatement)Class.forName(resultSetClassName).newInstance();
        } catch (Exception e){}

        if (result != null){
            result.initialize(callStmt, rsc);
        }

        return result;
    }

    /**
     * Loading and initialize share one try here, so no exception from either reaches the caller.
     */
    public SybaseConnectionHelper createConnectionHelper(Connection con){
        SybaseConnectionHelper result = null;

        try {
            result = (SybaseConnectionHelper)Class.forName(connectionHelperClassName).newInstance();
            result.initialize(con);
        } catch (Exception e){}

        return result;
    }

    /**
     * Declares no SQLException, and any exception from initialize stays inside the try.
     */
    public BaseDatabaseMetaData createMetaData(BaseConnection basecon,ConnectionInfo coninfo){
        BaseDatabaseMetaData result = null;

        try {
            result = (BaseDatabaseMetaData)Class.forName(metaDataClassName).newInstance();
            result.initialize(basecon,coninfo);
        } catch (Exception e){}

        return result;

    }

    public ValueHelper createValueHelper(ParameterList request){
        ValueHelper result = null;

        try {
            result = (ValueHelper)Class.forName(valueHelperClassName).newInstance();
            result.initialize(request);
        } catch (Exception e){}

        return result;
    }

    /**
     * Zero serverVersion loads SybasePreparedStatement40, and any other value loads
     * SqlStatementImpl. All eight arguments reach initialize outside the try, so its SQLException
     * propagates.
     */
    public SybasePreparedStatement createPreparedStatement(BaseConnection connection,String sql,int maxFieldSize,int resultType,int concurrency,boolean isCallableStatement,ColumnList defaultColumnSet,String[] generatedColumns)throws SQLException{
        SybasePreparedStatement result = null;

        try {

            if (connection.serverVersion == 0){
                result = (SybasePreparedStatement) Class.forName(sqlStatementClassName).newInstance();
            } else {
                result = (SybasePreparedStatement) Class.forName(sqlStatementImplName).newInstance();
            }

        } catch (Exception e){}

        if (result != null){
            result.initialize(connection, sql, maxFieldSize, resultType, concurrency, isCallableStatement, defaultColumnSet,generatedColumns);
        }

        return result;

    }

    /**
     * Loads StatementResultSet and initializes it inside the same try.
     */
    public StatementResultSet createStatementResultSet(SybasePreparedStatement ssc,ResultSetConfig rsc){
        StatementResultSet result = null;

        try {

            result = (StatementResultSet)
                Class.forName(statementResultSetClassName).newInstance();
            result.initialize(ssc,rsc);

        }catch (Exception e){}
        return result;
    }

    

    /**
     * Zero loads UpdatableResultSet, and any other value loads ParameterSetImpl. Both must be
     * ArrayResultSet subtypes for the cast to succeed.
     */
    public ArrayResultSet createArrayResultSet(StatementBase statement, ColumnList columnSet, ResultSetBase resultSet)throws SQLException{
        ArrayResultSet result =  null;

        try {
            if (statement.connection.serverVersion == 0){
                result = (ArrayResultSet)Class.forName(parameterSetClassName).newInstance();
            } else {
                result = (ArrayResultSet)Class.forName(parameterSetImplName).newInstance();
            }
        } catch (Exception e){}

        if (result != null){
            result.initialize(statement,columnSet,resultSet);
        }

        return result;
    }

    /**
     * Loads ResultSetMetaDataImpl and passes the result object and messages to initialize inside
     * the same try.
     */
    public ResultSetMetaDataImpl createResultSetMetaData(Object result,ExceptionFactory msgs){
        ResultSetMetaDataImpl retval = null;

        try {
            retval = (ResultSetMetaDataImpl)Class.forName(lobHelperClassName).newInstance();
            retval.initialize(result,msgs);
        } catch (Exception e){}

        return retval;
    }

    /**
     * Zero loads StatementBase and any other value loads PreparedStatementImpl. initialize
     * receives a fifth argument, false, beyond the four this method takes.
     */
    public StatementBase createStatementImpl(BaseConnection conn, int type,int concurrency,int holdability)throws SQLException{
        StatementBase result =  null;

        
        try {
            if (conn.serverVersion == 0){
                result = (StatementBase)Class.forName(statementHandleClassName).newInstance();
            } else {
                result = (StatementBase)Class.forName(preparedStatementImplName).newInstance();
            }
        } catch (Exception e){}

        if (result != null){
            
            result.initialize(conn, type,concurrency,holdability,false);
        }
        
        return result;
    }

    /**
     * Loads CallableStatementWrapper and casts it to DelegatingCallableStatement before init.
     */
    public macromedia.jdbcx.sybasebase.DelegatingCallableStatement createDelegatingCallableStatement(BaseConnectionWrapper con,CallableStatement stmt){
        macromedia.jdbcx.sybasebase.DelegatingCallableStatement result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.DelegatingCallableStatement)Class.forName(callableWrapperClassName).newInstance();
            result.init(con,stmt);
        } catch (Exception e){}

        return result;
    }

    /**
     * Loads ExtendedConnectionWrapper and initializes it with the pooled parent and messages.
     */
    public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection parent,ExceptionFactory msgs){
        BaseConnectionWrapper result = null;

        try {
            result = (BaseConnectionWrapper)Class.forName(connectionWrapperClassName).newInstance();
            result.initialize(parent,msgs);
        } catch (Exception e) {}

        return result;
    }

    public macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper createMetaDataWrapper(DatabaseMetaData impl,BaseConnectionWrapper wrapper){
        macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper)Class.forName(metaDataWrapperClassName).newInstance();
            result.initialize(impl,wrapper);
        } catch (Exception e) {}

        return result;
    }

    /**
     * Loads BasePooledConnection40 and attaches the physical connection through init.
     */
    public BasePooledConnection createPooledConnection(BaseConnection connection){
        BasePooledConnection result = null;

        try {
            result = (BasePooledConnection)Class.forName(pooledConnectionClassName).newInstance();
            result.init(connection);
        } catch (Exception e) {}

        return result;
    }

    public macromedia.jdbcx.sybasebase.PreparedStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper parent,PreparedStatement stmt){
        macromedia.jdbcx.sybasebase.PreparedStatementWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.PreparedStatementWrapper)Class.forName(preparedWrapperClassName).newInstance();
            result.initialize(parent,stmt);
        } catch (Exception e){}

        return result;
    }

    /**
     * Both overloads load UpdatableResultSetWrapper and differ only in whether initialize also
     * receives the owning StatementWrapper. The finalizer subclass overrides both.
     */
    public macromedia.jdbcx.sybasebase.ResultSetWrapper createResultSetWrapper(macromedia.jdbcx.sybasebase.StatementWrapper stmt,ResultSet impl,BaseConnectionWrapper con)throws SQLException{
        macromedia.jdbcx.sybasebase.ResultSetWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.ResultSetWrapper)Class.forName(resultSetWrapperClassName).newInstance();
            result.initialize(stmt,impl,con);
        } catch (Exception e){}

        return result;
    }

    public macromedia.jdbcx.sybasebase.ResultSetWrapper createResultSetWrapper(ResultSet impl,BaseConnectionWrapper con)throws SQLException{
        macromedia.jdbcx.sybasebase.ResultSetWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.ResultSetWrapper)Class.forName(resultSetWrapperClassName).newInstance();
            result.initialize(impl,con);
        } catch (Exception e){}

        return result;
    }

    /**
     * Loads UnwrappableStatement, the class named in dsClassName.
     */
    public macromedia.jdbcx.sybasebase.StatementWrapper createStatementWrapper(BaseConnectionWrapper con,Statement stmt){
        macromedia.jdbcx.sybasebase.StatementWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.StatementWrapper)Class.forName(dsClassName).newInstance();
            result.initialize(con,stmt);
        } catch (Exception e){}

        return result;
    }

    /**
     * open runs outside the try, so its SQLException reaches the caller. If the class fails to
     * load, null is returned without calling open.
     */
    public ExceptionFactory createExceptionFactory(String localeStr)throws SQLException{
        ExceptionFactory ef = null;

        try {
            ef = (ExceptionFactory)Class.forName(messagesClassName).newInstance();
        } catch (Exception e){}

        if (ef != null){
            ef.open(localeStr);
        }

        return ef;
    }

    /**
     * configure runs inside the try, so no exception from loading or configure reaches the caller.
     */
    public ExceptionFactory createExceptionFactory(BaseMessages msgs,boolean fromDataSource){
        ExceptionFactory ef = null;

        try {
            ef = (ExceptionFactory)Class.forName(messagesClassName).newInstance();
            ef.configure(msgs,fromDataSource);
        } catch (Exception e){}

        return ef;
    }


}
