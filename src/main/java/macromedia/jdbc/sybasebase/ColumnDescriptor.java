/*
 * Plain holder for the attributes of one catalog column. Every field is public and boxed, so any
 * attribute can be left null; ColumnInfoCursor reads the fields by column number.
 */
package macromedia.jdbc.sybasebase;

/**
	Class for holding information about a catalog column
*/
public class ColumnDescriptor {
	private static String footprint = "$Revision$";
	public String  name; 
	public Short   dataType;
	public Integer precision;
	public String  typeName;
	public String  tableName;
	public String  ownerName;
	public Short   scale;
	public Boolean nullable;
	public Short   radix;
	public Boolean signed;
	public Boolean caseSensitive;
	public Boolean searchable;
	public String remarks;
	public Short  maxDigits;
	public Short  minDigits;
	public Integer displaySize;
}
