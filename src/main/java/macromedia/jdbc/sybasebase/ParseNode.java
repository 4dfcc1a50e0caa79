package macromedia.jdbc.sybasebase;

/**
 * Base of the escape elements: a JDBC escape read from its subtree of the SQL tree, whose parts
 * are turned back into text with expressionFormatter.
 */
public abstract class ParseNode
{
    private static String footprint = "$Revision$";

    protected SqlNode node;
    protected SqlGenerator expressionFormatter;
    protected ExceptionFactory exceptionFactory;

    protected ParseNode(SqlNode node, ExceptionFactory exceptionFactory)
    {
        this.node = node;
        this.exceptionFactory = exceptionFactory;
        expressionFormatter = new SqlGenerator();
    }
}
