package macromedia.jdbc.sybase;

import macromedia.jdbc.sybasebase.ColumnValue;

public class ProcedureColumnInfo
{
	public String name = null;
	public int type = 0, status = 0, length = 0, offset = 0;
	public StringBuffer buffer = null;
	public ColumnValue value = null;

	ProcedureColumnInfo() {
		offset = 0;
	}
}
