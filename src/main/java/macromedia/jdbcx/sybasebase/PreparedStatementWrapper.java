/*
 * Wraps a driver PreparedStatement and forwards each JDBC call to the delegate kept in the
 * statement field. That field is set by initialize, alongside the StatementWrapper state, and
 * nulled by clearDelegate. Every forwarding method catches NullPointerException and throws
 * createClosedException instead, so a cleared delegate looks to callers like a closed statement.
 * Any SQLException is first passed to the owning connection wrapper's handleException and then
 * rethrown. executeQuery is the one call whose result is wrapped, through the class creator
 * factory. The JDBC 4 stream and Reader setters and setNString cast the delegate to
 * StatementResultSet or SybasePreparedStatement before calling it.
 */
package macromedia.jdbcx.sybasebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import macromedia.jdbc.sybasebase.ClassCreatorFactory;
import macromedia.jdbc.sybasebase.SybasePreparedStatement;
import macromedia.jdbc.sybasebase.StatementResultSet;

public class PreparedStatementWrapper extends StatementWrapper
                                      implements PreparedStatement
{
	private static String footprint = "$Revision$"; //$NON-NLS-1$

	/**
	 * The delegate with its prepared-statement type; StatementWrapper gets the same object in
	 * initialize. It is null before initialize and after clearDelegate, and every method here
	 * relies on the resulting NullPointerException to report a closed statement.
	 */
	protected PreparedStatement statement;

	/* (non-Javadoc)
	 * @see macromedia.jdbcx.sybasebase.StatementWrapper#clearDelegate()
	 */
	@Override
	public void clearDelegate() {
		// Once this is null, every forwarding call here throws NullPointerException, which each
		// method converts to the closed-statement exception.
		statement = null;
		super.clearDelegate();
	}

	// This is only used by subclasses which don't want to call initialize() from their ctor.
    PreparedStatementWrapper()
	{
		// Leaves the statement field null, so until initialize is called every forwarding method
		// fails as if closed.
		super();
	}

	public PreparedStatementWrapper(BaseConnectionWrapper owner,
			                        PreparedStatement delegate)
	{
		// Routes through initialize so that this constructor and subclasses using the no-argument
		// one share one setup path.
		initialize(owner, delegate);
	}

	public void initialize(BaseConnectionWrapper owner,
						   PreparedStatement delegate)
	{
		// The superclass is set up first with the same delegate; this class keeps its own typed
		// reference so prepared-statement calls need no cast.
		super.initialize(owner, delegate);
		this.statement=delegate;
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#executeQuery()
	 */
	public ResultSet executeQuery() throws SQLException
	{
		try
		{
            // The raw driver result set is handed to the factory's class creator together with
            // this wrapper and the connection wrapper, and only the wrapped result reaches the
            // caller.
            return ClassCreatorFactory.classCreator.createResultSetWrapper(this, statement.executeQuery(), super.connectionWrapper);
		}
		catch (NullPointerException e)
		{
			// Any NullPointerException is reported as the closed-statement exception, including
			// one raised inside the delegate or the factory.
			throw createClosedException();
		}
		catch (SQLException e)
		{
			// The connection wrapper sees the failure first; the same exception object is then
			// rethrown unchanged.
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#executeUpdate()
	 */
	public int executeUpdate() throws SQLException
	{
		try
		{
			// The delegate's update count is returned as is.
			return statement.executeUpdate();
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#execute()
	 */
	public boolean execute() throws SQLException
	{
		try
		{
			// The delegate's flag is returned unchanged; this method wraps no result set itself.
			return statement.execute();
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNull(int, int)
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		try
		{
			// Parameter indexes are passed through unchecked, so they keep JDBC's 1-based
			// numbering and the delegate does any range checking.
			statement.setNull(parameterIndex, sqlType);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
	 */
	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException
	{
		try
		{
			// typeName goes to the delegate as given, null included.
			statement.setNull(paramIndex, sqlType, typeName);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBoolean(int, boolean)
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		try
		{
			// Each scalar setter below forwards its value with no conversion, so type mapping is
			// wholly the delegate's.
			statement.setBoolean(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setByte(int, byte)
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		try
		{
			statement.setByte(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setShort(int, short)
	 */
	public void setShort(int parameterIndex, short x) throws SQLException
	{
		try
		{
			statement.setShort(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setInt(int, int)
	 */
	public void setInt(int parameterIndex, int x) throws SQLException
	{
		try
		{
			statement.setInt(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setLong(int, long)
	 */
	public void setLong(int parameterIndex, long x) throws SQLException
	{
		try
		{
			statement.setLong(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setFloat(int, float)
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		try
		{
			statement.setFloat(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setDouble(int, double)
	 */
	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		try
		{
			statement.setDouble(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		try
		{
			// A null BigDecimal is not checked here; the delegate decides how it is bound.
			statement.setBigDecimal(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setString(int, java.lang.String)
	 */
	public void setString(int parameterIndex, String x) throws SQLException
	{
		try
		{
			// A null string is passed through; the wrapper neither trims nor converts it.
			statement.setString(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBytes(int, byte[])
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		try
		{
			// The array reference itself is passed on; the wrapper makes no copy before the
			// delegate receives it.
			statement.setBytes(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
	 */
	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		try
		{
			// Uses the delegate's default time zone handling; the Calendar overload below lets the
			// caller supply one.
			statement.setDate(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
	 */
	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		try
		{
			statement.setTime(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
	 */
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		try
		{
			statement.setTimestamp(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		try
		{
			// This overload takes an int length and uses the interface call directly, unlike the
			// long-length overload further down.
			statement.setAsciiStream(parameterIndex, x, length);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setUnicodeStream(int, java.io.InputStream, int)
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		try
		{
			// Forwarded like the other stream setters, with the same closed and SQLException
			// handling.
			statement.setUnicodeStream(parameterIndex, x, length);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
	 */
	public void setBinaryStream(int parameterIndex,
								InputStream x,
								int length) throws SQLException
	{
		try
		{
			// The stream is handed over as is; reading it, and how length is used, are left to the
			// delegate.
			statement.setBinaryStream(parameterIndex, x, length);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#clearParameters()
	 */
	public void clearParameters() throws SQLException
	{
		try
		{
			// Clears bindings only in the delegate; this class holds no parameter values of its
			// own.
			statement.clearParameters();
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
	 */
	public void setObject(int parameterIndex,
						  Object x,
						  int targetSqlType,
						  int scale) throws SQLException
	{
		try
		{
			// scale is passed through unchanged; the wrapper does no conversion of x to
			// targetSqlType.
			statement.setObject(parameterIndex, x, targetSqlType, scale);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		try
		{
			// Same as the four-argument form but without a scale.
			statement.setObject(parameterIndex, x, targetSqlType);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		try
		{
			// The target SQL type is left for the delegate to infer from x.
			statement.setObject(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#addBatch()
	 */
	public void addBatch() throws SQLException
	{
		try
		{
			// The current parameter set is added to the delegate's batch; nothing is buffered in
			// this wrapper.
			statement.addBatch();
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
	 */
	public void setCharacterStream(int parameterIndex,
								   Reader reader,
								   int length) throws SQLException
	{

		try
		{
			// int-length Reader form, called through the interface, unlike the JDBC 4 Reader
			// setters below that cast the delegate.
			statement.setCharacterStream(parameterIndex, reader, length);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
	 */
	public void setRef(int i, Ref x) throws SQLException
	{
		try
		{
			// Ref, Blob, Clob and Array values are handed to the delegate without being unwrapped
			// or copied.
			statement.setRef(i, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
	 */
	public void setBlob(int i, Blob x) throws SQLException
	{
		try
		{
			statement.setBlob(i, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
	 */
	public void setClob(int i, Clob x) throws SQLException
	{
		try
		{
			statement.setClob(i, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
	 */
	public void setArray(int i, Array x) throws SQLException
	{
		try
		{
			statement.setArray(i, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getMetaData()
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		try
		{
			// The metadata comes straight from the delegate and is not wrapped.
			return statement.getMetaData();
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		try
		{
			// The Calendar is passed to the delegate unchanged; the wrapper does no time zone
			// adjustment.
			statement.setDate(parameterIndex, x, cal);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		try
		{
			// Same Calendar pass-through as setDate.
			statement.setTime(parameterIndex, x, cal);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		try
		{
			// Same Calendar pass-through as setDate.
			statement.setTimestamp(parameterIndex, x, cal);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
	 */
	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		try
		{
			// The URL object is forwarded as given.
			statement.setURL(parameterIndex, x);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getParameterMetaData()
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		try
		{
			// Returned as the delegate's own object, not wrapped.
			return statement.getParameterMetaData();
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream)
	 */
	public void setAsciiStream(int parameterIndex, InputStream x)
			throws SQLException
	{
		try
		{
			// The declared interface type is cast to a driver class. StatementResultSet is tested
			// first, and any other delegate is assumed to be a SybasePreparedStatement, so the
			// delegate must be one of these two types.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setAsciiStream(parameterIndex, x);
			}
			else
			{
				((SybasePreparedStatement) statement).setAsciiStream(parameterIndex, x);
			}
		}
		catch (NullPointerException e)
		{
			// A cleared delegate fails instanceof and reaches the cast-and-call branch, where
			// calling on null lands here.
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, long)
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLException
	{
		try
		{
			// The long length is passed through without narrowing to int.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setAsciiStream(parameterIndex,
																x,
																length);
			}
			else
			{
				((SybasePreparedStatement) statement).setAsciiStream(parameterIndex,
																	 x,
																	 length);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream)
	 */
	public void setBinaryStream(int parameterIndex, InputStream x)
			throws SQLException
	{
		try
		{
			// Same two-way dispatch as the ascii stream setters.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setBinaryStream(parameterIndex, x);
			}
			else
			{
				((SybasePreparedStatement) statement).setBinaryStream(parameterIndex, x);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, long)
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLException
	{
		try
		{
			// Same dispatch with a long length, passed through unchanged.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setBinaryStream(parameterIndex,
																 x,
																 length);
			}
			else
			{
				((SybasePreparedStatement) statement).setBinaryStream(parameterIndex,
																	  x,
																	  length);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream)
	 */
	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLException
	{
		try
		{
			// Stream-based Blob form, dispatched by delegate type; the Blob-object overload above
			// calls the interface directly.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setBlob(parameterIndex, inputStream);
			}
			else
			{
				((SybasePreparedStatement) statement).setBlob(parameterIndex,
															  inputStream);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream, long)
	 */
	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLException
	{
		try
		{
			// As above, with the long length forwarded unchanged.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setBlob(parameterIndex,
														 inputStream,
														 length);
			}
			else
			{
				((SybasePreparedStatement) statement).setBlob(parameterIndex,
															  inputStream,
															  length);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader)
	 */
	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLException
	{
		try
		{
			// No-length Reader form, dispatched by delegate type.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setCharacterStream(parameterIndex,
																	reader);
			}
			else
			{
				((SybasePreparedStatement) statement).setCharacterStream(parameterIndex,
																		 reader);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, long)
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, long length)
			throws SQLException
	{
		try
		{
			// The long length is forwarded as is, while the older int overload uses the interface
			// call.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setCharacterStream(parameterIndex,
																	reader,
																	length);
			}
			else
			{
				((SybasePreparedStatement) statement).setCharacterStream(parameterIndex,
																		 reader,
																		 length);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setClob(int, java.io.Reader)
	 */
	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
		try
		{
			// Reader-based Clob form, dispatched like the other JDBC 4 setters.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setClob(parameterIndex, reader);
			}
			else
			{
				((SybasePreparedStatement) statement).setClob(parameterIndex, reader);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setClob(int, java.io.Reader, long)
	 */
	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLException
	{
		try
		{
			// Same dispatch, with the long length forwarded unchanged.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setClob(parameterIndex, reader, length);
			}
			else
			{
				((SybasePreparedStatement) statement).setClob(parameterIndex,
															  reader,
															  length);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader)
	 */
	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLException
	{
		try
		{
			// National-character Reader, dispatched by delegate type.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setNCharacterStream(parameterIndex,
																	 value);
			}
			else
			{
				((SybasePreparedStatement) statement).setNCharacterStream(parameterIndex,
																		  value);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader, long)
	 */
	public void setNCharacterStream(int parameterIndex, Reader value, long length)
			throws SQLException
	{
		try
		{
			// Same dispatch with a long length.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setNCharacterStream(parameterIndex,
																	 value,
																	 length);
			}
			else
			{
				((SybasePreparedStatement) statement).setNCharacterStream(parameterIndex,
																		  value,
																		  length);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader)
	 */
	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
		try
		{
			// Reader-based NClob form, dispatched by delegate type.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setNClob(parameterIndex, reader);
			}
			else
			{
				((SybasePreparedStatement) statement).setNClob(parameterIndex, reader);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader, long)
	 */
	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLException
	{
		try
		{
			// Same dispatch with a long length.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setNClob(parameterIndex,
														  reader,
														  length);
			}
			else
			{
				((SybasePreparedStatement) statement).setNClob(parameterIndex,
															   reader,
															   length);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNString(int, java.lang.String)
	 */
	public void setNString(int parameterIndex, String value) throws SQLException
	{
		try
		{
			// Even this plain String setter casts the delegate, unlike setString above.
			if (statement instanceof StatementResultSet)
			{
				((StatementResultSet) statement).setNString(parameterIndex, value);
			}
			else
			{
				((SybasePreparedStatement) statement).setNString(parameterIndex, value);
			}
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/**
	 * Calls the interface directly; PooledPreparedStatementWrapper overrides this with a cast to
	 * its driver statement types.
	 */
	public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException
	{
		try
		{
			statement.setNClob(parameterIndex, value);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/**
	 * Interface call; also overridden in PooledPreparedStatementWrapper with a cast-based
	 * dispatch.
	 */
	public void setRowId(int parameterIndex, java.sql.RowId value) throws SQLException
	{
		try
		{
			statement.setRowId(parameterIndex, value);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}

	/**
	 * Interface call; also overridden in PooledPreparedStatementWrapper with a cast-based
	 * dispatch.
	 */
	public void setSQLXML(int parameterIndex, java.sql.SQLXML value) throws SQLException
	{
		try
		{
			statement.setSQLXML(parameterIndex, value);
		}
		catch (NullPointerException e)
		{
			throw createClosedException();
		}
		catch (SQLException e)
		{
			super.connectionWrapper.handleException(e);
			throw e;
		}
	}
}
