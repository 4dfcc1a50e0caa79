package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * Common base class of array values.
 */
public abstract class ArrayData extends BaseData
{
	/**
	 * No arg constructor
	 */
	public ArrayData()
	{
		super();
	}

	/**
	 * Returns the number of elements in this array
	 * @return The number of elements in the array
	 */
	public abstract int size();

	/**
	 * Returns the specified element of this array
	 * @param i The element to return
	 * @return The element at the specified location
	 */
	public abstract BaseData getElement(int i) throws SQLException;

	/**
	 * Returns the database type name of elements in this array
	 * @return database type name of elements in this array
	 */
    public abstract String getTypeName();

	/**
	 * Returns the maximum length of this array for the given nesting level.
	 * @param maxNestingLevel 
	 * @return the maximum length
	 */
	public abstract int getMaxLength(int maxNestingLevel);
}
