/*
 * Turns escape clauses into Sybase SQL text as a subclass of EscapeTranslator. The constructor
 * copies two settings from the connection: getPrecedence uses the server version, and
 * translateLiteral uses the truncation flag. translateFunction switches on the function type code.
 * It passes many functions through with a lowercased name, rewrites others into operators,
 * convert, datepart, datename, dateadd or datediff calls, and leaves any unknown type as its
 * original call text. translateInterval builds an execute statement, while appendIndent edits
 * finished statement text in place by inserting '*' beside '=' tokens.
 */
package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.sybasebase.EscapeTranslator;
import macromedia.jdbc.sybasebase.FunctionEscape;
import macromedia.jdbc.sybasebase.IntervalEscape;
import macromedia.jdbc.sybasebase.QuotedIdentifier;
import macromedia.jdbc.sybasebase.ScannerToken;
import macromedia.jdbc.sybasebase.SqlScanner;

public class SybaseSqlSyntax extends EscapeTranslator
{
	private static String footprint = "$Revision$";
    
    /**
     * Set once in the constructor; getPrecedence compares it with 12.0 to pick the result for
     * token 8208.
     */
    float serverVersion;
    /**
     * When true, translateLiteral shortens default-type literals whose text after the dot is
     * longer than four characters.
     */
    boolean truncateStrings;
    
    public SybaseSqlSyntax(SybaseImplConnection conn)
    {
        // Both settings below are copied, so later changes to the connection do not reach this
        // translator.
        super(conn.errorFactory, conn.messageHandler);
        serverVersion = conn.getServerVersion2();
        truncateStrings = conn.truncateFractionalSeconds;
    }
    
    @Override
    public int getPrecedence(int tokenId)
    {
        // Token 8208 gives 1 only on servers of version 12.0 or later; for example, 11.9 gives 2.
        // Three other ids always give 1, and every remaining id gives 2.
        switch (tokenId)
        {
            case 8208:
                if (serverVersion >= 12.0)
                    return 1;
                return 2;
                
            case 8193:
            case 8194:
            case 8212:
                return 1;
                
            default:
                return 2;
        }
    }
    
    @Override
    public String translateInterval(IntervalEscape intervalEscape)
    {
        String sql = new String("execute ");

        // Call type 8210 adds "?=" so the statement reads "execute ?=" followed by the built SQL,
        // a space and the arguments; other call types leave it out.
        if (intervalEscape.getCallType() == 8210)
            sql += "?=";
        
        sql += intervalEscape.buildSql() + " " + intervalEscape.getArguments();
        return sql;
    }
    
    @Override
    public String translateFunction(FunctionEscape function)
        throws SQLException
    {
        String sql = new String();
        
        switch (function.getFunctionType())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 13:
            case 14:
            case 25:
            case 26:
            case 27:
            case 29:
            case 37:
            case 38:
            case 39:
            case 46:
            case 48:
            case 50:
            case 51:
            case 54:
            case 55:
            case 56:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                // These types keep their escape name, lowercased, with the arguments passed
                // through unchanged.
                sql = function.getFunctionName().toLowerCase() + "(" + function.getArguments() + ")";
                break;
            
            case 5:
                sql = "ATN2(" + function.getArguments() + ")";
                break;

            case 9:
            case 10:
                // Types 9 and 10 both become char_length, as type 35 does further down.
                sql = "char_length(" + function.getArguments() + ")";
                break;

            case 11:

                // Each operand is wrapped in its own parentheses so that operand expressions keep
                // their grouping; for example, arguments a-1 and b give ((a-1)+(b)).
                sql = new StringBuilder().append("((").append(function.getArgument(1)).append(")+")
                    .append("(").append(function.getArgument(2)).append("))").toString();

                break;

            case 12:
            
                // Map the ODBC type name to the Sybase type name.
                String token = function.getArgument(2).toString().toLowerCase();
                
                // The token is lowercased first, so the prefix is removed whatever its case; for
                // example, SQL_LONGVARCHAR becomes longvarchar and then text. Names not listed
                // below pass through after the prefix is removed, so sql_integer gives integer.
                if (token.startsWith("sql_"))
                    token = token.substring(4);

                // decimal gets a fixed precision and scale of 8,4.
                if (token.equals("decimal"))
                    token = "decimal(8,4)";
                else if (token.equals("double"))
                    token = "float";
                else if (token.equals("longvarchar"))
                    token = "text";
                else if (token.equals("longvarbinary"))
                    token = "image";
                    
                // Argument 1 is the value and argument 2 the type, but convert takes the type
                // first, so the order is swapped here.
                sql = "convert(" + token + "," + function.getArgument(1) + ")";
                break;

            case 15:
                // Types 15 and 19 ignore the escape's arguments; the two differ only in the
                // convert style number.
                sql = "convert(varchar, getdate(), 102)";
                break;

            case 19:
                sql = "convert(varchar, getdate(), 108)";
                break;
                
            case 20:
            
                sql = "db_name()";
                break;

            case 21:
                sql = "datename(weekday," + function.getArguments() + ")";
                break;
                    
            case 22:
                sql = "datepart(day," + function.getArguments() + ")";
                break;
                    
            case 23:
                sql = "datepart(weekday," + function.getArguments() + ")";
                break;
                    
            case 24:
                sql = "datepart(dy," + function.getArguments() + ")";
                break;

            case 30:
            case 40:
            case 42:
            case 49:
            case 57:
            case 70:
            case 71:
                // The lowercased escape name becomes the datepart keyword; for example, HOUR with
                // argument x gives datepart(hour,x).
                sql = "datepart(" + function.getFunctionName().toLowerCase() + "," + function.getArguments() + ")";
                break;
                
            case 31:
            
                sql = "isnull(" + function.getArguments() + ")";
                break;

            case 32:
                sql = "stuff(" + function.getArguments() + ")";
                break;

            case 33:
                sql = "lower(" + function.getArguments() + ")";
                break;

            case 34:
                // Argument 2 becomes a length counted from position 1; for example, arguments s
                // and 3 give substring(s,1,3).
                sql = "substring(" + function.getArgument(1) + ",1," + function.getArgument(2) + ")";
                break;
                
            case 35:
                
                sql = "char_length(" + function.getArguments() + ")";
                break;

            case 36:

                // Only a start position of 1 can be translated.
                if (function.getArgumentCount() == 3 && !function.getArgument(3).toString().equals("1"))
                {
                    function.getFunctionCall();
                    // Two-argument calls never reach this throw. The check compares text, so a
                    // third argument such as "01" also raises 7018.
                    throw exceptionFactory.createWithCode(7018);
                }
                // Only arguments 1 and 2 are used, in the same order.
                sql = "charindex(" + function.getArgument(1) + "," + function.getArgument(2) + ")";
                break;

            case 41:

                sql = new StringBuilder().append("((").append(function.getArgument(1)).append(")%")
                    .append("(").append(function.getArgument(2)).append("))").toString();
                break;
                    
            case 43:
                sql = "datename(month," + function.getArguments() + ")";
                break;

            case 44:
                sql = "getdate()";
                break;

            case 52:
                sql = "replicate(" + function.getArguments() + ")";
                break;
                
            case 65:
            case 66:
                // Get the interval token and transform it to the
                // sybase equivalent
                String interval = function.getArgument(1).toString();

                // Tokens are matched exactly and with case; any token not listed is copied
                // unchanged into the generated call.
                if ( interval.equals("SQL_TSI_FRAC_SECOND") )
                    interval = "ms";
                else if ( interval.equals("SQL_TSI_SECOND") )
                    interval = "ss";
                else if ( interval.equals("SQL_TSI_MINUTE") )
                    interval = "mi";
                else if ( interval.equals("SQL_TSI_HOUR") )
                    interval = "hh";
                else if ( interval.equals("SQL_TSI_DAY") )
                    interval = "dd";
                else if ( interval.equals("SQL_TSI_WEEK") )
                    interval = "wk";
                else if ( interval.equals("SQL_TSI_MONTH") )
                    interval = "mm";
                else if ( interval.equals("SQL_TSI_QUARTER") )
                    interval = "qq";
                else if ( interval.equals("SQL_TSI_YEAR") )
                    interval = "yy";
            
                // Type 65 gives dateadd and 66 gives datediff; for example, type 65 with
                // SQL_TSI_DAY, 1 and d gives dateadd(dd,1,d).
                String tokenFunction = function.getFunctionType() == 65 ? "dateadd" : "datediff";
                
                sql = tokenFunction + "(" + interval + "," + function.getArgument(2) + "," + function.getArgument(3) + ")";
                break;

            case 68:
                sql = "upper(" + function.getArguments() + ")";
                break;

            case 69:
                sql = "suser_name()";
                break;

            default:
                // Types without a case keep their original call text.
                sql = function.getFunctionCall();
                break;
        }
        return (sql);
    }
    
    @Override
    public String translateLiteral(QuotedIdentifier literal)
    {
        switch (literal.getLiteralType())
        {                
            case 8193:
                // Type 8193 is quoted from its canonical value and type 8194 from its raw value.
                return "'" + literal.getCanonicalValue() + "'";
                
            case 8194:
                return "'" + literal.getRawValue() + "'";
                
            default:
                
                String value = literal.getValue();
                String suffix = literal.getSuffixAfterDot();
                
                // Cut the value to 23 characters when the suffix is too long.
                if ( ((suffix != null) && (suffix.length() > 4))
                     && truncateStrings)
                {
                    value = value.substring(0, 23);
                    // Records warning 7007 on the formatter, and the shortened literal is still
                    // returned.
                    formatter.addWarningCode(7007);
                }
                
                return  "'" + value + "'";
        }

    }
    
    @Override
    public void appendIndent(StringBuilder builder, int format)
    {
        // Format 1037 leaves the builder untouched.
        if (format == 1037)
            return;
        
        // The scanner works on a copy of the text, so inserting into the builder does not shift
        // its tokens; length tracks offsets in the builder instead.
        SqlScanner scanner = new SqlScanner();
        scanner.setSource(builder.toString(), '\'', '"');
        int length = 0;

        // Insert '*' next to every '=' token.
        while (true)
        {
            ScannerToken token = scanner.nextToken();
            
            // A token with count 6 is the only way out of this loop.
            if (token.count == 6) 
                return;

            // length is the end offset, in the builder, of the current token.
            length = length + token.text.length();
            
            if (token.text.charAt(0) == '=')
            {
                // If the scanner returns a and = as tokens, then "a=b" becomes "a*=b" under format
                // 1035 and "a=*b" under any other format.
                if (format == 1035)
                    builder.insert(length-1, '*');
                else
                    builder.insert(length, '*');
                // Counts the inserted '*' so that later offsets still line up with the builder.
                length++;
            }
        }        
    }

}  // End SybaseSqlSyntax
