/*
 * The constructor walks the nodes inside the parenthesized group and splits them into argument
 * strings at each separator node (type 1019), rendering every other node through the inherited
 * expressionFormatter. getFunctionType matches the name against FUNCTIONS without regard to case.
 * getArguments and getFunctionCall render the nodes again rather than reading the stored list, so
 * separators and the name are part of their text.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A scalar function escape, {fn name(arguments)}. Its type is the function's place in the list
 * of JDBC scalar functions, or -1 for a name not in it.
 */
public class FunctionEscape extends ParseNode
{
    private static String footprint = "$Revision$";

    private static final String[] FUNCTIONS = {
        "ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "BIT_LENGTH", "CEILING", "CHAR",
        "CHAR_LENGTH", "CHARACTER_LENGTH", "CONCAT", "CONVERT", "COS", "COT", "CURDATE",
        "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "DATABASE", "DAYNAME",
        "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "DEGREES", "DIFFERENCE", "EXP", "EXTRACT", "FLOOR",
        "HOUR", "IFNULL", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LOG", "LOG10", "LTRIM",
        "MINUTE", "MOD", "MONTH", "MONTHNAME", "NOW", "OCTET_LENGTH", "PI", "POSITION", "POWER",
        "QUARTER", "RADIANS", "RAND", "REPEAT", "REPLACE", "RIGHT", "ROUND", "RTRIM", "SECOND",
        "SIGN", "SIN", "SOUNDEX", "SPACE", "SQRT", "SUBSTRING", "TAN", "TIMESTAMPADD",
        "TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK", "YEAR" };

    private SqlNode nameNode;
    private SqlNode argumentGroup;
    private ArrayList<String> arguments = new ArrayList<String>();

    public FunctionEscape(SqlNode escape, ExceptionFactory exceptionFactory) throws SQLException
    {
        super(escape, exceptionFactory);
        // children: "{", "fn", the name, the parenthesized arguments, "}"
        nameNode = escape.getFirstChild().getNext().getNext();
        argumentGroup = nameNode.getNext();
        // With no parenthesized group after the name, the argument list stays empty and the count
        // is 0.
        if (argumentGroup == null || argumentGroup.type != 1007)
            return;

        StringBuilder argument = null;
        // Starting after the group's first child and stopping while n still has a next node skips
        // the two parentheses. For the nodes ( a , b ), a is collected, the separator stores "a",
        // b is collected and the last step stores "b".
        for (SqlNode n = argumentGroup.getFirstChild().getNext(); n != null && n.getNext() != null; n = n.getNext())
        {
            if (argument == null)
                argument = new StringBuilder();
            if (n.type == 1019)
            {
                arguments.add(argument.toString().trim());
                argument = new StringBuilder();
            }
            else
                argument.append(expressionFormatter.generate(n, false, exceptionFactory));
        }
        // An empty pair of parentheses never runs the loop, so argument stays null and no empty
        // argument is added.
        if (argument != null)
            arguments.add(argument.toString().trim());
    }

    public int getFunctionType()
    {
        // Upper-casing lets "abs" match "ABS" and return 0; the search is linear over the list.
        String name = getFunctionName().toUpperCase();
        for (int i = 0; i < FUNCTIONS.length; i++)
        {
            if (FUNCTIONS[i].equals(name))
                return i;
        }
        return -1;
    }

    public String getFunctionName()
    {
        return nameNode.text;
    }

    public int getArgumentCount()
    {
        return arguments.size();
    }

    /**
     * The argument at the given position, counted from 1.
     */
    public String getArgument(int position)
    {
        // A position of 0 or past the count throws IndexOutOfBoundsException from the list.
        return arguments.get(position - 1);
    }

    public String getArguments() throws SQLException
    {
        StringBuilder text = new StringBuilder();
        if (argumentGroup != null && argumentGroup.type == 1007)
        {
            for (SqlNode n = argumentGroup.getFirstChild().getNext(); n != null && n.getNext() != null; n = n.getNext())
                text.append(expressionFormatter.generate(n, false, exceptionFactory));
        }
        return text.toString().trim();
    }

    public String getFunctionCall() throws SQLException
    {
        StringBuilder text = new StringBuilder();
        // Walking from the name up to the last sibling renders the name and its parentheses but
        // drops the closing brace.
        for (SqlNode n = nameNode; n != null && n.getNext() != null; n = n.getNext())
            text.append(expressionFormatter.generate(n, false, exceptionFactory));
        return text.toString().trim();
    }
}
