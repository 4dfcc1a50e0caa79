/*
 * Reuses every ReflectiveClassCreator method except four, which load different class names for the
 * metadata wrapper, both result set wrappers and the statement wrapper. ClassCreatorFactory
 * installs it when the Java version is 1.6 or later and DDTEK.includeFinalizers is not "false".
 * Each override loads by name, calls initialize inside one try, and returns null when loading
 * fails.
 */
package macromedia.jdbc.sybasebase;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import macromedia.jdbcx.sybasebase.BaseConnectionWrapper;

public class ReflectiveClassCreatorWithFinalizers extends macromedia.jdbc.sybasebase.ReflectiveClassCreator{

    static private String footprint="$Revision$";

    /**
     * These fields are package-private and non-final, so code in this package can repoint them
     * before a creator method runs. Each must name a subtype of the type its override casts to.
     */
    static String directCreatorClassName = "macromedia.jdbcx.sybasebase.FinalizingStatement";
    static String wrapperResultSetClassName = "macromedia.jdbcx.sybasebase.FinalizingResultSetWrapper";
    static String wrapperMetaDataClassName = "macromedia.jdbcx.sybasebase.ReleasingWrapper";

    @Override
    public macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper createMetaDataWrapper(DatabaseMetaData impl,BaseConnectionWrapper wrapper){
        macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.SybaseDatabaseMetaDataWrapper)Class.forName(wrapperMetaDataClassName).newInstance();
            result.initialize(impl,wrapper);
        } catch (Exception e) {}

        return result;
    }

    @Override
    public macromedia.jdbcx.sybasebase.ResultSetWrapper createResultSetWrapper(macromedia.jdbcx.sybasebase.StatementWrapper stmt,ResultSet impl,BaseConnectionWrapper con)throws SQLException{
        macromedia.jdbcx.sybasebase.ResultSetWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.ResultSetWrapper)Class.forName(wrapperResultSetClassName).newInstance();
            result.initialize(stmt,impl,con);
        } catch (Exception e){}

        return result;
    }

    /**
     * Loads the same class as the three-argument overload; only the initialize arguments differ.
     */
    @Override
    public macromedia.jdbcx.sybasebase.ResultSetWrapper createResultSetWrapper(ResultSet impl,BaseConnectionWrapper con)throws SQLException{
        macromedia.jdbcx.sybasebase.ResultSetWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.ResultSetWrapper)Class.forName(wrapperResultSetClassName).newInstance();
            result.initialize(impl,con);
        } catch (Exception e){}

        return result;
    }

    /**
     * directCreatorClassName names FinalizingStatement, which is loaded and cast to
     * StatementWrapper.
     */
    @Override
    public macromedia.jdbcx.sybasebase.StatementWrapper createStatementWrapper(BaseConnectionWrapper con,Statement stmt){
        macromedia.jdbcx.sybasebase.StatementWrapper result = null;

        try {
            result = (macromedia.jdbcx.sybasebase.StatementWrapper)Class.forName(directCreatorClassName).newInstance();
            result.initialize(con,stmt);
        } catch (Exception e){}

        return result;
    }

}
