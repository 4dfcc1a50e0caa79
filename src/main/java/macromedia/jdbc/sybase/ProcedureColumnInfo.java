/*
 * Holds one procedure parameter's name, SQL type, direction, precision, ordinal, type name and
 * value in public fields.
 */
package macromedia.jdbc.sybase;

import macromedia.jdbc.sybasebase.BaseData;

public class ProcedureColumnInfo
{
	public String name = null;
	public int sqlType = 0, direction = 0, precision = 0, ordinal = 0;
	public StringBuffer typeName = null;
	public BaseData column = null;

	ProcedureColumnInfo() {
		ordinal = 0;
	}
}
