package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * Base of the SQL tree walks: hands each node, with its level, to the visitor.
 */
public abstract class SqlTreeTraversal
{
    private static String footprint = "$Revision$";

    protected int level;
    private BaseSQLTreeTraversalVisitor visitor;
    protected ExceptionFactory exceptionFactory;

    public void setVisitor(BaseSQLTreeTraversalVisitor visitor)
    {
        this.visitor = visitor;
    }

    public void setExceptionFactory(ExceptionFactory exceptionFactory)
    {
        this.exceptionFactory = exceptionFactory;
    }

    protected boolean visit(SqlNode node, int level) throws SQLException
    {
        return visitor.visit(node, level);
    }

    public abstract boolean traverse(SqlNode node) throws SQLException;
}
