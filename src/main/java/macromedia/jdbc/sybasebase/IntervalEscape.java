package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * A procedure call escape, {call name(arguments)} (type 8209) or {? = call name(arguments)}
 * (type 8210).
 */
public class IntervalEscape extends ParseNode
{
    private static String footprint = "$Revision$";

    private String procedureName;
    private String arguments = "";

    public IntervalEscape(SqlNode escape, ExceptionFactory exceptionFactory) throws SQLException
    {
        super(escape, exceptionFactory);
        // the name follows the CALL keyword; the parenthesized arguments, if any, follow the name
        SqlNode n = escape.getFirstChild();
        while (n.getNext() != null && !"call".equalsIgnoreCase(n.text))
            n = n.getNext();
        SqlNode nameNode = n.getNext();
        procedureName = expressionFormatter.generate(nameNode, false, exceptionFactory).trim();
        SqlNode group = nameNode.getNext();
        if (group != null && group.type == 1007)
        {
            StringBuilder text = new StringBuilder();
            for (n = group.getFirstChild().getNext(); n != null && n.getNext() != null; n = n.getNext())
                text.append(expressionFormatter.generate(n, false, exceptionFactory));
            arguments = text.toString().trim();
        }
    }

    public int getCallType()
    {
        return node.type;
    }

    /**
     * The name of the procedure, qualifiers included.
     */
    public String buildSql()
    {
        return procedureName;
    }

    /**
     * The text of the arguments without the parentheses; empty when there are none.
     */
    public String getArguments()
    {
        return arguments;
    }
}
