/*
 * Holds the pieces of a dotted name in order, with each "." separator stored as its own entry,
 * plus an alias. The getters read pieces by position on that layout: [a, ., b, ., c] gives
 * qualifier a, table name b and identifier c, while [a, ., c] gives table name a and an empty
 * qualifier.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

public final class QualifiedName
{

    private static String footprint = "$Revision$";

    ObjectList parts;

    private int dotCount;
	
	String alias;

	public QualifiedName()
	{
		parts = new ObjectList();
		dotCount = 0;
		alias = "";
	}

	final void addPart(String s)
	{
		if (s.equalsIgnoreCase("."))
			dotCount++;
		parts.add(s);
	}

	final void setAlias(String alias)
	{
		this.alias = alias;
	}
	
	public String getAlias()
	{
		return alias;
	}
	public String getQualifier()
	{
		String qual = "";
		if (parts.size() >= 4)
			qual = (String)(parts.get(0));
		return qual;
	}
	
	public String getTableName()
	{
		String tableName = "";
		int size = parts.size();
		if (size == 5)
			tableName = (String)(parts.get(2));
		else if (size == 3)
			tableName = (String)(parts.get(0));
		return tableName;
	}
	
	public String getIdentifier(BaseConnection connection) throws SQLException
	{
		String str;
		ObjectList l = parts;
		str = (String)(l.get(l.size() - 1));
		if (connection.identifierCaseMode == 1)
			return normalizeCase(str, connection);
		else
			return str;
	}

	// adjust the case of the identifier according to the connection's flags;
	// a delimited identifier loses its quotes.
	static String normalizeCase(String str, BaseConnection connection) throws SQLException
	{
		boolean fDelim;
		if (str == null)
			return str;
		
		// Only text longer than two characters can count as quoted, so a bare pair of quotes is
		// kept as it is.
		if (str.length() > 2 && str.charAt(0) == '\"' && str.charAt(str.length() - 1) == '\"')
			fDelim = true;
		else
			fDelim = false;
		
		// Quoted names use flag 1 (lower case) or flag 3 (upper case), and unquoted names use flag
		// 0 or flag 2, checked in that order; with none set the text is kept. Example: "Emp" in
		// quotes with flag 1 set becomes emp.
		boolean[] rgFlags = connection.getIdentifierCaseFlags();
		if (fDelim)
		{
            str = str.substring(1, str.length() - 1);
			if (rgFlags[1])
				str = str.toLowerCase();
			else if (rgFlags[3])
				str = str.toUpperCase();
		}
		else if (rgFlags[0])
            str = str.toLowerCase();
        else if (rgFlags[2])
            str = str.toUpperCase();
		return str;
	}

    final String toText()
	{
		int size = parts.size();
		StringBuilder builder = new StringBuilder(parts.size());
		for(int i = 0; i < size; i++)
			builder.append((String)parts.get(i));
        return builder.toString();
	}


}
