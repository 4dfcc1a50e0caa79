/*
 * Presents a StringHolder as a result set with one string per row. Row n (1-based) returns the
 * holder's string n-1 for any column, and col and type are ignored.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public class StringColumnAccessor extends ResultSetBase {
	private static String footprint = "$Revision$";

	private StringHolder strings;
			
	public StringColumnAccessor (StringHolder strings) {
		this.strings = strings;
		this.currentRow = 0;
		this.rowCount = strings.size();
	}

	@Override
	public void reset() throws SQLException {}

	@Override
	public int getKind() {
		return 2;
	}

	@Override
	public BaseData getColumnValue(int col, int type) throws SQLException {
		return valueFactory.createDataObjectFor((Object)strings.get(currentRow-1), (Counter)ZeroCounter.ZERO);
	}
}
