/*
 * Serves a ColumnDescriptorList as the rows of a result set. The row count comes from the list,
 * and each column number maps to one ColumnDescriptor field, wrapped in a value made by
 * valueFactory.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
	Cursor over a list of catalog column descriptions.
*/
public class ColumnInfoCursor extends ResultSetBase {

	private static String footprint = "$Revision$";
	private ColumnDescriptorList rowSource;	

	/**
	 * Starts before the first row (currentRow 0); rowCount is read from the list once, here.
	 */
	public ColumnInfoCursor(ColumnDescriptorList rowSource) {
		this.rowSource = rowSource;
		currentRow = 0;
		rowCount = rowSource.getCount();
	}

/**
	Does nothing.
*/
@Override
public void reset() throws SQLException {
}

@Override
public int getKind() {
	return 2;
}

@Override
public BaseData getColumnValue(int col, int type) throws SQLException {
	// currentRow is 1-based, so row 1 reads descriptor 0. The descriptor is fetched before the
	// switch, even for columns 16 and 17, which ignore it.
	ColumnDescriptor cd = rowSource.getDescriptor(currentRow-1);
	BaseData value = null;
	// Columns 1-15 follow ColumnDescriptor's field order, and column 18 is displaySize. Each
	// field's boxed type picks the factory method (String, Short, Integer, Boolean), and a null
	// field is passed to setValue as it is.
	switch(col) {
		case 1:
			value = valueFactory.newStringValue();
			value.setValue(cd.name);
			break;

		case 2:
			value = valueFactory.newShortValue();
			value.setValue(cd.dataType);
			break;

		case 3:
			value = valueFactory.newIntValue();
			value.setValue(cd.precision);
			break;

		case 4:
			value = valueFactory.newStringValue();
			value.setValue(cd.typeName);
			break;

		case 5:
			value = valueFactory.newStringValue();
			value.setValue(cd.tableName);
			break;

		case 6:
			value = valueFactory.newStringValue();
			value.setValue(cd.ownerName);
			break;

		case 7:
			value = valueFactory.newShortValue();
			value.setValue(cd.scale);
			break;

		case 8:
			value = valueFactory.newBooleanValue();
			value.setValue(cd.nullable);
			break;

		case 9:
			value = valueFactory.newShortValue();
			value.setValue(cd.radix);
			break;

		case 10:
			value = valueFactory.newBooleanValue();
			value.setValue(cd.signed);
			break;

		case 11:
			value = valueFactory.newBooleanValue();
			value.setValue(cd.caseSensitive);
			break;

		case 12:
			value = valueFactory.newBooleanValue();
			value.setValue(cd.searchable);
			break;

		case 13:
			value = valueFactory.newStringValue();
			value.setValue(cd.remarks);
			break;

		case 14:
			value = valueFactory.newShortValue();
			value.setValue(cd.maxDigits);
			break;

		case 15:
			value = valueFactory.newShortValue();
			value.setValue(cd.minDigits);
			break;

		// Columns 16 and 17 always give an int-typed SQL null, whatever the descriptor holds.
		case 16: // unused
		case 17: // unused
			value = valueFactory.newIntValue();
			value.setNull();
			break;
			
		case 18:
			value = valueFactory.newIntValue();
			value.setValue(cd.displaySize);
			break;	

		// Any other column number leaves value null, so the method returns null instead of
		// throwing.
		default:
	}
	return value;
}
}
