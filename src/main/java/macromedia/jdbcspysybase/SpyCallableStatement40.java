package macromedia.jdbcspysybase;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

import macromedia.jdbc.sybasebase.WrapperSupport;

/**
*  This class overrides some JDBC 4.0 extensions 
*
**/
public class SpyCallableStatement40 extends SpyCallableStatement
{
	private static String footprint = "$Revision$";


	/**
	 *  Get the value of a NCLOB parameter as a NClob object, by parameter index
	 */
	@Override
	public NClob getNClob(int index) throws SQLException
	{
		// The header is printed before enterLog() so the call line sits at the caller's indent level,
		// and the arguments follow it.
		logger.println( "\n" + this + ".getNClob(int parameterIndex)");
		logger.println("parameterIndex = " + index );
		// Every path out of this method must call exitLog() exactly once to undo this enterLog(), or
		// later log lines stay indented.
		logger.enterLog();

		NClob result = null;

		try
		{
			result = delegate.getNClob(index);	
		}
		catch (Throwable t )
		{
			// exitLog() comes before the exception is built so the failure is logged at the caller's
			// indent level.
			logger.exitLog();
			throw logger.sqlException(t);
		}

		// "OK" is printed only on normal return, after exitLog(), so it lines up with the call
		// header.
		logger.exitLog();
		logger.println( "OK" );

		return result;
	}

	/**
	 *  Get the value of a NCLOB parameter as a NClob object, by parameter name
	 */
	@Override
	public NClob getNClob(String parameterName) throws SQLException
	{
		logger.println( "\n" + this + ".getNClob(parameterName)");
		logger.println("parameterName = " + parameterName );
		logger.enterLog();

		NClob result = null;

		try
		{
			result = delegate.getNClob(parameterName);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );

		return result;
	}
	    
	/**
	 *  Retrieves the value of a JDBC ROWID parameter as a RowId object, by index
	 */
	@Override
	public RowId getRowId(int index) throws SQLException
	{
		logger.println( "\n" + this + ".getRowId(int parameterIndex))");
		logger.println("parameterIndex = " + index );
		logger.enterLog();

		RowId result = null;

		try
		{
			// The RowId from the delegate is returned as it is, not wrapped in a spy object, so
			// calls on it are not logged.
			result = delegate.getRowId(index);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );

		return result;
	}

	    
	/**
	 *  Retrieves the value of a JDBC ROWID parameter as a RowId object, by name
	 */
	@Override
	public RowId getRowId(String parameterName) throws SQLException
	{
		logger.println( "\n" + this + ".getRowId(String parameterName)");
		logger.println("parameterName = " + parameterName );
		logger.enterLog();

		RowId result = null;

		try
		{
			result = delegate.getRowId(parameterName);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );

		return result;
	}
    
	/**
	 *  Retrieves the value of a JDBC SQLXML parameter as a SQLXML object, by index
	 */
	@Override
	public SQLXML getSQLXML(int index) throws SQLException
	{
		logger.println( "\n" + this + ".getSQLXML(int parameterIndex)");
		logger.println("parameterIndex = " + index );
		logger.enterLog();

		SQLXML result = null;

		try
		{
			// The SQLXML from the delegate is returned unwrapped, so calls made on it are not
			// logged.
			result = delegate.getSQLXML(index);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );

		return result;
	}


    
	/**
	 *  Retrieves the value of a JDBC SQLXML parameter as a SQLXML object, by name
	 */
	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException
	{
		logger.println( "\n" + this + ".getSQLXML(String parameterName)");
		logger.println("parameterName = " + parameterName );
		logger.enterLog();

		SQLXML result = null;

		try
		{
			result = delegate.getSQLXML(parameterName);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );

		return result;
	}

    
	/**
	 *  Sets the designated parameter to the given java.sql.NClob object, by name
	 */
	@Override
	public void setNClob(String parameterName, NClob x)	throws SQLException
	{
		logger.println( "\n" + this + ".setNClob(String parameterName, NClob x)");
		logger.println("parameterName = " + parameterName);
		// x is logged through string concatenation, so a null value prints as "null" rather than
		// failing.
		logger.println("x = " + x);
		logger.enterLog();

		try
		{
			delegate.setNClob(parameterName, x);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );
	}

	/**
	 *  Sets the designated parameter to the given java.sql.RowId object, by name
	 */
	@Override
	public void setRowId(String parameterName, RowId x) throws SQLException
	{		
		logger.println( "\n" + this + ".setRowId(String parameterName, RowId x)");
		logger.println("parameterName = " + parameterName);
		logger.println("x = " + x);
		logger.enterLog();

		try
		{
			delegate.setRowId(parameterName, x);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );
		
	}
    
	/**
	 *  Sets the designated parameter to the given java.sql.SQLXML object, by name
	 */
	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
	{
		logger.println( "\n" + this + ".setSQLXML(String parameterName, SQLXML xmlObject)");
		logger.println("parameterName = " + parameterName);
		logger.println("xmlObject = " + xmlObject);
		logger.enterLog();

		try
		{
			delegate.setSQLXML(parameterName, xmlObject);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );
		
	}

    
	/**
	 *  Sets the designated parameter to the given java.sql.SQLXML object, by index
	 */
	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
	{
		logger.println( "\n" + this + ".setSQLXML(int parameterIndex, SQLXML xmlObject)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("xmlObject = " + xmlObject);
		logger.enterLog();

		try
		{
			delegate.setSQLXML(parameterIndex, xmlObject);	
		}
		catch (Throwable t )
		{
			logger.exitLog();
			throw logger.sqlException(t);
		}

		logger.exitLog();
		logger.println( "OK" );
		
	}

    /**
     *  Return true if the receiver implements the interface or wraps an object that implements the interface.
     */
    @Override
    public boolean isWrapperFor(Class<?> clazz)
    {
	// Wrapper checks go through WrapperSupport with this spy as the receiver, rather than through
	// the delegate.
	return WrapperSupport.isWrapperFor( clazz, this );
    }
	    
    /**
     *  Unwrap this instance as the indicated class.
     */
    @Override
    public <T> T unwrap(Class<T> clazz) throws SQLException
    {
	Object retval = WrapperSupport.unwrap( clazz, this );
	// A null from WrapperSupport means no match, and it becomes a SQLException naming the class
	// asked for.
	if ( retval == null )
	{
	    throw new SQLException( "Cannot unwrap object to class " + clazz.getCanonicalName() );
	}
	else
	{
	    // This cast is unchecked, so a wrong type would only surface at the caller's assignment.
	    return (T) retval;
	}
    }

} // End of SpyCallableStatement40
