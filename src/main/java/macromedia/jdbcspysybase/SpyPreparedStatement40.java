/*
 * Adds logged versions of the JDBC 4.0 setters for NClob, RowId and SQLXML parameters. Each one
 * logs the call and its arguments, brackets the delegate call with enterLog and exitLog, converts
 * any failure with sqlException, and then logs OK. Wrapper queries go through WrapperSupport on
 * this spy.
 */
package macromedia.jdbcspysybase;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

import macromedia.jdbc.sybasebase.WrapperSupport;

public class SpyPreparedStatement40 extends SpyPreparedStatement {
    static private String footprint = "$Revision$";

    /**
     * Arguments are logged through string concatenation before the delegate runs, so a null value
     * shows as value = null. The logger is reached through a cast to SpyStatement.
     */
    @Override
    public void setNClob(int parameterIndex, NClob value) throws java.sql.SQLException
    {
        ((SpyStatement) this).logger.println ("\n" + this + ".setNClob(int parameterIndex, NClob value)");
        ((SpyStatement) this).logger.println ("parameterIndex = " + parameterIndex);
        ((SpyStatement) this).logger.println ("value = " + value);
        ((SpyStatement) this).logger.enterLog();
        
        try {
            // The delegate comes from the superclass. Any Throwable it raises, checked or not,
            // goes to the catch below.
            super.delegate.setNClob(parameterIndex, value);
        }
        catch (Throwable cause) {
            ((SpyStatement) this).logger.exitLog();
            // exitLog has already run on this path, so enter and exit stay paired before the
            // converted exception is thrown.
            throw ((SpyStatement) this).logger.sqlException (cause);
        }
        
        ((SpyStatement) this).logger.exitLog();
        ((SpyStatement) this).logger.println ("OK");
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws java.sql.SQLException
    {
        ((SpyStatement) this).logger.println ("\n" + this + ".setRowId(int parameterIndex, RowId x)");
        ((SpyStatement) this).logger.println ("parameterIndex = " + parameterIndex);
        ((SpyStatement) this).logger.println ("x = " + x);
        ((SpyStatement) this).logger.enterLog();
        
        try {
            super.delegate.setRowId(parameterIndex, x);
        }
        catch (Throwable cause) {
            ((SpyStatement) this).logger.exitLog();
            throw ((SpyStatement) this).logger.sqlException (cause);
        }
        
        ((SpyStatement) this).logger.exitLog();
        ((SpyStatement) this).logger.println ("OK");
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws java.sql.SQLException
    {
        ((SpyStatement) this).logger.println ("\n" + this + ".setSQLXML(int parameterIndex, SQLXML xmlObject)");
        ((SpyStatement) this).logger.println ("parameterIndex = " + parameterIndex);
        ((SpyStatement) this).logger.println ("xmlObject = " + xmlObject);
        ((SpyStatement) this).logger.enterLog();
        
        try {
            super.delegate.setSQLXML(parameterIndex, xmlObject);
        }
        catch (Throwable cause) {
            ((SpyStatement) this).logger.exitLog();
            throw ((SpyStatement) this).logger.sqlException (cause);
        }
        
        ((SpyStatement) this).logger.exitLog();
        ((SpyStatement) this).logger.println ("OK");
    }

    // JDBC 4.0
    @Override
    public boolean isWrapperFor(Class<?> iface)
    {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    // JDBC 4.0
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
       // A null result from WrapperSupport is reported as an SQLException that carries the
       // requested class's canonical name.
       Object result = WrapperSupport.unwrap(iface, this);
       if (result == null)
       {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
       }
       return (T) result;
    }

}
