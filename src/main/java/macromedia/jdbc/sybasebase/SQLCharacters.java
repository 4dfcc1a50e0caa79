package macromedia.jdbc.sybasebase;

/**
 * Character classes of the SQL text, shared by the scanner and the select list items.
 */
final class SQLCharacters
{
    private static String footprint = "$Revision$";

    private SQLCharacters()
    {
    }

    static boolean isWhitespace(char ch)
    {
        return Character.isWhitespace(ch) || ch < ' ';
    }

    static boolean isIdentifierStart(char ch)
    {
        return Character.isLetter(ch) || ch == '_' || ch == '@' || ch == '#';
    }

    static boolean isIdentifierPart(char ch)
    {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '@' || ch == '#' || ch == '$';
    }
}
