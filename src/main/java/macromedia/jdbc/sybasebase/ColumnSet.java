package macromedia.jdbc.sybasebase;

import java.sql.Types;

/**
 * Instances of this class represent a collection of {@link BaseCsvColumn} objects.
 *
 */
final class ColumnSet {

	private static String footprint = "$Revision$";

	/**
	 * The columns defined for this column set.
	 */
	BaseCsvColumn[] columns;

	/**
	 * The number of rows fetched per fetch.
	 */
	int fetchSize;

	/**
	 * The CodePage that is used for the columns in this column set.
	 */
	private String codePage;

	/**
	 * The Table Name that is used to create the columns in this column set.
	 */
	private String tableName;

	/**
	 * The BaseConnection that is used to create the columns in this column set.
	 */
	private BaseConnection connection;

	/**
	 * Creates a set of columns and stores the CodePage in which to convert all
	 * Character data.
	 */
	ColumnSet(BaseCsvColumn[] columns, String table, BaseConnection con, int fetchLimit, String codePage) {

		fetchSize = fetchLimit;
		this.columns = columns;
		tableName = table;
		connection = con;
		this.codePage = codePage;
	}

	/**
	 * Returns the number of columns in this set.
	 *
	 * @return the number of columns in this set
	 */
	final int getColumnCount() {

		return columns.length;
	}

	/**
	 * Adds a column to this set.
	 */
	final void addColumn() {

		// The array is rebuilt one slot larger on every call, so adding n columns copies the
		// existing references n times; callers holding the old array will not see the new column.
		int originalColumnCount = columns.length;
		BaseCsvColumn[] tmpnGroupColumns = new BaseCsvColumn[originalColumnCount + 1];
		BaseCsvColumn newColumn = new BaseCsvColumn(tableName, connection, fetchSize);
		newColumn.serverCharset = codePage;
		newColumn.columnCodePage = codePage;
		newColumn.sourceCodePage = codePage;
		// Every added column gets ordinal 0 and type 1 as VARCHAR with zero length, the same
		// template that loadDataFile uses for its first column.
		newColumn.ordinal = 0;
		newColumn.dataType = 1;
		newColumn.jdbcType = Types.VARCHAR;
		newColumn.length = 0;
		newColumn.precision = 0;
		newColumn.scale = 0;
		newColumn.nullable = true;

		// Add the column to the end of the list
		for (int i = 0; i < originalColumnCount; i++) {
			tmpnGroupColumns[i] = columns[i];
		}
		tmpnGroupColumns[originalColumnCount] = newColumn;
		columns = tmpnGroupColumns;
	}
}
