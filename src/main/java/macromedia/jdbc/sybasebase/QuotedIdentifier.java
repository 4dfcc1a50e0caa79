/*
 * Builds a parse node from the token two siblings after the SqlNode's first child, keeping its
 * text without the first and last characters. getValue, getCanonicalValue and getRawValue all
 * return that stripped text, and getLiteralType returns the node's type.
 */
package macromedia.jdbc.sybasebase;

public class QuotedIdentifier extends ParseNode {
	private static String footprint = "$Revision$";
	private String text = "";

	public QuotedIdentifier(SqlNode node, ExceptionFactory connection)
	{
		super(node, connection);
		text = node.getFirstChild().getNext().getNext().text;
		stripQuotes();
	}

	public final void stripQuotes()
	{
		// Assumes the text has at least two characters; each further call strips another pair.
		text = text.substring(1, text.length()-1);
	}

	// Returns the text from the first '.' on, or null if there is none
	public final String getSuffixAfterDot()
	{
		String e = null;
		int i = text.indexOf('.');
		// A dot at index 0 also gives null, because i must be positive.
		if(i>0) 
		{
			e = text.substring(i, text.length());
		}
		return e;
	}

	public final int getLiteralType()
	{
		return node.type;
	}

	public final String getValue()
	{
		return text;
	}

	public final String getCanonicalValue()
	{
		return text;
	}

	public final String getRawValue()
	{
		return text;
	}
}
