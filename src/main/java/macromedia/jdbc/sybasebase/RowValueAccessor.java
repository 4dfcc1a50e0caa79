package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * This class is used to access the column values of the rows of a RowSource.
 */
public class RowValueAccessor extends ResultSetBase
{
	private static String footprint = "$Revision$";

	/**
	 * Source of the row values.
	 */
	private RowSource rowSource;

	/**
	 * Resetting needs no work for this accessor.
	 *
	 * @throws SQLException
	 */
	@Override
	public void reset() throws SQLException 
	{
	}

	/**
	 * Returns the kind of value held by this value accessor.
	 *
	 * @return Kind of value held by this value accessor.
	 */
	@Override
	public int getKind() 
	{
		return 2;
	}

	/**
	 * Gets the value of a column of the current row.
	 *
	 * @param column Column number, 1 to 4.
	 * @param row Not used.
	 *
	 * @return The value of the column, or null if none.
	 *
	 * @throws SQLException Thrown if unable to access the value.
	 */
	@Override
	public BaseData getColumnValue(int column, int row) 
					throws SQLException
	{
		// Rows are 1-based in currentRow and 0-based in the row source, so the first row is index
		// 0. Calling this before next() gives index -1.
		ColumnInfo2 rowInfo = rowSource.get(currentRow-1);
		BaseData value = null;
		switch (column) {
		case 1:
			// Columns 1, 3 and 4 are created with kind 10 and column 2 with kind 4, matching the
			// String and Integer fields they read.
			value = valueFactory.createDataObjectWithValue(10, ZeroCounter.ZERO, rowInfo.label);
			break;
		case 2:
			value = valueFactory.createDataObjectWithValue(4, ZeroCounter.ZERO, rowInfo.length);
			break;
		case 3:
			value = valueFactory.createDataObjectWithValue(10, ZeroCounter.ZERO, rowInfo.value);
			break;
		case 4:
			value = valueFactory.createDataObjectWithValue(10, ZeroCounter.ZERO, rowInfo.description);
			break;
		// Column numbers outside 1 to 4 return null rather than throwing.
		default:
			break;
		}
		return value;
	}

	/**
	 * Create a RowValueAccessor.
	 * The position is before the first row.
	 *
	 * @param rowSource RowSource that provides row values.
	 */
	public RowValueAccessor(RowSource rowSource)
	{
		this.rowSource = rowSource;
		this.currentRow = 0;
		// The row count is read once here, so rows added to the source later are not seen.
		this.rowCount = rowSource.size();
	}

}
