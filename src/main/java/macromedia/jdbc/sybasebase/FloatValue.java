package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A BaseData holding a float.
 */
public abstract class FloatValue extends BaseData
{
	private static String footprint =
		"$Revision$";

	/**
	 *  The float value.  Only meaningful when isNull is false.
	 */
	protected float value;

	 /**
	  * Construct a FloatValue using the connection and type.
	  * @param connection
	  * @param type - type of Float data.
	  */
	 public FloatValue( BaseConnection connection, int type )
	 {
	 	this.type = type;
	 	this.connection = connection;
	 }

	 /**
	  * Assign a BaseData to this one.
	  * A FloatValue is copied directly, any other BaseData is
	  * converted through getFloat.
	  * @throws SQLException
	  */
	 @Override
	 public void copyFrom( BaseData value ) throws SQLException
	 {
		// Let the base class settle isNull first, so the float is only copied when the source
		// holds a value.
		super.copyFrom( value );

		if( !isNull )
		{
			// A FloatValue source is copied field to field; any other BaseData converts through
			// getFloat and may throw on its own terms.
			if( value instanceof FloatValue )
				this.value = ((FloatValue)value).value;
			else
				this.value = value.getFloat( connection.exceptionFactory );
		}
	 }

	 /**
	  * The ancestor class should set up the Object[] as it sees fit,
	  * it's our responsibility to pull it back out from the given slot.
	  * For now, it's always slot 0.
	  * @throws SQLException
	  */
	 @Override
	 protected void readParameter( ) throws SQLException
	 {
		// Only slot 0 is read; anything other than a Float or null there fails the cast with a
		// ClassCastException.
		Float convert = (Float)values[0];

		if( convert == null )
			isNull = true;
		else
		{
			isNull = false;
			value = convert.floatValue();
		}
	 }

	 /**
	  * Set value to the passed-in float.
	  * @param value - float to set
	  * @throws SQLException
	  */
	 @Override
	 public void setFloat( float value ) throws SQLException
	 {
	 	// Setting a value directly drops the cached values array and clears modified, so
	 	// loadFromValues has nothing stale to reload.
	 	this.value = value;
	 	isNull = false;
	 	dirty = false;
	 	values = null;
	 }

	 @Override
	 public void setObject(int index, Object x ) throws SQLException
	 {
		if ( x == null )
			isNull = true;
	 	else
	 	{
			// x must be a Float; any other type fails the cast.
			value = ((Float) x).floatValue();
	 		isNull = false;
	 	}
	 	dirty = false;
		values = null;
	 }

	 /**
	  * Returns the given value as an Object.
	  * @return Object representing value, or null.
	  * @throws SQLException
	  */
	 @Override
	 public Object getObject() throws SQLException
	 {
		if( isNull )
			return null;
		return new Float( value );
	 }

	 @Override
	 public BigDecimal getBigDecimal(ExceptionFactory errorGenerator) throws SQLException
	 {
		if( isNull )
			return null;
		try
		{
			// Going through Float.toString gives the shortest decimal form, so 0.1f becomes 0.1
			// rather than the exact binary expansion 0.100000001490116....
			return new BigDecimal( Float.toString(value) );
		}
		catch( Exception e )
		{
			if( e instanceof SQLException )
				throw (SQLException)e;

			// NaN and the infinities cannot be parsed as a BigDecimal and end up here as error
			// 6024.
			throw errorGenerator.createWithCode( 6024 );
		}
	 }

	 /**
	  * @return whether the value is non-zero
	  * @throws SQLException
	  */
	 @Override
	 public boolean getBoolean(ExceptionFactory erroFactory) throws SQLException
	 {
		if( isNull )
			return false;
		else
			return value != 0;
	 }

	 /**
	  * Return the value represented as a byte
	  * @return byte or 0 if null
	  * @throws SQLException if overflow occurs
	  */
	 @Override
	 public byte getByte(ExceptionFactory errorGenerator) throws SQLException
	 {
		if( isNull )
			return (byte)0;

		// The bounds are inclusive and the cast truncates, so 127.9f passes and returns 127, while
		// 128.5f throws 6104.
		if( ( value > (float)Byte.MAX_VALUE ) ||
		    ( value < (float)Byte.MIN_VALUE ) )
		{
			throw errorGenerator.createWithCode( 6104 );
		}
		else
			return (byte)value;
	 }

	 @Override
	 public short getShort(ExceptionFactory errorGenerator) throws SQLException
	 {
		if( isNull )
			return (short)0;

		if( ( value > (float)Short.MAX_VALUE ) ||
		    ( value < (float)Short.MIN_VALUE ) )
		{
			throw errorGenerator.createWithCode( 6104 );
		}
		else
			return (short)value;
	 }

	 @Override
	 public int getInt(ExceptionFactory errorGenerator) throws SQLException
	 {
		if( isNull )
			return 0;

		// (float)Integer.MAX_VALUE rounds up to 2^31, so a value of exactly 2147483648f passes the
		// check; the int cast then saturates it to Integer.MAX_VALUE.
		if( ( value > (float)Integer.MAX_VALUE ) ||
		    ( value < (float)Integer.MIN_VALUE ) )
		{
			throw errorGenerator.createWithCode( 6104 );
		}
		else
			return (int)value;
	 }

	 @Override
	 public long getLong(ExceptionFactory errorGenerator) throws SQLException
	 {
		if( isNull )
			return 0;

		// As with int, (float)Long.MAX_VALUE rounds up to 2^63, so that exact value passes and the
		// long cast saturates it. NaN fails both comparisons and converts to 0.
		if( ( value > (float)Long.MAX_VALUE ) ||
		    ( value < (float)Long.MIN_VALUE ) )
		{
			throw errorGenerator.createWithCode( 6104 );
		}
		else
			return (long)value;
	 }

	 @Override
	 public float getFloat(ExceptionFactory errorGenerator) throws SQLException
	 {
	 	if( isNull )
	 		return (float)0.0;
	 	else
	 		return value;
	 }

	 @Override
	 public double getDouble(ExceptionFactory errorGenerator) throws SQLException
	 {
	 	if( isNull )
	 		return 0.0;
	 	else
	 		return (double)value;
	 }

	 @Override
	 public String getString(int col, ExceptionFactory errorGenerator) throws SQLException
	 {
	 	if( isNull )
	 		return null;

	 	return String.valueOf(value);
	 }


	 /**
	  * Write the value using the given ValueWriter
	  * @param writer - ValueWriter to use to write out the value.
	  * @throws SQLException
	  */
	 @Override
	 public void writeValue( ValueWriter writer ) throws SQLException
	 {
		// The null flag always comes first and the float follows only when it is false; readValue
		// must consume the fields in the same order.
		writer.writeBoolean( isNull );
		if( !isNull )
			writer.writeFloat( value );
	 }

	 /**
	  * Read a value using the given ValueReader.
	  * @param reader - ValueReader to read the value from.
	  * @throws SQLException
	  */
	 @Override
	 public void readValue( ValueReader reader ) throws SQLException
	 {
		isNull = reader.readBoolean();
		if( !isNull )
		 value = reader.readFloat();
		dirty = false;
		values = null;
	 }

	@Override
	public BaseData duplicate() throws SQLException
	{
		// The copy is a DoubleData, so a copied float comes back with double type, through
		// setFloat.
		DoubleData DataLogger = new DoubleData( connection );

		if( isNull )
			DataLogger.clear();
		else
			DataLogger.setFloat( value );

		return DataLogger;
	}
}
