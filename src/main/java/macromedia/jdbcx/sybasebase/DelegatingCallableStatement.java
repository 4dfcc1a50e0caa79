/*
 * Wraps a driver CallableStatement for a BaseConnectionWrapper and exposes it through the
 * CallableStatement interface, forwarding calls to the held delegate. An instance is bound either
 * by the public constructor or by the package-private no-argument constructor followed by init.
 * init hands the statement to the PreparedStatementWrapper superclass and also keeps it here typed
 * as a CallableStatement. The forwarding methods share one shape: call the delegate, turn a
 * NullPointerException into the exception built by createClosedException, and pass an SQLException
 * to the connection wrapper's handleSQLException before rethrowing that same object. Several JDBC
 * 4 stream, large-object and national-character methods reach the driver through a cast to
 * ExtendedStatement or SybaseCallableStatement rather than through the interface.
 */
package macromedia.jdbcx.sybasebase;

import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import macromedia.jdbc.sybasebase.ExtendedStatement;
import macromedia.jdbc.sybasebase.SybaseCallableStatement;

/**
 * It is the DelegatingCallableStatement of a BaseConnectionWrapper.
 * All the methods of CallableStatement are delegated to the wrapped CallableStatement.
 *
 *
 */
public class DelegatingCallableStatement extends PreparedStatementWrapper implements CallableStatement
{

    private static String footprint = "$Revision$";

    // the CallableStatement to delegate to
    protected CallableStatement delegate;


    /**
     * Clears the CallableStatement-typed reference held here and then lets the superclass clear
     * its own state. After this, each forwarding call meets a null delegate, and its
     * NullPointerException catch reports the statement through createClosedException.
     */
    @Override
    public void clearDelegate () {
        // Setting this field to null is what makes later calls fail as closed. No method checks
        // for null explicitly; they rely on the NullPointerException that calling through a null
        // reference raises.
        this.delegate = null;
        // The same statement was also given to PreparedStatementWrapper in initialize, so the
        // clear is passed up as well.
        super.clearDelegate ();
    }

    /**
     * Leaves delegate null, so init must be called before the statement is used. Until then, every
     * forwarding call here reaches a null delegate and throws the exception from
     * createClosedException instead of doing work. Being package-private, only classes in this
     * package can create an instance in this unbound state.
     */
    DelegatingCallableStatement ()
    {
    }

    /**
     * Builds a bound wrapper in one step by running init with the owning connection wrapper and
     * the driver's callable statement.
     */
    public DelegatingCallableStatement (BaseConnectionWrapper wrapper, CallableStatement cs)
    {
        init (wrapper, cs);
    }

    /**
     * Binds this wrapper to a connection wrapper and a driver statement. The superclass is
     * initialised first and the field here second, so both views refer to the same cs object.
     */
    public void init (BaseConnectionWrapper wrapper, CallableStatement cs)
    {
        // PreparedStatementWrapper receives the connection wrapper and the statement for the
        // methods it implements itself. The catch blocks here use its connectionWrapper.
        super.initialize(wrapper, cs);
        // The statement is kept a second time under the CallableStatement type, so the
        // out-parameter and named-parameter methods below can call it without casting.
        this.delegate = cs;
    }

    /**
     * Registers an out parameter by position. The index and the java.sql.Types code go to the
     * driver unchanged, so no range checking happens in this class.
     */
    public void registerOutParameter (int parameterIndex, int sqlType)
        throws SQLException
    {
        try
        {
            // A null delegate raises the NullPointerException caught just below, before any driver
            // code runs.
            delegate.registerOutParameter(parameterIndex, sqlType);
        }
        catch(NullPointerException npe)
        {
            // This path is reached when clearDelegate has run or init was never called. Any
            // NullPointerException thrown from inside the driver call also lands here, and is
            // likewise reported as the closed-statement exception.
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            // The connection wrapper sees the failure first. The caller then receives the very
            // same SQLException object, so its SQLState, vendor code and chained exceptions are
            // not altered here.
            connectionWrapper.handleSQLException(sqe);
            // The original object is rethrown rather than wrapped; code that inspects the driver's
            // exception type therefore still works.
            throw sqe;
        }
    }

    /**
     * Same forwarding as the two-argument form, with a scale for DECIMAL or NUMERIC out parameters
     * passed through untouched.
     */
    public void registerOutParameter (int parameterIndex, int sqlType, int scale)
        throws SQLException
    {
        try
        {
            // The scale is not validated here; a negative or oversized value is left for the
            // driver to accept or reject.
            delegate.registerOutParameter(parameterIndex, sqlType, scale);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The typeName form is for user-defined and REF out parameters. The name string is passed as
     * given, with no null or empty check.
     */
    public void registerOutParameter (int parameterIndex, int sqlType, String typeName)
        throws SQLException
    {
        try
        {
            delegate.registerOutParameter(parameterIndex, sqlType, typeName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Reports whether the last out parameter read was SQL NULL. The getters below forward to this
     * same delegate, so the answer covers the last getter called through this wrapper. Call it
     * after the getter, not before.
     */
    public boolean wasNull () throws SQLException
    {
        try
        {
            return delegate.wasNull();
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Reads an out parameter by its 1-based position. Any conversion from the SQL type to a String
     * is done by the driver.
     */
    public String getString (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getString(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The primitive getters return the driver's value for SQL NULL, which under JDBC is false or
     * 0. Call wasNull afterwards to tell a real false from a NULL.
     */
    public boolean getBoolean (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getBoolean(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Narrowing a wider numeric out parameter to a byte is left to the driver. It may throw or
     * convert; nothing is checked here.
     */
    public byte getByte (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getByte(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Forwards the short read. As with the other primitive getters, a NULL parameter comes back as
     * 0.
     */
    public short getShort (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getShort(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * An int read of a NULL parameter yields 0, so check wasNull when 0 is a legitimate value.
     */
    public int getInt (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getInt(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Forwards the long read; range handling for values outside long is the driver's.
     */
    public long getLong (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getLong(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Float conversion and any precision loss from a DECIMAL parameter happen inside the driver.
     */
    public float getFloat (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getFloat(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Forwards the double read unchanged. NULL yields 0.0.
     */
    public double getDouble (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getDouble(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The older JDBC overload that takes a scale. The scale is forwarded, so any rounding to it is
     * applied by the driver, not here.
     */
    public BigDecimal getBigDecimal (int parameterIndex, int scale) throws SQLException
    {
        try
        {
            return delegate.getBigDecimal(parameterIndex, scale);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }


    /**
     * The array is returned directly from the driver call. This class makes no copy of it.
     */
    public byte[] getBytes (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getBytes(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Without a Calendar, the JDBC contract has the driver build the Date in the JVM's default
     * time zone.
     */
    public Date getDate (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getDate(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Time counterpart of getDate. It uses the default time zone because no Calendar is given.
     */
    public Time getTime (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getTime(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Timestamp read by position. Fractional seconds are whatever the driver supplies.
     */
    public Timestamp getTimestamp (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getTimestamp(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The driver picks the Java class from the parameter's SQL type. The result is handed back as
     * is, without being wrapped.
     */
    public Object getObject (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getObject(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The scale-free BigDecimal read keeps the scale the driver reports for the value.
     */
    public BigDecimal getBigDecimal (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getBigDecimal(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The raw Map maps SQL type names to classes for custom type mapping. It is passed through
     * unchanged and matches the interface method by erasure.
     */
    public Object getObject (int parameterIndex, Map map) throws SQLException
    {
        try
        {
            return delegate.getObject(parameterIndex, map);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The Ref comes back unwrapped. Calls made on it go straight to the driver and do not pass
     * through handleSQLException.
     */
    public Ref getRef (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getRef(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The Blob is the driver's own object. Errors raised while reading it are not routed through
     * the connection wrapper.
     */
    public Blob getBlob (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getBlob(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * As with getBlob, the Clob is returned unwrapped, so its later failures skip
     * handleSQLException.
     */
    public Clob getClob (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getClob(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The Array is the driver's object. Element access on it goes directly to the driver.
     */
    public Array getArray (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getArray(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The Calendar supplies the time zone the driver uses to build the Date. A null Calendar is
     * passed on and handled by the driver.
     */
    public Date getDate (int parameterIndex, Calendar cal) throws SQLException
    {
        try
        {
            return delegate.getDate(parameterIndex, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Calendar-aware Time read. The Calendar object is forwarded, not copied.
     */
    public Time getTime (int parameterIndex, Calendar cal) throws SQLException
    {
        try
        {
            return delegate.getTime(parameterIndex, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Timestamp read with a caller-supplied Calendar for time-zone interpretation, passed straight
     * through.
     */
    public Timestamp getTimestamp (int parameterIndex, Calendar cal) throws SQLException
    {
        try
        {
            return delegate.getTimestamp(parameterIndex, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Registers an out parameter by name. Resolving the name to a procedure parameter is entirely
     * the driver's job.
     */
    public void registerOutParameter (String parameterName, int sqlType)
        throws SQLException
    {
        try
        {
            delegate.registerOutParameter(parameterName, sqlType);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named variant carrying a scale. It mirrors the positional form above, including the absence
     * of range checks.
     */
    public void registerOutParameter (String parameterName, int sqlType, int scale)
        throws SQLException
    {
        try
        {
            delegate.registerOutParameter(parameterName, sqlType, scale);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named variant for user-defined and REF types. Both strings are forwarded as given.
     */
    public void registerOutParameter (String parameterName, int sqlType, String typeName)
        throws SQLException
    {
        try
        {
            delegate.registerOutParameter(parameterName, sqlType, typeName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a URL to a named parameter. A null URL is passed to the driver rather than turned into
     * setNull.
     */
    public void setURL (String parameterName, URL val) throws SQLException
    {
        try
        {
            delegate.setURL(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Sets a named parameter to SQL NULL with the given java.sql.Types code.
     */
    public void setNull (String parameterName, int sqlType) throws SQLException
    {
        try
        {
            delegate.setNull(parameterName, sqlType);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    public void setNull (String parameterName, int sqlType, String typeName) throws SQLException
    {
    }

    /**
     * The named setters follow the same pattern as the getters: forward, then translate a
     * NullPointerException or report an SQLException and rethrow it.
     */
    public void setBoolean (String parameterName, boolean val) throws SQLException
    {
        try
        {
            delegate.setBoolean(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Forwards a byte value to a named parameter.
     */
    public void setByte (String parameterName, byte val) throws SQLException
    {
        try
        {
            delegate.setByte(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Forwards a short value. No conversion happens in this wrapper.
     */
    public void setShort (String parameterName, short val) throws SQLException
    {
        try
        {
            delegate.setShort(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds an int to the named parameter. An unknown name surfaces as the driver's SQLException,
     * which goes through handleSQLException.
     */
    public void setInt (String parameterName, int val) throws SQLException
    {
        try
        {
            delegate.setInt(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a long to the named parameter with no range adjustment here.
     */
    public void setLong (String parameterName, long val) throws SQLException
    {
        try
        {
            delegate.setLong(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a float. Conversion to the parameter's SQL type is the driver's.
     */
    public void setFloat (String parameterName, float val) throws SQLException
    {
        try
        {
            delegate.setFloat(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a double to the named parameter.
     */
    public void setDouble (String parameterName, double val) throws SQLException
    {
        try
        {
            delegate.setDouble(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a BigDecimal. A null value is forwarded to the driver as is.
     */
    public void setBigDecimal (String parameterName, BigDecimal val) throws SQLException
    {
        try
        {
            delegate.setBigDecimal(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a String to the named parameter, passing null as is.
     */
    public void setString (String parameterName, String val) throws SQLException
    {
        try
        {
            delegate.setString(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The byte array goes to the driver without being copied here, so changes made to it before
     * execution are whatever the driver observes.
     */
    public void setBytes (String parameterName, byte[] val) throws SQLException
    {
        try
        {
            delegate.setBytes(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a Date by name. Without a Calendar, the driver's default time-zone rule applies.
     */
    public void setDate (String parameterName, Date val) throws SQLException
    {
        try
        {
            delegate.setDate(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a Time by name using the default time zone.
     */
    public void setTime (String parameterName, Time val) throws SQLException
    {
        try
        {
            delegate.setTime(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Calendar-aware Time binding. The Calendar is passed through for the driver's time-zone
     * conversion.
     */
    public void setTime (String parameterName, Time val, Calendar cal) throws SQLException
    {
        try
        {
            delegate.setTime(parameterName, val, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a Timestamp by name.
     */
    public void setTimestamp (String parameterName, Timestamp val) throws SQLException
    {
        try
        {
            delegate.setTimestamp(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Timestamp binding with a Calendar. It mirrors the Date and Time Calendar setters.
     */
    public void setTimestamp (String parameterName, Timestamp val, Calendar cal)
        throws SQLException
    {
        try
        {
            delegate.setTimestamp(parameterName, val, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * This int-length ASCII stream setter uses the CallableStatement interface directly. The
     * no-length and long-length overloads further down are routed through casts instead.
     */
    public void setAsciiStream (String parameterName, java.io.InputStream val, int length)
        throws SQLException
    {
        try
        {
            delegate.setAsciiStream(parameterName, val, length);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binary stream with an int length, forwarded through the interface. The stream is not read or
     * closed here.
     */
    public void setBinaryStream (String parameterName, java.io.InputStream val, int length)
        throws SQLException
    {
        try
        {
            delegate.setBinaryStream(parameterName, val, length);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * setObject with a target SQL type and a scale. The scale matters to the driver for DECIMAL
     * and NUMERIC targets.
     */
    public void setObject (String parameterName, Object val, int sqlType, int scale)
        throws SQLException
    {
        try
        {
            delegate.setObject(parameterName, val, sqlType, scale);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * setObject with an explicit target type but no scale.
     */
    public void setObject (String parameterName, Object val, int sqlType) throws SQLException
    {
        try
        {
            delegate.setObject(parameterName, val, sqlType);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * setObject with no type hint, so the driver infers the SQL type from the Java class of val.
     */
    public void setObject (String parameterName, Object val) throws SQLException
    {
        try
        {
            delegate.setObject(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The int-length Reader setter goes through the interface, unlike its long-length and
     * no-length counterparts below.
     */
    public void setCharacterStream(String parameterName, Reader reader, int length)
        throws SQLException
    {
        try
        {
            delegate.setCharacterStream(parameterName, reader, length);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Date binding with a Calendar for the driver's time-zone handling.
     */
    public void setDate (String parameterName, Date x, Calendar cal)
        throws SQLException
    {
        try
        {
            delegate.setDate(parameterName, x, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The named getters read out parameters by name. Each pairs with a positional method above and
     * shares the same error translation.
     */
    public String getString (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getString(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named boolean read. NULL comes back as false, so check wasNull afterwards.
     */
    public boolean getBoolean (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getBoolean(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named byte read; narrowing is done by the driver.
     */
    public byte getByte (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getByte(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named short read. NULL yields 0.
     */
    public short getShort (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getShort(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named int read. An unknown name produces the driver's SQLException, which is passed to
     * handleSQLException and rethrown.
     */
    public int getInt (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getInt(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named long read, forwarded unchanged.
     */
    public long getLong (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getLong(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named float read. Precision loss, if any, happens in the driver.
     */
    public float getFloat (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getFloat(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named double read.
     */
    public double getDouble (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getDouble(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named byte-array read. The array is returned as the driver gives it.
     */
    public byte[] getBytes (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getBytes(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Date read in the default time zone.
     */
    public Date getDate (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getDate(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Time read in the default time zone.
     */
    public Time getTime (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getTime(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Timestamp read without a Calendar.
     */
    public Timestamp getTimestamp (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getTimestamp(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named generic read. The driver picks the Java type.
     */
    public Object getObject (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getObject(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named BigDecimal read, keeping the driver's scale.
     */
    public BigDecimal getBigDecimal (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getBigDecimal(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named read with a raw type map, passed through unchanged.
     */
    public Object getObject (String parameterName, Map map) throws SQLException
    {
        try
        {
            return delegate.getObject(parameterName, map);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Ref read. The Ref is returned unwrapped.
     */
    public Ref getRef (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getRef(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Blob read. The driver object is returned directly.
     */
    public Blob getBlob (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getBlob(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Clob read. The driver object is returned directly.
     */
    public Clob getClob (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getClob(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Array read, unwrapped.
     */
    public Array getArray (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getArray(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Date read using the caller's Calendar.
     */
    public Date getDate (String parameterName, Calendar cal) throws SQLException
    {
        try
        {
            return delegate.getDate(parameterName, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Time read using the caller's Calendar.
     */
    public Time getTime (String parameterName, Calendar cal) throws SQLException
    {
        try
        {
            return delegate.getTime(parameterName, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named Timestamp read using the caller's Calendar.
     */
    public Timestamp getTimestamp (String parameterName, Calendar cal) throws SQLException
    {
        try
        {
            return delegate.getTimestamp(parameterName, cal);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Reads a DATALINK-style out parameter as a URL by position. A value the driver cannot turn
     * into a URL fails in the driver.
     */
    public URL getURL(int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getURL(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named URL read, forwarded like getURL by index.
     */
    public URL getURL(String parameterName) throws SQLException
    {
        try
        {
            return delegate.getURL(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Unlike the methods above, this one does not call through the CallableStatement interface. It
     * picks a driver class by runtime type and casts to it.
     */
    public java.io.Reader getCharacterStream(int parameterIndex)
        throws SQLException
    {
        try
        {
            // When delegate is null, instanceof is false, so control goes to the else branch.
            // Casting null to SybaseCallableStatement succeeds, and the call then throws
            // NullPointerException, which ends in the closed exception as in the other methods.
            if(delegate instanceof ExtendedStatement)
            {
                return ((ExtendedStatement)delegate).getCharacterStream(parameterIndex);
            }
            else
            {
                // A delegate that is neither an ExtendedStatement nor a SybaseCallableStatement
                // makes this cast throw ClassCastException. Neither catch block handles it, so it
                // reaches the caller directly and handleSQLException is not invoked.
                return ((SybaseCallableStatement)delegate).getCharacterStream(parameterIndex);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named form of getCharacterStream. It uses the same ExtendedStatement-first dispatch and the
     * same null-delegate path.
     */
    public java.io.Reader getCharacterStream(String parameterName)
        throws SQLException
    {
        try
        {
            // ExtendedStatement is checked first, so a delegate implementing both types is served
            // through ExtendedStatement.
            if(delegate instanceof ExtendedStatement)
            {
                return ((ExtendedStatement)delegate).getCharacterStream(parameterName);
            }
            else
            {
                return ((SybaseCallableStatement)delegate).getCharacterStream(parameterName);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * National-character stream read by position, dispatched by cast like getCharacterStream.
     */
    public java.io.Reader getNCharacterStream(int parameterIndex)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                return ((ExtendedStatement)delegate).getNCharacterStream(parameterIndex);
            }
            else
            {
                return ((SybaseCallableStatement)delegate).getNCharacterStream(parameterIndex);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named national-character stream read. It uses the same type test and fallback cast.
     */
    public java.io.Reader getNCharacterStream(String parameterName)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                return ((ExtendedStatement)delegate).getNCharacterStream(parameterName);
            }
            else
            {
                return ((SybaseCallableStatement)delegate).getNCharacterStream(parameterName);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * NString read by position through the cast-based dispatch rather than the interface.
     */
    public String getNString(int parameterIndex) throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                return ((ExtendedStatement)delegate).getNString(parameterIndex);
            }
            else
            {
                return ((SybaseCallableStatement)delegate).getNString(parameterIndex);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named NString read, dispatched by runtime type.
     */
    public String getNString(String parameterName) throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                return ((ExtendedStatement)delegate).getNString(parameterName);
            }
            else
            {
                return ((SybaseCallableStatement)delegate).getNString(parameterName);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * The stream setters from here down use the same two-way dispatch. For any delegate type other
     * than the two checked, the ClassCastException reaches the caller untranslated.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setAsciiStream(parameterName, x);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setAsciiStream(parameterName, x);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Long-length ASCII stream setter. The length goes to the driver as a long with no narrowing
     * in this class.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x, long length)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setAsciiStream(parameterName, x, length);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setAsciiStream(parameterName, x, length);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Length-less binary stream setter. The driver decides how much of the stream to read.
     */
    public void setBinaryStream(String parameterName, java.io.InputStream x)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setBinaryStream(parameterName, x);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setBinaryStream(parameterName, x);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binary stream with a long length, routed by delegate type.
     */
    public void setBinaryStream(String parameterName, java.io.InputStream x, long length)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setBinaryStream(parameterName, x, length);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setBinaryStream(parameterName, x, length);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds an existing Blob object by name through the cast-based dispatch.
     */
    public void setBlob(String parameterName, java.sql.Blob x)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setBlob(parameterName, x);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setBlob(parameterName, x);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Blob from an InputStream with no length. The stream is handed over, not consumed here.
     */
    public void setBlob(String parameterName, java.io.InputStream x)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setBlob(parameterName, x);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setBlob(parameterName, x);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Blob from an InputStream with a long length, dispatched by type.
     */
    public void setBlob(String parameterName, java.io.InputStream x, long length)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setBlob(parameterName, x, length);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setBlob(parameterName, x, length);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Length-less Reader setter. Its int-length sibling above goes through the interface instead.
     */
    public void setCharacterStream(String parameterName, Reader reader)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setCharacterStream(parameterName, reader);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setCharacterStream(parameterName, reader);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Reader with a long length, routed through the cast.
     */
    public void setCharacterStream(String parameterName, Reader reader, long length)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setCharacterStream(parameterName, reader, length);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setCharacterStream(parameterName, reader, length);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds an existing Clob by name via the type dispatch.
     */
    public void setClob(String parameterName, java.sql.Clob x)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setClob(parameterName, x);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setClob(parameterName, x);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Clob filled from a Reader of unspecified length.
     */
    public void setClob(String parameterName, Reader reader)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setClob(parameterName, reader);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setClob(parameterName, reader);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Clob from a Reader with a long length.
     */
    public void setClob(String parameterName, Reader reader, long length)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setClob(parameterName, reader, length);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setClob(parameterName, reader, length);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * National-character Reader with no length, routed by delegate type.
     */
    public void setNCharacterStream(String parameterName, Reader reader)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setNCharacterStream(parameterName, reader);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setNCharacterStream(parameterName, reader);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * National-character Reader with a long length.
     */
    public void setNCharacterStream(String parameterName, Reader reader, long length)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setNCharacterStream(parameterName, reader, length);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setNCharacterStream(parameterName, reader, length);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * NClob from a Reader of unspecified length. The NClob-object overload further down uses the
     * interface directly.
     */
    public void setNClob(String parameterName, Reader reader)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setNClob(parameterName, reader);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setNClob(parameterName, reader);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * NClob from a Reader with a long length, dispatched by cast.
     */
    public void setNClob(String parameterName, Reader reader, long length)
        throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setNClob(parameterName, reader, length);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setNClob(parameterName, reader, length);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a national-character String by name. It is the last of the cast-routed methods in this
     * class.
     */
    public void setNString (String parameterName, String val) throws SQLException
    {
        try
        {
            if(delegate instanceof ExtendedStatement)
            {
                ((ExtendedStatement)delegate).setNString(parameterName, val);
            }
            else
            {
                ((SybaseCallableStatement)delegate).setNString(parameterName, val);
            }
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * From here on, the JDBC 4 methods call the CallableStatement interface directly, with no type
     * test. A null delegate simply raises the NullPointerException that becomes the closed
     * exception.
     */
    public java.sql.NClob getNClob (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getNClob(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named NClob read, returned unwrapped from the driver.
     */
    public java.sql.NClob getNClob (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getNClob(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * RowId read by position, forwarded through the interface.
     */
    public java.sql.RowId getRowId (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getRowId(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named RowId read.
     */
    public java.sql.RowId getRowId (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getRowId(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * SQLXML read by position. The returned object belongs to the driver.
     */
    public java.sql.SQLXML getSQLXML (int parameterIndex) throws SQLException
    {
        try
        {
            return delegate.getSQLXML(parameterIndex);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named SQLXML read.
     */
    public java.sql.SQLXML getSQLXML (String parameterName) throws SQLException
    {
        try
        {
            return delegate.getSQLXML(parameterName);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds an NClob object by name through the interface. This differs from the Reader-based
     * setNClob overloads, which cast.
     */
    public void setNClob (String parameterName, java.sql.NClob val) throws SQLException
    {
        try
        {
            delegate.setNClob(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds a RowId to a named parameter.
     */
    public void setRowId (String parameterName, java.sql.RowId val) throws SQLException
    {
        try
        {
            delegate.setRowId(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Binds an SQLXML value to a named parameter.
     */
    public void setSQLXML (String parameterName, java.sql.SQLXML val) throws SQLException
    {
        try
        {
            delegate.setSQLXML(parameterName, val);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Typed getObject by position. Converting to the requested class is the driver's job, and an
     * unsupported class surfaces as its SQLException.
     */
    public <T> T getObject (int parameterIndex, Class<T> type) throws SQLException
    {
        try
        {
            return delegate.getObject(parameterIndex, type);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }

    /**
     * Named typed getObject. It follows the same pattern as the positional version and is the last
     * method in the class.
     */
    public <T> T getObject (String parameterName, Class<T> type) throws SQLException
    {
        try
        {
            return delegate.getObject(parameterName, type);
        }
        catch(NullPointerException npe)
        {
            throw createClosedException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleSQLException(sqe);
            throw sqe;
        }
    }
}
