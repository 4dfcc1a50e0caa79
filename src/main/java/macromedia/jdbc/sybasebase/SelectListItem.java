/*
 * Holds the token strings of one SELECT list item, as built by BaseSQLParser.getSelectItems from
 * getSelectItem, and answers questions about the item's shape. Each check looks only at the first
 * character of each token, so every token is expected to be non-empty.
 */
package macromedia.jdbc.sybasebase;

import macromedia.sybaseutil.ObjectList;

/**
 * This class represents an item of a SELECT list as a list of token
 * strings.
 */
public final class SelectListItem {

    private static String footprint = "$Revision$";

    // The tokens of the item
    ObjectList tokens;
    boolean checked = false;

    SelectListItem(ObjectList tokenList) {
        tokens = tokenList;
    }

    final String getText() {
        int size = tokens.size();
        StringBuilder buffer = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            buffer.append((String) tokens.get(i));
        }
        return buffer.toString();
    }

    /**
     * Returns false when the first non-whitespace token at index 0 starts neither an identifier
     * nor a double quote, or when any non-whitespace token starts with '(', '*', '+' or '-'. For
     * example, "a", ".", "b" passes, while "a", "+", "1" fails.
     */
    public boolean isValidIdentifier() {
        char symbol;
        for (int i = 0; i < tokens.size(); i++) {
            symbol = ((String) tokens.get(i)).charAt(0);
            if (!(SQLCharacters.isWhitespace(symbol))) {
                if (i == 0 && !(SQLCharacters.isIdentifierStart(symbol))) {
                    if (symbol != '\"')
                        return false;
                }
                if (symbol == '(' || symbol == '*' ||
                        symbol == '+' || symbol == '-')
                    return false;
            }
        }
        return true;
    }

    /**
     * True only when some token starts with '*' and every other token starts with whitespace. For
     * example, " ", "*" passes, while "t", ".", "*" fails at "t".
     */
    public boolean isStarSelect() {

        boolean wildCard = false;
        String token;
        for (int i = 0; i < tokens.size(); i++) {
            token = (String) tokens.get(i);
            if (token.charAt(0) == '*')
                wildCard = true;
            else if (token.charAt(0) == '(')
                return false;
            else if (!SQLCharacters.isWhitespace(token.charAt(0)))
                return false;
        }
        return wildCard;
    }

    /**
     * Wildcards are only valid if they stand alone. Identify the wildcard
     * if it is in a non stand alone form like X.*
     */
    public boolean isMixedWildcard() {
        boolean wildCard = false;
        boolean nonWildCard = false;
        String token;
        for (int i = 0; i < tokens.size(); i++) {
            token = (String) tokens.get(i);
            if (token.charAt(0) == '*')
                wildCard = true;
            else if (token.charAt(0) == '(')
                return false;
            else if (!SQLCharacters.isWhitespace(token.charAt(0)))
                nonWildCard = true;
        }
        // For example, "t", ".", "*" gives true, "*" alone gives false, and "count", "(", "*", ")"
        // returns false at "(".
        return (wildCard && nonWildCard);
    }
}
