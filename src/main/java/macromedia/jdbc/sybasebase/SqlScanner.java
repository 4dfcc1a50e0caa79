/*
 * Cuts SQL text into tokens, one per nextToken call, starting from the text, string quote and name
 * quote given to setSource. setSource must be called before the first nextToken, and it rewinds
 * position to 0. Each call looks at the character at position, decides the token kind from it and
 * often from the character after it, and extends the token as far as that kind allows. It then
 * moves position past the token and returns its slice of the text. Once the text is used up, every
 * further call returns END with empty text.
 */
package macromedia.jdbc.sybasebase;

/**
 * Splits SQL text into tokens that together cover the whole text, whitespace and comments
 * included. The kind of each token is left in ScannerToken.count. position is the offset of the
 * next token and may be saved and restored to look ahead.
 */
public class SqlScanner
{
    private static String footprint = "$Revision$";

    public static final int STRING = 1;
    public static final int QUOTED_NAME = 2;
    public static final int OPEN = 3;
    public static final int CLOSE = 4;
    public static final int PERIOD = 5;
    public static final int END = 6;
    public static final int COMMA = 7;
    public static final int MARKER = 8;
    public static final int WORD = 9;
    public static final int OPERATOR = 10;
    public static final int OPEN_BRACE = 11;
    public static final int CLOSE_BRACE = 12;
    public static final int OTHER = 14;
    public static final int SEMICOLON = 15;
    public static final int NUMBER = 16;
    public static final int BLANK = 17;

    public int position;
    private String source;
    /**
     * Character that opens and closes a string literal; nameQuote does the same for a quoted
     * identifier.
     */
    private char quote;
    private char nameQuote;

    public SqlScanner()
    {
    }

    public void setSource(String source, char quote, char nameQuote)
    {
        this.source = source;
        this.quote = quote;
        this.nameQuote = nameQuote;
        position = 0;
    }

    public ScannerToken nextToken()
    {
        int len = source.length();
        int start = position;
        // Past the end, position is left unchanged, so a caller can keep reading until it gets
        // END.
        if (start >= len)
            return new ScannerToken(END, "");

        char ch = source.charAt(start);
        // At the last character next is '\0', which matches none of the two-character checks
        // below.
        char next = start + 1 < len ? source.charAt(start + 1) : '\0';
        int end = start + 1;
        int kind;

        if (SQLCharacters.isWhitespace(ch))
        {
            while (end < len && SQLCharacters.isWhitespace(source.charAt(end)))
                end++;
            kind = BLANK;
        }
        else if (ch == '-' && next == '-')
        {
            // A line comment stops before the line break, so the break itself starts the next
            // BLANK token.
            while (end < len && source.charAt(end) != '\n' && source.charAt(end) != '\r')
                end++;
            kind = BLANK;
        }
        else if (ch == '/' && next == '*')
        {
            int close = source.indexOf("*/", start + 2);
            end = close == -1 ? len : close + 2;
            kind = BLANK;
        }
        else if (ch == quote || ch == nameQuote)
        {
            // a doubled quote inside stands for the quote itself
            while (end < len)
            {
                // With quote ', the text 'it''s' is one STRING token: the doubled quote is taken,
                // and the loop stops after the final quote. A literal with no closing quote runs
                // to the end of the text.
                if (source.charAt(end++) == ch)
                {
                    if (end < len && source.charAt(end) == ch)
                        end++;
                    else
                        break;
                }
            }
            // If quote and nameQuote are the same character, the token is a STRING.
            kind = ch == quote ? STRING : QUOTED_NAME;
        }
        else if (Character.isDigit(ch) || (ch == '.' && Character.isDigit(next)))
        {
            // For 0x1F the x is taken, then every hex digit that follows.
            if (ch == '0' && (next == 'x' || next == 'X'))
            {
                end++;
                while (end < len && Character.digit(source.charAt(end), 16) != -1)
                    end++;
            }
            else
            {
                // Digits and periods are taken together, so 1.2.3 becomes one NUMBER token.
                while (end < len && (Character.isDigit(source.charAt(end)) || source.charAt(end) == '.'))
                    end++;
                // An exponent is taken only if a digit follows the e and its optional sign. 1e5 is
                // one token, but in 1e+x the token ends at 1 and the next token starts at e.
                if (end + 1 < len && (source.charAt(end) == 'e' || source.charAt(end) == 'E'))
                {
                    int exp = end + 1;
                    if (source.charAt(exp) == '+' || source.charAt(exp) == '-')
                        exp++;
                    if (exp < len && Character.isDigit(source.charAt(exp)))
                    {
                        end = exp;
                        while (end < len && Character.isDigit(source.charAt(end)))
                            end++;
                    }
                }
            }
            kind = NUMBER;
        }
        else if (SQLCharacters.isIdentifierStart(ch))
        {
            while (end < len && SQLCharacters.isIdentifierPart(source.charAt(end)))
                end++;
            kind = WORD;
        }
        else
        {
            // Each character left is a token of its own unless one of the operator pairs below
            // adds the next character.
            switch (ch)
            {
                case '(': kind = OPEN; break;
                case ')': kind = CLOSE; break;
                case '.': kind = PERIOD; break;
                case ',': kind = COMMA; break;
                case '?': kind = MARKER; break;
                case '{': kind = OPEN_BRACE; break;
                case '}': kind = CLOSE_BRACE; break;
                case ';': kind = SEMICOLON; break;
                case '=':
                case '<':
                case '>':
                case '!':
                case '*':
                case '|':
                    kind = OPERATOR;
                    // two-character comparisons, and the *= / =* outer join operators
                    if ((next == '=' && ch != '=') || (next == '*' && ch == '=')
                        || (ch == '<' && next == '>') || (ch == '!' && (next == '<' || next == '>'))
                        || (ch == '|' && next == '|'))
                        end++;
                    // The pairs taken are <=, >=, !=, *=, |=, =*, <>, !<, !> and ||. So == gives
                    // two OPERATOR tokens.
                    break;
                case '+':
                case '-':
                case '/':
                case '%':
                case '&':
                case '^':
                case '~':
                    kind = OPERATOR;
                    break;
                default:
                    // Any character not matched above becomes a one-character OTHER token.
                    kind = OTHER;
                    break;
            }
        }

        // The next call starts where this token ends, so the tokens never overlap or leave gaps.
        position = end;
        return new ScannerToken(kind, source.substring(start, end));
    }
}
