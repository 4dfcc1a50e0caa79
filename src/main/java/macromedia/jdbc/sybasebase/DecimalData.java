package macromedia.jdbc.sybasebase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 *
 * Holds decimal data and converts it.
 *
 */
public class DecimalData extends BaseData
{
	private static String footprint = "$Revision$";

	macromedia.sybaseutil.FixedPoint value;


	/**
	 * Default constructor
	 *
	 */
	public DecimalData()
	{
		type = 21;
	}


	/**
	 * This method sets this object to the new value
	 *
	 */
	public void setObject(int arg, Object arg2) throws SQLException
	{
		if (arg2 == null)
			isNull = true;
		else
		{
			value = (macromedia.sybaseutil.FixedPoint)arg2;
			isNull = false;
		}

		type = 21;
		dirty = false;
		values = null;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void copyFrom(BaseData from)
	throws SQLException
	{
		super.copyFrom(from);

		if (!isNull)
		{
			if (from instanceof DecimalData)
				value = ((DecimalData)from).value;
			else	// Assume that we can represent as a number
				value = from.getNumber(connection.exceptionFactory);
		}

		type = 21;
	}


	/**
	 * See BaseData.readParameter() for description
	 *
	 */
	protected void readParameter()
	throws SQLException
	{
		macromedia.sybaseutil.FixedPoint temp = (macromedia.sybaseutil.FixedPoint)values[0];

		if (temp == null)
			isNull = true;
		else
		{
			isNull = false;
			value = temp;
		}
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void clear()
	{
		isNull = true;
		value = null;
		dirty = false;
		values = null;
	}


	/**
	 * This method converts the value to a BigDecimal.
	 *
	 */
	public BigDecimal getBigDecimal(ExceptionFactory myEF)
	throws SQLException
	{
		BigDecimal bd;
		BigInteger bi;

		if (isNull)
			return null;

		try
{
			// The unscaled value comes from the byte form as a two's-complement integer, and the
			// scale is applied afterwards; bytes for 12345 with scale 2 give 123.45.
			bi = new BigInteger(value.toBytes());
			bd = new BigDecimal(bi, value.getScale());
}
		catch(Exception ge)
		{
			if (ge instanceof SQLException)
				throw (SQLException)ge;
			else
				throw myEF.createWithCode(6024);
		}

		return bd;
	}


	public boolean getBoolean(ExceptionFactory myEF)
	throws SQLException
	{
		return ((isNull) ?
			false : value.toDouble() != 0);
	}


	public byte getByte(ExceptionFactory myEF)
	throws SQLException
	{
		// Narrowing casts keep only the low bits, so out-of-range values wrap instead of raising
		// an error.
		return ((isNull) ?
			(byte)0 : (byte)value.toLong());
	}


	public short getShort(ExceptionFactory myEF)
	throws SQLException
	{
		return ((isNull) ? (short)0 : (short)value.toLong());
	}


	public int getInt(ExceptionFactory myEF)
	throws SQLException
	{
		return ((isNull) ? 0 : (int)value.toLong());
	}


	public long getLong(ExceptionFactory myEF)
	throws SQLException
	{
		return ((isNull) ? 0 : value.toLong());
	}


	public float getFloat(ExceptionFactory myEF)
	throws SQLException
	{
		return ((isNull) ? 0 : (float)value.toDouble());
	}


	public double getDouble(ExceptionFactory myEF)
	throws SQLException
	{
		return ((isNull) ? 0 : value.toDouble());
	}


	public Object getObject()
	throws SQLException
	{
		return (Object)((isNull) ? null : value);
	}


	public String getString(int maxLead, ExceptionFactory myEF)
	throws SQLException
	{
		if (isNull)
			return null;

		return value.toString();
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */

	public macromedia.sybaseutil.FixedPoint getNumber(ExceptionFactory myEF) throws SQLException
	{
		return value;
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void writeValue(ValueWriter data)
	throws SQLException
	{
		data.writeBoolean(isNull);

		if (!isNull)
		{
			// Only the long value and the scale are written, so readData rebuilds the number from
			// those two fields.
			data.writeLong(value.getValue());
			data.writeInt(value.getScale());
		}
	}


	/**
	 * Redefined method from BaseData, see the description there
	 *
	 */
	public void readValue(ValueReader data)
	throws SQLException
	{
		isNull = data.readBoolean();
		if (!isNull)
		{
			long v = data.readLong();
			int scale = data.readInt();
			value = new macromedia.sybaseutil.FixedPoint(v, scale);
		}
		else
			value = null;

		dirty = false;
		values = null;
	}


	public BaseData duplicate()
	throws SQLException
	{
		// The copy gets a new FixedPoint, so it shares no instance with this object.
		DecimalData copy = new DecimalData();
		copy.isNull = isNull;

		if (!isNull)
			copy.value =
				new macromedia.sybaseutil.FixedPoint(value.getValue(),
				value.getScale());

		return copy;
	}
}
